/*
 * Shows the user's cars through a data-bound list from CarListViewModel. Tapping a car makes it
 * the app-wide selected car and returns to MainActivity. When there are no cars at creation, the
 * window has no title bar and no custom action bar, and the user can start the new-car wizard or
 * create a car from defaults. Implements PageView, but most callbacks are empty. onResume
 * refreshes the model, and onDestroy detaches it from the data service.
 */
package com.sydemex.petrometer.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.umeng.analytics.MobclickAgent;

import com.sydemex.petrometer.App;
import com.sydemex.petrometer.R;
import com.sydemex.petrometer.viewmodel.CarInfoViewModel;
import com.sydemex.petrometer.viewmodel.CarListViewModel;

public class CarListActivity extends AppCompatActivity implements PageView {

    private CarListViewModel carListModel;

    @Override
    public void setFieldError(int fieldId, int messageId) {

    }

    /**
     * Opens the new-car wizard. Any car it adds appears here through the refresh in onResume.
     */
    public void onAddClicked(View view) {
        startActivity(new Intent(this, NewCarWizardActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        carListModel = new CarListViewModel();

        // requestWindowFeature must be called before setContentView, which is why the empty check
        // comes before the layout is inflated and bound.
        if (carListModel.getCars().size() == 0) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }

        View view = App.getBinderFactory().createViewBinder(this).inflateAndBind(R.layout.activity_car_list, carListModel);
        setContentView(view);

        // The custom action bar depends on the car count at creation only. Cars added later do not
        // bring it back until the activity is recreated.
        if (carListModel.getCars().size() > 0) {
            ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayShowCustomEnabled(true);
            // show the custom view
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

            LayoutInflater inflater = getLayoutInflater();
            View customActionBarView = inflater.inflate(R.layout.subpage_actbar_view, null);
            actionBar.setCustomView(customActionBarView, new ActionBar.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
                    Gravity.CENTER));

            TextView title = (TextView) customActionBarView.findViewById(R.id.subpage_title);
            title.setText(getResources().getString(R.string.CarList_activity_title));

            View back = customActionBarView.findViewById(R.id.actionbar_back);
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        ListView lv = (ListView) findViewById(R.id.lvCarList);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The row position indexes straight into the model's car list.
                App.setSelectedCar(carListModel.getCarAt(position));

                // Start main activity
                Intent intent = new Intent(view.getContext(), MainActivity.class);
                // With CLEAR_TOP, an existing MainActivity in the task has the activities above it
                // removed. This list is then finished too, so back does not return to it.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return true;
    }

    @Override
    public void onDestroy() {
        // Unregisters the model from the data service before teardown, so the service stops
        // holding and notifying this screen's model.
        App.getDataService().removeListener(carListModel);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean ret = false;

        int id = item.getItemId();
        // Handles the standard home/up item. Any other item falls through to the superclass.
        if (id == android.R.id.home) {
            ret = true;
            finish();
        }

        if (!ret)
            ret = super.onOptionsItemSelected(item);

        return ret;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pauses the Umeng analytics session. It is paired with MobclickAgent.onResume below.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloads the list on every return, so changes made in other screens, such as the wizard,
        // are shown.
        carListModel.refreshPresentationModel();

        MobclickAgent.onResume(this);
    }

    @Override
    public void close() {

    }

    @Override
    public void showMessage(int messageId) {

    }

    @Override
    public void setFieldHint(int fieldId, String title) {
        // The field id must refer to an EditText in the current layout, or the cast fails.
        EditText field = (EditText)findViewById(fieldId);
        field.setHint(title);
    }

    @Override
    public void openActivity(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(this, cls);
        // Uses the same bundle key that AddFuelCardActivity and BrowserActivity read their extras
        // from.
        intent.putExtra("com.sydemex.petrometer.view.theBundle", bundle);
        startActivity(intent);
    }

    @Override
    public void openActivityForResult(Class<?> cls, Bundle bundle,
                                        int requestCode) {
    }

    /**
     * Creates a car filled with default values, saves and syncs it, then closes the list.
     */
    public void onUseClicked(View view) {

        CarInfoViewModel model = new CarInfoViewModel();
        model.setDefaults();
        model.saveCar();
        model.syncCar();

        finish();
    }

    @Override
    public void setBusy(boolean isBusy) {

    }
}
