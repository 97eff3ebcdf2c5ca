/*
 * Form for requesting a car model that is missing from the catalog. It takes the car guid from the
 * intent, binds the form layout to a ModelRequestViewModel through the app's binder factory and,
 * on OK, submits the request and finishes with result code 1. CarModelActivity's onActivityResult
 * turns that result into closing itself too.
 */
package com.sydemex.petrometer.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import com.umeng.analytics.MobclickAgent;

import com.sydemex.petrometer.App;
import com.sydemex.petrometer.R;
import com.sydemex.petrometer.model.CarModelRequest;
import com.sydemex.petrometer.viewmodel.ModelRequestViewModel;

public class CarModelRequestActivity extends AppCompatActivity {

    /**
     * Backs the bound form; it is created in onCreate from the car guid.
     */
    ModelRequestViewModel requestData;

    private void hideKeyboard(){
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = getCurrentFocus();
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * No result is set, so the caller gets the default canceled result, which CarModelActivity
     * ignores.
     */
    public void onCancelClicked(View view){
        hideKeyboard();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_model_request);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        LayoutInflater inflater = getLayoutInflater();
        View actionBarView = inflater.inflate(R.layout.subpage_actbar_view, null);
        actionBar.setCustomView(actionBarView, new ActionBar.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                Gravity.CENTER));
        TextView title = (TextView)actionBarView.findViewById(R.id.subpage_title);
        title.setText(getResources().getString(R.string.title_activity_car_model_request));
        View backButton = actionBarView.findViewById(R.id.actionbar_back);
        backButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                CarModelRequestActivity.this.finish();
            }
        });
        String carId = getIntent().getStringExtra("com.sydemex.petrometer.view.carmodelreq.carguid");
        // The view model is created before binding, because the bound view reads its fields.
        requestData = new ModelRequestViewModel(carId);
        // Build the form bound to the request data
        View baseView = App.getBinderFactory().createViewBinder(this).inflateAndBind(R.layout.activity_car_model_request, requestData);

        // Replaces the unbound content set earlier with the bound view of the same layout.
        setContentView(baseView);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean result;
        if (id == android.R.id.home) {
            finish();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * The request is marked not deleted, not approved and status 0 before submitting. Result 1
     * with no data tells CarModelActivity to finish as well.
     */
    public void onOKClicked(View view) {
        hideKeyboard();
        CarModelRequest model = requestData.getModelReq();
        model.deleted = false;
        model.approved = false;
        model.status = 0;
        requestData.submitRequest();
        setResult(1,null);
        finish();
    }

    @Override
    public void onPause() {
        super.onPause();
        // MobclickAgent pause and resume are paired with the activity lifecycle.
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
