/*
 * Lets the user create or edit a repair record through a RecordItemViewModel taken from the launch
 * bundle; when none is passed, a new RepairRecord of the given EntryType is wrapped instead. The
 * layout is bound to the view model, which then reports back through the PageView methods.
 * Pictures flow in three steps: openPictureSourceChooser remembers the target slot and an output
 * file URI, the camera or gallery answers in onActivityResult, and the imported PicAttachment is
 * placed in that slot. Linked maintenance items start as the view model's associated items, can be
 * replaced by the result of MaintainDetailListActivity, and are redrawn in onResume. OK saves,
 * attaches pictures, syncs the linked items and uploads, while delete first asks for confirmation.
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
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import com.umeng.analytics.MobclickAgent;

import com.sydemex.petrometer.App;
import com.sydemex.petrometer.R;
import com.sydemex.petrometer.model.DataException;
import com.sydemex.petrometer.model.TimelineEntry;
import com.sydemex.petrometer.model.EntryType;
import com.sydemex.petrometer.model.MaintainItem;
import com.sydemex.petrometer.model.PicAttachment;
import com.sydemex.petrometer.model.RepairRecord;
import com.sydemex.petrometer.viewmodel.RecordItemViewModel;
import com.sydemex.petrometer.view.customview.PictureControl;
import com.sydemex.petrometer.view.customview.PictureControlListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as both the PageView the view model reports to, once item.setView is called, and the
 * listener of every PictureControl slot, so callbacks from both arrive here.
 */
public class EditRepairActivity extends AppCompatActivity implements PictureControlListener, PageView {
    /**
     * Request codes that let onActivityResult tell the image chooser's answer from the detail
     * picker's; a result for any other code is ignored.
     */
    private static final int REQUEST_IMAGE_CAPTURE = 100;
    private static final int REQUEST_MAINTAIN_DETAIL = 101;

    /**
     * Set once in onCreate and used by every button handler and picture callback.
     */
    private RecordItemViewModel item;
    /**
     * Filled in layout order; the index saved in onSaveInstanceState refers to this order.
     */
    private List<PictureControl> pictureControls = new ArrayList<>(); // Should be filled from inflated Layout
    /**
     * Slot that receives the next imported image; null until a chooser has been opened or a saved
     * slot is restored.
     */
    private PictureControl selectedPictureControl = null;
    /**
     * Output file handed to camera apps; it is kept because a camera reply may carry no Intent,
     * leaving this field as the only way to find the photo.
     */
    private Uri pictureUri;
    private ViewGroup maintainDetailContainer;
    /**
     * Starts as the view model's associatedItems list itself, then is replaced wholesale by
     * whatever MaintainDetailListActivity returns.
     */
    private List<MaintainItem> selectedDetails;

