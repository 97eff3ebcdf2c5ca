package com.sydemex.petrometer.view.customview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * The lists' layout manager: items one after the other, scrolling smoothly to a position.
 */
public class SmoothScrollLinearLayoutManager extends LinearLayoutManager {
    /**
     * Orientation and reverseLayout pass straight to LinearLayoutManager; this constructor sets
     * nothing else.
     */
    public SmoothScrollLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
