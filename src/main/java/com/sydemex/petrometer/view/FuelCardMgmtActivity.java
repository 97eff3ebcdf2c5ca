/*
 * Lists the stored fuel cards and lets the user add one. onCreate sets up a custom action bar with
 * back and add buttons, then a vertical RecyclerView backed by the inner FuelCardAdapter. The
 * adapter reads the cards from the app database when it is built and again on every onResume,
 * notifying the view each time. As a result, a card added in AddFuelCardActivity shows up when the
 * user returns. Every cell holder gets this activity as its listener.
 */
package com.sydemex.petrometer.view;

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

import com.sydemex.petrometer.App;
import com.sydemex.petrometer.R;
import com.sydemex.petrometer.view.customview.SmoothScrollLinearLayoutManager;
import com.sydemex.petrometer.model.FuelCard;
import com.sydemex.petrometer.view.holder.FuelCardViewHolder;
import com.sydemex.petrometer.view.holder.ItemRange;

import java.util.List;

public class FuelCardMgmtActivity extends AppCompatActivity implements PageView {
    private RecyclerView recyclerView;
    /**
     * Created in onCreate before onResume first calls reloadCards on it.
     */
    private FuelCardAdapter adapter;

    @Override
    public void close() {
    }

    private void openAddFuelCard() {
        // Opens the add-card page with no extras; new cards show up through the reload in
        // onResume.
        final Intent intent = new Intent(this, AddFuelCardActivity.class);
        startActivity(intent);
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
        setContentView(R.layout.activity_fuel_card_mgmt);

        // 设置 ActionBar
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        View actionBarView = getLayoutInflater().inflate(R.layout.subpage_actbar_view, null);
        actionBar.setCustomView(actionBarView, new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT,
                Gravity.CENTER));
        TextView titleView = (TextView)actionBarView.findViewById(R.id.subpage_title);
        titleView.setText("油卡管理");
        actionBarView.findViewById(R.id.actionbar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // This page shows the add button from the shared bar layout and opens the add-card page
        // from it.
        View addView = actionBarView.findViewById(R.id.fuel_card_add);
        addView.setVisibility(View.VISIBLE);
        addView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAddFuelCard();
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.fuel_card_recycler_view);
        adapter = new FuelCardAdapter();
        // 1: 纵向排列
        SmoothScrollLinearLayoutManager layoutManager = new SmoothScrollLinearLayoutManager(this, 1, false);
        recyclerView.setLayoutManager(layoutManager);
        // Tells RecyclerView that changes to the items do not change its own size, so it can skip
        // some layout passes.
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Picks up cards changed on other pages, such as one just added.
        adapter.reloadCards();
    }

    class FuelCardAdapter extends RecyclerView.Adapter {
        /**
         * Replaced as a whole by each reloadCards call; getItemCount reads its size.
         */
        private List<FuelCard> cards;

        /**
         * Loading here sets cards before the RecyclerView first asks for the item count.
         */
        public FuelCardAdapter() {
            reloadCards();
        }

        @Override
        public int getItemCount() {
            return cards.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createCardViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because createCardViewHolder returns a FuelCardViewHolder for every
            // viewType.
            bindCard((FuelCardViewHolder) holder, position);
        }

        public void bindCard(FuelCardViewHolder holder, int position) {
            // Each card is passed with ItemRange(0, position); for the third row that is
            // ItemRange(0, 2).
            holder.bind(cards.get(position), new ItemRange(0, position));
        }

        public FuelCardViewHolder createCardViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(FuelCardMgmtActivity.this);
            // Inflated with the parent so layout params resolve, but not attached, because
            // RecyclerView attaches the view itself.
            View itemView = inflater.inflate(R.layout.fuel_card_cell, parent, false);
            FuelCardViewHolder holder = new FuelCardViewHolder(itemView);
            // Cell actions reach this activity through the listener, so openActivity can be called
            // from a cell.
            holder.setListener(FuelCardMgmtActivity.this);
            return holder;
        }

        public void reloadCards() {
            cards = App.getDatabase().getFuelCards();
            // After the list is replaced, a full data-set change rebinds every visible row.
            notifyDataSetChanged();
        }
    }
}
