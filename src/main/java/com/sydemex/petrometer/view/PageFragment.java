package com.sydemex.petrometer.view;

import android.view.View;

/**
 * Pages shown by PresentationFragment: the host (activity, or the fragment set as the page's target)
 * sets up each page's view after it is created; the page's layout id is the view's tag.
 */
public class PageFragment {

    /**
     * Called by the host once per page, with the page's newly created view.
     */
    public interface ViewInitializer {
        void Initialize(View pageView);
    }
}
