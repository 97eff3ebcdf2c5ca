/*
 * Shows the update history bound to an UpdateHistoryViewModel, under a custom title bar with a
 * back button. Once the views are in place, onCreate asks the view model for the data. Pause and
 * resume are reported to the Umeng analytics agent.
 */
package com.sydemex.petrometer.view;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import com.umeng.analytics.MobclickAgent;

import com.sydemex.petrometer.App;
import com.sydemex.petrometer.R;
import com.sydemex.petrometer.viewmodel.UpdateHistoryViewModel;

public class UpdateHistoryActivity extends AppCompatActivity {
    private UpdateHistoryViewModel viewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Made before inflation because the binder binds the layout to it.
        viewModel = new UpdateHistoryViewModel();

        View view = App.getBinderFactory().createViewBinder(this).inflateAndBind(R.layout.activity_update_history, viewModel);

        setContentView(view);

        ActionBar ab = this.getSupportActionBar();
        ab.setDisplayShowCustomEnabled(true);
        ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        // view is reused for the title bar, so the lookups below search this layout rather than
        // the content.
        view = getLayoutInflater().inflate(R.layout.subpage_actbar_view, null);
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        ab.setCustomView(view, lp);

        TextView titleText = (TextView) view.findViewById(R.id.subpage_title);
        titleText.setText(getResources().getString(R.string.title_activity_update_history));

        view.findViewById(R.id.actionbar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back only finishes and sets no result for the caller.
                finish();
            }
        });

        // 获取数据
        viewModel.getUpdateHistory();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with MobclickAgent.onResume below, so analytics sees each visible period.
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
