/*
 * Shows help entries passed in by the caller, bound to a layout under the shared sub-page action
 * bar. The entry list is read from the bundle extra, wrapped in HelpEntriesSource and bound to
 * activity_help. The back button closes the page, and pause and resume are reported to
 * MobclickAgent.
 */
package com.sydemex.petrometer.view;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import com.umeng.analytics.MobclickAgent;

import com.sydemex.petrometer.App;
import com.sydemex.petrometer.R;
import com.sydemex.petrometer.viewmodel.HelpEntriesSource;

import java.util.ArrayList;

public class HelpActivity extends AppCompatActivity {
    /**
     * Stays null when the bundle holds no "helpentries" list; the layout is then bound to null.
     */
    private HelpEntriesSource helpModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 设置帮助信息模型
        Bundle theBundle = getIntent().getBundleExtra("com.sydemex.petrometer.view.theBundle");
        // Read as a raw ArrayList and passed unchanged to HelpEntriesSource.
        ArrayList entries = theBundle.getParcelableArrayList("helpentries");
        if (entries != null) {
            helpModel = new HelpEntriesSource(entries);
        }

        View rootView = (View)App.getBinderFactory().createViewBinder(this).inflateAndBind(R.layout.activity_help, helpModel);
        setContentView(rootView);

        // 设置 ActionBar
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        View actionBarView = getLayoutInflater().inflate(R.layout.subpage_actbar_view, null);
        actionBar.setCustomView(actionBarView, new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT,
                Gravity.CENTER));
        TextView titleView = (TextView)actionBarView.findViewById(R.id.subpage_title);
        titleView.setText(getResources().getString(R.string.title_activity_help));
        actionBarView.findViewById(R.id.actionbar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.help, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The settings item is consumed with no further action.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // MobclickAgent pause and resume calls are paired in this page's lifecycle methods.
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
