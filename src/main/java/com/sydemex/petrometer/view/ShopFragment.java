/*
 * Shows a shop screen: groups and items fetched from the data service and drawn as two kinds of
 * cells in a RecyclerView. onCreateView builds an empty ShopAdapter and starts its loadData call.
 * The callback parses the JSON response into group and item lists, merges them into one sorted row
 * list and refreshes the view. Each time the fragment becomes visible, setupTitleBar puts a title
 * and two icon buttons in the host action bar; both buttons open TBKDetailActivity with a page
 * type in a bundle.
 */
package com.sydemex.petrometer.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import com.sydemex.petrometer.view.customview.SmoothScrollLinearLayoutManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.microsoft.windowsazure.mobileservices.MobileServiceClient;

import com.sydemex.petrometer.App;
import com.sydemex.petrometer.R;
import com.sydemex.petrometer.model.FavoriteItem;
import com.sydemex.petrometer.model.FavoriteRecord;
import com.sydemex.petrometer.model.TaobaoItem;
import com.sydemex.petrometer.service.AzureSyncService;
import com.sydemex.petrometer.service.JsonListParser;
import com.sydemex.petrometer.view.holder.BaseViewHolder;
import com.sydemex.petrometer.view.holder.ItemRange;
import com.sydemex.petrometer.view.holder.TbkGroupViewHolder;
import com.sydemex.petrometer.view.holder.TbkItemViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ShopFragment extends Fragment {
    private RecyclerView recyclerView;
    private ShopAdapter adapter;
    /**
     * Inflated once and reused by every later setupTitleBar call.
     */
    private View topTitleView;

    public static ShopFragment newInstance() {
        return new ShopFragment();
    }

    private void setupTitleBar() {
        if (!isAdded()) {
            return;
        }

        AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity == null) {
            return;
        }

        ActionBar actionBar = activity.getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        if (topTitleView == null) {
            LayoutInflater inflator = getLayoutInflater((Bundle) null);
            topTitleView = inflator.inflate(R.layout.top_title_view, null);
        }
        actionBar.setCustomView(topTitleView, new ActionBar.LayoutParams(-1, -1, Gravity.CENTER));
        TextView title = (TextView) topTitleView.findViewById(R.id.top_title_textview);
        title.setText("爱车淘");

        // The two icon text views draw glyphs from the FontAwesome font file bundled in assets. A
        // new Typeface is loaded from assets on each call.
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fontawesome-webfont.ttf");

        TextView shoppingCart = (TextView) topTitleView.findViewById(R.id.tbk_shopping_cart);
        shoppingCart.setVisibility(View.VISIBLE);
        shoppingCart.setTypeface(font);
        // The bundle goes under the "theBundle" extra key. Its pageType value, "cart" here and
        // "order" for the user-center button, is the only difference between the two buttons'
        // intents.
        shoppingCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ShopFragment.this.getActivity(), TBKDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("pageType", "cart");
                intent.putExtra("com.sydemex.petrometer.view.theBundle", bundle);
                startActivity(intent);
            }
        });

        TextView userCenter = (TextView) topTitleView.findViewById(R.id.tbk_user_center);
        userCenter.setVisibility(View.VISIBLE);
        userCenter.setTypeface(font);
        userCenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ShopFragment.this.getActivity(), TBKDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("pageType", "order");
                intent.putExtra("com.sydemex.petrometer.view.theBundle", bundle);
                startActivity(intent);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.main_shop_fragment, container, false);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.tbk_recycler_view);
        // create an empty adapter and add it to the recycler view
        adapter = new ShopAdapter();
        SmoothScrollLinearLayoutManager layoutManager = new SmoothScrollLinearLayoutManager(getActivity(), 1, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

        // The request is asynchronous: the list has no rows until its callback runs, and it stays
        // empty if the request fails.
        adapter.loadData();

        return rootView;
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            setupTitleBar();
        }

        super.onHiddenChanged(hidden);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }


    class ShopAdapter extends RecyclerView.Adapter {
        /**
         * The rows actually displayed: groups and items merged and sorted. An index into this list
         * is the adapter position.
         */
        private List<FavoriteItem> rows;
        /**
         * The group and item lists from the last successful load, kept apart from the merged rows.
         */
        private List<FavoriteRecord> groups;
        private List<TaobaoItem> items;

        public ShopAdapter() {
            rows = new ArrayList<>();
        }

        @Override
        public int getItemCount() {
            return rows.size();
        }

        /**
         * A row's favorite type doubles as its view type, which createCell maps to a layout.
         */
        @Override
        public int getItemViewType(int position) {
            return rows.get(position).getFavoriteType();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createCell(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindCell((BaseViewHolder) holder, position);
        }

        public void bindCell(BaseViewHolder holder, int position) {
            // Each row is bound with ItemRange(0, position), which passes the adapter position as
            // the second argument.
            holder.bind(rows.get(position), new ItemRange(0, position));
        }

        /*
         * define and call different view holders based on the view type
         */
        public BaseViewHolder createCell(ViewGroup parent, int viewType) {
            // Type 0 inflates a group cell. Type 1 inflates an item cell whose listener is the
            // host activity, so the host must be a MainActivity or the cast throws
            // ClassCastException. Only these two types get a holder.
            BaseViewHolder holder = null;
            if (viewType == 0) {
                View view = LayoutInflater.from(ShopFragment.this.getActivity()).inflate(R.layout.tbk_group_cell, parent, false);
                holder = new TbkGroupViewHolder(view);
            } else if (viewType == 1) {
                View view = LayoutInflater.from(ShopFragment.this.getActivity()).inflate(R.layout.tbk_item_cell, parent, false);
                TbkItemViewHolder itemHolder = new TbkItemViewHolder(view);
                itemHolder.setListener((MainActivity) ShopFragment.this.getActivity());
                holder = itemHolder;
            }

            return holder;
        }

        /**
         * Fetches the shop data. Rows are replaced only when the call succeeds and reports a count
         * of exactly 1; the first JSON object is then used, and in every other case the current
         * rows stay.
         */
        public void loadData() {
            AzureSyncService dataService = App.getDataService();
            dataService.getTbkItems(new AzureSyncService.ListCallback<JsonObject>() {
                @Override
                public void onResult(List<JsonObject> list, int count, boolean succeeded, Exception ex) {
                    if (succeeded) {
                        if (count == 1) {
                            rows.clear();
                            Gson gson = MobileServiceClient.createMobileServiceGsonBuilder().create();
                            JsonObject jsonObj = list.get(0);
                            // A non-empty "pid" is stored with App.setAdPid; a missing or empty
                            // one leaves the previously stored value in place.
                            String pid = jsonObj.has("pid") ? jsonObj.get("pid").getAsString() : null;
                            if( pid!= null && pid.length() > 0) {
                                App.setAdPid(pid);
                            }
                            JsonArray jsonArr = jsonObj.getAsJsonArray("groups");
                            groups = JsonListParser.parseList(jsonArr, gson, FavoriteRecord.class );

                            jsonArr = jsonObj.getAsJsonArray("items");
                            items = JsonListParser.parseList(jsonArr, gson, TaobaoItem.class);

                            // Groups are added before items, but the sort below decides the final
                            // order.
                            rows.addAll(groups);
                            rows.addAll(items);

                            // Sorts by favorite id, ignoring case; equal ids fall back to the type
                            // difference. For example, ids "A1" with type 1 and "a1" with type 0
                            // give 1 - 0 = 1, so the type-0 group row comes first.
                            // Collections.sort is stable, so rows equal on both keys keep their
                            // insertion order.
                            Collections.sort(rows, new Comparator<FavoriteItem>() {
                                @Override
                                public int compare(FavoriteItem item1, FavoriteItem item2) {
                                    int result = item1.getFavoriteId().compareToIgnoreCase(item2.getFavoriteId());
                                    if(item1.getFavoriteId().compareToIgnoreCase(item2.getFavoriteId()) == 0) {
                                        result = item1.getFavoriteType() - item2.getFavoriteType();
                                    }

                                    return result;
                                }
                            });

                            // Must follow the rebuild so the RecyclerView queries the count and
                            // view types again for the new rows.
                            ShopAdapter.this.notifyDataSetChanged();

                        }

                    }
                }
            });
        }

    }

}
