/*
 * Collects the current password and a new one typed twice, checks them locally, then asks the
 * service from App.getDataService to change the password while a progress bar shows. On success
 * the callback shows a toast and finishes the page. If the failure's cause mentions an incorrect
 * password, it marks the current-password field; any other failure gets a generic toast.
 */
package com.sydemex.petrometer.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import com.umeng.analytics.MobclickAgent;

import com.sydemex.petrometer.App;
import com.sydemex.petrometer.R;
import com.sydemex.petrometer.service.AzureSyncService;
import com.sydemex.petrometer.service.CacheKeys;

public class ChangePassActivity extends AppCompatActivity {

    private void showToast(int id){
        Toast.makeText(this, getResources().getString(id), Toast.LENGTH_LONG).show();
    }

    /**
     * Looks the progress bar up on each call; if the layout has no view with that id, the call
     * does nothing.
     */
    private void setProgressVisible(boolean visible){
        View view = findViewById(R.id.progressbar);
        if(view != null){
            if ( visible) view.setVisibility(View.VISIBLE);
            else view.setVisibility(View.GONE);
        }
    }

    /**
     * getCurrentFocus is null when no view has focus, and then there is no window token to hide
     * the keyboard from, so the call is skipped.
     */
    private void hideKeyboard(){
        InputMethodManager imm = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = getCurrentFocus();
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public void onCancelClicked(View paramView) {
        // The keyboard is hidden before finishing so it does not stay up over the previous screen.
        hideKeyboard();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pass);
        ActionBar actBar = getSupportActionBar();
        actBar.setDisplayShowCustomEnabled(true);
        actBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        View view = getLayoutInflater().inflate(R.layout.subpage_actbar_view, null);
        actBar.setCustomView(view,
                new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        TextView textView = (TextView) view.findViewById(R.id.subpage_title);
        textView.setText(getResources().getString(R.string.title_activity_change_pass));
        View backButton = view.findViewById(R.id.actionbar_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View paramView) {
                ChangePassActivity.this.finish();
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The checks run in a fixed order and stop at the first failure, so only one field shows an
     * error at a time. The order is: an empty current password, an empty new one, a new one
     * rejected by CacheKeys.isValidPassword, then a repeat that differs.
     */
    public void onOKClicked(View view) {
        // Final so the callback below can mark this field when the service reports a wrong current
        // password.
        final EditText originalPassField = (EditText) findViewById(R.id.changepass_etOriginalPass);
        EditText newPassField = (EditText) findViewById(R.id.changepass_etNewPass);
        EditText repeatPassField = (EditText) findViewById(R.id.changepass_etRepeatNewPass);

        final String password = originalPassField.getText().toString();
        String newPass = newPassField.getText().toString();
        String checkPass = repeatPassField.getText().toString();

        if(password == null || password.isEmpty()){
            originalPassField.setError(getString(R.string.changepass_OriginalPass));
            return;
        }
        if(newPass == null || newPass.isEmpty()){
            newPassField.setError(getString(R.string.changepass_NewPass));
            return;
        }
        if(!CacheKeys.isValidPassword(newPass)){
            newPassField.setError(getString(R.string.changepass_InvalidNewPass));
            return;
        }
        // compareTo returns 0 only for equal strings; for example "abc1" against "abc2" gives a
        // non-zero value and flags the repeat field.
        if(newPass.compareTo(checkPass) != 0){
            repeatPassField.setError(getString(R.string.changepass_Mismatched));
            return;
        }

        AzureSyncService asd = App.getDataService();
        // The progress bar is shown before the request and hidden first thing in the callback,
        // whatever the outcome.
        setProgressVisible(true);
        asd.ChangePassword(password, newPass, new AzureSyncService.TextResultCallback() {
            @Override
            public void onTextResult(boolean success, String firstName, Exception exception) {
                setProgressVisible(false);
                if (success) {
                    showToast(R.string.changepass_Changed);
                    hideKeyboard();
                    finish();
                    return;
                }
                // A failure counts as a wrong password only when the exception's cause has a
                // message containing "incorrect password". Any other exception shows the generic
                // toast.
                if ( exception != null) {
                    if(exception.getCause() != null && exception.getCause().getMessage() != null
                            && exception.getCause().getMessage().contains("incorrect password")){
                        originalPassField.setError(getString(R.string.error_incorrect_password));
                        // Focus moves to the marked field so the user can retype the password at
                        // once.
                        originalPassField.requestFocus();
                    }else {
                        showToast(R.string.login_failed);
                    }
                    return;
                }
                // Reached when the call failed without an exception; the user gets the same
                // generic toast.
                showToast(R.string.login_failed);
                return;
            }

        });


    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // Up navigation finishes without hiding the keyboard, unlike the Cancel button.
            finish();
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
}
