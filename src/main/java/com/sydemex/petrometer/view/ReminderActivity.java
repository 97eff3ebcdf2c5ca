/*
 * Shows the dashboard's reminder list and opens the page a row asks for. onCreate sets up a custom
 * title bar and takes the CarDashboard from the launching intent's bundle. It then registers
 * itself as the model's navigation view, builds and attaches the model's adapter, and asks the
 * model to load remote items. The model can then call navigateTo or close on this activity.
 */
package com.sydemex.petrometer.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import com.umeng.analytics.MobclickAgent;

import com.sydemex.petrometer.R;
import com.sydemex.petrometer.view.customview.SmoothScrollLinearLayoutManager;
import com.sydemex.petrometer.viewmodel.CarDashboard;

/**
 * 提醒列表：仪表盘的提醒（保养、保险、年检、备份、车型）和推荐条目，点击一行打开对应的页面。
 * 由 MainFragment.onReminderClicked 打开，参数 "costVM" 为仪表盘的 CarDashboard。
 */
public class ReminderActivity extends AppCompatActivity implements NavigationView {

    private CarDashboard costViewModel;
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reminder);

        ActionBar ab = getSupportActionBar();
        ab.setDisplayShowCustomEnabled(true);
        ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        View actbarView = getLayoutInflater().inflate(R.layout.subpage_actbar_view, null);
        ab.setCustomView(actbarView, new ActionBar.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        TextView title = (TextView) actbarView.findViewById(R.id.subpage_title);
        title.setText(R.string.title_activity_reminder);
        actbarView.findViewById(R.id.actionbar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Bundle arg = getIntent().getBundleExtra("com.sydemex.petrometer.view.theBundle");
        // The intent must carry the bundle under this key with a "costVM" parcelable; without
        // either, the next line fails with a NullPointerException.
        costViewModel = arg.getParcelable("costVM");
        costViewModel.setReminderListView(this);
        // The model's adapter field is read when the list is set up below, so initAdapter runs
        // first, and remote loading starts only once the adapter is attached.
        costViewModel.initAdapter();

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // Orientation 1 is LinearLayoutManager's vertical value; false keeps items in normal
        // top-to-bottom order.
        recyclerView.setLayoutManager(new SmoothScrollLinearLayoutManager(this, 1, false));
        recyclerView.setAdapter(costViewModel.adapter);

        costViewModel.loadRemoteItems();
    }

    @Override
    public void navigateTo(Class<?> activity, Bundle args) {
        Intent intent = new Intent(this, activity);
        // Uses the same extra key this activity reads its own arguments from, so the target
        // activity finds them the same way.
        intent.putExtra("com.sydemex.petrometer.view.theBundle", args);
        startActivity(intent);
    }

    @Override
    public void close() {
        finish();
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
