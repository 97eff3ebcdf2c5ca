/*
 * Lets the user create or edit a toll record through a RecordItemViewModel taken from the launch
 * bundle; when none is passed, a new Toll of the given EntryType is wrapped instead. The view
 * model is attached as its PageView and bound to the layout. The custom action bar and the picture
 * slots are set up the same way as on the repair screen. The picture flow runs from
 * openPictureSourceChooser through onActivityResult into the chosen slot. A fuel card spinner
 * lists a null-guid entry followed by the database's cards; the entry picked there, or a card
 * passed by the caller, is stored in the view model. OK saves, attaches pictures, uploads and
 * updates effective dates.
 */
package com.sydemex.petrometer.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.sydemex.petrometer.App;
import com.sydemex.petrometer.R;
import com.sydemex.petrometer.model.DataException;
import com.sydemex.petrometer.model.TimelineEntry;
import com.sydemex.petrometer.model.EntryType;
import com.sydemex.petrometer.model.FuelCard;
import com.sydemex.petrometer.model.LocalDatabase;
import com.sydemex.petrometer.model.PicAttachment;
import com.sydemex.petrometer.model.Toll;
import com.sydemex.petrometer.viewmodel.RecordItemViewModel;
import com.sydemex.petrometer.view.customview.PictureControl;
import com.sydemex.petrometer.view.customview.PictureControlListener;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the PageView and as the listener of every picture slot. It also keeps the fuel card list
 * that backs the spinner.
 */
public class EditTollActivity extends AppCompatActivity implements PictureControlListener, PageView {
    /**
     * The only request code handled; any other result is ignored.
     */
    private static final int REQUEST_IMAGE_CAPTURE = 100;
    private RecordItemViewModel item;
    /**
     * Index 0 is the null-guid entry added in onCreate, followed by the database cards, so spinner
     * index i always maps to fuelCards.get(i).
     */
    private List<FuelCard> fuelCards;
    private MaterialSpinner fuelCardSpinner;
    private List<PictureControl> pictureControls = new ArrayList<>(); // Should be filled from inflated Layout
    private PictureControl selectedPictureControl = null;
    private Uri pictureUri;

    /**
     * Used as a method reference that turns the card list into spinner labels, keeping the same
     * order.
     */
    static String getFuelCardName(FuelCard fc) {
        return fc.cardName;
    }

    /**
     * Returns the attachments of the non-empty slots in slot order.
     */
    private List<PicAttachment> collectPictureAttachments() {
        List<PicAttachment> picAttachments = new ArrayList<>();

        for (int i = 0; i < pictureControls.size(); ++i) {
            PicAttachment pa = pictureControls.get(i).getPictureAttachment();
            if (pa != null) {
                picAttachments.add(pa);
            }
        }

        return picAttachments;
    }

    @Override
    public void setFieldError(int fieldID, int messageID) {
    }

    @Override
    public void setFieldHint(int fieldID, String title) {
        // Uses the given field and skips it when the layout has no such view.
        EditText editText = (EditText) findViewById(fieldID);
        if (editText != null) {
            editText.setHint(title);
        }
    }

    @Override
    public void openPictureSourceChooser(PictureControl source) {
        selectedPictureControl = source;
        // A fresh random file name per call keeps each capture separate; mkdirs leaves an existing
        // folder as it is.
        File root = new File(Environment.getExternalStorageDirectory() + File.separator + "MyDir" + File.separator);
        root.mkdirs();
        final String fname = java.util.UUID.randomUUID().toString() + ".jpg";
        final File sdImageMainDirectory = new File(root, fname);
        pictureUri = Uri.fromFile(sdImageMainDirectory);

        List<Intent> cameraIntents = new ArrayList<>();
        final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        final PackageManager packageManager = getPackageManager();
        final List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);

