package com.sydemex.petrometer.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.sydemex.petrometer.App;
import com.sydemex.petrometer.R;
import com.sydemex.petrometer.model.Car;
import com.sydemex.petrometer.viewmodel.CarListModel;

public class LinkCarActivity extends android.support.v7.a.b_2 {
    private CarListModel linkCarModel;

    private void setupViews() {
        // 设置 ActionBar
        android.support.v7.a.a_2 actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayOptions(16);
        View actionBarView = getLayoutInflater().inflate(R.layout.top_link_car_view, null);
        actionBar.setCustomView(actionBarView, new android.support.v7.a.a_2.b_2(
                android.support.v7.a.a_2.b_2.MATCH_PARENT, android.support.v7.a.a_2.b_2.MATCH_PARENT,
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
                result.putExtra("SELECTED_CAR_GUID", "00000000-0000-0000-0000-000000000000");
                setResult(340, result);
                finish();
            }
        });

        ListView listView = (ListView) findViewById(R.id.lvCarList);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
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
        View rootView = (View) App.getWidgetRegistry().createViewBinder(this).inflateAndBind(R.layout.activity_link_car, linkCarModel);
        setContentView(rootView);

        setupViews();
    }

    @Override
    public void onPause() {
        super.onPause();
        com.d.a.c_2.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        com.d.a.c_2.onResume(this);
    }
}
