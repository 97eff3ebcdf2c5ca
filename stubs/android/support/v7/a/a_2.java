// Stand-in for AppCompat's ActionBar (android.support.v7.app.ActionBar, obfuscated as android.support.v7.a.a_2):
// keeps the custom view in the bar that b_2 places above the activity's content.
package android.support.v7.a;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class a_2 {
    private final FrameLayout bar;
    private View customView;
    private boolean showCustom;

    a_2(FrameLayout bar) {
        this.bar = bar;
    }

    /** setDisplayShowCustomEnabled(boolean) */
    public void setDisplayShowCustomEnabled(boolean enabled) {
        showCustom = enabled;
        update();
    }

    /** setDisplayOptions(int): DISPLAY_SHOW_CUSTOM (16) shows the custom view */
    public void setDisplayOptions(int options) {
        showCustom = (options & 16) != 0;
        update();
    }

    /** setCustomView(View, LayoutParams) */
    public void setCustomView(View view, b_2 layoutParams) {
        if (customView != null)
            bar.removeView(customView);
        customView = view;
        if (view != null) {
            if (view.getParent() instanceof ViewGroup)
                ((ViewGroup) view.getParent()).removeView(view);
            bar.addView(view, new FrameLayout.LayoutParams(layoutParams.width, layoutParams.height, layoutParams.gravity));
        }
        update();
    }

    private void update() {
        bar.setVisibility(showCustom && customView != null ? View.VISIBLE : View.GONE);
    }

    /** ActionBar.LayoutParams */
    public static class b_2 extends ViewGroup.MarginLayoutParams {
        public int gravity;

        public b_2(int width, int height, int gravity) {
            super(width, height);
            this.gravity = gravity;
        }
    }
}
