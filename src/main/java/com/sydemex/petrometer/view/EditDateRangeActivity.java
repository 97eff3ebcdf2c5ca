/*
 * Creates or edits one date range held in a DateRangeViewModel that is bound to the layout through
 * the app's binder factory. onCreate takes the range from the "theRange" parcelable in the shared
 * argument Bundle or starts a new one, builds a custom action bar, and shows a delete button only
 * for a range with a nonzero local id. OK activates and saves the range. Delete deactivates it and
 * saves only when it carries a cloud id. Both then finish.
 */
package com.sydemex.petrometer.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import com.umeng.analytics.MobclickAgent;

import com.sydemex.petrometer.App;
import com.sydemex.petrometer.R;
import com.sydemex.petrometer.viewmodel.DateRangeViewModel;

public class EditDateRangeActivity extends AppCompatActivity implements PageView {

	@Override
	public void setFieldError(int viewID, int errorID) {
	}

	@Override
	public void setFieldHint(int viewID, String title) {
		EditText hintView = (EditText) findViewById(viewID);
		hintView.setHint(title);
	}

	@Override
	public void openActivity(Class<?> activity, Bundle args) {
	}

	@Override
	public void openActivityForResult(Class<?> activity, Bundle args,
			int requestCode) {

	}

	@Override
	public void showMessage(int messageId) {

	}

	private DateRangeViewModel dateRange;

	@Override
	public void setBusy(boolean isBusy) {
		View v = findViewById(R.id.progressbar);
		if (v != null) {
			if (isBusy)
				v.setVisibility(View.VISIBLE);
			else
				v.setVisibility(View.GONE);
		}
	}

	public void onCancelClicked(View v) {
		finish();

	}

	/**
	 * The label row forwards its tap to the checkbox, so a tap anywhere on the row toggles it.
	 */
	public void onCheckBoxClicked(View v) {
		CheckBox cb = (CheckBox) findViewById(R.id.datetype_checkbox);
		if (cb != null)
			cb.performClick();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent i = getIntent();
		Bundle args = i.getBundleExtra("com.sydemex.petrometer.view.theBundle");
		// A missing Bundle or a missing "theRange" key means a new range is created.
		if (args != null && args.containsKey("theRange")) {
			dateRange = args.getParcelable("theRange");
			dateRange.setView(this);
		} else {
			dateRange = new DateRangeViewModel();
			dateRange.setView(this);
		}

		ActionBar ab = getSupportActionBar();
		ab.setDisplayShowCustomEnabled(true);
		// show the custom view only
		ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

		LayoutInflater inflator = getLayoutInflater();
		View v = inflator.inflate(R.layout.subpage_actbar_view, null);

		ab.setCustomView(v, new ActionBar.LayoutParams(
				android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT,
				Gravity.CENTER));

		TextView pageTitle = (TextView) v.findViewById(R.id.subpage_title);
		pageTitle.setText(getResources().getString(
				R.string.title_activity_edit_date_range));

		View backButton = v.findViewById(R.id.actionbar_back);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		View deleteButton = v.findViewById(R.id.delete_button);
		// Ranges with local id 0 get no delete button, so onDeleteClicked only runs for ranges
		// with a nonzero local id.
		if (deleteButton != null && dateRange.getLocalDateRangeID() != 0) {
			deleteButton.setVisibility(View.VISIBLE);
			deleteButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onDeleteClicked(v);
				}
			});
		}

		// Binding comes last, once dateRange exists and has this activity as its view.
		setContentView(App.getBinderFactory().createViewBinder(this).inflateAndBind(R.layout.activity_edit_date_range,
				dateRange));

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating any items.
		return true;
	}

	public void onDeleteClicked(View v) {
		dateRange.deactivate();
		// A null or empty cloud id skips saveDateRange, so the deactivation is not written. With a
		// cloud id, the deactivated range is saved before finishing.
		if (dateRange.getAzureDateRangeID() == null
				|| dateRange.getAzureDateRangeID().isEmpty())
			// Do nothing
			;
		else
			dateRange.saveDateRange();

		finish();
	}

	public void onOKClicked(View v) {
		// The range is activated before saving, so a confirmed range is stored as active.
		dateRange.activate();
		dateRange.saveDateRange();
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;

		int id = item.getItemId();

		if (id == android.R.id.home) {
			finish();
			result = true;
		} else
			result = super.onOptionsItemSelected(item);

		return result;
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

	@Override
	public void close() {

	}

}
