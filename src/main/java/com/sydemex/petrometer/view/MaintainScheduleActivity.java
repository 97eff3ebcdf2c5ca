/*
 * Shows which maintenance items of the selected car are due, along with an estimated total cost.
 * The adapter builds its list from the local schedule and repair history. It then asks the data
 * service for the car model's average costs, writes them into those same entries and sums them
 * into the header. Both steps run when the adapter is built and again on every onResume, so
 * returning from the setup or repair screens refreshes the list. onCreate must set the views and
 * the car statistics before it constructs the adapter.
 */
package com.sydemex.petrometer.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.umeng.analytics.MobclickAgent;

import com.sydemex.petrometer.App;
import com.sydemex.petrometer.R;
import com.sydemex.petrometer.view.customview.SmoothScrollLinearLayoutManager;
import com.sydemex.petrometer.model.EntryType;
import com.sydemex.petrometer.model.LocalDatabase;
import com.sydemex.petrometer.model.MaintainItemEntity;
import com.sydemex.petrometer.model.MaintenanceCost;
import com.sydemex.petrometer.model.RepairRecord;
import com.sydemex.petrometer.service.AzureSyncService;
import com.sydemex.petrometer.view.holder.BaseViewHolder;
import com.sydemex.petrometer.view.holder.ItemRange;
import com.sydemex.petrometer.view.holder.MaintainScheduleViewHolder;
import com.sydemex.petrometer.viewmodel.CarInfoViewModel;
import com.sydemex.petrometer.viewmodel.TripRecord;

import java.util.ArrayList;
import java.util.List;

public class MaintainScheduleActivity extends AppCompatActivity {

    class ScheduleAdapter extends RecyclerView.Adapter {

        /**
         * Loading starts at once, so estimatedCostView, emptyView and carStatistics must already
         * be assigned when this runs.
         */
        public ScheduleAdapter() {
            loadItems();
            fetchAverageCosts();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((BaseViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return createHolder(viewGroup, i);
        }

        public void bindItem(BaseViewHolder viewHolder, int position) {
            viewHolder.bind(items.get(position), new ItemRange(0, position));
        }

        public BaseViewHolder createHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(MaintainScheduleActivity.this).inflate(R.layout.maintain_schedule_cell, parent, false);

            BaseViewHolder viewHolder = new MaintainScheduleViewHolder(view);
            return viewHolder;
        }

        void loadItems() {
            LocalDatabase db = App.getDatabase();
            List<MaintainItemEntity> schedule = db.getMaintainMileageForCar(App.getSelectedCar().guid);

            items = new ArrayList<>();
            // The empty view shows whether the car has any schedule at all, not whether any item
            // is due. A schedule with nothing due therefore shows an empty list without the empty
            // view.
            if (schedule.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }

            for (MaintainItemEntity entry : schedule) {
                // An item with an interval of zero or less is never listed.
                if (entry.mileageInterval > 0) {
                    RepairRecord last = db.getLastRepairItemForDetailType(entry.maintainItemType, App.getSelectedCar().localId);
                    // An item is due once the distance since its last repair is greater than the
                    // interval minus 100. For example, interval 5000, last repair at 20000 and end
                    // mileage 24950 give 4950 > 4900, so it is listed; at 24900 it is not. Items
                    // with no earlier repair are skipped.
                    if (last != null && (carStatistics.getEndMileage() - last.getMileage()) > entry.mileageInterval - 100) {
                        items.add(entry);
                    }
                }
            }
            notifyDataSetChanged();

            // The total is recomputed right away from whatever cost fields the new entries hold;
            // fetchAverageCosts fills them later.
            updateTotal();
        }

        void fetchAverageCosts() {
            App.getDataService().getMaintainAverage(App.getSelectedCar().modelId, new AzureSyncService.ListCallback() {
                @Override
                public void onResult(List list, int count, boolean success, Exception exception) {
                    // A failure or an empty result leaves the list and total unchanged. The dialog
                    // appears only when an exception came back, so an empty answer shows nothing.
                    if (!success || count <= 0) {
                        if (exception != null) {
                            new AlertDialog.Builder(MaintainScheduleActivity.this)
                                    .setTitle("无法获取车型数据")
                                    .setMessage("请检查网络连接。")
                                    .setNegativeButton("知道了", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    }).create().show();
                        }
                        return;
                    }
                    // This walks the items list as it is when the callback runs, so after a reload
                    // in between, the newer entries get the costs.
                    for (MaintainItemEntity entry : items) {
                        // Costs are matched by maintainItemType. When the response has duplicate
                        // types the first one wins, and items with no match keep their previous
                        // values.
                        MaintenanceCost cost = (MaintenanceCost) com.annimon.stream.Stream.of(list).filter(costItem -> ((MaintenanceCost) costItem).maintainItemType == entry.maintainItemType).findFirst().orElse(null);
                        if (cost != null) {
                            // The alert fields hold money here: alertMileage gets the material
                            // cost and alertRatio the labor cost, and updateTotal adds the two.
                            entry.alertMileage = cost.materialCost;
                            entry.alertRatio = cost.laborCost;
                        }
                    }
                    notifyDataSetChanged();

                    updateTotal();
                }
            });
        }

