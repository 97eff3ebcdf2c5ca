/*
 * Signs up a new account. The form is checked in order: the user id must be non-empty after
 * trimming, the password must have 6 to 20 characters without spaces, and the repeat must match
 * it. The first failing field shows an error and stops the check. A valid form is sent to
 * createUserViaMobile. On success the app switches to online mode, remembers the id, opens that
 * user's database, and starts the main screen as a sign-up in a fresh task.
 */
package com.sydemex.petrometer.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.sydemex.petrometer.App;
import com.sydemex.petrometer.R;
import com.sydemex.petrometer.service.AzureSyncService;
import com.sydemex.petrometer.service.CacheKeys;

/**
 * Sign up: a user id and a password typed twice, created through the cloud's handleuserauthentication.
 */
public class NewUserActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_user);
    }

    public void onCancelClicked(View view) {
        finish();
    }

    public void onOKClicked(View view) {
        EditText userIdField = (EditText) findViewById(R.id.newuser_etUserId);
        EditText passField = (EditText) findViewById(R.id.newuser_etPassword);
        EditText repeatField = (EditText) findViewById(R.id.newuser_etRepeatPassword);

        final String userId = userIdField.getText().toString().trim();
        String password = passField.getText().toString();

        if (userId.isEmpty()) {
            userIdField.setError(getString(R.string.newuser_EmptyUserId));
            return;
        }
        // For example, "abc" fails the six-character minimum.
        if (!CacheKeys.isValidPassword(password)) {
            passField.setError(getString(R.string.changepass_InvalidNewPass));
            return;
        }
        // An exact comparison: the repeat is not trimmed, so a trailing space counts as a
        // mismatch.
        if (password.compareTo(repeatField.getText().toString()) != 0) {
            repeatField.setError(getString(R.string.changepass_Mismatched));
            return;
        }

        final View progress = findViewById(R.id.progressbar);
        // The progress bar stays visible until the callback hides it on either outcome.
        progress.setVisibility(View.VISIBLE);
        App.getDataService().createUserViaMobile(userId, true, password, new AzureSyncService.TextResultCallback() {
            @Override
            public void onTextResult(boolean success, String result, Exception exception) {
                progress.setVisibility(View.GONE);
                if (success) {
                    App.saveAppMode(App.AppMode.Online);
                    App.saveLastLogonUser(userId);
                    // The database is opened under the id the service returns, while the typed id
                    // is the one saved for login prefill.
                    App.openDatabase(result);
                    Intent intent = new Intent(NewUserActivity.this, MainActivity.class);
                    intent.putExtra("com.sydemex.petrometer.view.mainnavimode", MainFragment.StartMode.Signup);
                    // Clearing the task means Back from the main screen does not return to sign-up
                    // or login.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                } else {
                    ((EditText) findViewById(R.id.newuser_etUserId)).setError(getString(R.string.newuser_Failed));
                }
            }
        });
    }
}
