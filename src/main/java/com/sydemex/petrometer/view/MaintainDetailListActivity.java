/*
 * Lets the user pick which maintenance parts belong to one repair record, then returns the picked
 * ones to the caller. The caller's list arrives in the intent bundle. loadDetails then rebuilds
 * selectedDetails as one entry per standard type (below 1000), followed by every custom entry, and
 * the pending flag marks an entry as selected. The adapter reads selectedDetails directly, so
 * every change to that list must be followed by notifyDataSetChanged. onOK keeps the pending
 * entries and returns them with RESULT_OK.
 */
package com.sydemex.petrometer.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import com.umeng.analytics.MobclickAgent;

import com.sydemex.petrometer.App;
import com.sydemex.petrometer.R;
import com.sydemex.petrometer.view.customview.SmoothScrollLinearLayoutManager;
import com.sydemex.petrometer.model.ItemEntity;
import com.sydemex.petrometer.model.LocalDatabase;
import com.sydemex.petrometer.model.MaintainItem;
import com.sydemex.petrometer.model.MaintainItemEntity;
import com.sydemex.petrometer.service.AzureSyncService;
import com.sydemex.petrometer.view.holder.BaseViewHolder;
import com.sydemex.petrometer.view.holder.ItemRange;
import com.sydemex.petrometer.view.holder.MaintainDetailViewHolder;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MaintainDetailListActivity extends AppCompatActivity {

    /**
     * The pending flag is the selection mark. loadDetails sets it on entries the caller passed in,
     * markCustom sets it on custom entries, and onOK keeps only the entries where it is true.
     */
    static boolean isSelected(MaintainItem item) {
        return item.pending;
    }

    /**
     * Appends a custom entry that is already marked pending, so onOK returns it even if the user
     * never touches it. Its itemName is not set here.
     */
    public void onAddCustom(View view) {
        MaintainItem item = new MaintainItem();
        item.itemType = 1000; // types from 1000 on are custom entries
        item.repairItemGuid = repairGuid;
        item.modifiedDate = new Date();
        item.deleted = false;
        // Custom entries have no schedule interval, so they get sortOrder 0. Standard entries take
        // their interval in loadDetails.
        item.sortOrder = 0;
        item.pending = true;

        selectedDetails.add(item);
        adapter.notifyDataSetChanged();

        // The scroll is posted so it runs after the RecyclerView has laid out the new row. With 5
        // rows before the add, the new entry is at index 5, which equals size() - 1.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                recyclerView.smoothScrollToPosition(selectedDetails.size() - 1);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The keyboard is hidden first because a focused view may still be showing it when the
        // screen closes.
        hideKeyboard();
        super.onBackPressed();
    }

    /**
     * Both row kinds use one holder class. Standard types get the selection cell layout, and
     * custom types (itemType 1000 and up) get the custom cell layout.
     */
    class DetailAdapter extends RecyclerView.Adapter {

        public DetailAdapter() {
        }

        @Override
        public int getItemViewType(int position) {
            MaintainItem item = selectedDetails.get(position);
            // A null entry falls through to the selection layout. For example, itemType 12 gives
            // view type 0 and itemType 1003 gives 1.
            if (item != null && item.itemType >= 1000) {
                return 1; //custom
            } else {
                return 0; // selection
            }
        }

        @Override
        public int getItemCount() {
            return selectedDetails.size();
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
            // The holder gets the list's own MaintainItem object, not a copy. The range starts at
            // 0 and carries only the row position.
            viewHolder.bind(selectedDetails.get(position), new ItemRange(0, position));
        }

        public BaseViewHolder createHolder(ViewGroup parent, int viewType) {
            View view;
            // Any view type other than 0 gets the custom layout, which matches the two values
            // getItemViewType returns.
            if (viewType == 0) {
                view = LayoutInflater.from(MaintainDetailListActivity.this).inflate(R.layout.maintain_detail_selection_cell, parent, false);
            } else {
                view = LayoutInflater.from(MaintainDetailListActivity.this).inflate(R.layout.maintain_detail_custom_cell, parent, false);
            }
            MaintainDetailViewHolder viewHolder = new MaintainDetailViewHolder(view);
            return viewHolder;
        }
    }

    /**
     * loadDetails replaces this list as a whole. The adapter reads this field on every call, so it
     * sees the new list after notifyDataSetChanged.
     */
    List<MaintainItem> selectedDetails;
    DetailAdapter adapter;
    /**
     * GUID of the repair record; every entry created on this screen gets a copy of it.
     */
    String repairGuid;
    RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maintain_detail_list);

        ActionBar ab = getSupportActionBar();

        ab.setDisplayShowCustomEnabled(true);
        ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        View actbarView = getLayoutInflater().inflate(R.layout.subpage_actbar_view, null);
        ab.setCustomView(actbarView, new ActionBar.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));

        TextView title = (TextView) actbarView.findViewById(R.id.subpage_title);
        title.setText("部件详细");

        actbarView.findViewById(R.id.actionbar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        View rightView = actbarView.findViewById(R.id.maintain_detail_selection_add_custom);
        rightView.setVisibility(View.VISIBLE);
        rightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAddCustom(v);
            }
        });

        // The launching intent must carry this bundle with "selected_details" and "repair_guid".
        // Without the bundle, arg is null and the next line throws.
        Bundle arg = getIntent().getBundleExtra("com.sydemex.petrometer.view.theBundle");
        selectedDetails = arg.getParcelableArrayList("selected_details");
        repairGuid = arg.getString("repair_guid");

        loadDetails();

        adapter = new DetailAdapter();
        recyclerView = (RecyclerView) findViewById(R.id.maintain_detail_recyler_view);
        SmoothScrollLinearLayoutManager layoutManager = new SmoothScrollLinearLayoutManager(this, 1, false);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
    }

    public void onOK(View view) {

        // Only entries with pending set are returned. A standard type that loadDetails created
        // fresh is left out unless its pending flag was set.
        List<MaintainItem> detailList = com.annimon.stream.Stream.of(selectedDetails).filter(MaintainDetailListActivity::isSelected).toList();

        Intent data = new Intent();
        // The cast requires toList to return an ArrayList.
        data.putParcelableArrayListExtra("selected_details", (ArrayList<? extends Parcelable>) detailList);
        setResult(Activity.RESULT_OK, data);
        hideKeyboard();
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

    void loadDetails() {
        // The callback reads the local database whether or not the download succeeded, so a failed
        // download still shows the types already stored.
        App.getDataService().downloadMaintainTypes(new AzureSyncService.CompletionCallback() {
            @Override
            public void onComplete(boolean success, Exception exception) {
                final LocalDatabase db = App.getDatabase();

                List<ItemEntity> types = db.getMaintainTypes();
                // The selected car's schedule gives each standard type its mileage interval, which
                // new entries below use as their sort order.
                List<MaintainItemEntity> schedule = db.getMaintainMileageForCar(App.getSelectedCar().guid);

                List<MaintainItem> allDetails = new ArrayList<>();

                for (ItemEntity type : types) {
                    // Types of 1000 and above are custom and come only from the current list, so
                    // they are skipped here.
                    if (type.itemType < 1000) {
                        MaintainItemEntity schedEntry = (MaintainItemEntity) com.annimon.stream.Stream.of(schedule).filter(scheduleItem -> matchesSchedule(type, scheduleItem)).findFirst().orElse(null);

                        // If the current list has an entry with the same itemType, it is reused
                        // (the first match wins on duplicates) and marked pending. Otherwise a
                        // fresh entry is built.
                        MaintainItem entry = (MaintainItem) com.annimon.stream.Stream.of(selectedDetails).filter(detail -> matchesDetail(type, detail)).findFirst().orElse(null);
                        if (entry == null) {
                            entry = new MaintainItem();
                            entry.itemType = type.itemType;
                            entry.itemName = type.itemName;

                            entry.repairItemGuid = repairGuid;
                            entry.modifiedDate = new Date();
                            entry.deleted = false;
                            // For example, a schedule row for this type with mileageInterval 5000
                            // gives sortOrder 5000, and no row gives 0.
                            entry.sortOrder = schedEntry == null ? 0 : schedEntry.mileageInterval;
                        } else {
                            entry.pending = true;
                        }
                        allDetails.add(entry);
                    }

                }

                // markCustom both filters and changes entries. Every custom entry is marked
                // pending and appended after the standard types, so entries added through
                // onAddCustom before the callback are kept.
                List<MaintainItem> customDetails = com.annimon.stream.Stream.of(selectedDetails).filter(detail -> markCustom(detail)).toList();
                allDetails.addAll(customDetails);

                // The adapter now reads this list. A standard-type entry from the caller whose
                // type is missing from getMaintainTypes is dropped.
                selectedDetails = allDetails;

                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Two entries count as the same detail when their itemType values are equal; names and GUIDs
     * are not compared.
     */
    static boolean matchesDetail(ItemEntity mit, MaintainItem mi) {
        return mi.itemType == mit.itemType;
    }

    static boolean matchesSchedule(ItemEntity mit, MaintainItemEntity mi) {
        return mi.maintainItemType == mit.itemType;
    }

    /**
     * Returns true only for custom types and marks them selected as a side effect, which the
     * filter in loadDetails relies on.
     */
    static boolean markCustom(MaintainItem mi) {
        boolean rs = false;
        if (mi.itemType >= 1000) {
            mi.pending = true;
            rs = true;
        }

        return rs;
    }

    public void hideKeyboard() {
        // Check if no view has focus:
        InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // The window token is taken from the focused view, so the method does nothing when no view
        // has focus.
        View view = this.getCurrentFocus();
        if (view != null) {
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
