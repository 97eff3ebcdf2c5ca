/*
 * First screen, where the user chooses how the app runs. The radio group's checked button, read
 * when start is tapped, decides the saved app mode and the next screen, and this activity then
 * finishes.
 */
package com.sydemex.petrometer.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import com.umeng.analytics.MobclickAgent;

import com.sydemex.petrometer.App;
import com.sydemex.petrometer.R;
import com.sydemex.petrometer.service.ServiceUtil;

public class WelcomeActivity extends Activity {
	private RadioGroup radioGroup;
	
	/**
	 * Sets the flag on the view and, for a ViewGroup, on every descendant through recursion.
	 */
	private void setEnabled(View view, boolean flag) {
        view.setEnabled(flag);
        if (view instanceof ViewGroup) {
            ViewGroup gp = (ViewGroup) view;
            for (int i = 0; i < gp.getChildCount(); i++) {
                View child = gp.getChildAt(i);
                setEnabled(child, flag);
            }
        }
    }
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
        
        radioGroup = (RadioGroup)findViewById(R.id.radioGroup2);
        // Logs the display metrics through ServiceUtil on creation.
        ServiceUtil.logDisplayMetrics(this);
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
	
	public void onStartClicked(View view)
	{
		// Local mode saves Local, opens the database with a null argument and starts MainActivity
		// in LocalOnly mode.
		if (radioGroup.getCheckedRadioButtonId() == R.id.radioLocal) {
			App.saveAppMode(App.AppMode.Local);
			App.openDatabase(null);
			Intent ntt = new Intent(getApplicationContext(), MainActivity.class); 
			ntt.putExtra("com.sydemex.petrometer.view.mainnavimode", MainFragment.StartMode.LocalOnly);
	        startActivity(ntt);
	        finish();
		}
		else if (radioGroup.getCheckedRadioButtonId() == R.id.radionewuser) {
			App.saveAppMode(App.AppMode.Online);
			startActivity(new Intent(getApplicationContext(), NewUserActivity.class));
			finish();
		}
		else {
			// Any other state, including no button checked (-1), saves Online mode and goes to
			// login. Each branch finishes, so back does not return here.
			App.saveAppMode(App.AppMode.Online);
	        startActivity(new Intent(getApplicationContext(), LoginActivity.class));
	        finish();
		}
	}
}
