/*
 * Shows the stored date ranges of a DateRangeList model and returns as soon as the user picks one.
 * onCreate creates the model and binds it to the layout through the app's binder factory. onResume
 * reloads the ranges and refreshes the bound view each time the screen comes back. A tap records
 * the row position in the model and then finishes with RESULT_OK. Of the PageView callbacks, only
 * setFieldHint and openActivity do anything here.
 */
package com.sydemex.petrometer.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import com.umeng.analytics.MobclickAgent;

import com.sydemex.petrometer.App;
import com.sydemex.petrometer.R;
import com.sydemex.petrometer.service.ServiceUtil;
import com.sydemex.petrometer.viewmodel.DateRangeList;

public class DateRangeListActivity extends AppCompatActivity implements PageView {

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
		Intent i = new Intent(this, activity);
		// Arguments travel as one Bundle under this extra key, the same key the edit screens read
		// their own arguments from.
		i.putExtra("com.sydemex.petrometer.view.theBundle", args);
		startActivity(i);
	}

	@Override
	public void openActivityForResult(Class<?> activity, Bundle args,
			int requestCode) {
	}

	@Override
	public void showMessage(int messageId) {
	}

	@Override
	public void setBusy(boolean isBusy) {
	}

	private DateRangeList dateRangeModel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		dateRangeModel = new DateRangeList();

		setContentView(App.getBinderFactory().createViewBinder(this).inflateAndBind(R.layout.activity_date_range_list,
				dateRangeModel));

		ListView lv = (ListView) findViewById(R.id.lvDateRageList);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The choice is kept only in the model; the result carries RESULT_OK and no data
				// Intent.
				dateRangeModel.setSelectedDateRange(position);
				setResult(RESULT_OK);
				finish();

			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.date_range_list, menu);
		ServiceUtil.bindMenuActionViews(menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		item.getItemId();

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void close() {
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The ranges are reloaded on every resume, not only in onCreate, so changes made while
		// this screen was hidden show up when the user returns.
		dateRangeModel.getDateRanges();
		dateRangeModel.refreshPresentationModel();
		MobclickAgent.onResume(this);

	}
}
