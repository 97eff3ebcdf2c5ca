/*
 * Shows fuel and cost reports for the selected car on three swipeable pages, and shares a car
 * "name card" through WeChat or saves it to the gallery. onCreate builds a CarDashboard, binds it
 * to the layout and listens for its "displayItems" change; onResume rebuilds the timeline in the
 * background, then refreshes statistics on the UI thread. Each refresh redraws every chart found
 * in the window from the dashboard's chart data, clearing a chart when its data is null. Chart
 * pages call back into Initialize as they are created. The share popup is built once in onCreate
 * and reused by every share button.
 */
package com.sydemex.petrometer.view;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;
import com.umeng.analytics.MobclickAgent;
import org.robobinding.property.PresentationModelPropertyChangeListener;

import com.sydemex.petrometer.App;
import com.sydemex.petrometer.R;
import com.sydemex.petrometer.model.EntryType;
import com.sydemex.petrometer.model.LocalDatabase;
import com.sydemex.petrometer.service.ServiceUtil;
import com.sydemex.petrometer.viewmodel.CarDashboard;
import com.sydemex.petrometer.viewmodel.CarInfoViewModel;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.Legend.LegendPosition;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.XAxis.XAxisPosition;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.components.YAxis.YAxisLabelPosition;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.viewpagerindicator.TabPageIndicator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Implements PageFragment.ViewInitializer so pager pages can ask the activity to set up their
 * views, and PageView so the view model can open activities and show messages.
 */
public class ReportActivity extends AppCompatActivity implements PageFragment.ViewInitializer, PageView {

    /**
     * Layout ids for the pager pages by position; each id is passed to PresentationFragment and is
     * later compared against the page's view tag in Initialize.
     */
    private static final int[] PAGE_TYPES = { R.layout.main_tab2, R.layout.main_tab3, R.layout.main_tab4 };

    private static final int[] TAB_TITLES = new int[] { R.string.main_tab2_title,
            R.string.main_tab3_title, R.string.main_tab4_title };

    private static final int[] TAB_ICONS = new int[] {
            R.drawable.ic_list, R.drawable.ic_chart, R.drawable.ic_stat
    };

    TabPageIndicator tabIndicator;
    /**
     * Holds the data every chart and the timeline read; created in onCreate before anything is
     * bound or paged, so all other methods assume it is non-null.
     */
    private CarDashboard reportData;


    /**
     * Supplies one fragment per entry of PAGE_TYPES, with titles and icons taken from the parallel
     * arrays at the same position.
     */
    class ReportPagerAdapter extends FragmentPagerAdapter implements com.viewpagerindicator.IconPagerAdapter {

        public ReportPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            // Each page gets the same shared reportData, so a change to the dashboard shows on
            // every page.
            return PresentationFragment.newInstance(PAGE_TYPES[i], reportData);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

        @Override
        public int getCount() {
            return TAB_TITLES.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps the index inside the titles array, e.g. position 4 with three
            // titles gives index 1; getIconResId has no such guard and relies on positions below
            // getCount.
            return getString(TAB_TITLES[position % TAB_TITLES.length]);
        }

        @Override
        public int getIconResId(int position) {
            return TAB_ICONS[position];
        }
    }

    /**
     * Builds the pager inside the inflated root, before setContentView, and keeps references to
     * the calendar picker and filter views.
     */
    private void setupPager(View rootView) {
        ReportPagerAdapter adapter = new ReportPagerAdapter(getSupportFragmentManager());

        ViewPager pager = (ViewPager) rootView.findViewById(R.id.pager);
        // A limit of 6 exceeds the three pages, so every page stays created; refreshCharts finds
        // charts with the activity's findViewById and only reaches those on pages still attached.
        pager.setOffscreenPageLimit(6);
        pager.setAdapter(adapter);

        calendarPicker =  rootView.findViewById(R.id.main_calendarPicker);
        filterButton =  rootView.findViewById(R.id.main_filterbutton);

        tabIndicator = (TabPageIndicator) rootView.findViewById(R.id.indicator);
        // The indicator must get the pager after the adapter is set, since it reads titles and
        // icons from that adapter.
        tabIndicator.setViewPager(pager);
    }

