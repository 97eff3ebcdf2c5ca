// Stand-in for the support LinearLayoutManager (android.support.v7.widget.LinearLayoutManager): items one after
// the other, vertically (1) or horizontally (0), in the RecyclerView stand-in.
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    private final int orientation;

    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        this.orientation = orientation;
    }

    public int getOrientation() {
        return orientation;
    }
}
