/*
 * First wizard step: it creates the car view model, binds it to a layout with a model picker and a
 * row of picture controls, and shares the car and the collected pictures with later steps through
 * the wizard context. A picture control asks for a source, the step opens a chooser of gallery and
 * camera apps, and the result is imported into that same control. The model picker runs as a
 * separate activity whose result is copied back into the view model. Leaving with action 0 stores
 * the pictures for later steps; leaving with action 1 saves and syncs the car with defaults and
 * closes the activity.
 */
package com.sydemex.petrometer.view.carwizard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import org.codepond.wizardroid.WizardStep;

import com.sydemex.petrometer.App;
import com.sydemex.petrometer.R;
import com.sydemex.petrometer.model.PicAttachment;
import com.sydemex.petrometer.view.CarModelActivity;
import com.sydemex.petrometer.view.PageView;
import com.sydemex.petrometer.view.PictureViewerActivity;
import com.sydemex.petrometer.view.customview.PictureControl;
import com.sydemex.petrometer.view.customview.PictureControlListener;
import com.sydemex.petrometer.viewmodel.CarInfoViewModel;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.codepond.wizardroid.persistence.ContextVariable;
import org.robobinding.binder.BinderFactory;

public class NewCarPictureStep extends WizardStep implements PictureControlListener, Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Request code for the picture chooser; the model picker uses 1, so onActivityResult can tell
     * the two results apart.
     */
    private static final int SELECT_PHOTO = 100;

    @ContextVariable
    private CarInfoViewModel thenewcar;

    /**
     * Filled from the layout's picture holder in onCreateView, in child order; attachments map to
     * these controls by index.
     */
    private List<PictureControl> mPictureControls = new ArrayList<>();
    /**
     * The control that opened the chooser, kept so the chosen picture goes back to it when the
     * result arrives.
     */
    private PictureControl mSelectedControl = null;
    /**
     * File the camera apps are told to write to; a camera result is read from here because it may
     * carry no data.
     */
    private Uri outputFileUri;

    /**
     * Pictures handed to later steps; set from the controls when the step is left with action 0.
     */
    @ContextVariable
    private List<PicAttachment> picList;
    /**
     * Builds a new list of the controls' non-null attachments in control order; the local list
     * shadows the field, which this method does not change.
     */
    private List<PicAttachment> collectAttachments(){
        List<PicAttachment> picList = new ArrayList<>();
        for (PictureControl c : mPictureControls) {
            if (c.getPictureAttachment() != null)
                picList.add(c.getPictureAttachment());
        }
        return picList;
    }

    public NewCarPictureStep() {

        // Creates the car view model that this step binds and places in the wizard context.
        thenewcar = new CarInfoViewModel();
    }

    private void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        View currentView = getActivity().getCurrentFocus();
        if (currentView != null) {
            inputManager.hideSoftInputFromWindow(currentView.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        BinderFactory widgetRegistry = App.getBinderFactory();

        FragmentActivity activity = getActivity();
        // The activity must implement PageView or this cast fails; the view model is given it as
        // its view.
        thenewcar.setView((PageView) activity);
        View v = widgetRegistry.createViewBinder(activity).inflateAndBind(R.layout.newcar_step1, thenewcar);

        v.findViewById(R.id.newcar_pickModel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openCarModel(view);
            }
        });

        //Picture
        ViewGroup pictureHolder = (ViewGroup) v.findViewById(R.id.newcar_PictureControls);
        // Every child of the holder must be a PictureControl or the cast fails; each one reports
        // its events back to this step.
        for ( int i =0; i<pictureHolder.getChildCount();i++){
            PictureControl ctrl = (PictureControl) pictureHolder.getChildAt(i);
            mPictureControls.add(ctrl);
            ctrl.setListener(this);
        }
        // Existing attachments fill the controls by position; with 3 attachments and 2 controls,
        // the third is not shown.
        for (int i = 0; i < thenewcar.getPictureAttachments().size(); i++ ){
            PicAttachment pa = thenewcar.getPictureAttachments().get(i);
            if (i < mPictureControls.size())
                mPictureControls.get(i).setPictureAttachment(pa);
        }
        return v;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {

        final String errorMsg_Title = getResources().getString(R.string.general_Error);
        final String errorMsg_OK = getResources().getString(R.string.general_OK);


        //result
        if (requestCode == 1){
            // Model picker result: resultCode 1 accepts it; a returned car overwrites the current
            // one's fields, otherwise only the full model name is refreshed.
            if (resultCode == 1) {
                //refresh
                if (imageReturnedIntent != null && imageReturnedIntent.hasExtra("com.sydemex.petrometer.view.carwizard.result")){
                    CarInfoViewModel gotCar = imageReturnedIntent.getParcelableExtra("com.sydemex.petrometer.view.carwizard.result");
                    thenewcar.copyFrom(gotCar);
                }
                else {
                    thenewcar.refreshFullModelName();
                }
            }
        }
        //picture capture/selection
        else if ( requestCode == SELECT_PHOTO){
            if (resultCode == Activity.RESULT_OK) {
                // A camera capture may return no intent; the picture is then at outputFileUri
                final boolean isCamera;
                // A null intent counts as camera, an intent with no action as gallery, and
                // otherwise the action must be ACTION_IMAGE_CAPTURE. For example, an intent whose
                // action is null gives isCamera false, so its getData() Uri is imported.
                if (imageReturnedIntent == null) {
                    isCamera = true;
                } else {
                    String action = imageReturnedIntent.getAction();
                    if (action == null) {
                        isCamera = false;
                    } else {
                        isCamera = action.equals(MediaStore.ACTION_IMAGE_CAPTURE);
                    }
                }

                Uri selectedImageUri;
                if (isCamera) {
                    selectedImageUri = outputFileUri;
                } else {
                    selectedImageUri = imageReturnedIntent == null ? null : imageReturnedIntent.getData();
                }
                // The imported attachment replaces whatever the selected control held; on an error
                // the control is left as it was and a dialog is shown.
                try {
                    PicAttachment pa = new PicAttachment();
                    pa.importImage(selectedImageUri);
                    mSelectedControl.setPictureAttachment(pa);
                } catch (FileNotFoundException ex) {
                    String errorMsg = getResources().getString(R.string.picture_NotFound);
                    new AlertDialog.Builder(getActivity())
                            .setTitle(errorMsg_Title)
                            .setMessage(errorMsg)
                            .setPositiveButton(errorMsg_OK, null)
                            .create()
                            .show();
                } catch (IOException ex) {
                    String errorMsg = getResources().getString(R.string.picture_InternalFolderError);
                    new AlertDialog.Builder(getActivity())
                            .setTitle(errorMsg_Title)
                            .setMessage(errorMsg)
                            .setPositiveButton(errorMsg_OK, null)
                            .create()
                            .show();
                }
            }

        }
    }

    @Override
    public void openPictureSourceChooser(PictureControl sender) {
        mSelectedControl = sender;

        // Each time the chooser opens, a new random .jpg name is made under a fixed folder in
        // external storage, so every capture gets its own file.
        final File root = new File(Environment.getExternalStorageDirectory() + File.separator + "MyDir" + File.separator);
        root.mkdirs();
        final String fname = UUID.randomUUID().toString()+".jpg";
        final File sdImageMainDirectory = new File(root, fname);
        outputFileUri = Uri.fromFile(sdImageMainDirectory);

        // Camera.
        final List<Intent> cameraIntents = new ArrayList<Intent>();
        final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        final PackageManager packageManager = getActivity().getPackageManager();
        final List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
        // One explicit capture intent is built per camera activity found, each told to write to
        // outputFileUri.
        for(ResolveInfo res : listCam) {
            final String packageName = res.activityInfo.packageName;
            final Intent intent = new Intent(captureIntent);
            intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            intent.setPackage(packageName);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
            cameraIntents.add(intent);
        }

        // Filesystem.
        final Intent galleryIntent = new Intent();
        galleryIntent.setType("image/*");
        galleryIntent.setAction(Intent.ACTION_GET_CONTENT);

        // Chooser of filesystem options.
        final Intent chooserIntent = Intent.createChooser(galleryIntent, getResources().getString(R.string.editRefuel_Picture_Source));

        // Add the camera options.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[] {}));

        startActivityForResult(chooserIntent, SELECT_PHOTO);

    }

    @Override
    public void openPictureViewer(PictureControl sender) {
        // Passes every attached file path and the index of the sender's picture among them, so the
        // viewer opens at that picture; indexOf gives -1 when the path is not in the list.
        Bundle b = new Bundle(2);

        ArrayList<String> filenames = new ArrayList<>();
        for (PicAttachment pa :
                collectAttachments()) {
            if (pa.getFilePath() != null)
                filenames.add(pa.getFilePath());
        }
        b.putStringArrayList("thePictures", filenames);
        b.putInt("selection", filenames.indexOf(sender.getPictureAttachment().getFilePath()));

        ((PageView)getActivity()).openActivity(PictureViewerActivity.class, b);
    }
    @Override
    public void onExit(int action) {
        hideKeyboard();
        switch (action){
            // Action 0 copies the controls' current pictures into the shared list for later steps.
            case 0:
                picList = collectAttachments();
                break;
            // Action 1 saves at once in this order: defaults, the car, the shared picture list and
            // a sync. The activity closes afterwards.
            case 1:
                //do the update here

                thenewcar.setDefaults();
                thenewcar.saveCar();
                thenewcar.saveAttachments(picList);
                thenewcar.syncCar();
                // The step may no longer be attached, in which case there is no activity to
                // finish.
                Activity activity=getActivity();
                if (activity!=null)
                    activity.finish();
                break;
        }
    }

    /**
     * Opens the car model picker.
     */
    public void openCarModel(View v) {
        // The car is passed as an extra and the picker starts with request code 1, which
        // onActivityResult handles.
        Intent intent = new Intent(getActivity(), CarModelActivity.class);
        intent.putExtra("com.sydemex.petrometer.view.thecar", thenewcar);
        startActivityForResult(intent,1);
    }
}
