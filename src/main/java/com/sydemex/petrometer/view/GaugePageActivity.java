/*
 * Lets the user set the remaining fuel of a record item with a slider, then returns the edited
 * item. The item comes from the intent and is bound to the layout. The SeekBar maps fuel amounts
 * to integer progress by multiplying by scale, and each new position is written back into the
 * item. onResume refreshes the item and resets the slider range, so changes made on the car
 * settings page, reached through the gauge settings handler, take effect on return. OK returns the
 * item with RESULT_FIRST_USER; cancel returns RESULT_CANCELED.
 */
package com.sydemex.petrometer.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import com.umeng.analytics.MobclickAgent;

import com.sydemex.petrometer.App;
import com.sydemex.petrometer.R;
import com.sydemex.petrometer.viewmodel.CarInfoViewModel;
import com.sydemex.petrometer.viewmodel.RecordItemViewModel;

import org.codeandmagic.android.gauge.GaugeView;

public class GaugePageActivity extends AppCompatActivity {
    /**
     * Slider steps per unit of fuel: with 100, progress 2550 stands for 25.5.
     */
    private static int scale = 100;
    /**
     * The parcelled record item from the caller; the slider edits it in place and OK sends it
     * back.
     */
    private RecordItemViewModel item;
    private SeekBar seekBar;

    public void onCancelClicked(View view) {
        setResult(RESULT_CANCELED, null);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 设置 ActionBar
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        View actionBarView = getLayoutInflater().inflate(R.layout.subpage_actbar_view, null);
        actionBar.setCustomView(actionBarView, new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT,
                Gravity.CENTER));
        TextView titleView = (TextView)actionBarView.findViewById(R.id.subpage_title);
        titleView.setText(getResources().getString(R.string.gaugepage_FuelRemainingTitle));
        actionBarView.findViewById(R.id.actionbar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Read straight from the intent extra, not from the shared bundle key that other pages
        // use.
        item = getIntent().getParcelableExtra("com.sydemex.petrometer.view.theItem");

        View rootView = (View) App.getBinderFactory().createViewBinder(this).inflateAndBind(R.layout.activity_gauge_page, item);
        setContentView(rootView);

        seekBar = (SeekBar) findViewById(R.id.seekbar);
        GaugeView gaugeView = (GaugeView) findViewById(R.id.editrefuel_gauge);

        // 初始化滑动条
        int max = Math.round((item.getFuelTankSizeInNumber() - item.getFuelVolinNumber()) * scale);
        seekBar.setMax(max);
        // The cast truncates: a remaining amount of 12.345 becomes progress 1234.
        seekBar.setProgress((int)(item.getFuelRemainingInNumber() * scale));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Reverses the scaling, so progress 1234 gives 12.34. This also fires for
                // setProgress calls made after the listener is attached, such as the one in
                // onResume.
                float newRemaining = (float)progress / scale;
                item.setFuelRemainingInNumber(newRemaining);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true shows the menu, but no items are inflated into it.
        return true;
    }

    public void onGaugeSettingClicked(View view) {
        // Opens EditCarInfoActivity on tab index 2 with a view model of the selected car, under
        // the shared extra key.
        Bundle theBundle = new Bundle(1);
        theBundle.putParcelable("theCar", new CarInfoViewModel(App.getSelectedCar(), null));
        theBundle.putInt("selected_tab", 2);
        Intent intent = new Intent(this, EditCarInfoActivity.class);
        intent.putExtra("com.sydemex.petrometer.view.theBundle", theBundle);
        startActivity(intent);
    }

    public void onOKClicked(View view) {
        Intent intent = new Intent();
        intent.putExtra("com.sydemex.petrometer.view.gaugepage.result", item);
        // RESULT_FIRST_USER marks a confirmed edit; the edited item travels under the gaugepage
        // result key.
        setResult(RESULT_FIRST_USER, intent);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        // Refreshes first so the range and progress below use the current tank data after
        // returning from settings.
        item.refreshPresentationModel();

        // 初始化滑动条
        int max = Math.round((item.getFuelTankSizeInNumber() - item.getFuelVolinNumber()) * scale);
        seekBar.setMax(max);
        seekBar.setProgress((int)(item.getFuelRemainingInNumber() * scale));

        super.onResume();
        // Reports the resume to MobclickAgent after the platform's own resume has run.
        MobclickAgent.onResume(this);
    }
}
