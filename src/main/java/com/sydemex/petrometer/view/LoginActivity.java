/*
 * Chooses the start screen from the saved app mode. A new installation goes to the welcome page.
 * Local mode opens the database with no user id. In online mode, a session restored by the data
 * service opens that user's database. Only when none of these apply is the login form shown. Every
 * path into the main screen first opens a database, then passes a start mode in the intent and
 * finishes this activity.
 */
package com.sydemex.petrometer.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sydemex.petrometer.App;
import com.sydemex.petrometer.R;
import com.sydemex.petrometer.service.AzureSyncService;

/**
 * 登录窗口：按 App.getAppMode() 分流（新安装 -> 欢迎页，本地使用 -> 主界面，在线 -> 已保存的会话或用户名密码登录）。
 */
public class LoginActivity extends Activity {
    private EditText accountView;
    private EditText passwordView;
    private TextView messageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        App.AppMode mode = App.getAppMode();
        if (mode == App.AppMode.NewInstallation) {
            startActivity(new Intent(this, WelcomeActivity.class));
            finish();
            return;
        }
        if (mode == App.AppMode.Local) {
            App.openDatabase(null);
            startMain(MainFragment.StartMode.LocalOnly);
            return;
        }
        String userId = App.getDataService().restoreSession();
        if (userId != null) {
            App.openDatabase(userId);
            startMain(MainFragment.StartMode.CachedLogon);
            return;
        }

        setContentView(R.layout.activity_login);
        accountView = (EditText) findViewById(R.id.login_account);
        passwordView = (EditText) findViewById(R.id.login_password);
        messageView = (TextView) findViewById(R.id.login_message);
        accountView.setText(App.getLastLogonUser());
    }

    public void onLoginClicked(View view) {
        // The account is trimmed but the password is not, so spaces in a password are kept.
        final String account = accountView.getText().toString().trim();
        String password = passwordView.getText().toString();
        if (account.length() == 0 || password.length() == 0) {
            messageView.setText(R.string.login_empty);
            return;
        }
        messageView.setText(R.string.login_busy);
        App.getDataService().PasswordLogin(account, true, password, new AzureSyncService.TextResultCallback() {
            @Override
            public void onTextResult(boolean succeed, String userId, Exception exception) {
                if (succeed) {
                    // The trimmed account is saved so the form can prefill it next time. The
                    // database is opened under the user id the service returns.
                    App.saveLastLogonUser(account);
                    App.openDatabase(userId);
                    startMain(MainFragment.StartMode.OnlineLogon);
                } else {
                    messageView.setText(R.string.login_failed);
                }
            }
        });
    }

    public void onNewUserClicked(View view) {
        startActivity(new Intent(this, NewUserActivity.class));
    }

    public void onLocalClicked(View view) {
        // Saving Local mode sends later launches straight to the main screen through onCreate.
        App.saveAppMode(App.AppMode.Local);
        App.openDatabase(null);
        startMain(MainFragment.StartMode.LocalOnly);
    }

    private void startMain(MainFragment.StartMode mode) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("com.sydemex.petrometer.view.mainnavimode", mode);
        startActivity(intent);
        // Finishing here keeps Back on the main screen from returning to login.
        finish();
    }
}
