/*
 * Builds the "more" settings screen: onCreateView inflates the menu layout, shows the app version,
 * hides account-only rows in local mode and wires each menu row to a handler. Most handlers launch
 * another activity or an external intent. Logout first clears stored credentials and in-memory app
 * state, then returns to login. Export asks the data service for the records as text and writes
 * them to a CSV file on external storage, with a progress view shown until the callback finishes.
 * The action bar title is set in onHiddenChanged each time the fragment becomes visible, reusing
 * one inflated title view.
 */
package com.sydemex.petrometer.view;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sydemex.petrometer.App;
import com.sydemex.petrometer.R;
import com.sydemex.petrometer.service.AzureSyncService;
import com.sydemex.petrometer.viewmodel.EncryptedPreferences;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class MoreFragment extends Fragment {

    /**
     * Custom action bar title view, inflated on the first setupActionBar call and reused after
     * that, so showing the fragment again doesn't inflate it again.
     */
    private View topTitleView;

    /**
     * Replaces the action bar content with the title layout and sets this screen's fixed title
     * text. It returns early when the fragment is not attached, because getActivity and the layout
     * inflater need a host.
     */
    private void setupActionBar() {
        if(!isAdded()) {
            return;
        }

        AppCompatActivity activity = (AppCompatActivity)getActivity();
        if(activity == null) {
            return;
        }

        ActionBar actionBar = activity.getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        if(topTitleView == null) {
            LayoutInflater inflator = getLayoutInflater((Bundle) null);
            topTitleView = inflator.inflate(R.layout.top_title_view, null);
        }
        // A width and height of -1 mean MATCH_PARENT, so the title view fills the bar and its
        // content is centred.
        actionBar.setCustomView(topTitleView, new ActionBar.LayoutParams(-1,-1,Gravity.CENTER));
        TextView title = (TextView)topTitleView.findViewById(R.id.top_title_textview);
        title.setText("更多选项");
    }

    /**
     * Shows the resource label followed by the installed package's versionName in the version row.
     * If the package can't be looked up, the error is only logged and the row keeps its layout
     * text.
     */
    private void showCurrentVersion(View mainView) {
        if(!isAdded() || mainView == null) {
            return;
        }
        TextView currentVersionView = (TextView)mainView.findViewById(R.id.setting_current_version);
        if(currentVersionView == null) {
            return;
        }
        PackageManager packageManager = getActivity().getPackageManager();
        if(packageManager != null) {
            try {
                PackageInfo packInfo = packageManager.getPackageInfo(getActivity().getPackageName(), 0);
                currentVersionView.setText(getResources().getString(R.string.setting_current_version) + packInfo.versionName);
            } catch (PackageManager.NameNotFoundException e) {
                Log.e("tag", e.getMessage());
            }
        }
    }

    /**
     * Only in App.AppMode.Local are the change-password, logout, user-center and export rows set
     * to GONE; in other modes they stay as the layout declares them. A row missing from the layout
     * is skipped.
     */
    private void hideAccountItems(View mainView) {
        if(mainView == null) {
            return;
        }
        // local mode doesn't show the account menus
        if(App.getAppMode() == App.AppMode.Local) {
            View button = mainView.findViewById(R.id.main_more_changepass);
            if(button != null) {
                button.setVisibility(View.GONE);
            }
            button = mainView.findViewById(R.id.main_more_logout);
            if(button != null) {
                button.setVisibility(View.GONE);
            }
            button = mainView.findViewById(R.id.main_more_usercenter);
            if(button != null) {
                button.setVisibility(View.GONE);
            }
            button = mainView.findViewById(R.id.main_more_export);
            if(button != null) {
                button.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Looks up each menu row by id and forwards its click to the matching private handler; a row
     * absent from the layout gets no listener. Rows hidden by hideAccountItems still get
     * listeners, but they can't be tapped while GONE.
     */
    private void bindClickListeners(View mainView) {
        if(mainView == null) {
            return;
        }

        View button = mainView.findViewById(R.id.main_more_usercenter);
        if(button != null) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openUserCenter(v);
                }
            });
        }
        button = mainView.findViewById(R.id.main_more_carmgmt);
        if(button != null) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCarMgmtClick(v);
                }
            });
        }
        button = mainView.findViewById(R.id.main_more_cloud);
        if(button != null) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openCloudSync(v);
                }
            });
        }
        button = mainView.findViewById(R.id.main_more_changepass);
        if(button != null) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onChangePassClick(v);
                }
            });
        }
        button = mainView.findViewById(R.id.main_more_logout);
        if(button != null) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onLogoutClick(v);
                }
            });
        }
        button = mainView.findViewById(R.id.main_more_rate);
        if(button != null) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRateClick(v);
                }
            });
        }
        button = mainView.findViewById(R.id.main_more_feedback);
        if(button != null) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onFeedbackClick(v);
                }
            });
        }
        button = mainView.findViewById(R.id.main_more_export);
        if(button != null) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exportData(v);
                }
            });
        }

        button = mainView.findViewById(R.id.main_more_history);
        if(button != null) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onHistoryClick(v);
                }
            });
        }

        button = mainView.findViewById(R.id.main_more_aboutus);
        if(button != null) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onAboutUsClick(v);
                }
            });
        }

    }

    /**
     * The handlers from here to onRateClick check isAdded first, because getActivity and
     * startActivity need the fragment to be attached to a host activity.
     */
    private void openCloudSync(View v) {
        if(isAdded()) {
            Intent intent = new Intent(getActivity(), CloudSyncActivity.class);
            startActivity(intent);
        }
    }

    private void openUserCenter(View v) {
        if(isAdded()) {
            Intent intent = new Intent(getActivity(), UserCenterActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Opens the fixed web address with ACTION_VIEW and lets the system pick an app that can show
     * it.
     */
    private void onAboutUsClick(View v) {
        if(isAdded()) {
            Intent intent = new Intent(Intent.ACTION_VIEW);

            intent.setData(Uri.parse("http://www.fuelapp.example"));

            startActivity(intent);
        }
    }

    private void onCarMgmtClick(View v) {
        if(isAdded()) {
            Intent intent = new Intent(getActivity(), CarListActivity.class);
            startActivity(intent);
        }
    }

    private void onChangePassClick(View v) {
        if(isAdded()) {
            Intent intent = new Intent(getActivity(), ChangePassActivity.class);
            startActivity(intent);
        }
    }

    /**
     * ACTION_SENDTO with a mailto URI limits the chooser to apps that handle mail. The subject
     * comes from a string resource, so it follows the app's locale.
     */
    private void onFeedbackClick(View v) {
        if(isAdded()) {
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "contactus@fuelapp.example", null));
            intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.main_feedback_subject));
            startActivity(Intent.createChooser(intent, "Send email..."));
        }
    }

    private void onHistoryClick(View v) {
        if(isAdded()) {
            Intent intent = new Intent(getActivity(), UpdateHistoryActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Removes the stored user id and token and tells the data service to log out. It then closes
     * the local database and clears the cached car and user settings, so nothing from the old
     * session stays in App state.
     */
    private void onLogoutClick(View v) {
        if(isAdded()) {
            EncryptedPreferences preferences = new EncryptedPreferences();
            preferences.edit().remove("userid").remove("token").commit();
            App.getDataService().logout();

            App.closeDatabase();
            App.setSelectedCar(null);
            App.setUserSettings(null);

            Intent intent = new Intent(getActivity(), LoginActivity.class);
            // With FLAG_ACTIVITY_CLEAR_TOP, if a LoginActivity is already in the task, the
            // activities above it are removed. Finishing the host afterwards keeps Back from
            // returning to this logged-out screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            getActivity().finish();
        }
    }

    /**
     * Builds a market details URI from this app's package name so a store app can open the app's
     * listing; NEW_TASK starts that app in its own task.
     */
    private void onRateClick(View v) {
        if(isAdded()) {
            Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.main_more_fragment, null);
        // progressView must be captured here because exportData shows and hides it. The later
        // setup steps each need the inflated root and skip child views they can't find.
        progressView = rootView.findViewById(R.id.export_data_progress);
        showCurrentVersion(rootView);
        hideAccountItems(rootView);
        bindClickListeners(rootView);

        return rootView;
    }

    /**
     * Returns a folder with the given name at the external storage root, first trying to create it
     * along with any parents. The File is returned whether or not mkdirs succeeded; mkdirs returns
     * false both when the folder already exists and when creation fails, and both cases reach the
     * log call.
     */
    public File getExternalDir(String folderName) {
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), folderName);
        if (!file.mkdirs()) {
            Log.e("external file access", "Directory not created");
        }

        return file;
    }

    /**
     * Progress indicator from the menu layout; it is visible from the start of an export until its
     * callback ends.
     */
    View progressView;

    /**
     * Starts an asynchronous export: the progress view shows at once, and the service later
     * delivers the records as text through the callback.
     */
    public void exportData(View view) {
        AzureSyncService dataService = App.getDataService();
        progressView.setVisibility(View.VISIBLE);
        dataService.exportRecords(new AzureSyncService.TextResultCallback() {
            @Override
            public void onTextResult(boolean success, String result, Exception exception) {
                // If the fragment has been detached in the meantime, no dialog can be built from
                // getActivity, so the callback stops here.
                if (!isAdded()) {
                    return;
                }
                if (success) {
                    try {
                        String state = Environment.getExternalStorageState();

        // Check for the external media is available and writable
                        if (state.equals(Environment.MEDIA_MOUNTED)) {
                            //create a new directory called PetroMeterExport at the root of external storage
                            File directory = getExternalDir("PetroMeterExport");
                            // Every export writes to the same file name, and FileOutputStream
                            // truncates an existing file, so each export replaces the previous
                            // one.
                            File exportFile = new File(directory, "PetroMeterExport.csv");
                            FileOutputStream output = new FileOutputStream(exportFile);
                            // The text is encoded as GBK rather than the platform default. Closing
                            // the writer in finally flushes and releases the file even when write
                            // throws, and that IOException still reaches the catch below.
                            OutputStreamWriter writer = new OutputStreamWriter(output, "GBK");
                            try {
                                writer.write(result);
                                writer.flush();
                            } finally {
                                writer.close();
                                output.close();
                            }
                            AlertDialog dialog = new AlertDialog.Builder(getActivity())
                                    .setTitle("导出成功")
                                    .setMessage(getResources().getString(R.string.setting_data_exported))
                                    .setPositiveButton(getResources().getString(R.string.general_OK), null)
                                    .create();
                            dialog.show();
                        } else {
                            //show an error when the external storage is not available
                            AlertDialog dialog = new AlertDialog.Builder(getActivity())
                                    .setTitle("导出失败")
                                    .setMessage(getResources().getString(R.string.setting_external_storage_no_permission))
                                    .setPositiveButton(getResources().getString(R.string.general_OK), null)
                                    .create();
                            // Reached when external storage is not mounted, so no file is created
                            // and the dialog shows the storage-permission message.
                            dialog.show();
                        }
                    } catch (IOException e) {
                        // An IOException from opening, writing or closing the file is printed, and
                        // its message is shown in a failure dialog.
                        e.printStackTrace();
                        new AlertDialog.Builder(getActivity()).setTitle("导出失败").setMessage(e.getMessage())
                                .setPositiveButton(getResources().getString(R.string.general_OK), null).create().show();
                    }
                } else {
                    // A failed service result shows a fixed failure message; the callback's result
                    // text and exception are not used on this path.
                    new AlertDialog.Builder(getActivity()).setTitle("导出失败").setMessage("请检查网络连接")
                            .setPositiveButton(getResources().getString(R.string.general_OK), null).create().show();
                }
                // Runs on every path past the isAdded check, including after the IOException
                // dialog.
                progressView.setVisibility(View.GONE);
            }
        });
    }

    /*   Set up the action bar title view whenever the fragment is shown
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        // The action bar belongs to the host activity, not to this fragment, so the title is
        // reinstalled each time the fragment becomes visible.
        if(!hidden) {
            setupActionBar();
        }

        super.onHiddenChanged(hidden);
    }

}