        // Each installed camera activity gets its own explicit intent that writes into pictureUri.
        for (ResolveInfo res: listCam) {
            final String packageName = res.activityInfo.packageName;
            final Intent intentCap = new Intent(captureIntent);
            intentCap.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            intentCap.setPackage(packageName);
            intentCap.putExtra(MediaStore.EXTRA_OUTPUT, pictureUri);

            cameraIntents.add(intentCap);
        }

        final Intent galleryIntent = new Intent();
        galleryIntent.setType("image/*");
        galleryIntent.setAction(Intent.ACTION_GET_CONTENT);

        final String chooserTitle = getResources().getString(R.string.editRefuel_Picture_Source);
        // Camera intents are added as extra chooser entries beside the gallery target.
        final Intent chooserIntent = Intent.createChooser(galleryIntent, chooserTitle);
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[]{}));

        startActivityForResult(chooserIntent, REQUEST_IMAGE_CAPTURE);
    }

    @Override
    public void openActivity(Class<?> cls, Bundle bundle) {
        // Uses the same extra key that onCreate reads.
        Intent i2 = new Intent(this, cls);
        i2.putExtra("com.sydemex.petrometer.view.theBundle", bundle);
        startActivity(i2);
    }

    @Override
    public void openActivityForResult(Class<?> cls, Bundle bundle, int requestCode) {

    }

    @Override
    public void openPictureViewer(PictureControl source) {
        Bundle bundle = new Bundle(2);
        ArrayList<String> pictures = new ArrayList<>(); // Pictures to be shown in viewer

        List<PicAttachment> picAttachments = collectPictureAttachments();
        for (int i = 0; i < picAttachments.size(); ++i) {
            PicAttachment pa = picAttachments.get(i);
            if (pa.getFilePath() != null) {
                pictures.add(pa.getFilePath());
            }
        }

        bundle.putStringArrayList("thePictures", pictures);

        // Expects source to hold an attachment; indexOf gives -1 if its path is missing from the
        // list.
        int selection = pictures.indexOf(source.getPictureAttachment().getFilePath());
        bundle.putInt("selection", selection);

        openActivity(PictureViewerActivity.class, bundle);
    }

    @Override
    public void showMessage(int messageId) {

    }

    @Override
    public void setBusy(boolean busy) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        final String errorMsg = getResources().getString(R.string.general_Error);
        final String button = getResources().getString(R.string.general_OK);

        if ((requestCode == REQUEST_IMAGE_CAPTURE) && (resultCode == Activity.RESULT_OK)) {
            final boolean isCamera;
            // No Intent means a camera reply, read from pictureUri. An Intent without an action
            // means a gallery pick, read from getData, and otherwise the action decides.
            if (data == null) {
                isCamera = true;
            } else {
                final String action = data.getAction();
                if (action == null) {
                    isCamera = false;
                } else {
                    isCamera = action.equals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                }
            }

            Uri selectedImageUri;
            if (isCamera) {
                selectedImageUri = pictureUri;
            } else {
                selectedImageUri = data == null ? null : data.getData();
            }

            // Either exception shows an error dialog and leaves the slot unchanged.
            try {
                PicAttachment p = new PicAttachment();
                p.importImage(selectedImageUri);

                // Relies on the slot set by openPictureSourceChooser or restored in onCreate.
                selectedPictureControl.setPictureAttachment(p);
            } catch (FileNotFoundException e) {
                String fnf = getResources().getString(R.string.picture_NotFound);

                AlertDialog.Builder builder = new AlertDialog.Builder(EditTollActivity.this);
                AlertDialog alertDialog = builder.setTitle(errorMsg).setMessage(fnf)
                        .setPositiveButton(button, null).create();
                alertDialog.show();
            } catch (IOException ex) {
                String fnf = getResources().getString(R.string.picture_InternalFolderError);

                AlertDialog.Builder builder = new AlertDialog.Builder(EditTollActivity.this);
                AlertDialog alertDialog = builder.setTitle(errorMsg).setMessage(fnf)
                        .setPositiveButton(button, null).create();
                alertDialog.show();
            }
        }
    }

    public void onCancelClicked(View view) {
        // finish only schedules the closing, so the keyboard can still be hidden afterwards.
        finish();
        close();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The database supplies the fuel card list later in this method.
        final LocalDatabase db = App.getDatabase();
        final Intent intent = getIntent();
        final Bundle bundle = intent.getBundleExtra("com.sydemex.petrometer.view.theBundle");
        item = bundle.getParcelable("theItem");
        // Optional card from the caller; when present, it overrides the record's stored card
        // further down.
        final FuelCard fuelCard = bundle.getParcelable("fuelCard");
        EntryType itemType = (EntryType) bundle.getSerializable("itemType");
        // An absent theItem means a new Toll of the passed EntryType inside a fresh view model.
        if (item == null) {
            Toll toll = new Toll(itemType);
            TimelineEntry entry = new TimelineEntry(toll);

            item = new RecordItemViewModel(entry, null);
        }

        // Attached before binding, so the view model already has its PageView when the layout is
        // bound.
        item.setView(this);
        final View rootView = App.getBinderFactory().createViewBinder(this).inflateAndBind(R.layout.activity_edit_toll, item);

        setContentView(rootView);
        final ActionBar ab = getSupportActionBar();
        ab.setDisplayShowCustomEnabled(true);
        ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        final View cv = getLayoutInflater().inflate(R.layout.subpage_actbar_view, null);
        ab.setCustomView(cv, new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        TextView title = (TextView) cv.findViewById(R.id.subpage_title);
        title.setText(item.getEditPageTitle());
        View back = cv.findViewById(R.id.actionbar_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        final View delete = cv.findViewById(R.id.delete_button);
        if (delete != null) {
            // Delete is enabled only for a nonzero local ID.
            if (item.getItemLocalID() != 0) {
                delete.setVisibility(View.VISIBLE);
                delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onDeleteClicked(v);
                    }
                });
            }
        }

        // Initialize picture controls
        ViewGroup root = (ViewGroup) findViewById(R.id.edittoll_PictureControls);
        // Every child must be a PictureControl, because each is cast without a check.
        for (int i = 0; i < root.getChildCount(); ++i) {
            final PictureControl pc = (PictureControl) root.getChildAt(i);
            pictureControls.add(pc);
            pc.setListener(this);
        }
        // Restores the pending target slot only when a slot index of 0 or more was saved.
        if (savedInstanceState != null && savedInstanceState.getInt("selectedPicture", -1) >= 0) {
            pictureUri = savedInstanceState.getParcelable("pictureUri");
            selectedPictureControl = pictureControls.get(savedInstanceState.getInt("selectedPicture"));
        }

        // Attachments beyond the slot count are not shown; e.g. 4 attachments and 3 slots fill
        // slots 0 to 2.
        for (int i = 0; i < item.getPictureAttachments().size(); ++i) {
            PicAttachment pa = item.getPictureAttachments().get(i);
            if (i < pictureControls.size()) {
                pictureControls.get(i).setPictureAttachment(pa);
            }
        }

        fuelCardSpinner = (MaterialSpinner) findViewById(R.id.fuel_card_spinner);
        // The listener is set before the items exist. Each pick stores the chosen card's guid, so
        // picking index 0 stores null.
        fuelCardSpinner.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final MaterialSpinner materialSpinner, int i, long l, Object o) {
                final FuelCard fuelCard = fuelCards.get(i);
                item.setAssociatedFuelCard(fuelCard.fuelCardGuid);
            }
        });

        // getFuelCards must return a modifiable list, because the null-guid entry is inserted at
        // its front.
        fuelCards = db.getFuelCards();
        final FuelCard generic = new FuelCard();
        generic.cardName = "未指定油卡";
        generic.fuelCardGuid = null;
        fuelCards.add(0, generic);
        // Labels are built after the insert, so labels and cards share indexes. Example: database
        // cards [X, Y] give cards [entry, X, Y] and labels in that same order.
        final List<String> paymentTypes =
            com.annimon.stream.Stream.of(fuelCards).map(EditTollActivity::getFuelCardName).toList();
        if (fuelCards.size() > 0) {
            fuelCardSpinner.setItems(paymentTypes);

            // Preset Fuel card from record or default value
            if (fuelCard != null) {
                item.setAssociatedFuelCard(fuelCard.fuelCardGuid);
            }

            String assoc = item.getAssociatedFuelCard();
            if (assoc != null) {
                int idx = 0;
                // Guids are compared ignoring case, and the first match is selected. With no
                // match, the spinner keeps its current selection. Example: cards [entry, A, B]
                // with assoc equal to B's guid select index 2.
                for (; idx < fuelCards.size(); ++idx) {
                    FuelCard fc = fuelCards.get(idx);
                    if (assoc.equalsIgnoreCase(fc.fuelCardGuid)) {
                        fuelCardSpinner.setSelectedIndex(idx);
                        break;
                    }
                }
            } else {
                // No associated card selects index 0, the null-guid entry.
                fuelCardSpinner.setSelectedIndex(0);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // the camera or gallery may answer a recreated activity
        outState.putParcelable("pictureUri", pictureUri);
        // indexOf gives -1 when no slot is selected, which onCreate reads as nothing to restore.
        outState.putInt("selectedPicture", pictureControls.indexOf(selectedPictureControl));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    public void onDeleteClicked(View v) {
        String button = getResources().getString(R.string.general_OK);
        final String cancelString = getResources().getString(R.string.general_Cancel);
        String dlgMsg = getResources().getString(R.string.general_confirmDeletion);

        AlertDialog.Builder builder = new AlertDialog.Builder(EditTollActivity.this);
        AlertDialog alertDialog = builder.setTitle("").setMessage(dlgMsg)
            .setPositiveButton(button, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Runs only on confirmation: pictures first, then the record. It uploads only
                    // when getItemAzureID is non-null and non-empty.
                    item.deletePictures(collectPictureAttachments());
                    item.deleteItem();
                    if ((item.getItemAzureID() != null) && (!item.getItemAzureID().isEmpty())) {
                        item.uploadItem();
                    }
                    finish();
                }
            })
            .setNegativeButton(cancelString, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Do nothing
                }
            })
            .create();

        alertDialog.show();
        // The dialog does not block, so the keyboard is hidden as soon as it appears.
        close();
    }

    public void onInsuranceCompanySpinnerClicked(View v) {
        // Forwards the tap so the spinner opens its list; nothing happens if the layout has no
        // such spinner.
        Spinner spinner = (Spinner) findViewById(R.id.edittoll_InsuranceCompanySpinner);

        if (spinner != null) {
            spinner.performClick();
        }
    }

    public void onInsuranceTypeSpinnerClicked(View v) {
        Spinner spinner = (Spinner) findViewById(R.id.edittoll_InsuranceTypeSpinner);

        if (spinner != null) {
            spinner.performClick();
        }
    }

    public void onOKClicked(View view) {

        // The steps stop at the first DataException, which is caught without any message, so the
        // screen simply stays open. updateEffectiveDates runs only after uploadItem returns.
        try {
            item.saveItem();
            item.addPictures(collectPictureAttachments());
            item.uploadItem();
            item.updateEffectiveDates();
            finish();
        } catch (DataException ex) {
        }

        // Runs whether saving succeeded or not.
        close();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        boolean result;

        // Home closes the screen; any other item goes to the default handling.
        if (id == android.R.id.home) {
            finish();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Paired with MobclickAgent.onResume so the analytics library sees each visible period.
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Unlike the repair screen, there are no rows to redraw here; only the analytics session
        // resumes.
        MobclickAgent.onResume(this);
    }

    /**
     * Only hides the soft keyboard; callers call finish themselves where the screen should close.
     */
    @Override
    public void close() {
        // Hide the soft keyboard if a view has focus
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = getCurrentFocus();
        if (view != null) {
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

}
