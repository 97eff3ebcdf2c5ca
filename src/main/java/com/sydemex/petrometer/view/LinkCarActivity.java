/*
 * Lets the user pick a car to link, or unlink, and returns the choice with result code 340 under
 * "SELECTED_CAR_GUID". onCreate binds the layout to a new CarListModel, then setupViews wires up
 * the custom action bar and the list clicks. A row click takes the car at the same position in the
 * model's list. The unlink button returns a fixed GUID string, and back finishes without setting a
 * result.
 */
package com.sydemex.petrometer.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import com.umeng.analytics.MobclickAgent;

import com.sydemex.petrometer.App;
import com.sydemex.petrometer.R;
import com.sydemex.petrometer.model.Car;
import com.sydemex.petrometer.viewmodel.CarListModel;

public class LinkCarActivity extends AppCompatActivity {
    /**
     * Bound to the layout; list positions index into its getCars() list, so both must keep the
     * same order.
     */
    private CarListModel linkCarModel;

    private void setupViews() {
        // 设置 ActionBar
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        // Uses its own bar layout with back and unlink buttons, not the shared sub-page bar.
        View actionBarView = getLayoutInflater().inflate(R.layout.top_link_car_view, null);
        actionBar.setCustomView(actionBarView, new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT,
                Gravity.CENTER));
        actionBarView.findViewById(R.id.link_car_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        actionBarView.findViewById(R.id.link_car_unlink).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent result = new Intent();
                // A fixed GUID string goes back in place of a car's guid, under the same key and
                // result code that a pick uses.
                result.putExtra("SELECTED_CAR_GUID", "00000000-0000-0000-0000-000000000000");
                setResult(340, result);
                finish();
            }
        });

        ListView listView = (ListView) findViewById(R.id.lvCarList);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position maps straight to the model's list index; a null entry is ignored
                // and the page stays open.
                Car car = linkCarModel.getCars().get(position);
                if (car != null) {
                    Intent result = new Intent();
                    result.putExtra("SELECTED_CAR_GUID", car.guid);
                    setResult(340, result);
                    finish();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        linkCarModel = new CarListModel();
        View rootView = (View) App.getBinderFactory().createViewBinder(this).inflateAndBind(R.layout.activity_link_car, linkCarModel);
        setContentView(rootView);

        // Must run after setContentView, because it looks up lvCarList in the content view.
        setupViews();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
