/*
 * Shows a list of tickets bound to a TicketListViewModel, with a custom title bar on top that
 * holds a back button and a refresh button. onCreate inflates and binds the layout, then replaces
 * the action bar with the custom view. The refresh button asks the view model to load tickets
 * again. Pause and resume are reported to the Umeng analytics agent.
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
import com.sydemex.petrometer.viewmodel.TicketListViewModel;

public class TicketListActivity extends AppCompatActivity {
    /**
     * Created once in onCreate and shared with the refresh click handler, which reloads through
     * it.
     */
    private TicketListViewModel viewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        viewModel = new TicketListViewModel();

        int layoutId = R.layout.activity_ticket_list;
        // The binder inflates the layout and binds it to the view model in one step, so the view
        // model must exist before this line.
        View view = App.getBinderFactory().createViewBinder(this).inflateAndBind(layoutId, viewModel);

        setContentView(view);

        ActionBar ab = this.getSupportActionBar();
        ab.setDisplayShowCustomEnabled(true);
        ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        // view is reused here for the title bar layout, so from this line on findViewById searches
        // the title bar, not the content.
        view = getLayoutInflater().inflate(R.layout.subpage_actbar_view, null);
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        ab.setCustomView(view, lp);

        TextView titleText = (TextView) view.findViewById(R.id.subpage_title);
        titleText.setText(getResources().getString(R.string.ticketlist_Title));

        view.findViewById(R.id.actionbar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        View refreshButton = view.findViewById(R.id.refresh_button);
        // The refresh button is made visible here, because this shared title bar layout is also
        // used by UpdateHistoryActivity, which leaves it unchanged.
        refreshButton.setVisibility(View.VISIBLE);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewModel.loadTickets();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding any items, so this activity contributes no menu entries.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed with no action, and any other item goes to the base
            // class.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with MobclickAgent.onResume below, so each visible period of this activity is
        // reported to analytics.
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
