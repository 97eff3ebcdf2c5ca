/*
 * Shows the stored user's profile, taken from App.getUserSettings, through a UserProfileViewModel,
 * and opens the drafts, favorites, questions, tags and profile-editing screens. Editing is a round
 * trip: onUserSettingClicked passes the current profile to UserSettingActivity for a result under
 * EDIT_PROFILE_REQUEST. onActivityResult then takes the edited profile back, updates both the view
 * model and the app-wide settings, and sets result 343 for this activity's own caller. When no
 * profile is stored, a dialog is shown instead of the editor.
 */
package com.sydemex.petrometer.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import com.umeng.analytics.MobclickAgent;

import com.sydemex.petrometer.App;
import com.sydemex.petrometer.R;
import com.sydemex.petrometer.model.UserProfile;
import com.sydemex.petrometer.viewmodel.UserProfileViewModel;

public class UserCenterActivity extends AppCompatActivity {
    /**
     * Request code that onActivityResult matches to recognise the return from UserSettingActivity.
     */
    private static final int EDIT_PROFILE_REQUEST = 1;
    private UserProfileViewModel viewModel;

    private void setupActionBar() {
        ActionBar ab = this.getSupportActionBar();
        ab.setDisplayShowCustomEnabled(true);
        ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        // The back button lives in this title bar layout, so it is looked up on the inflated view
        // rather than the content.
        View view = getLayoutInflater().inflate(R.layout.top_user_center_view, null);
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        ab.setCustomView(view, lp);
        view.findViewById(R.id.user_center_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserCenterActivity.this.finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == EDIT_PROFILE_REQUEST) {
            // Only a save from UserSettingActivity counts; leaving that screen with its back
            // button sets no result there, so the profile here stays unchanged.
            if (resultCode == UserSettingActivity.SAVE_RESULT_CODE) {
                // These keys must match what UserSettingActivity writes: CURRENT_USER_MODIFIED for
                // the bundle and current_user inside it.
                Bundle bundle = data.getBundleExtra("CURRENT_USER_MODIFIED");
                UserProfile user = bundle.getParcelable("current_user");

                viewModel.setUserAccount(user);
                // Also stored app-wide, so later reads of App.getUserSettings, such as the next
                // onUserSettingClicked, see the edited profile.
                App.setUserSettings(user);

                // Set only after a saved edit and without finishing, so the caller receives 343
                // whenever this screen later closes.
                this.setResult(343);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // May be null when no user is stored; onUserSettingClicked checks for that case before
        // opening the editor.
        UserProfile curUser = App.getUserSettings();
        viewModel = new UserProfileViewModel(curUser);

        View view = App.getBinderFactory().createViewBinder(this).inflateAndBind(R.layout.activity_user_center, viewModel);
        setContentView(view);

        setupActionBar();
    }

    public void onMyDraftClicked(View view) {
        Intent intent = new Intent(this, MyDraftActivity.class);
        startActivity(intent);
    }

    public void onMyFavoriteClicked(View view) {
        Intent intent = new Intent(this, MyQuestionActivity.class);
        // Differs from onMyQuestionClicked only by the IS_FAVORITE extra set to true.
        intent.putExtra("IS_FAVORITE", true);
        startActivity(intent);
    }

    public void onMyQuestionClicked(View view) {
        Intent intent = new Intent(this, MyQuestionActivity.class);
        startActivity(intent);
    }

    public void onMyTagClicked(View view) {
        Intent intent = new Intent(this, MyTagActivity.class);
        startActivity(intent);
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

    public void onUserSettingClicked(View v) {
        Intent intent = new Intent(this, UserSettingActivity.class);
        // Read from App rather than the view model, so it reflects any profile already saved
        // through onActivityResult.
        UserProfile user = App.getUserSettings();
        Bundle bundle = new Bundle(1);
        bundle.putParcelable("current_user", user);
        // The bundle is built before this check but only sent when a profile exists; with none,
        // the dialog below tells the user to register or check the network.
        if (user != null) {
            intent.putExtra("CURRENT_USER_BUNDLE", bundle);
            startActivityForResult(intent, EDIT_PROFILE_REQUEST);
        } else {
            AlertDialog.Builder adb = new AlertDialog.Builder(this);
            adb.setTitle("用户未登录");
            adb.setMessage("请注册智能云同步。已注册用户请检查网络连接。");
            // The button only dismisses the dialog.
            adb.setNegativeButton("知道了", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                }
            });

            Dialog dialog = adb.create();

            dialog.show();
        }
    }
}