    /**
     * Redraws each report chart from reportData; any chart missing from the window is skipped by
     * its own null check.
     */
    public void refreshCharts() {
        updateOilConsumptionChart();

        final PieChart categoryChart = (PieChart) findViewById(R.id.categoryExpenseChart);
        // Returning here also skips the monthly cost, fuel price, yearly consumption and insurance
        // updates below, so those run only when the pie chart is present.
        if (categoryChart == null) {
            return;
        }
        System.out.print("categoryChart" + categoryChart);

        categoryChart.setDescription("");
        categoryChart.setContentDescription("");
        categoryChart.setNoDataText(App.getContext().getResources().getString(R.string.chartNoDataTitle));
        categoryChart.setNoDataTextDescription(App.getContext().getResources().getString(R.string.noDataCategoryChart));

        categoryChart.setDrawHoleEnabled(true);

        // A null PieData clears the chart so its no-data title and description show instead of
        // stale slices.
        PieData cdata = reportData.getCategoryExpenseChartData();
        if (cdata == null) {
            categoryChart.clear();
        } else {
            categoryChart.setData(cdata);
            categoryChart.setHovered(true);
            categoryChart.setDrawSliceText(false);
            categoryChart.setHoleColorTransparent(false);
            Legend l = categoryChart.getLegend();
            l.setPosition(LegendPosition.RIGHT_OF_CHART);
            categoryChart.invalidate();
        }

        updateMonthlyCostChart();
        updateFuelPriceChart();

        updateFuelConsumptionByYearChart();
        updateInsuranceChart();
    }

    /**
     * Styles the insurance bar chart with the bundled font, bottom x labels and no right axis,
     * then shows reportData's insurance data or clears it when there is none.
     */
    private void updateInsuranceChart() {
        final BarChart mchart = (BarChart) findViewById(R.id.insuranceBarChart);
        if (mchart == null)
            return;

        mchart.setDrawGridBackground(false);
        mchart.setDescriptionTextSize(10.0f);
        // The typeface is loaded from assets on every call; each chart update does the same.
        Typeface face = Typeface.createFromAsset(getAssets(), "OpenSans-Regular.ttf");
        XAxis xAxis = mchart.getXAxis();
        xAxis.setPosition(XAxisPosition.BOTTOM);
        xAxis.setTypeface(face);
        xAxis.setDrawGridLines(false);
        YAxis leftAxis = mchart.getAxisLeft();
        leftAxis.setTypeface(face);
        if (mchart.getAxisRight() != null)
            mchart.getAxisRight().setEnabled(false);

        mchart.setDescriptionTypeface(face);
        mchart.setDescription("");
        mchart.setNoDataText(App.getContext().getResources().getString(R.string.chartNoDataTitle));
        mchart.setNoDataTextDescription(App.getContext().getResources().getString(R.string.noDataCategoryChart));

        BarData data = reportData.getInsuranceChartData();
        if (data == null) {
            mchart.clear();
        } else {
            mchart.setData(data);
            mchart.invalidate();
        }
    }

    /**
     * Same pattern as the insurance chart, but with x grid lines, eight left-axis labels drawn
     * outside the chart and the legend hidden.
     */
    private void updateMonthlyCostChart() {
        final BarChart mchart = (BarChart) findViewById(R.id.monthlyCostBarChart);
        if (mchart == null)
            return;

        mchart.setDrawGridBackground(false);
        Typeface face = Typeface.createFromAsset(getAssets(), "OpenSans-Regular.ttf");
        XAxis xAxis = mchart.getXAxis();
        xAxis.setPosition(XAxisPosition.BOTTOM);
        xAxis.setTypeface(face);
        xAxis.setDrawGridLines(true);
        YAxis leftAxis = mchart.getAxisLeft();
        if (leftAxis != null) {
            leftAxis.setTypeface(face);
            leftAxis.setLabelCount(8);
            leftAxis.setPosition(YAxisLabelPosition.OUTSIDE_CHART);
        }
        if (mchart.getAxisRight() != null)
            mchart.getAxisRight().setEnabled(false);

        if (mchart.getLegend() != null)
            mchart.getLegend().setEnabled(false);

        mchart.setDescriptionTypeface(face);
        mchart.setDescription("");
        mchart.setNoDataText(App.getContext().getResources().getString(R.string.chartNoDataTitle));
        mchart.setNoDataTextDescription(App.getContext().getResources().getString(R.string.noDataCategoryChart));

        // Turns off the value drawn for a whole stacked bar.
        mchart.setDrawValuesForWholeStack(false);

        BarData data = reportData.getMonthlyCostChartData();
        if (data == null) {
            mchart.clear();
        } else {
            mchart.setData(data);
            mchart.invalidate();
        }
    }

