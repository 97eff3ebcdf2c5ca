// Stand-in for AppCompat's ActionBar (android.support.v7.app.ActionBar):
// keeps the custom view in the bar that AppCompatActivity places above the activity's content.
package android.support.v7.app;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class ActionBar {
    /** The display option that shows the custom view. */
    public static final int DISPLAY_SHOW_CUSTOM = 16;

    private final FrameLayout bar;
    private View customView;
    private boolean showCustom;

    ActionBar(FrameLayout bar) {
        this.bar = bar;
    }

    public void setDisplayShowCustomEnabled(boolean enabled) {
        showCustom = enabled;
        update();
    }

    public void setDisplayOptions(int options) {
        showCustom = (options & DISPLAY_SHOW_CUSTOM) != 0;
        update();
    }

    public void setCustomView(View view, LayoutParams layoutParams) {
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
    public static class LayoutParams extends ViewGroup.MarginLayoutParams {
        public int gravity;

        public LayoutParams(int width, int height, int gravity) {
            super(width, height);
            this.gravity = gravity;
        }
    }
}
