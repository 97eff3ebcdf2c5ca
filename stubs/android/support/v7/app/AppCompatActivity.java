// Stand-in for AppCompat's AppCompatActivity (android.support.v7.app):
// a support-v4 FragmentActivity whose action bar (getSupportActionBar()) shows its custom view in a bar above the content.
package android.support.v7.app;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class AppCompatActivity extends FragmentActivity {
    private ActionBar actionBar;
    private LinearLayout root;
    private FrameLayout barFrame;
    private FrameLayout contentFrame;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // AppCompat draws its own bar, so the window's own title bar is not used
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        // <fragment> tags in layouts are support-v4 fragments, made by FragmentActivity (not the platform's fragments)
        if ("fragment".equals(name))
            return onCreateView(name, context, attrs);
        return super.onCreateView(parent, name, context, attrs);
    }

    public ActionBar getSupportActionBar() {
        ensureRoot();
        if (actionBar == null)
            actionBar = new ActionBar(barFrame);
        return actionBar;
    }

    private void ensureRoot() {
        if (root != null)
            return;
        root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        barFrame = new FrameLayout(this);
        barFrame.setVisibility(View.GONE);
        int barHeight = (int) (56 * getResources().getDisplayMetrics().density);
        root.addView(barFrame, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, barHeight));
        contentFrame = new FrameLayout(this);
        root.addView(contentFrame, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        super.setContentView(root);
    }

    @Override
    public void setContentView(int layoutResID) {
        ensureRoot();
        contentFrame.removeAllViews();
        getLayoutInflater().inflate(layoutResID, contentFrame, true);
    }

    @Override
    public void setContentView(View view) {
        setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        ensureRoot();
        contentFrame.removeAllViews();
        contentFrame.addView(view, params);
    }
}