    /**
     * Fills the fuel consumption line chart; axis styling is applied only when data exists, since
     * a cleared chart just shows its no-data text.
     */
    private void updateOilConsumptionChart() {
        final LineChart mchart = (LineChart) findViewById(R.id.oilConsumptionLineChart);
        if (mchart == null)
            return;

        System.out.print("mchart" + mchart);

        mchart.setDescription("");
        mchart.setNoDataTextDescription(App.getContext().getResources().getString(R.string.noDataOilConsumptionLineChart));
        mchart.setNoDataText(App.getContext().getResources().getString(R.string.chartNoDataTitle));
        mchart.setHighlightEnabled(true);

        LineData data = reportData.getFuelConsumptionChartData();
        if (data == null) {
            mchart.clear();
        } else {
            mchart.setData(data);
            mchart.invalidate();

            // Small 6f x labels with zero spacing and first/last clipping avoided let many date
            // labels fit; the left axis is pinned to start at zero.
            Typeface face = Typeface.createFromAsset(getAssets(), "OpenSans-Regular.ttf");
            XAxis xAxis = mchart.getXAxis();
            if (xAxis != null) {
                xAxis.setTypeface(face);
                xAxis.setTextSize(6f);
                xAxis.setPosition(XAxisPosition.BOTTOM);
                xAxis.setAvoidFirstLastClipping(true);
                xAxis.setSpaceBetweenLabels(0);
                xAxis.setDrawGridLines(true);
            }

            YAxis leftAxis = mchart.getAxisLeft();
            if (leftAxis != null) {
                leftAxis.setTypeface(face);
                leftAxis.setStartAtZero(true);
                leftAxis.setTextSize(9f);
            }

            if (mchart.getAxisRight() != null) {
                mchart.getAxisRight().setEnabled(false);
            }
        }
    }

    /**
     * Like the fuel consumption chart but for yearly data: dragging is off while pinch zoom stays
     * on, and the left axis shows five labels without forcing zero.
     */
    private void updateFuelConsumptionByYearChart() {
        LineChart mchart = (LineChart) findViewById(R.id.fuelConsumptionLineByYearChart);
        if (mchart == null)
            return;

        System.out.print("mchart" + mchart);

        mchart.setDescription("");
        mchart.setNoDataText(App.getContext().getResources().getString(R.string.chartNoDataTitle));
        mchart.setNoDataTextDescription(App.getContext().getResources().getString(R.string.noDataOilConsumptionLineChart));
        mchart.setHighlightEnabled(true);
        mchart.setDragEnabled(false);

        mchart.setPinchZoom(true);

        LineData data = reportData.getFuelConsumptionByYearChartData();
        if (data == null) {
            mchart.clear();
        } else {
            mchart.setData(data);
            mchart.invalidate();

            Typeface face = Typeface.createFromAsset(getAssets(), "OpenSans-Regular.ttf");
            XAxis xAxis = mchart.getXAxis();
            xAxis.setTypeface(face);
            xAxis.setTextSize(6f);
            xAxis.setPosition(XAxisPosition.BOTTOM);
            xAxis.setAvoidFirstLastClipping(true);
            xAxis.setSpaceBetweenLabels(0);
            xAxis.setDrawGridLines(true);

            YAxis leftAxis = mchart.getAxisLeft();
            leftAxis.setTypeface(face);
            leftAxis.setLabelCount(5);
            leftAxis.setTextSize(9f);
            if (mchart.getAxisRight() != null)
                mchart.getAxisRight().setEnabled(false);
        }
    }

