/*
 * Lets the user start a full cloud sync through the service from App.getDataService, with a
 * progress bar while it runs. The car list view model is bound to the layout and starts loading
 * when the page opens. An AtomicInteger counts syncs in flight, so only one runs at a time and
 * back navigation asks for confirmation while one is running. A failed sync offers a retry dialog
 * unless onDestroy has already set the destroyed flag. Launching with cloud_auto_sync set to true
 * starts a sync at the end of onCreate.
 */
package com.sydemex.petrometer.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import com.umeng.analytics.MobclickAgent;

import com.sydemex.petrometer.App;
import com.sydemex.petrometer.R;
import com.sydemex.petrometer.service.AzureSyncService;
import com.sydemex.petrometer.viewmodel.AzureCarListViewModel;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * This activity provides the user interface to trigger a sync with the cloud.
 */
public class CloudSyncActivity extends AppCompatActivity implements PageView {

    /**
     * Copied from the launch intent in onCreate and only read there.
     */
    private boolean autoSync;
    /**
     * Counts syncs started and not yet completed; the check in onsyncClicked keeps it at 0 or 1.
     */
    private AtomicInteger ongoingSyncs;
    /**
     * Set in onDestroy and read in the sync callback, which can run after the page has gone.
     */
    private boolean destroyed;
    private AzureCarListViewModel presenter;

    @Override
    public void setFieldError(int viewId, int messageId) {
        // no-op. We don't deal with this stuff here.
    }

    /**
     * viewId must name an EditText, or the cast throws.
     */
    @Override
    public void setFieldHint(int viewId, String s) {
        // show the text as the field's hint
        EditText field = (EditText)findViewById(viewId);
        field.setHint(s);
    }


    // Not used on this page.
    @Override
    public void openActivity(Class<?> activityClass, Bundle bundle) {

    }

    /**
     * Left empty, like openActivity, so requests to open another page are ignored here.
     */
    @Override
    public void openActivityForResult(Class<?> activityClass, Bundle bundle, int request){

    }

    @Override
    public void showMessage(int stringId) {
        Toast.makeText(this, getResources().getString(stringId), Toast.LENGTH_LONG).show();
    }

    /**
     * Does nothing if the layout has no progress bar view.
     */
    @Override
    public void setBusy(boolean b) {
        View progressBar = findViewById(R.id.progressbar);
        if (progressBar != null) {
            if (b) {
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * While a synchronization is underway, asks the user to confirm before leaving the page.
     * Otherwise, it will always allow the user to return to the previous screen.
     */
    @Override
    public void onBackPressed() {
        // A count of 1 or more means a sync callback is still pending.
        if (this.ongoingSyncs.get() >= 1) {
            String prompt = getResources().getString(R.string.cloudsync_Ongoing);
            String msg = getResources().getString(R.string.cloudsyn_Confirm);
            String ok = getResources().getString(R.string.general_OK);
            String cancel = getResources().getString(R.string.general_Cancel);

            // Confirming finishes the page without waiting for the sync. The null negative
            // listener just closes the dialog.
            new AlertDialog.Builder(this).setTitle(prompt).setMessage(msg)
                    .setPositiveButton(ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                            CloudSyncActivity.this.finish();
                        }
                    }).setNegativeButton(cancel, null).show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // The view model must exist before inflateAndBind, which binds the layout to it.
        presenter = new AzureCarListViewModel();
        // Created before anything can call onsyncClicked, including the auto-sync at the end of
        // this method.
        ongoingSyncs = new AtomicInteger();

        View layoutView = App.getBinderFactory().createViewBinder(this).inflateAndBind(R.layout.activity_cloud_sync, presenter);
        setContentView(layoutView);

        ActionBar actBar = getSupportActionBar();
        actBar.setDisplayShowCustomEnabled(true);
        actBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        View view = getLayoutInflater().inflate(R.layout.subpage_actbar_view, null);
        actBar.setCustomView(view,
                new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        TextView textView = (TextView) view.findViewById(R.id.subpage_title);
        textView.setText(getResources().getString(R.string.cloudsync_Title));
        View backButton = view.findViewById(R.id.actionbar_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View paramView) {
                // The custom back arrow goes through onBackPressed, so the confirmation for a
                // running sync applies to it too.
                CloudSyncActivity.this.onBackPressed();
            }
        });

        // Starts loading the car list whether or not a sync follows.
        presenter.getAzureCarListFromAzure();

        // A missing extra reads as false, so a normal launch waits for the sync button.
        autoSync = intent.getBooleanExtra("com.sydemex.petrometer.view.cloud_auto_sync", false);
        if(autoSync){
            onsyncClicked(null);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Marks the activity as destroyed so that a failed sync no longer offers a retry dialog.
     */
    @Override
    protected void onDestroy() {
        // Set before super.onDestroy, so a sync that completes afterwards skips the retry dialog.
        this.destroyed = true;
        super.onDestroy();
    }

    // nop
    @Override
    public void close(){}

    public void onEnableClicked(View view) {
        // Opens NewUserActivity without expecting a result.
        Intent intent = new Intent(this, NewUserActivity.class);
        startActivity(intent);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // Up navigation reuses the back-press confirmation.
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    public void onsyncClicked(View view) {

        final AzureSyncService asd = App.getDataService();
        final CloudSyncActivity context = this;

        // When no one is logged on, the click does nothing and shows no message.
        if(asd.isLoggedOn()) {
            // Busy is shown before the concurrency check. A rejected second click leaves it on,
            // and the running sync's callback turns it off.
            setBusy(true);
            // only one sync may run at a time
            if (ongoingSyncs.incrementAndGet() > 1) {
                // Example: a first click takes the count from 0 to 1 and proceeds. A second click
                // while it runs takes it to 2, sees more than 1, undoes it to 1 and returns.
                ongoingSyncs.decrementAndGet();
                return;
            }
            asd.syncAll(new AzureSyncService.CompletionCallback() {
                @Override
                public void onComplete(boolean success, Exception paramException) {
                    if (success) {
                        context.showMessage(R.string.cloudsync_Success);
                    } else if (!context.destroyed) {
                        // somehow we failed. Ask the user whether to retry.
                        showRetryDialog();
                    }
                    // The count drops right after the retry dialog is shown. By the time its OK
                    // button is pressed, the count is back at 0 and a new sync can start.
                    ongoingSyncs.decrementAndGet();
                    setBusy(false);
                }
            });
        }
    }

    /**
     * Show an alert asking whether to retry the sync, after some failure occurred.
     */
    public void showRetryDialog(){
        String prompt = getResources().getString(R.string.cloudsync_Error);
        String message = getResources().getString(R.string.cloudsync_RetryPrompt);
        String okStr = getResources().getString(R.string.cloudsync_OK);
        String cancelStr = getResources().getString(R.string.cloudsync_Cancel);

        AlertDialog.Builder builder =
                new AlertDialog.Builder(this).setTitle(prompt).setMessage(message)
                        .setPositiveButton(okStr, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // A retry goes through onsyncClicked again, so the login check and
                                // the one-at-a-time guard still apply.
                                onsyncClicked(null);
                            }
                        }).setNegativeButton(cancelStr, new DialogInterface.OnClickListener() {
                    // Cancel does nothing more: the dialog closes and the page stays open.
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

        AlertDialog alert11 = builder.create();
        alert11.show();
    }
}
