/*
 * Shows the spending timeline for one fuel card passed in by the caller. onCreate wraps the card
 * in a CarDashboard view model, registers itself as its PageView and binds the layout to it. Each
 * onResume rebuilds the timeline for the selected car on a background AsyncTask, then refreshes
 * the statistics on the main thread once that work ends. Among the PageView callbacks only
 * openActivity has a body; the others do nothing.
 */
package com.sydemex.petrometer.view;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.sydemex.petrometer.App;
import com.sydemex.petrometer.R;
import com.sydemex.petrometer.model.FuelCard;
import com.sydemex.petrometer.viewmodel.CarDashboard;

public class FuelCardDetailActivity extends AppCompatActivity implements PageView {
    /**
     * Created in onCreate and used by every onResume load, so it exists before the first load
     * starts.
     */
    private CarDashboard viewModel;
    /**
     * Null when the intent carries no bundle; CarDashboard receives it as is.
     */
    private FuelCard fuelCard;

    @Override
    public void close() {
    }

    @Override
    public void setFieldError(int fieldId, int messageId) {
    }

    @Override
    public void setFieldHint(int fieldId, String title) {
    }

    @Override
    public void openActivity(Class<?> theClass, Bundle theBundle) {
        Intent intent = new Intent(this, theClass);
        // Uses the same shared extra key that onCreate reads, so the opened page can find its
        // bundle.
        intent.putExtra("com.sydemex.petrometer.view.theBundle", theBundle);
        startActivity(intent);
    }

    @Override
    public void openActivityForResult(Class<?> theClass, Bundle theBundle, int requestCode) {
    }

    @Override
    public void showMessage(int messageId) {
    }

    @Override
    public void setBusy(boolean busy) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 获取从父页面传过来的参数
        Bundle theBundle = getIntent().getBundleExtra("com.sydemex.petrometer.view.theBundle");
        // Checking for a missing bundle lets the page open with a null card instead of failing on
        // this line.
        fuelCard = (theBundle != null) ? theBundle.getParcelable("fuelCard") : null;

        viewModel = new CarDashboard(fuelCard);
        // Registering this activity lets the view model call back into the PageView methods, such
        // as openActivity.
        viewModel.setViewLogic(this);

        // The binder inflates the layout bound to viewModel and returns its root view.
        View rootView = (View) App.getBinderFactory().createViewBinder(this).inflateAndBind(R.layout.activity_fuel_card_detail, viewModel);
        setContentView(rootView);

        // 设置 ActionBar
        ActionBar actionBar = getSupportActionBar();
        // Replaces the default bar content with the shared sub-page bar; its back button acts like
        // the system back key.
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        View actionBarView = getLayoutInflater().inflate(R.layout.subpage_actbar_view, null);
        actionBar.setCustomView(actionBarView, new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT,
                Gravity.CENTER));
        TextView titleView = (TextView)actionBarView.findViewById(R.id.subpage_title);
        titleView.setText("油卡消费明细");
        actionBarView.findViewById(R.id.actionbar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume means the page shows fresh data when the user comes back from
        // another page.
        AsyncTask<Void, Void, Void> loadFuelCardTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // Runs off the main thread and builds the timeline from whichever car is selected
                // at that moment.
                viewModel.buildTimeline(App.getSelectedCar());
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // onPostExecute runs on the main thread after doInBackground returns, so
                // statistics are refreshed only after the timeline is built.
                onFuelCardLoaded(result);
            }

            protected void onFuelCardLoaded(Void result) {
                viewModel.refreshStatistics();
            }
        };
        loadFuelCardTask.execute();
    }
}
