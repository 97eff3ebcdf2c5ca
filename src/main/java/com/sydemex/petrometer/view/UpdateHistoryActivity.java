package com.sydemex.petrometer.view;

import android.os.Bundle;
import android.support.v7.a.a_2;
import android.support.v7.a.b_2;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.sydemex.petrometer.App;
import com.sydemex.petrometer.R;
import com.sydemex.petrometer.viewmodel.UpdateHistoryViewModel;
import com.d.a.c_2;

public class UpdateHistoryActivity extends b_2 {
    private UpdateHistoryViewModel viewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        viewModel = new UpdateHistoryViewModel();

        View view = App.getWidgetRegistry().createViewBinder(this).inflateAndBind(R.layout.activity_update_history, viewModel);

        setContentView(view);

        a_2 ab = this.getSupportActionBar();
        ab.setDisplayShowCustomEnabled(true);
        ab.setDisplayOptions(16);
        view = getLayoutInflater().inflate(R.layout.subpage_actbar_view, null);
        a_2.b_2 lp = new a_2.b_2(a_2.b_2.MATCH_PARENT, a_2.b_2.MATCH_PARENT, Gravity.CENTER);
        ab.setCustomView(view, lp);

        TextView titleText = (TextView) view.findViewById(R.id.subpage_title);
        titleText.setText(getResources().getString(R.string.title_activity_update_history));

        view.findViewById(R.id.actionbar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 获取数据
        viewModel.getUpdateHistory();
    }

    @Override
    public void onPause() {
        super.onPause();
        c_2.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        c_2.onResume(this);
    }
}
