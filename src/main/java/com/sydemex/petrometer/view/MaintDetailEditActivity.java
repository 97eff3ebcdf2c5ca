/*
 * Edits the maintenance mileage interval for each maintenance type of one car. The car comes from
 * the CarInfoViewModel parcel "theCar" inside the "theBundle" extra. loadItems asks the data
 * service to download maintenance types. When that call completes, it rebuilds items from the
 * local database: one entry per type, using the car's saved entry where one exists or a new entry
 * otherwise. The adapter shows items directly. Saving stamps every entry with the current time,
 * inserts each one into the local database, and closes the screen.
 */
package com.sydemex.petrometer.view;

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
import com.sydemex.petrometer.model.Car;
import com.sydemex.petrometer.model.ItemEntity;
import com.sydemex.petrometer.model.LocalDatabase;
import com.sydemex.petrometer.model.MaintainItemEntity;
import com.sydemex.petrometer.service.AzureSyncService;
import com.sydemex.petrometer.view.holder.BaseViewHolder;
import com.sydemex.petrometer.view.holder.ItemRange;
import com.sydemex.petrometer.view.holder.MaintainMileageViewHolder;
import com.sydemex.petrometer.viewmodel.CarInfoViewModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 保养项目设置：一辆车每个保养项目的保养里程间隔（MaintainModelMileage），保养建议按它计算。
 * 由车辆信息页和保养建议页打开，参数 "theCar" 为 CarInfoViewModel。
 */
public class MaintDetailEditActivity extends AppCompatActivity {

    static final class ItemMatcher {
        static boolean matchesItem(ItemEntity detail, MaintainItemEntity entry) {
            // An entry belongs to a type when its maintainItemType equals the type's itemType.
            return entry.maintainItemType == detail.itemType;
        }
    }

    /**
     * Reads the activity's items list directly, so it must be told of changes with
     * notifyDataSetChanged after the list is rebuilt.
     */
    class MileageAdapter extends RecyclerView.Adapter {
        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((BaseViewHolder) holder).bind(items.get(position), new ItemRange(0, position));
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Passing parent with false applies the parent's layout params without attaching the
            // view; RecyclerView attaches it itself.
            View view = LayoutInflater.from(MaintDetailEditActivity.this).inflate(R.layout.maint_detail_mileage_cell, parent, false);
            return new MaintainMileageViewHolder(view);
        }
    }

    Car car;
    List<MaintainItemEntity> items = new ArrayList<>();
    MileageAdapter adapter;
    RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maint_detail_edit);

        ActionBar ab = getSupportActionBar();
        ab.setDisplayShowCustomEnabled(true);
        ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        View actbarView = getLayoutInflater().inflate(R.layout.subpage_actbar_view, null);
        ab.setCustomView(actbarView, new ActionBar.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        TextView title = (TextView) actbarView.findViewById(R.id.subpage_title);
        title.setText(R.string.title_activity_maint_detail_edit);
        actbarView.findViewById(R.id.actionbar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The shared action-bar layout supplies this TextView, which is relabelled and made
        // visible here to serve as the save button.
        TextView saveButton = (TextView) actbarView.findViewById(R.id.maintain_detail_selection_add_custom);
        saveButton.setText(R.string.maint_detail_edit_save);
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSave(v);
            }
        });

        Bundle arg = getIntent().getBundleExtra("com.sydemex.petrometer.view.theBundle");
        // The caller must supply the bundle and "theCar", or this fails with a
        // NullPointerException.
        CarInfoViewModel carModel = arg.getParcelable("theCar");
        car = carModel.getCar();

        adapter = new MileageAdapter();
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new SmoothScrollLinearLayoutManager(this, 1, false));
        recyclerView.setAdapter(adapter);

        // The adapter is set first, so the list starts empty and fills when the download callback
        // runs.
        loadItems();
    }

    void loadItems() {
        App.getDataService().downloadMaintainTypes(new AzureSyncService.CompletionCallback() {
            @Override
            public void onComplete(boolean succeed, Exception exception) {
                // This runs whether or not the download succeeded. On failure, the list is built
                // from the types already in the local database.
                LocalDatabase db = App.getDatabase();
                List<MaintainItemEntity> schedule = db.getMaintainMileageForCar(car.guid);

                items.clear();
                for (ItemEntity type : db.getMaintainTypes()) {
                    // Takes the first saved entry of this type or a new default one. For example,
                    // if the types are A, B and C and only B is saved, items becomes new A, saved
                    // B, new C, in the order getMaintainTypes returns.
                    MaintainItemEntity entry = (MaintainItemEntity) com.annimon.stream.Stream.of(schedule).filter(MaintDetailEditFilter.create(type)).findFirst().orElse(null);
                    items.add(entry != null ? entry : new MaintainItemEntity(type, car));
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    public void onSave(View view) {
        LocalDatabase db = App.getDatabase();
        // Every entry is stamped and inserted, including new defaults that the user left
        // unchanged.
        for (MaintainItemEntity entry : items) {
            entry.modifiedDate = new Date();
            db.insertMaintainModelMileage(entry);
        }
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
