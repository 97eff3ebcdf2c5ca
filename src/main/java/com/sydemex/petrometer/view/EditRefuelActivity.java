/*
 * Screen for creating a new refuel record or editing an existing one, driven by a
 * RecordItemViewModel that is bound to the layout. onCreate either wraps the record passed in the
 * launch bundle or builds a fresh one from the current car's last refuel, then wires the action
 * bar, the picture slots and the fuel-card spinner. Picture slots call back into this activity to
 * pick or view images. The chosen slot and target file URI are kept in fields until
 * onActivityResult delivers the image, and are saved across recreation. OK validates three fields
 * and then saves, attaches pictures and uploads through the view model; delete asks for
 * confirmation first.
 */
package com.sydemex.petrometer.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.Spinner;
import android.widget.TextView;

import com.sydemex.petrometer.App;
import com.sydemex.petrometer.R;
import com.sydemex.petrometer.model.DataException;
import com.sydemex.petrometer.model.TimelineEntry;
import com.sydemex.petrometer.model.FuelCard;
import com.sydemex.petrometer.model.HelpEntry;
import com.sydemex.petrometer.model.LocalDatabase;
import com.sydemex.petrometer.model.PicAttachment;
import com.sydemex.petrometer.model.RefuelRecord;
import com.sydemex.petrometer.service.ServiceUtil;
import com.sydemex.petrometer.view.customview.PictureControl;
import com.sydemex.petrometer.view.customview.PictureControlListener;
import com.sydemex.petrometer.viewmodel.RecordItemViewModel;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class EditRefuelActivity extends AppCompatActivity
        implements PictureControlListener, PageView {

    /**
     * Request code for the camera/gallery chooser; the gauge page uses the literal code 1 instead,
     * and onActivityResult tells them apart by this value.
     */
    private static final int PICK_PICTURE_REQUEST = 100;

    /**
     * The record being edited; it comes from the launch bundle, or is built in onCreate when none
     * was passed, and every save, delete and upload goes through it.
     */
    private RecordItemViewModel refuelItem;
    /**
     * Picture slots collected from the layout in child order; list positions line up with the
     * record's attachment list and with the index saved in onSaveInstanceState.
     */
    private List<PictureControl> pictureControls = new ArrayList<>();
    /**
     * Slot that opened the source chooser, so the returned image can be put back into it; null
     * until a chooser has been opened.
     */
    private PictureControl selectedControl = null;
    /**
     * File the camera is asked to write into; it is reused when the result comes back from a
     * camera app, because that path carries no data URI.
     */
    private Uri pictureUri;
    private MaterialSpinner fuelCardSpinner;
    /**
     * Cards shown in the spinner, with a placeholder at index 0; spinner index i maps directly to
     * fuelCards.get(i).
     */
    private List<FuelCard> fuelCards;

    /**
     * Used as a method reference to turn the card list into the spinner's label list.
     */
    static String getFuelCardName(FuelCard fuelCard) {
        return fuelCard.cardName;
    }

    /**
     * Gathers attachments from slots in layout order, skipping empty slots, so positions in the
     * result can differ from slot positions when a gap exists.
     */
    private List<PicAttachment> getPictureAttachments() {
        List<PicAttachment> result = new ArrayList<>();
        for(PictureControl pc : pictureControls) {
            if (pc.getPictureAttachment() != null) {
                result.add(pc.getPictureAttachment());
            }
        }
        return result;
    }

    /**
     * Resolves the message resource to text and shows it as the inline error on the given
     * EditText; the ID must belong to an EditText in this layout.
     */
    @Override
    public void setFieldError(int ID, int message) {
        EditText editText = (EditText)findViewById(ID);
        String errStr = getResources().getString(message);
        editText.setError(errStr);
    }

    @Override
    public void setFieldHint(int controlID, String title) {
        EditText editText = (EditText)findViewById(R.id.editrefuel_etMileage);
        if (editText != null) {
            editText.setHint(title);
        }
    }

    /**
     * Remembers the calling slot, creates a random .jpg name in a folder on external storage, and
     * offers one chooser that combines the gallery picker with every camera app found.
     */
    @Override
    public void openPictureSourceChooser(PictureControl sender) {
        selectedControl = sender;
        final File dir = new File(
                Environment.getExternalStorageDirectory()
                        + File.separator + "MyDir" + File.separator);
        dir.mkdirs();

        String fileName = UUID.randomUUID().toString();
        fileName += ".jpg";

        final File newFile = new File(dir, fileName);
        // Set before the camera intents are built, because each of them carries this URI as
        // EXTRA_OUTPUT.
        this.pictureUri = Uri.fromFile(newFile);

        // 創建隱式意圖
        final List<Intent> cameraIntents = new ArrayList<Intent>();
        final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // One explicit intent per installed camera activity, so each shows up as its own entry in
        // the chooser.
        for (ResolveInfo res : getPackageManager().queryIntentActivities(captureIntent, 0)) {
            final String packageName = res.activityInfo.packageName;
            final Intent intent = new Intent(captureIntent);
            intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            intent.setPackage(packageName);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, this.pictureUri);
            cameraIntents.add(intent);
        }

        final Intent galleryIntent = new Intent();
        galleryIntent.setType("image/*");
        galleryIntent.setAction(Intent.ACTION_GET_CONTENT);

        // Chooser of file system options.
        final Intent chooserIntent = Intent.createChooser(galleryIntent, getResources().getString(R.string.editRefuel_Picture_Source));

        // Add the camera options.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[] {}));

        startActivityForResult(chooserIntent, PICK_PICTURE_REQUEST);
    }

    @Override
    public void openActivity(Class<?> cls, Bundle args) {
        Intent intent = new Intent(this, cls);
        intent.putExtra("com.sydemex.petrometer.view.theBundle", args);
        startActivity(intent);
    }

    @Override
    public void openActivityForResult(Class<?> cls, Bundle args, int requestCode) {
        // Not implemented.
    }

    @Override
    public void openPictureViewer(PictureControl sender) {
        // Passes the file paths of all filled slots to the viewer, plus the index of the tapped
        // slot's picture; indexOf gives -1 when that path is not in the list.
        Bundle bundle = new Bundle(2);
        ArrayList<String> items = new ArrayList<>();
        for(PicAttachment attachment : getPictureAttachments()) {
            if (attachment.getFilePath() != null) {
                items.add(attachment.getFilePath());
            }
        }
        bundle.putStringArrayList("thePictures", items);
        bundle.putInt("selection", items.indexOf(sender.getPictureAttachment().getFilePath()));
        this.openActivity(PictureViewerActivity.class, bundle);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                    Intent imageReturnedIntent) {
        String errTitle = getResources().getString(R.string.general_Error);
        String msgOK = getResources().getString(R.string.general_OK);
        // Request code 1 is the gauge page started in onGaugeClicked; only RESULT_FIRST_USER
        // carries an updated remaining-fuel value back.
        if (requestCode == 1) {
            // 從 GaugePageActivity 返回。
            if (resultCode == RESULT_FIRST_USER) {
                RecordItemViewModel itemVal = imageReturnedIntent.getParcelableExtra("com.sydemex.petrometer.view.gaugepage.result");
                this.refuelItem.setFuelRemainingInNumber(itemVal.getFuelRemainingInNumber());
            }
            // 總是執行、不論 GaugePageActivity 的回傳結果
            this.refuelItem.notifyFuelTankChanged();
        }
        if (requestCode == PICK_PICTURE_REQUEST && resultCode == RESULT_OK) {
            // A null result intent counts as camera; an intent without an action counts as
            // gallery; otherwise it is camera only when the action equals ACTION_IMAGE_CAPTURE.
            // For example, a gallery pick that returns data with no action gives false and the
            // data URI is used.
            boolean isCamera = (imageReturnedIntent == null) ? true : imageReturnedIntent.getAction() == null ? false : imageReturnedIntent.getAction().equals(MediaStore.ACTION_IMAGE_CAPTURE);
            Uri pictureUri;
            if (isCamera) {
                pictureUri = this.pictureUri;
            } else {
                // Gallery picks deliver the chosen image as the intent's data URI.
                pictureUri = (imageReturnedIntent == null) ? null : imageReturnedIntent.getData();
            }
            try {
                PicAttachment attachment = new PicAttachment();
                // The image is imported before being assigned, so when the import throws, the slot
                // keeps whatever it showed before.
                attachment.importImage(pictureUri);
                selectedControl.setPictureAttachment(attachment);
            } catch (FileNotFoundException e) {
                String alertMsg = getResources().getString(R.string.picture_NotFound);
                new AlertDialog.Builder(this)
                        .setTitle(errTitle)
                        .setMessage(alertMsg)
                        .setPositiveButton(msgOK, null)
                        .create()
                        .show();
            } catch (IOException e) {
                String alertMsg = getResources().getString(R.string.picture_InternalFolderError);
                new AlertDialog.Builder(this)
                        .setTitle(errTitle)
                        .setMessage(alertMsg)
                        .setPositiveButton(msgOK, null)
                        .create()
                        .show();
            }
        }
    }

    /**
     * Leaves without saving; close then hides the soft keyboard if a view still has focus.
     */
    public void onCancelClicked(final View view) {
        finish();
        close();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocalDatabase localDB = App.getDatabase();
        Bundle allArgs = getIntent().getBundleExtra("com.sydemex.petrometer.view.theBundle");
        // A null item means a new record is being created; a card passed under "fuelCard" is
        // applied further down.
        this.refuelItem = allArgs.getParcelable("theItem");
        FuelCard requestedFuelCard = allArgs.getParcelable("fuelCard");
        if (this.refuelItem == null) {
            // New record, based on the last refuel of the current vehicle
            RefuelRecord previousRecord = localDB != null ? localDB.getLastRefuel(App.getSelectedCar()) : null;
            // 取得最後一筆加油記錄，若無效則 previousRecord 為 null
            RefuelRecord newRecord = new RefuelRecord();
            TimelineEntry newDomainRecord = new TimelineEntry(newRecord);
            // 創建 ModelView
            this.refuelItem = new RecordItemViewModel(newDomainRecord, previousRecord);
        }
        else {
            // Existing record: mark it as full when remaining plus refuelled volume reaches the tank capacity
            double filledVolume = this.refuelItem.getFuelRemainingInNumber() + this.refuelItem.getFuelVolinNumber();
            if (ServiceUtil.almostEqual(filledVolume, App.getSelectedCar().fuelTankSize)) {
                this.refuelItem.setFullFilled(true);
            }
        }
        this.refuelItem.loadFuelTypes();
        // The layout is inflated and bound to the view model through the app's binder factory
        // before any findViewById call in this method can find its views.
        View rootView = App.getBinderFactory().createViewBinder(this).inflateAndBind(R.layout.activity_edit_refuel, this.refuelItem);
        setContentView(rootView);
        ActionBar bar = this.getSupportActionBar();
        bar.setDisplayShowCustomEnabled(true);
        // show the custom view
        bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        LayoutInflater inflater = getLayoutInflater();
        View actBarView = inflater.inflate(R.layout.subpage_actbar_view, null);
        bar.setCustomView(actBarView, new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
                Gravity.CENTER));
        TextView titleView = (TextView)actBarView.findViewById(R.id.subpage_title);
        titleView.setText(this.refuelItem.getEditPageTitle());
        actBarView.findViewById(R.id.actionbar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        View actBarHelp = actBarView.findViewById(R.id.subpage_help);
        if (actBarHelp != null) {
            actBarHelp.setVisibility(View.VISIBLE);
            actBarHelp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showHelp();
                }
            });
        }
        View actBarDelete = actBarView.findViewById(R.id.delete_button);
        // A local ID of 0 marks a record that has not been stored yet, so the delete button stays
        // hidden for new records.
        if (actBarDelete != null && this.refuelItem.getItemLocalID() != 0) {
            actBarDelete.setVisibility(View.VISIBLE);
            actBarDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onDeleteClicked(view);
                }
            });
        }
        // Gives the view model this activity as its PageView, which it can use for field errors,
        // hints and navigation.
        this.refuelItem.setView(this);
        ViewGroup pictureHolder = (ViewGroup) findViewById(R.id.editrefuel_PictureControls);
        // Every child of this holder is cast to PictureControl, so the holder may contain nothing
        // else.
        for(int i = 0; i < pictureHolder.getChildCount(); i++) {
            PictureControl eachChild = (PictureControl)pictureHolder.getChildAt(i);
            pictureControls.add(eachChild);
            eachChild.setListener(this);
        }
        // Restores the pending chooser state only when a slot was actually selected; a saved index
        // of -1 means no chooser was open.
        if (savedInstanceState != null && savedInstanceState.getInt("selectedPicture", -1) >= 0) {
            this.pictureUri = savedInstanceState.getParcelable("pictureUri");
            this.selectedControl = pictureControls.get(savedInstanceState.getInt("selectedPicture"));
        }
        // Fills slots in order from the record's attachments; attachments beyond the number of
        // slots are not shown.
        for(int i = 0; i < this.refuelItem.getPictureAttachments().size(); i++) {
            PicAttachment attachment = this.refuelItem.getPictureAttachments().get(i);
            if (i < this.pictureControls.size()) {
                this.pictureControls.get(i).setPictureAttachment(attachment);
            }
        }
        this.fuelCardSpinner = (MaterialSpinner) findViewById(R.id.fuel_card_spinner);
        // Selecting index 0, the placeholder with a null GUID, clears the card and sets
        // paid-by-card to false; any real card sets both.
        this.fuelCardSpinner.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner materialSpinner, int i, long l, Object o) {
                FuelCard newSelection = fuelCards.get(i);
                refuelItem.setAssociatedFuelCard(newSelection.fuelCardGuid);
                refuelItem.setPaidByCard(newSelection.fuelCardGuid != null);
            }
        });
        this.fuelCards = localDB.getFuelCards();
        FuelCard fakeFuelCard = new FuelCard();
        fakeFuelCard.cardName = "未指定油卡";
        fakeFuelCard.fuelCardGuid = null;
        // Placeholder entry with a null GUID inserted at index 0, so that "no card" can be chosen
        // and index 0 is the default selection.
        this.fuelCards.add(0, fakeFuelCard);
        // Spinner entries are the fuel card names
        List<String> items = com.annimon.stream.Stream.of(this.fuelCards).map(EditRefuelActivity::getFuelCardName).toList();
        if (this.fuelCards.size() > 0) {
            this.fuelCardSpinner.setItems(items);
            // A card passed in the launch bundle overrides the record's own card and marks it as
            // paid by card.
            if (requestedFuelCard != null) {
                this.refuelItem.setAssociatedFuelCard(requestedFuelCard.fuelCardGuid);
                this.refuelItem.setPaidByCard(true);
            }
            String fuelCardGuid = this.refuelItem.getAssociatedFuelCard();
            if (fuelCardGuid != null) {
                // The GUID match ignores case; if no card matches, the spinner keeps its default
                // selection.
                for(int i = 0; i < fuelCards.size(); i++) {
                    if (fuelCardGuid.equalsIgnoreCase(fuelCards.get(i).fuelCardGuid)) {
                        this.fuelCardSpinner.setSelectedIndex(i);
                        break;
                    }
                }
            }
            else {
                this.fuelCardSpinner.setSelectedIndex(0);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // the camera or gallery may answer a recreated activity
        outState.putParcelable("pictureUri", pictureUri);
        // indexOf returns -1 when no slot is selected, which is the value onCreate checks before
        // restoring.
        outState.putInt("selectedPicture", pictureControls.indexOf(selectedControl));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Shows a confirmation dialog; deletion runs only when OK is pressed.
     */
    public void onDeleteClicked(final View view) {
        String msgOK = getResources().getString(R.string.general_OK);
        String msgCancel = getResources().getString(R.string.general_Cancel);
        String msg1Confirm = getResources().getString(R.string.general_confirmDeletion);
        new AlertDialog.Builder(this)
                .setTitle("")
                .setMessage(msg1Confirm)
                .setPositiveButton(msgOK, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Pictures are deleted before the record itself; a record with a cloud ID
                        // is then uploaded as well, after the local delete.
                        refuelItem.deletePictures(getPictureAttachments());
                        refuelItem.deleteItem();
                        if (refuelItem.getItemAzureID() != null && !refuelItem.getItemAzureID().isEmpty()) {
                            // 這個情況發生於加油記錄是取自雲端，而非本地
                            refuelItem.uploadItem();
                        }
                        finish();
                    }
                })
                .setNegativeButton(msgCancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // No action.
                    }
                })
                .create()
                .show();
        // Runs right after the dialog is shown and before the user answers, so the keyboard is
        // hidden while the dialog is open.
        this.close();
    }

    /**
     * Passes the view model to the gauge page; request code 1 routes its result to the
     * remaining-fuel branch of onActivityResult.
     */
    public void onGaugeClicked(final View view) {
        Intent intent = new Intent(this, GaugePageActivity.class);
        intent.putExtra("com.sydemex.petrometer.view.theItem", this.refuelItem);
        startActivityForResult(intent, 1);
    }

    /**
     * Each single-topic help handler builds a one-entry list from a title and description resource
     * and opens HelpActivity with it.
     */
    public void onLastMissing(View view) {
        List<HelpEntry> entries = new ArrayList<>();
        String lastrecordmissed = getResources().getString(R.string.help_lastrecordmissed);
        String lastrecordmissed_desc = getResources().getString(R.string.help_lastrecordmissed_desc);
        entries.add(new HelpEntry(lastrecordmissed, lastrecordmissed_desc, 0));
        Bundle bundle = new Bundle(1);
        bundle.putParcelableArrayList("helpentries", (ArrayList<HelpEntry>)entries);
        this.openActivity(HelpActivity.class, bundle);
    }

    public void onOKClicked(final View view) {
        // 檢查是否有輸入資料
        if (ServiceUtil.compareDoubles(this.refuelItem.getItemWrapper().getValue(), 0.0) == 0) {
            setFieldError(R.id.editrefuel_etAmount, R.string.editrefuel_ZeroAmount);
        }
        else if (this.refuelItem.getItemWrapper().getMileage() <= 0) {
            setFieldError(R.id.editrefuel_etMileage, R.string.editrefuel_ZeroMileage);
        }
        else if (ServiceUtil.compareDoubles(this.refuelItem.getItemWrapper().getUnitPrice(), 0.0) == 0) {
            setFieldError(R.id.editrefuel_etPrice, R.string.editrefuel_ZeroPrice);
        }
        else {
            // 本地資料可存檔
            try {
                // Saved locally first, then the pictures are attached, then the record is
                // uploaded; finish is reached only if none of these throws DataException.
                this.refuelItem.saveItem();
                this.refuelItem.addPictures(this.getPictureAttachments());
                this.refuelItem.uploadItem();
                finish();
            } catch (DataException e) {
                EditText editText = (EditText) findViewById(R.id.editrefuel_etMileage);
                String msg1 = getResources().getString(R.string.editrefuel_MileageDate);
                editText.setError(msg1 + this.refuelItem.getItemMileageErrorStr());
            }
            // Runs after both success and failure, hiding the keyboard.
            this.close();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection

        switch (item.getItemId()) {

            case android.R.id.home:
                // If the item is the Up button,
                this.finish();  // go to parent activity
                return true;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();  // Always call the superclass method first
        MobclickAgent.onPause(this);
    }

    public void onPrepaid(final View view) {
        List<HelpEntry> entries = new ArrayList<>();
        String prepaid = getResources().getString(R.string.help_prepaid);
        String prepaid_desc = getResources().getString(R.string.help_prepaid_desc);
        entries.add(new HelpEntry(prepaid, prepaid_desc, 0));
        Bundle bundle = new Bundle(1);
        bundle.putParcelableArrayList("helpentries", (ArrayList<HelpEntry>)entries);
        this.openActivity(HelpActivity.class, bundle);
    }

    public void onRemaining(View view) {
        List<HelpEntry> entries = new ArrayList<>();
        String remaining = getResources().getString(R.string.help_remaining);
        String remaining_desc = getResources().getString(R.string.help_remaining_desc);
        entries.add(new HelpEntry(remaining, remaining_desc, 0));
        Bundle bundle = new Bundle(1);
        bundle.putParcelableArrayList("helpentries", (ArrayList<HelpEntry>)entries);
        this.openActivity(HelpActivity.class, bundle);
    }

    @Override
    public void onResume() {
        super.onResume();  // Always call the superclass method first
        MobclickAgent.onResume(this);
    }

    /**
     * Forwards the tap to the spinner with this ID, if that spinner is in the layout.
     */
    public void onSpinnerClicked(final View view) {
        Spinner dropdown = (Spinner)findViewById(R.id.editrefuel_spinner);
        if (dropdown != null) {
            dropdown.performClick();
        }
    }

    public void onTankFull(final View view) {
        List<HelpEntry> entries = new ArrayList<>();
        String tankfull = getResources().getString(R.string.help_tankfull);
        String tankfull_desc = getResources().getString(R.string.help_tankfull_desc);
        entries.add(new HelpEntry(tankfull, tankfull_desc, 0));
        Bundle bundle = new Bundle(1);
        bundle.putParcelableArrayList("helpentries", (ArrayList<HelpEntry>)entries);
        this.openActivity(HelpActivity.class, bundle);
    }

    @Override
    public void close() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = getCurrentFocus();
        //Only hide the keyboard when a view has focus
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void showMessage(int messageId) {
    }

    @Override
    public void setBusy(boolean busy) {
    }

    /**
     * Opens HelpActivity with all five help topics in a fixed order: formula, remaining, tank
     * full, last record missed, prepaid.
     */
    public void showHelp() {
        List<HelpEntry> entries = new ArrayList<>();
        String formula = getResources().getString(R.string.help_formula);
        String formula_desc = getResources().getString(R.string.help_formula_desc);
        entries.add(new HelpEntry(formula, formula_desc, 0));
        String remaining = getResources().getString(R.string.help_remaining);
        String remaining_desc = getResources().getString(R.string.help_remaining_desc);
        entries.add(new HelpEntry(remaining, remaining_desc, 0));
        String tankfull = getResources().getString(R.string.help_tankfull);
        String tankfull_desc = getResources().getString(R.string.help_tankfull_desc);
        entries.add(new HelpEntry(tankfull, tankfull_desc, 0));
        String lastrecordmissed = getResources().getString(R.string.help_lastrecordmissed);
        String lastrecordmissed_desc = getResources().getString(R.string.help_lastrecordmissed_desc);
        entries.add(new HelpEntry(lastrecordmissed, lastrecordmissed_desc, 0));
        String prepaid = getResources().getString(R.string.help_prepaid);
        String prepaid_desc = getResources().getString(R.string.help_prepaid_desc);
        entries.add(new HelpEntry(prepaid, prepaid_desc, 0));
        Bundle bundle = new Bundle(1);
        bundle.putParcelableArrayList("helpentries", (ArrayList<HelpEntry>)entries);
        this.openActivity(HelpActivity.class, bundle);
    }

}
