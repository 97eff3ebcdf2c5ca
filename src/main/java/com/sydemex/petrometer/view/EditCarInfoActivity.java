/*
 * Edits one car across four tabbed pages and saves, syncs or deletes it through a CarInfoViewModel
 * received as the "theCar" parcelable. onCreate builds a custom action bar, reads the model and
 * any saved picture state, and installs a FragmentPagerAdapter whose pages are
 * PresentationFragments bound to that same model. Initialize receives each page view, tagged with
 * its layout id, and wires that page's own controls. Picking a picture runs
 * openPictureSourceChooser and then onActivityResult, with selectedPictureControl and pictureUri
 * carrying state between the two calls and across recreation of the activity.
 */
package com.sydemex.petrometer.view;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import com.umeng.analytics.MobclickAgent;

import com.sydemex.petrometer.R;
import com.sydemex.petrometer.model.HelpEntry;
import com.sydemex.petrometer.model.PicAttachment;
import com.sydemex.petrometer.view.customview.PictureControl;
import com.sydemex.petrometer.view.customview.PictureControlListener;
import com.sydemex.petrometer.viewmodel.CarInfoViewModel;
import com.viewpagerindicator.TabPageIndicator;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class EditCarInfoActivity extends AppCompatActivity implements
		PictureControlListener, PageFragment.ViewInitializer, PageView {

	/**
	 * Tab captions, index-aligned with tabPages; getCount uses this length, so both arrays must
	 * keep the same size.
	 */
	private static final int[] tabTitles = { R.string.newcar_carinfo,
		R.string.newcar_ticket,
		R.string.newcar_fuelinfo,
		R.string.newcar_maintanance };

	/**
	 * Layout shown on each tab; Initialize compares a page view's tag against these ids to decide
	 * what to wire.
	 */
	private static final int[] tabPages = { R.layout.newcar_step1,
		R.layout.newcar_step2,
		R.layout.newcar_step3,
		R.layout.newcar_step4 };
	
	/**
	 * Request code for the picture chooser, kept apart from the code 1 that onActivityResult
	 * treats as the car model picker.
	 */
	private static final int REQUEST_PICTURE = 100;

	private ViewPager pager;
	private TabPageIndicator tabIndicator;
	private CarInfoViewModel carInfo;
	/**
	 * Filled by Initialize from the first page's picture container in child order; that order is
	 * the index saved as selectedPicture and the order in which attachments are assigned.
	 */
	private List<PictureControl> pictureControls = new ArrayList<PictureControl>();
	/**
	 * The control that the pending chooser result goes to; set in openPictureSourceChooser and
	 * read in onActivityResult.
	 */
	private PictureControl selectedPictureControl = null;
	/**
	 * File Uri the camera is asked to write to; a camera result is read from here because it
	 * carries no data Uri of its own.
	 */
	private Uri pictureUri;
	/**
	 * Index of the selected picture control restored from saved state, with -1 meaning none; the
	 * controls only exist after Initialize runs for page one, so the index is applied there rather
	 * than in onCreate.
	 */
	private int restoredPicture = -1;
	
	/**
	 * Collects the attachments of controls that hold one, in control order; with three controls
	 * and only the second filled, the list has one entry.
	 */
	private List<PicAttachment> getPictureAttachments()
	{
		List<PicAttachment> items = new ArrayList<PicAttachment>();
		
		for (PictureControl c : pictureControls)
		{
			if (c.getPictureAttachment() != null)
				items.add(c.getPictureAttachment());
		}
		return items;
	}

	@Override
	public void Initialize(View pageView) {
		Integer layout = (Integer) pageView.getTag();

		if (layout == R.layout.newcar_step1) {
			carInfo.getModelReq();

			ViewGroup pictures = (ViewGroup) findViewById(R.id.newcar_PictureControls);
			// Every child of the container is cast to PictureControl, so that container must hold
			// only picture controls.
			for (int i = 0; i < pictures.getChildCount(); i++) {
				PictureControl pc = (PictureControl) pictures.getChildAt(i);
				pictureControls.add(pc);
				pc.setListener(this);
			}
			// The bounds check ignores the -1 saved when nothing was selected, as well as an index
			// beyond the current controls.
			if (restoredPicture >= 0 && restoredPicture < pictureControls.size())
				selectedPictureControl = pictureControls.get(restoredPicture);
			
			// Existing attachments fill the controls in order; with four attachments and three
			// controls, the fourth is not shown.
			for (int i = 0 ; i < carInfo.getPictureAttachments().size(); i++)
			{
				PicAttachment attachment = carInfo.getPictureAttachments().get(i);
				if (i < pictureControls.size())
					pictureControls.get(i).setPictureAttachment(attachment);
			}

			findViewById(R.id.newcar_pickModel).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							onEditImageClicked(arg0);
						}
					});
		} else if (layout == R.layout.newcar_step2) {
			carInfo.loadProvinces();

			// Tapping the surrounding row opens the spinner's dropdown through onProvinceClicked,
			// just as a tap on the spinner itself would.
			findViewById(R.id.newcar_llProv).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							onProvinceClicked(arg0);
						}

					});
			findViewById(R.id.newcar_llCity).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							onCityClicked(arg0);
						}
					});
		}

	}

	/**
	 * Serves one PresentationFragment per entry of tabPages, each bound to the shared carInfo, so
	 * edits on any tab change the same model.
	 */
	class CarInfoPagerAdapter extends FragmentPagerAdapter {

		public CarInfoPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps the index inside tabTitles for any position; with four titles,
			// position 5 gives title 1.
			return getString(tabTitles[position % tabTitles.length]);
		}

		@Override
		public Fragment getItem(int position) {
			return PresentationFragment.newInstance(tabPages[position], carInfo);
		}

		@Override
		public int getCount() {
			return tabTitles.length;
		}

	}

	@Override
	public void setFieldError(int viewID, int errorID) {
		// findViewById returns null when no view with this id is in the hierarchy; in that case
		// the call does nothing.
		EditText field = (EditText) findViewById(viewID);
		if (field != null) {
			String errorStr = null;
			// An unknown errorID leaves errorStr null, and setError(null) clears any error already
			// shown on the field.
			try {
				errorStr = getResources().getString(errorID);
			} catch (Resources.NotFoundException e) {

			}
			field.setError(errorStr);
		}
	}

	@Override
	public void setFieldHint(int viewID, String title) {
		EditText hintView = (EditText) findViewById(viewID);
		hintView.setHint(title);
	}

	@Override
	public void openPictureSourceChooser(PictureControl pc) {
		// Remembered so that onActivityResult knows which control receives the picture.
		selectedPictureControl = pc;

		// Determine Uri of camera image to save.
		File root = new File(
				Environment.getExternalStorageDirectory()
						+ File.separator + "MyDir" + File.separator);
		// mkdirs also creates any missing parent folders of the target directory.
		root.mkdirs();
		// A random UUID name gives each capture its own file, so earlier pictures are not
		// overwritten.
		final String fileName = UUID.randomUUID().toString() + ".jpg";
		File sdImageMainDirectory = new File(root, fileName);
		pictureUri = Uri.fromFile(sdImageMainDirectory);

		// Camera.
		final List<Intent> cameraIntents = new ArrayList<Intent>();
		final Intent captureIntent = new Intent(
				android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		final PackageManager packageManager = getPackageManager();
		// Builds one capture Intent per app that can take photos, each pinned to its component and
		// given EXTRA_OUTPUT so the photo is written to pictureUri.
		final List<ResolveInfo> listCam = packageManager.queryIntentActivities(
				captureIntent, 0);
		for (ResolveInfo res : listCam) {
			final String packageName = res.activityInfo.packageName;
			final Intent intent = new Intent(captureIntent);
			intent.setComponent(new ComponentName(res.activityInfo.packageName,
					res.activityInfo.name));
			intent.setPackage(packageName);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, pictureUri);
			cameraIntents.add(intent);
		}

		 // Filesystem.
		 final Intent galleryIntent = new Intent();
		 // Any image type may be picked from the gallery or a file app.
		 galleryIntent.setType("image/*");
		 galleryIntent.setAction(Intent.ACTION_GET_CONTENT);

		 // Chooser of filesystem options.
		 final Intent chooserIntent =
		 Intent.createChooser(galleryIntent,
		 getResources().getString(R.string.editRefuel_Picture_Source));

		 // Add the camera options.
		 final Parcelable[] a = new Parcelable[0];
		 // The camera Intents appear as extra entries in the chooser beside the gallery apps; the
		 // empty Parcelable array only gives toArray its element type.
		 chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
		 cameraIntents.toArray(a));

		// The answer arrives in onActivityResult under REQUEST_PICTURE.
		startActivityForResult(chooserIntent, REQUEST_PICTURE);
	}

	@Override
	public void openActivity(Class<?> activity, Bundle args) {
		Intent i = new Intent(this, activity);
		// Arguments travel as one Bundle under this key, the same key onCreate reads its own
		// arguments from.
		i.putExtra("com.sydemex.petrometer.view.theBundle", args);
		startActivity(i);
	}

	@Override
	public void openActivityForResult(Class<?> activity, Bundle args,
			int requestCode) {

	}

	@Override
	public void openPictureViewer(PictureControl pictureControl) {
		
		// Two entries: the list of file paths and the index of the picture to open first.
		Bundle b = new Bundle(2);
		
		ArrayList<String> list = new ArrayList<String>();
		// Only attachments that have a file path are passed on, in control order.
		for(PicAttachment attachment : getPictureAttachments())
		{
			if (attachment.getFilePath() != null)
				list.add(attachment.getFilePath());
				
		}
		b.putStringArrayList("thePictures", list);
		// The viewer starts at the tapped control's picture, found by its path; if that attachment
		// has no path, indexOf gives -1.
		b.putInt("selection", list.indexOf(pictureControl.getPictureAttachment().getFilePath()));

		openActivity(PictureViewerActivity.class, b);
	}

	@Override
	public void showMessage(int messageId) {
	}

	@Override
	public void setBusy(boolean isBusy) {
		// Shows or hides the progress bar; layouts without one make the call do nothing.
		View v = findViewById(R.id.progressbar);
		if (v != null) {
			if (isBusy)
				v.setVisibility(View.VISIBLE);
			else
				v.setVisibility(View.GONE);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		String errorCaption = getResources().getString(R.string.general_Error);
		String ok = getResources().getString(R.string.general_OK);

		// request 1: car model chooser, which reports result code 1
		if (requestCode == 1) {
			if (resultCode == 1) {
				if (data != null
						&& data.hasExtra("com.sydemex.petrometer.view.carwizard.result")) {
					// The picker returns a whole CarInfoViewModel, and copyFrom pulls its fields
					// into carInfo, so the pages stay bound to the same object.
					CarInfoViewModel ci = data
							.getParcelableExtra("com.sydemex.petrometer.view.carwizard.result");
					carInfo.copyFrom(ci);
				} else {
					// Without a result extra, the model only rebuilds its full model name.
					carInfo.refreshFullModelName();
				}

			}
		} else if (requestCode == REQUEST_PICTURE) {
			if (resultCode == RESULT_OK) {
				Uri selectedImageUri = null;

				// data.getData() returns null in case of camera
				// data is non-null in case of gallery
				boolean isCamera = true;
				// A result whose action is the capture action counts as camera, a null action
				// counts as gallery, and null data keeps the camera default.
				if (data != null) {
					String action = data.getAction();
					isCamera = action == null ? false : action
							.equals(MediaStore.ACTION_IMAGE_CAPTURE);
				}

				if (isCamera) {
					selectedImageUri = pictureUri;
				} else {
					// For a gallery pick, getData holds the chosen image's Uri.
					selectedImageUri = data == null ? null : data.getData();
				}

				try {
					// setPictureAttachment runs only after a successful import; if importImage
					// throws, the control keeps its previous picture and an alert names the
					// failure.
					PicAttachment attachment = new PicAttachment();
					attachment.importImage(selectedImageUri);
					selectedPictureControl.setPictureAttachment(attachment);
				} catch (FileNotFoundException e) {

					String msg = getResources().getString(
							R.string.picture_NotFound);

					new AlertDialog.Builder(this)
							.setTitle(errorCaption).setMessage(msg)
							.setPositiveButton(ok, null).create().show();
				} catch (IOException e) {
					
					String msg = getResources().getString(
							R.string.picture_InternalFolderError);
					
					new AlertDialog.Builder(this)
					.setTitle(errorCaption).setMessage(msg)
					.setPositiveButton(ok, null).create().show();
				}

			}
		}
	}

	/**
	 * Hides the keyboard, then tells the model to drop its pending model request before the screen
	 * closes.
	 */
	public void onCancelClicked(View source) {
		close();

		carInfo.discardModelRequest();
		finish();
	}

	/**
	 * Opens the city spinner's dropdown when its row is tapped; does nothing if the spinner is not
	 * found.
	 */
	public void onCityClicked(View source) {
		Spinner sp = (Spinner) findViewById(R.id.newcar_spinCity);
		if (sp != null)
			sp.performClick();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_car_info);

		ActionBar ab = getSupportActionBar();

		ab.setDisplayShowCustomEnabled(true);
		// show the custom view only
		ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

		LayoutInflater inflator = getLayoutInflater();
		View v = inflator.inflate(R.layout.subpage_actbar_view, null);

		// The custom bar fills the whole width and height of the action bar.
		ab.setCustomView(v, new ActionBar.LayoutParams(
				android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT,
				Gravity.CENTER));

		TextView pageTitle = (TextView) v.findViewById(R.id.subpage_title);
		pageTitle.setText(getResources().getString(
				R.string.editcar_activity_title));

		View backButton = v.findViewById(R.id.actionbar_back);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The delete button is optional in the bar layout; when it is present, it is shown on this
		// screen.
		View deleteButton = v.findViewById(R.id.delete_button);
		if (deleteButton != null) {
			deleteButton.setVisibility(View.VISIBLE);
			deleteButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onDeleteClicked(v);
				}
			});
		}

		Intent i = getIntent();
		Bundle args = i.getBundleExtra("com.sydemex.petrometer.view.theBundle");
		// Callers must pass a Bundle holding "theCar"; onCreate has no fallback for a missing car.
		carInfo = args.getParcelable("theCar");
		
		carInfo.setView(this);
		// State written by onSaveInstanceState; the picture index is applied later in Initialize,
		// once the controls exist.
		if (savedInstanceState != null) {
			pictureUri = savedInstanceState.getParcelable("pictureUri");
			restoredPicture = savedInstanceState.getInt("selectedPicture", -1);
		}
		// Callers may ask for a starting tab; the default is the first one.
		int selectedTab = args.getInt("selected_tab", 0);

		CarInfoPagerAdapter mAdapter = new CarInfoPagerAdapter(getSupportFragmentManager());
		pager = (ViewPager) findViewById(R.id.pager);
		// A limit of 6 exceeds the four pages, so pages stay built once created, and their views
		// stay reachable through the activity's findViewById.
		pager.setOffscreenPageLimit(6);
		pager.setAdapter(mAdapter);

		tabIndicator = (TabPageIndicator) findViewById(R.id.indicator);
		tabIndicator.setViewPager(pager);
		tabIndicator.setCurrentItem(selectedTab);

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// the camera or gallery may answer a recreated activity
		outState.putParcelable("pictureUri", pictureUri);
		// Stores the index rather than the control; indexOf gives -1 when no control is selected.
		outState.putInt("selectedPicture", pictureControls.indexOf(selectedPictureControl));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Asks for confirmation first. Yes deletes the picture attachments, lets the model save or
	 * delete the car, syncs it only when it is in the cloud, and closes the screen. Cancel only
	 * dismisses the dialog.
	 */
	public void onDeleteClicked(View source) {
		String ok = getResources().getString(R.string.general_OK);
		String cancel = getResources().getString(R.string.general_Cancel);
		final String msg = getResources().getString(
				R.string.editcar_confirmDeletion);

		DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dlg, int sumthin) {
				carInfo.deleteAttachments(getPictureAttachments());
				carInfo.saveOrDeleteCar();
				if (carInfo.isInCloud())
					carInfo.syncCar();
				finish();
			}
		};
		android.content.DialogInterface.OnClickListener noListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dlg, int sumthin) {
			}
		};
		new AlertDialog.Builder(this).setTitle("").setMessage(msg)
				.setPositiveButton(ok, yesListener)
				.setNegativeButton(cancel, noListener).create().show();
		close();
	}

	public void onEditImageClicked(View sourceView) {
		
		Intent i = new Intent(this, CarModelActivity.class);
		i.putExtra("com.sydemex.petrometer.view.thecar",
				carInfo);
		// Request code 1 is the one onActivityResult handles as the model picker.
		startActivityForResult(i, 1);
	}

	/**
	 * Opens HelpActivity with a single entry that explains the engine number and shows its
	 * picture.
	 */
	public void onEngineNo(View v) {

		ArrayList<HelpEntry> al = new ArrayList<HelpEntry>();

		String caption = getResources().getString(R.string.help_engineno);
		String desc = getResources().getString(R.string.help_engineno_desc);

		HelpEntry h = new HelpEntry(caption, desc, R.drawable.engineno);

		al.add(h);
		Bundle b = new Bundle(1);
		b.putParcelableArrayList("helpentries", al);

		this.openActivity(HelpActivity.class, b);
	}

	/**
	 * Valid input saves the car, then its attachments, then syncs and closes. Invalid input shows
	 * the check-ticket alert and switches to tab 1, the ticket tab, unless that tab is already
	 * showing.
	 */
	public void onOKClicked(View sourceView) {
		close();

		if (carInfo.validateInput()) {
			carInfo.saveCar();
			carInfo.saveAttachments(getPictureAttachments());
			carInfo.syncCar();
			close();
			finish();

		} else {
			if (pager.getCurrentItem() != 1) {
				new AlertDialog.Builder(this)
						.setTitle("")
						.setMessage(
								getResources().getString(
										R.string.editcar_checkTicket))
						.setPositiveButton(
								getResources().getString(R.string.general_OK),
								null).create().show();
				tabIndicator.setCurrentItem(1);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;

		int id = item.getItemId();

		// The home item closes the screen, just like the back button in the custom bar.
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

	public void onProvinceClicked(View source) {
		Spinner sp = (Spinner) findViewById(R.id.newcar_spinProvince);
		if (sp != null)
			sp.performClick();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);

	}

	/**
	 * Two help entries, for the ticket and for a missing city, passing 0 where onVin and
	 * onEngineNo pass a drawable id.
	 */
	public void onTicketHelp(View v) {

		ArrayList<HelpEntry> al = new ArrayList<HelpEntry>();

		String caption = getResources().getString(R.string.help_ticket);
		String desc = getResources().getString(R.string.help_ticket_desc);
		HelpEntry h = new HelpEntry(caption, desc, 0);
		al.add(h);

		caption = getResources().getString(R.string.help_missingcity);
		desc = getResources().getString(R.string.help_missing_city_desc);
		h = new HelpEntry(caption, desc, 0);
		al.add(h);

		Bundle b = new Bundle(1);
		b.putParcelableArrayList("helpentries", al);

		this.openActivity(HelpActivity.class, b);
	}

	public void onVin(View v) {

		ArrayList<HelpEntry> al = new ArrayList<HelpEntry>();

		String caption = getResources().getString(R.string.help_vin);
		String desc = getResources().getString(R.string.help_vin_desc);

		HelpEntry h = new HelpEntry(caption, desc, R.drawable.vin);

		al.add(h);
		Bundle b = new Bundle(1);
		b.putParcelableArrayList("helpentries", al);

		this.openActivity(HelpActivity.class, b);
	}

	@Override
	public void close() {
		// Hides the soft keyboard of whichever view has focus; with no focused view, nothing
		// happens.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		View v = getCurrentFocus();
		if (v != null)
			imm.hideSoftInputFromWindow(v.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
	}

}