    /**
     * Fuel price line chart, styled like the yearly chart but with null checks on each axis before
     * use.
     */
    private void updateFuelPriceChart() {
        LineChart mchart = (LineChart) findViewById(R.id.fuelPriceLineChart);
        if (mchart == null)
            return;

        System.out.print("mchart" + mchart);

        mchart.setDescription("");
        mchart.setNoDataText(App.getContext().getResources().getString(R.string.chartNoDataTitle));
        mchart.setNoDataTextDescription(App.getContext().getResources().getString(R.string.noDatafuelPriceLineChart));
        mchart.setHighlightEnabled(true);

        LineData data = reportData.getFuelPriceLineChartData();
        if (data == null) {
            mchart.clear();
        } else {
            mchart.setData(data);
            mchart.invalidate();

            Typeface face = Typeface.createFromAsset(getAssets(), "OpenSans-Regular.ttf");
            XAxis xAxis = mchart.getXAxis();
            if (xAxis != null) {
                xAxis.setTypeface(face);
                xAxis.setTextSize(6f);
                xAxis.setPosition(XAxisPosition.BOTTOM);
                xAxis.setAvoidFirstLastClipping(true);
                xAxis.setSpaceBetweenLabels(0);
                xAxis.setDrawGridLines(true);
            }

            YAxis leftAxis = mchart.getAxisLeft();
            if (leftAxis != null) {
                leftAxis.setTypeface(face);
                leftAxis.setLabelCount(5);
                leftAxis.setTextSize(9f);
            }

            if (mchart.getAxisRight() != null)
                mchart.getAxisRight().setEnabled(false);
        }
    }

    /**
     * The order matters: reportData must exist before the listener, binding and pager use it, and
     * the share popup must exist before any share button can call onShareCarCircle.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

      reportData = new CarDashboard();

        // Whenever the dashboard reports a "displayItems" change, the charts and the cost group
        // list are redrawn to match.
        reportData.addListener("displayItems", new PresentationModelPropertyChangeListener() {
            @Override
            public void propertyChanged() {
                //update user interface
                refreshCharts();
                refreshCostGroupList();
             }
        });

      // Inflates the report layout and binds it to reportData through the app's binder factory, so
      // bound views read the dashboard's properties.
      View viewShell = App.getBinderFactory().createViewBinder(this).inflateAndBind(R.layout.activity_report, reportData);

        setupPager(viewShell);

        setContentView(viewShell);
        setupActionBar();
        // Registers with the WeChat API once here; shareByScene later uses wxApi and would fail if
        // this had not run.
        registerWxApi();

        setupSharePopup();
    }

   /**
    * Re-runs ServiceUtil.setListViewHeightToContent on the cost group list after data changes;
    * focus is turned off so the list does not take focus from its surrounding views.
    */
   private void refreshCostGroupList(){
      final ListView lstGroup = (ListView) findViewById(R.id.main_costgroupList);
      if (lstGroup != null) {
         lstGroup.setFocusable(false);
         ServiceUtil.setListViewHeightToContent(lstGroup);
      }
   }

