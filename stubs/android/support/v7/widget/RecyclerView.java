// Stand-in for the support RecyclerView (android.support.v7.widget.RecyclerView): a scrolling list that creates
// and binds a holder for every item of its adapter, one after the other, and lays them out again on notifyDataSetChanged.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends ScrollView {
    private final LinearLayout items;
    private Adapter adapter;
    private LayoutManager layoutManager;

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        items = new LinearLayout(context);
        items.setOrientation(LinearLayout.VERTICAL);
        addView(items, new ScrollView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setLayoutManager(LayoutManager layout) {
        layoutManager = layout;
        if (layout instanceof LinearLayoutManager)
            items.setOrientation(((LinearLayoutManager) layout).getOrientation());
        layoutItems();
    }

    public void setHasFixedSize(boolean hasFixedSize) {
    }

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null)
            this.adapter.observers.remove(this);
        this.adapter = adapter;
        if (adapter != null)
            adapter.observers.add(this);
        layoutItems();
    }

    public void smoothScrollToPosition(int position) {
        if (layoutManager != null)
            layoutManager.smoothScrollToPosition(this, position);
    }

    /** The view of the item at this adapter position, or null. */
    View itemAt(int position) {
        return position >= 0 && position < items.getChildCount() ? items.getChildAt(position) : null;
    }

    @SuppressWarnings("unchecked")
    void layoutItems() {
        items.removeAllViews();
        if (adapter == null || layoutManager == null)
            return;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            ViewHolder holder = adapter.onCreateViewHolder(this, adapter.getItemViewType(i));
            adapter.onBindViewHolder(holder, i);
            items.addView(holder.itemView);
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        final List<RecyclerView> observers = new ArrayList<>();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public final void notifyDataSetChanged() {
            for (RecyclerView view : new ArrayList<>(observers))
                view.layoutItems();
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    public abstract static class LayoutManager {
        /** Scrolls the list so that the item at this position is shown. */
        public void smoothScrollToPosition(RecyclerView recyclerView, int position) {
            View item = recyclerView.itemAt(position);
            if (item != null)
                recyclerView.smoothScrollTo(0, item.getTop());
        }
    }
}