        void updateTotal() {
            float total = 0;

            for (MaintainItemEntity entry : items) {
                total += entry.alertMileage + entry.alertRatio;
            }
            // For example, one item with material 120 and labor 80 plus another with material 50
            // and labor 0 give 250, shown as "250元" with no decimals. A total of 0 or less shows
            // the no-data text.
            estimatedCostView.setText(total > 0 ? String.format("%.0f元", total) : "暂无数据");
        }

    }

    /**
     * Uses the same rule as the filter in fetchAverageCosts: a cost matches a schedule entry when
     * their maintainItemType values are equal.
     */
    static final class ScheduleMatcher {
        static boolean matchesModel(MaintainItemEntity schedule, MaintenanceCost cost) {
            return cost.maintainItemType == schedule.maintainItemType;
        }
    }

    List<MaintainItemEntity> items;
    /**
     * getEndMileage gives the current mileage, which loadItems compares against each item's last
     * repair.
     */
    TripRecord carStatistics;

    TextView estimatedCostView;
    RecyclerView recyclerView;
    View emptyView;
    ScheduleAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maintain_schedule);

        Bundle arg = getIntent().getBundleExtra("com.sydemex.petrometer.view.theBundle");
        // The launching intent must carry the bundle with "car_statistics", because the adapter
        // reads it while loading.
        carStatistics = arg.getParcelable("car_statistics");

        ActionBar ab = getSupportActionBar();

        ab.setDisplayShowCustomEnabled(true);
        ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        View actbarView = getLayoutInflater().inflate(R.layout.subpage_actbar_view, null);
        ab.setCustomView(actbarView, new ActionBar.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));

        TextView title = (TextView) actbarView.findViewById(R.id.subpage_title);
        title.setText("保养建议");

        actbarView.findViewById(R.id.actionbar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        TextView editButton = (TextView) actbarView.findViewById(R.id.maintain_detail_selection_add_custom);
        editButton.setText("设置");
        editButton.setVisibility(View.VISIBLE);
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSetup(v);
            }
        });

        estimatedCostView = (TextView) findViewById(R.id.maintain_estimated_cost);
        emptyView = findViewById(R.id.empty_view);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // The adapter is created only after the views above are found, because its constructor
        // writes to them.
        adapter = new ScheduleAdapter();
        SmoothScrollLinearLayoutManager layoutManager = new SmoothScrollLinearLayoutManager(this, 1, false);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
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

        // This reload comes after the constructor's own load, so on first start the list is built
        // twice and the costs are requested twice.
        adapter.loadItems();
        adapter.fetchAverageCosts();
    }

    /**
     * Opens the maintenance-detail settings for the selected car without waiting for a result;
     * onResume picks up any changes.
     */
    public void onSetup(View view) {
        Intent intent = new Intent(this, MaintDetailEditActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("theCar", new CarInfoViewModel(App.getSelectedCar(), null));
        intent.putExtra("com.sydemex.petrometer.view.theBundle", bundle);

        startActivity(intent);
    }

    /**
     * Passes no existing item, only the Maintain entry type, to the repair editor. The list
     * reloads in onResume when the editor returns.
     */
    public void onAddRepair(View view) {
        Intent intent = new Intent(this, EditRepairActivity.class);

        Bundle bundle = new Bundle(2);
        bundle.putSerializable("theItem", null);
        bundle.putSerializable("itemType", EntryType.Maintain);
        intent.putExtra("com.sydemex.petrometer.view.theBundle", bundle);
        startActivity(intent);

    }
}