    /**
     * Called for each page view; the view's tag holds a layout id and decides which setup runs.
     */
    @Override
    public void Initialize(View view) {
        //fill up pager with page contents
        Integer tag = (Integer)view.getTag();

        // Pages with no tag, or any page while no car is selected, are left untouched.
        if (tag == null || App.getSelectedCar() == null)
            return;

        Log.i("main view tag:", tag.toString());

        // The chart page redraws its charts as soon as it exists and wires its share buttons.
        if (tag.intValue() == R.layout.main_tab3)
        {
            refreshCharts();
            bindShareButtons(view);
        }
        else if (tag.intValue() == R.layout.main_tab1) {
            // Page setup for main_tab1: sizes the reminder list and wires its share button to the
            // car name-card popup.
            final ListView lstReminders = (ListView) view.findViewById(R.id.main_reminderList);
            lstReminders.setFocusable(false);
            ServiceUtil.setListViewHeightToContent(lstReminders);
            View shareButton = view.findViewById(R.id.main_share_car);
            if (shareButton != null) {
                shareButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onShareCarCircle(v);
                    }
                });
            }
        }
        else if (tag.intValue() == R.layout.main_tab4)
        {
            // The cost group page gets the same list sizing as refreshCostGroupList.
            final ListView lstGroup = (ListView) view.findViewById(R.id.main_costgroupList);
           lstGroup.setFocusable(false);
            ServiceUtil.setListViewHeightToContent(lstGroup);
        }
    }

    /**
     * Replaces the action bar content with a custom view whose only behavior is a back button that
     * finishes the activity.
     */
    private void setupActionBar() {
        ActionBar supportActionBar = this.getSupportActionBar();
        supportActionBar.setDisplayShowCustomEnabled(true);
        // show the custom view only
        supportActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        // Inflated with a null parent because the action bar applies its own layout params in
        // setCustomView below.
        View view = this.getLayoutInflater().inflate(R.layout.subpage_actbar_view, null);
        supportActionBar.setCustomView(view, new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER ));
        TextView expTitle = (TextView) view.findViewById(R.id.subpage_title);
        expTitle.setText("");

        View backButton = view.findViewById(R.id.actionbar_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Creates the WeChat API for this context and registers the app id; a failed registration is
     * only logged, and the activity still runs.
     */
    private void registerWxApi() {
        wxApi = WXAPIFactory.createWXAPI(this, "");
        boolean registered = wxApi.registerApp("");
        if (!registered) {
            Log.i("mainactivity", "failed to regiseter WX appid");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // buildTimeline runs on a background thread; refreshStatistics then runs on the UI thread,
        // so anything it updates in views is safe to touch there.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(final Void... params) {
                reportData.buildTimeline(App.getSelectedCar());
                return null;
            }

            @Override
            protected void onPostExecute(final Void unused) {
                reportData.refreshStatistics();
            }
        }.execute();
        // Paired with MobclickAgent.onPause in onPause for the analytics session.
        MobclickAgent.onResume(this);
    }

 @Override
    public void setFieldError(int textId, int stringId) {

    }

    /**
     * Casts the view to EditText, so textId must name an EditText in this window.
     */
    @Override
    public void setFieldHint(int textId, String title) {
         ((EditText)findViewById(textId)).setHint(title);
    }

    @Override
    public void openActivity(Class<?> activityClass, Bundle bundle) {
        // The bundle travels as a single extra under a fixed key; the started activity must read
        // that same key.
        Intent intent = new Intent(this, activityClass);
        intent.putExtra("com.sydemex.petrometer.view.theBundle", bundle);
        startActivity(intent);
    }

    @Override
    public void openActivityForResult(Class<?> activityClass, Bundle bundle, int requestCode){
        Intent intent = new Intent(this, activityClass);
        intent.putExtra("com.sydemex.petrometer.view.theBundle", bundle);
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void showMessage(int resld) {
        String msg = getResources().getString(resld);
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    @Override
    public void setBusy(boolean busy) {
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Request code 1 matches the catalog request sent from onFilterClicked; result code 1
        // means a category was chosen and returned as a serialized extra.
        if ((requestCode == 1) && (resultCode == 1)) {
            EntryType category = (EntryType) data.getSerializableExtra("com.sydemex.petrometer.view.catalog_res");
            reportData.setFitleringType(category);
            refreshCharts();
        }
    }

    /**
     * Toggles the category filter: with a filter set, a tap clears it and redraws; with none, it
     * opens the catalog to pick one, and onActivityResult applies the choice.
     */
    public void onFilterClicked(View v) {
        if (App.getSelectedCar() == null) {
            showMessage(R.string.main_nocar);
            return;
        }

        if (reportData.getFitleringType() != null) {
            reportData.setFitleringType(null);
            refreshCharts();
        } else {
            Intent intent = new Intent(this, CatalogActivity.class);
            intent.putExtra("com.sydemex.petrometer.view.catalog_req", 1);
            startActivityForResult(intent, 1);
        }
    }

    /**
     * Opens the date range editor, but only when a car is selected.
     */
    public void onAddDateRangeClick(View v) {
        if (App.getSelectedCar() == null) {
            showMessage(R.string.main_nocar);
            return;
        }

        Intent intent = new Intent(this, EditDateRangeActivity.class);
        startActivity(intent);
    }

    public void onCancelShareClick(View v){
        if(sharePopup.isShowing()){
            sharePopup.dismiss();
        }
    }

    /**
     * Builds the full-screen share popup once; taps on the background or on cancel dismiss it, and
     * grid taps go to ShareItemClickListener.
     */
    private void setupSharePopup() {
        shareView = getLayoutInflater().inflate(R.layout.share_target_view, null);
        sharePopup = new PopupWindow(shareView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        // 0x00000000 is a fully transparent color, so only the popup layout's own views are
        // visible.
        ColorDrawable dw = new ColorDrawable(0x00000000);
        sharePopup.setBackgroundDrawable(dw);

        View bkView = shareView.findViewById(R.id.share_background);
        bkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(sharePopup.isShowing()){
                    sharePopup.dismiss();
                }
            }
        });

        View cancel = shareView.findViewById(R.id.share_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(sharePopup.isShowing()){
                    sharePopup.dismiss();
                }
            }
        });

        sharePopup.setFocusable(true);
        sharePopup.setAnimationStyle(R.style.share_window_animation);

        // Grid positions map to the SHARE_TO_SESSION, SHARE_TO_MOMENTS and SAVE_AS_FILE constants
        // in the order of shareIcons.
        GridView gridView = (GridView)shareView.findViewById(R.id.share_grid_view);
        gridView.setAdapter(createShareAdapter());
        gridView.setOnItemClickListener(new ShareItemClickListener());
    }

    /**
     * Backing list for the share grid adapter; it holds one map per share target.
     */
    List<HashMap<String, Object>>  shareItems = new ArrayList<HashMap<String, Object>>();
    private int[] shareIcons = new int[]{ R.drawable.wx_chat,
            R.drawable.wx_friend, R.drawable.floppy};
    private String[] shareLabels = new String[]{"", "", ""};

    /**
     * Builds one map per icon with "image" and "name" keys, which SimpleAdapter binds to the
     * item's image and text views.
     */
    private ListAdapter createShareAdapter() {
        // Cleared first so a repeated call does not append a second set of items.
        shareItems.clear();
        for (int i = 0, count = shareIcons.length; i < count; i++) {
            HashMap<String, Object> item = new HashMap<String, Object>();
            item.put("image", shareIcons[i]);
            item.put("name", shareLabels[i]);
            shareItems.add(item);
        }

        SimpleAdapter adapter = new SimpleAdapter(this, shareItems,
                R.layout.share_item, new String[] { "image", "name" }, new int[] {
                R.id.share_item_image, R.id.share_item_text });
        return adapter;
    }

    /**
     * Grid positions of the three share targets; they must match the order of shareIcons and
     * shareLabels.
     */
    private static final int SHARE_TO_SESSION = 0;
    private static final int SHARE_TO_MOMENTS = 1;
    private static final int SAVE_AS_FILE = 2;

    /**
     * Dismisses the popup before acting, so the share or save runs with the popup closed;
     * positions outside 0 to 2 do nothing.
     */
    private final class ShareItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if(sharePopup.isShowing()){
                sharePopup.dismiss();
            }
            switch (position) {
                case SHARE_TO_SESSION:
                    shareByScene(MainFragment.SCENE_SESSION);
                    break;
                case SHARE_TO_MOMENTS:
                    shareByScene(MainFragment.SCENE_TIMELINE);
                    break;

                case SAVE_AS_FILE:
                    saveNameCard();
                    break;
            }
        }
    }

    /**
     * Captures the name card and inserts it into the media store; a null result from insertImage
     * means the save failed, and only a success triggers the media scan.
     */
    private void saveNameCard() {
        Bitmap bitmap  = captureNameCard();
        String msg;
        String url = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "", "");
        if(url != null){
            // The scan broadcast asks the media scanner to index the new image so the gallery
            // lists it.
            this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse(url)));
            msg = "爱车名片已保存到图库";
        }
        else {
            msg = "";
        }

        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Copies the drawing cache into an ARGB_8888 bitmap before destroying the cache, so the
     * returned bitmap stays valid after the cache is released.
     */
    private Bitmap captureNameCard() {
        View content = shareView.findViewById(R.id.share_car_namecard);
        content.setDrawingCacheEnabled(true);
        Bitmap bitmap = content.getDrawingCache().copy(Bitmap.Config.ARGB_8888, false);
        content.destroyDrawingCache();
        return bitmap;
    }

    /**
     * Width in pixels of the image share thumbnail; the height follows the aspect ratio.
     */
    private static final int THUMB_SIZE = 150;

    /**
     * Without WeChat installed only an alert is shown; otherwise shareTarget picks a webpage share
     * (0) or an image share (1).
     */
    private void shareByScene(int scene) {
        if(!wxApi.isWXAppInstalled()){
            // Warning
            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setTitle("").setMessage(null)
                    .setPositiveButton("", null);
            builder.create().show();
        }
        else
        {
            switch (shareTarget) {
                case 0:
                    shareWebpage(scene);
                    break;
                case 1:
                    shareImage(scene);
                    break;
            }
        }
    }

    /**
     * Sends a webpage message with the app icon as the PNG thumbnail to the given WeChat scene.
     */
    private void shareWebpage(int scene) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = "http://a.app.qq.com/o/simple.jsp?pkgname=com.sydemex.petrometer";
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = "";
        msg.description = "";
        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
        msg.thumbData = ServiceUtil.bitmapToPngBytes(thumb, true);


        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransactionId("webpage");
        req.message = msg;
        req.scene = scene;
        wxApi.sendReq(req);
    }


    /**
     * Sends the captured name card as the full image and a scaled copy as the thumbnail.
     */
    private void shareImage(int scene) {
        Bitmap bitmap  = captureNameCard();
        WXImageObject imageObj = new WXImageObject(bitmap);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imageObj;
        // The double cast keeps the ratio from truncating: a 600x900 capture gives 150.0 / 600 *
        // 900 = 225, so the thumbnail is 150x225, whereas integer division would give height 0.
        bitmap = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, (int) ((double) THUMB_SIZE / bitmap.getWidth() * bitmap.getHeight()), true);
        msg.thumbData = ServiceUtil.bitmapToPngBytes(bitmap, true);
        msg.title = "";

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransactionId("img");
        req.message = msg;
        req.scene = scene;
        wxApi.sendReq(req);
    }

    /**
     * Prefixes the current time in milliseconds with the type, e.g. "img" at 12345 ms gives
     * "img12345"; a null type yields the bare number.
     */
    private String buildTransactionId(String type) {
        return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Fills the popup's name card with the selected car's details and record stats, shows the
     * popup, then copies the tapped button's parent into the popup's content image.
     */
    public void onShareCarCircle(View shareButton){
        View content = shareView.findViewById(R.id.share_car_namecard);
        if( content != null)
            content.setVisibility(View.VISIBLE);

        View app = shareView.findViewById(R.id.share_app);
        if( app != null)
            app.setVisibility(View.GONE);

        // Wraps the selected car for its display strings; this path assumes a car is selected,
        // since Initialize runs only when one is.
        CarInfoViewModel car = new CarInfoViewModel(App.getSelectedCar(), null);

        TextView tv = (TextView)shareView.findViewById(R.id.share_car_name);
        // A null car name leaves whatever text the name view already had.
        if(car.getCarname() != null)
            tv.setText(car.getCarname());

        tv = (TextView)shareView.findViewById(R.id.share_car_model);
        tv.setText(car.getFullModelName());

        tv = (TextView)shareView.findViewById(R.id.share_car_date);
        tv.setText(car.getManuDateString());

        LocalDatabase db = App.getDatabase();

        if(db != null) {
            tv = (TextView) shareView.findViewById(R.id.share_earliest_date);
            Date earliestDate = db.getEarliestRecordDate(App.getSelectedCar());
            // Dates print as year-month-day, and a car with no records shows an empty date.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
            String earliestDateString = earliestDate == null? "" : format.format(earliestDate);
            tv.setText(earliestDateString);

            tv = (TextView) shareView.findViewById(R.id.share_record_count);
            tv.setText(Long.toString(db.getTotalRecordCount(App.getSelectedCar())));
        }

        // Receives the snapshot of the screen area around the tapped button.
        ImageView imageButton = (ImageView)shareView.findViewById(R.id.share_content_img);

        View rootView = shareView.getRootView();
        sharePopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);

        // snapshot the button's parent with the button itself hidden
        View v = (View)shareButton.getParent();
        if(v != null){
            shareButton.setVisibility(View.INVISIBLE);
            v.setDrawingCacheEnabled(true);
            Bitmap cache = v.getDrawingCache().copy(Bitmap.Config.ARGB_8888, false);
            v.destroyDrawingCache();
            imageButton.setImageBitmap(cache);
            // Visibility is restored right after the snapshot, so the hidden button is never drawn
            // on screen.
            shareButton.setVisibility(View.VISIBLE);
        }
    }

    private PopupWindow sharePopup;
    /**
     * Chooses what shareByScene sends: 0 sends the webpage link, 1 the name-card image; as an int
     * field it starts at 0.
     */
    private int shareTarget;
    private IWXAPI wxApi;

    private View shareView;
    private View calendarPicker;
    private View filterButton;

    /**
     * Wires up to six chart share buttons, found by id names main_share_chart1 to
     * main_share_chart6, so each one opens the name-card popup.
     */
    private void bindShareButtons(View rootView) {
        for (int i = 1; i <= 6; i++) {
            String idName = String.format("main_share_chart%1$d", i);
            // getIdentifier returns 0 when no id has that name, and the lookup below then finds no
            // view.
            int id = getResources().getIdentifier(idName, "id", getPackageName());
            View shareButton = rootView.findViewById(id);
            // Pages that lack some numbered share button just skip it.
            if (shareButton == null)
                continue;

            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onShareCarCircle(v);
                }
            });
        }
    }

    @Override
    public void close() {

    }
}