    /**
     * Gathers the shown attachments in slot order and skips empty slots; e.g. slots [A, empty, C]
     * give [A, C].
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
        // The cast requires fieldID to name an EditText in the bound layout.
        EditText editText = (EditText) findViewById(fieldID);
        String errorStr = getResources().getString(messageID);
        editText.setError(errorStr);
    }

    @Override
    public void setFieldHint(int fieldID, String title) {
        EditText editText = (EditText) findViewById(R.id.editrepair_etMileage);
        if (editText != null) {
            editText.setHint(title);
        }
    }

    @Override
    public void openPictureSourceChooser(PictureControl source) {
        selectedPictureControl = source;

        // Each call picks a new random .jpg name, so an earlier capture is not overwritten; mkdirs
        // leaves an existing folder as it is.
        File root = new File(Environment.getExternalStorageDirectory() + File.separator + "MyDir" + File.separator);
        root.mkdirs();
        final String fname = java.util.UUID.randomUUID().toString() + ".jpg";
        final File sdImageMainDirectory = new File(root, fname);
        pictureUri = Uri.fromFile(sdImageMainDirectory);

        List<Intent> cameraIntents = new ArrayList<>();
        final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        final PackageManager packageManager = getPackageManager();
        final List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);

        // One explicit intent per installed camera activity, each told to write into pictureUri,
        // so every camera app appears in the chooser next to the gallery.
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
        // The gallery intent is the chooser's main target and the camera intents are extra
        // entries; every answer comes back under REQUEST_IMAGE_CAPTURE.
        final Intent chooserIntent = Intent.createChooser(galleryIntent, chooserTitle);
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[]{}));

        startActivityForResult(chooserIntent, REQUEST_IMAGE_CAPTURE);
    }

    @Override
    public void openActivity(Class<?> cls, Bundle bundle) {
        // Wraps the bundle under the same extra key that onCreate reads, so the started screen
        // receives one nested bundle.
        Intent intent = new Intent(this, cls);
        intent.putExtra("com.sydemex.petrometer.view.theBundle", bundle);
        startActivity(intent);
    }

    @Override
    public void openActivityForResult(Class<?> cls, Bundle bundle, int requestCode) {

    }

    @Override
    public void openPictureViewer(PictureControl source) {
        // Builds the path list the viewer pages through and the index to open at.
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

        // Expects source to hold an attachment; indexOf gives -1 if its path is missing. Example:
        // paths [p1, p2] and a source path p2 give selection 1.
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

        // Cancelled or failed answers fall through, so the selected slot keeps its picture.
        if ((requestCode == REQUEST_IMAGE_CAPTURE) && (resultCode == Activity.RESULT_OK)) {
            final boolean isCamera;
            // A reply with no Intent is treated as a camera that wrote to pictureUri. A reply
            // whose Intent has no action is treated as a gallery pick, and otherwise the action
            // decides. Example: null data gives pictureUri, while data with a null action gives
            // data.getData().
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

            // Each failure shows an error dialog and leaves the slot unchanged; only a successful
            // import replaces its attachment.
            try {
                PicAttachment p = new PicAttachment();
                p.importImage(selectedImageUri);

                // Relies on selectedPictureControl having been set by openPictureSourceChooser, or
                // restored in onCreate after the activity was recreated.
                selectedPictureControl.setPictureAttachment(p);
            } catch (FileNotFoundException e) {
                String fnf = getResources().getString(R.string.picture_NotFound);

                AlertDialog.Builder builder = new AlertDialog.Builder(EditRepairActivity.this);
                AlertDialog alertDialog = builder.setTitle(errorMsg).setMessage(fnf)
                        .setPositiveButton(button, null).create();
                alertDialog.show();
            } catch (IOException ex) {
                String fnf = getResources().getString(R.string.picture_InternalFolderError);

                AlertDialog.Builder builder = new AlertDialog.Builder(EditRepairActivity.this);
                AlertDialog alertDialog = builder.setTitle(errorMsg).setMessage(fnf)
                        .setPositiveButton(button, null).create();
                alertDialog.show();
            }
        } else if ((requestCode == REQUEST_MAINTAIN_DETAIL) && (resultCode == Activity.RESULT_OK)) {
            // Android delivers this before onResume when the picker returns, so onResume redraws
            // the rows from the new list.
            selectedDetails = data.getParcelableArrayListExtra("selected_details");
        }
    }

    public void onCancelClicked(View view) {
        // finish only schedules the closing, so close can still hide the keyboard of the focused
        // view.
        finish();
        close();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();
        final Bundle bundle = intent.getBundleExtra("com.sydemex.petrometer.view.theBundle");
        // An absent theItem means a new record, built as a RepairRecord of the passed EntryType
        // inside a TimelineEntry and a fresh view model.
        item = bundle.getParcelable("theItem");
        EntryType itemType = (EntryType) bundle.getSerializable("itemType");
        if (item == null) {
            RepairRecord record = new RepairRecord(itemType);
            TimelineEntry entry = new TimelineEntry(record);
            item = new RecordItemViewModel(entry, null);
        }

        // Loading comes before selectedDetails takes the list, so the first onResume draws the
        // stored maintenance items.
        item.loadAssociatedItems();
        selectedDetails = item.associatedItems;

        // The detail container and the picture slots are looked up only after this inflation.
        View rootView = App.getBinderFactory().createViewBinder(this).inflateAndBind(R.layout.activity_edit_repair, item);

        maintainDetailContainer = (ViewGroup) rootView.findViewById(R.id.maintail_details_content_layout);
        // Tapping the detail area opens the picker with the current selection.
        maintainDetailContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMaintainDetail(v);
            }
        });

        setContentView(rootView);
        // Replaces the standard action bar content with a custom view that holds the title, back
        // and delete controls.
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

        View delete = cv.findViewById(R.id.delete_button);
        if (delete != null) {
            // Delete becomes visible and clickable only for a nonzero local ID; otherwise the
            // button keeps its layout visibility and has no listener.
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

        // From here on, the view model can call setFieldError, setFieldHint and the other PageView
        // methods.
        item.setView(this);

        // Initialize picture controls
        ViewGroup root = (ViewGroup) findViewById(R.id.editrepair_PictureControls);
        // Every child is cast to PictureControl, so the container must hold nothing else.
        for (int i = 0; i < root.getChildCount(); ++i) {
            final PictureControl pc = (PictureControl) root.getChildAt(i);
            pictureControls.add(pc);
            pc.setListener(this);
        }
        // A saved index of 0 or more means a chooser was open when the activity was destroyed; -1
        // means there is nothing to restore.
        if (savedInstanceState != null && savedInstanceState.getInt("selectedPicture", -1) >= 0) {
            pictureUri = savedInstanceState.getParcelable("pictureUri");
            selectedPictureControl = pictureControls.get(savedInstanceState.getInt("selectedPicture"));
        }

        // Stored attachments fill the slots in order, and any beyond the slot count are not shown.
        // Example: 4 attachments and 3 slots fill slots 0 to 2.
        for (int i = 0; i < item.getPictureAttachments().size(); ++i) {
           PicAttachment pa = item.getPictureAttachments().get(i);
            if (i < pictureControls.size()) {
                pictureControls.get(i).setPictureAttachment(pa);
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

        AlertDialog.Builder builder = new AlertDialog.Builder(EditRepairActivity.this);
        // All deletion happens in the positive handler, in order: pictures, associated items, then
        // the record. It uploads only when getItemAzureID is non-null and non-empty.
        AlertDialog alertDialog = builder.setTitle("").setMessage(dlgMsg)
                .setPositiveButton(button, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        item.deletePictures(collectPictureAttachments());
                        item.removeAssociatedItems();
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

        // show does not wait for an answer, so this hides the keyboard as soon as the dialog
        // appears, before the user chooses.
        close();
    }

    public void onMaintainDetail(View v) {
        Intent i = new Intent(this, MaintainDetailListActivity.class);
        Bundle bundle = new Bundle();
        // Sends the repair's guid and the current selection so the picker starts from what is
        // already chosen.
        bundle.putString("repair_guid", item.getItemWrapper().getGuid());
        // The cast requires selectedDetails to be an ArrayList at runtime; any other List type
        // throws ClassCastException.
        ArrayList<MaintainItem> arrayList = (ArrayList) selectedDetails;
        bundle.putParcelableArrayList("selected_details", arrayList);
        i.putExtra("com.sydemex.petrometer.view.theBundle", bundle);

        startActivityForResult(i, REQUEST_MAINTAIN_DETAIL);
    }

    public void onOKClicked(View view) {
        // A null mileage string marks the mileage field and stores nothing.
        if (item.getItemMileageStr() == null) {
            setFieldError(R.id.editrepair_etMileage, R.string.editrefuel_ZeroMileage);
        } else {
            // The steps stop at the first DataException. If saveItem throws, the pictures, details
            // and upload are skipped, and the screen stays open with the mileage error.
            try {
                item.saveItem();
                item.addPictures(collectPictureAttachments());
                item.syncLinkedItems(selectedDetails);
                item.uploadItem();
                finish();
            } catch (DataException ex) {
                EditText editText = (EditText) findViewById(R.id.editrepair_etMileage);
                String mileageErrorString = getResources().getString(R.string.editrefuel_MileageDate);

                // The shown text is the fixed mileage and date message followed by the view
                // model's own detail string.
                editText.setError(mileageErrorString + item.getItemMileageErrorStr());
            }
            // Runs after both success and failure.
            close();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        boolean result;

        // The home button closes the screen; any other item goes to the default handling.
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

        // Paired with the MobclickAgent.onResume call so the analytics library sees each visible
        // period.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The rows are rebuilt from scratch on every resume, so a list changed by the picker
        // replaces the old rows rather than adding to them.
        maintainDetailContainer.removeAllViews();
        for (final MaintainItem mi : selectedDetails) {
            final View view = LayoutInflater.from(this).inflate(R.layout.maintain_detail_sub_layout, null);
            final TextView maintainName = (TextView) view.findViewById(R.id.maintain_detail_sub_name);
            final TextView maintainSchedule = (TextView) view.findViewById(R.id.maintain_detail_sub_schedule);
            final TextView maintainMaterialCost = (TextView) view.findViewById(R.id.maintain_detail_sub_materail_cost);
            final TextView maintainLaborCost = (TextView) view.findViewById(R.id.maintain_detail_sub_labor_cost);
            maintainName.setText(mi.itemName);
            // The schedule line is filled only for a positive sortOrder and is left empty
            // otherwise.
            if (mi.sortOrder > 0.0f) {
                maintainSchedule.setText(String.format("每%d公里保养", mi.sortOrder));
            } else {
                maintainSchedule.setText("");
            }
            // Costs show two decimals, e.g. 12.5 is shown as 12.50.
            maintainMaterialCost.setText(String.format("%.2f", mi.materialCost));
            maintainLaborCost.setText(String.format("%.2f", mi.laborCost));

            maintainDetailContainer.addView(view, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        MobclickAgent.onResume(this);
    }

    /**
     * Does not end the activity; callers pair it with finish where the screen should close.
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
