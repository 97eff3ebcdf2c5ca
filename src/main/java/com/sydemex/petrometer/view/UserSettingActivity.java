/*
 * Edits the user's profile. A UserProfileViewModel built from the profile in the
 * CURRENT_USER_BUNDLE extra is bound to the layout, and the title bar's save button validates the
 * fields, syncs the account and returns the edited profile to the caller. Tapping the avatar
 * starts a picture flow across two activity results: request 100 returns from a camera or gallery
 * chooser and starts a crop activity under request 341, whose bitmap is handed to the view model.
 * photoUri and croppedUri carry that flow between the calls and survive recreation through the
 * saved instance state.
 */
package com.sydemex.petrometer.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Spinner;
import com.umeng.analytics.MobclickAgent;

import com.sydemex.petrometer.App;
import com.sydemex.petrometer.R;
import com.sydemex.petrometer.model.UserProfile;
import com.sydemex.petrometer.service.AzureSyncService;
import com.sydemex.petrometer.service.CacheKeys;
import com.sydemex.petrometer.service.ServiceUtil;
import com.sydemex.petrometer.viewmodel.UserProfileViewModel;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class UserSettingActivity extends AppCompatActivity implements PageView {
    /**
     * Result code that UserCenterActivity checks for; the intent sent with it carries the edited
     * profile.
     */
    public static final int SAVE_RESULT_CODE = 1;

    private UserProfileViewModel viewModel;
    /**
     * File the camera apps are told to write to; set in pickPicture and read when the chooser
     * returns.
     */
    private Uri photoUri;
    /**
     * Image handed to the crop activity, and also decoded directly when the crop result arrives
     * with no intent.
     */
    private Uri croppedUri;

    private ImageView avatarView;

    private void setupActionBar() {
        ActionBar ab = this.getSupportActionBar();
        ab.setDisplayShowCustomEnabled(true);
        ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        View view = getLayoutInflater().inflate(R.layout.top_user_setting_view, null);
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        ab.setCustomView(view, lp);
        view.findViewById(R.id.user_setting_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserSettingActivity.this.finish();
            }
        });

        // Set up save button
        View saveButton = view.findViewById(R.id.user_setting_save);
        if (saveButton != null) {
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveUser();
                }
            });
        }

        // Looked up in the activity's content, not the title bar, so setupActionBar must run after
        // setContentView; otherwise this is null and the avatar gets no listener.
        avatarView = (ImageView) findViewById(R.id.user_setting_picture);
        if (avatarView != null) {
            avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pickPicture();
                }
            });
        }
    }

    private void saveUser() {
        // Hides the soft keyboard before any dialog is shown or the screen closes.
        close();

        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setTitle("无法保存");
        adb.setMessage("请检查网络连接");
        adb.setNegativeButton("知道了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        // One dialog is built here and reused: each failing check below, and the sync callback,
        // overwrites its title and message before showing it.
        final AlertDialog alertDialog = adb.create();

        // The checks run in order and stop at the first failure: nickname present, nickname
        // format, phone format if a phone was given, email format if an email was given, then at
        // least one of phone or email. For example, a valid nickname with an empty phone and an
        // empty email passes the first three checks and fails the last.
        if (viewModel.getUserDisplayName() == null || viewModel.getUserDisplayName().length() == 0) {
            alertDialog.setTitle("昵称不能为空");
            alertDialog.setMessage("请输入昵称");
            alertDialog.show();
            return;
        } else if (!CacheKeys.isValidNickname(viewModel.getUserDisplayName())) {
            alertDialog.setTitle("昵称格式不正确");
            alertDialog.setMessage("只能用中英文之母和数字以及-_符号，长度为2至20个字符");
            alertDialog.show();
            return;
        } else if (viewModel.getTelephone() != null && viewModel.getTelephone().length() > 0) {
            if (!CacheKeys.isValidPhone(viewModel.getTelephone())) {
                alertDialog.setTitle("手机号码格式不正确");
                alertDialog.setMessage("请输入正确的手机号码");
                alertDialog.show();
                return;
            }
        }
        // Not chained to the checks above, so it also runs after a valid phone; an empty email is
        // accepted only when a phone was given.
        if (viewModel.getEmail() != null && viewModel.getEmail().length() > 0) {
            if (!CacheKeys.isValidEmail(viewModel.getEmail())) {
                alertDialog.setTitle("电子邮箱格式不正确");
                alertDialog.setMessage("请输入正确的电子邮箱");
                alertDialog.show();
                return;
            }

        } else if (viewModel.getTelephone() == null || viewModel.getTelephone().length() == 0) {
            alertDialog.setTitle("请输入手机号码或者电子邮箱之一");
            alertDialog.setMessage("您需要用手机号码或者电子邮箱登录。");
            alertDialog.show();
            return;
        }

        // Reached only once every check passes; the callback either finishes with the result or
        // shows why the sync failed.
        viewModel.refreshAccount(new AzureSyncService.CompletionCallback() {
            @Override
            public void onComplete(boolean isSuccess, Exception exception) {
                // A missing exception counts as success even when isSuccess is false.
                if (isSuccess || exception == null) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle(1);
                    // These keys match what UserCenterActivity.onActivityResult reads back.
                    bundle.putParcelable("current_user", viewModel.getUserAccount());
                    intent.putExtra("CURRENT_USER_MODIFIED", bundle);
                    UserSettingActivity.this.setResult(SAVE_RESULT_CODE, intent);
                    UserSettingActivity.this.finish();
                } else if (exception != null) {
                    // The server error is read from the exception's cause. A missing cause or
                    // message becomes an empty string, which matches no case and falls through to
                    // the unknown-error text. For example, a cause message containing "duplicate
                    // email" selects the email-taken dialog.
                    String errorMessage = exception.getCause() == null || exception.getCause().getMessage() == null
                            ? "" : exception.getCause().getMessage();
                    if (errorMessage.contains("duplicate nickname")) {
                        alertDialog.setTitle("昵称已经存在");
                        alertDialog.setMessage("请更换昵称");
                    } else if (errorMessage.contains("duplicate email")) {
                        alertDialog.setTitle("邮箱已经存在");
                        alertDialog.setMessage("请更换邮箱");
                    } else if (errorMessage.contains("duplicate tel")) {
                        alertDialog.setTitle("电话号码已经存在");
                        alertDialog.setMessage("请更换电话号码");
                    } else {
                        alertDialog.setTitle("未知错误");
                        alertDialog.setMessage("请重试");
                    }

                    alertDialog.show();
                }
            }
        });
    }

    private void pickPicture() {
        // The photo goes in a MyDir folder at the external storage root, which is created if it
        // does not exist.
        File dir = new File(Environment.getExternalStorageDirectory() + File.separator + "MyDir" + File.separator);
        dir.mkdirs();
        // A random UUID name keeps each capture from overwriting an earlier one.
        String fileName = UUID.randomUUID().toString() + ".jpg";
        File file = new File(dir, fileName);
        photoUri = Uri.fromFile(file);

        List<Intent> intents = new ArrayList<Intent>();
        Intent takePhotoIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        List<ResolveInfo> cameras = getPackageManager().queryIntentActivities(takePhotoIntent, 0);
        // Builds one intent per installed camera app, each pinned to that app and told to write to
        // photoUri, so the chooser lists every camera next to the gallery picker.
        for (ResolveInfo res : cameras) {
            String packageName = res.activityInfo.packageName;
            Intent intent = new Intent(takePhotoIntent);
            intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            intent.setPackage(packageName);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            intents.add(intent);
        }

        Intent pickIntent = new Intent();
        pickIntent.setType("image/*");
        pickIntent.setAction(Intent.ACTION_GET_CONTENT);

        // The gallery intent is the chooser's main target and the camera intents are added as
        // extra choices; with no camera found the array is empty and only the picker is offered.
        Intent chooserIntent = Intent.createChooser(pickIntent, getResources().getString(R.string.editRefuel_Picture_Source));
        Parcelable[] parcelableIntent = intents.toArray(new Parcelable[0]);
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, parcelableIntent);

        // Code 100 lets onActivityResult tell this return apart from the crop's 341.
        startActivityForResult(chooserIntent, 100);
    }

    /**
     * These PageView callbacks, up to and including setBusy, have empty bodies, so calls on them
     * do nothing in this activity.
     */
    @Override
    public void setFieldError(int fieldId, int messageId) {

    }

    @Override
    public void setFieldHint(int fieldId, String title) {

    }

    @Override
    public void openActivity(Class<?> targetActivity, Bundle extras) {

    }

    @Override
    public void openActivityForResult(Class<?> targetActivity, Bundle extras, int requestCode) {

    }

    @Override
    public void showMessage(int messageId) {

    }

    @Override
    public void setBusy(boolean busy) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Starts as true, so a result with no intent, as when a camera writes straight to
        // EXTRA_OUTPUT, is treated as the camera photo at photoUri.
        boolean originalPicture = true;
        String title = getResources().getString(R.string.general_Error);
        String okButton = getResources().getString(R.string.general_OK);

        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String action = data.getAction();
                // With an intent present, only an ACTION_IMAGE_CAPTURE action keeps the camera
                // path; any other or null action switches to the URI returned in data.
                originalPicture = action == null ? false : action.equals(MediaStore.ACTION_IMAGE_CAPTURE);
            }

            if (originalPicture) {
                this.croppedUri = photoUri;
            } else {
                this.croppedUri = data == null ? null: data.getData();
            }

            try {
                //call the standard crop action intent (the user device may not support it)
                Intent cropIntent = new Intent("com.android.camera.action.CROP");
                //indicate image type and Uri
                cropIntent.setDataAndType(this.croppedUri, "image/*");
                //set crop properties
                cropIntent.putExtra("crop", "true");
                //indicate aspect of desired crop
                cropIntent.putExtra("aspectX", 1);
                // A 1:1 aspect with 200 by 200 output gives a square avatar, the same 200 size
                // used for the fallback thumbnail below.
                cropIntent.putExtra("aspectY", 1);
                //indicate output X and Y
                cropIntent.putExtra("outputX", 200);
                cropIntent.putExtra("outputY", 200);
                //retrieve data on return
                cropIntent.putExtra("return-data", true);
                //start the activity - we handle returning in onActivityResult
                startActivityForResult(cropIntent, 341);
            }
            catch(Exception anfe){
                //display an error message
                String errorMessage = "您的设备不支持图片剪切功能";
                // Any exception while starting the crop, including no app handling the crop
                // action, ends here with a message and no picture saved.
                AlertDialog.Builder adb = new AlertDialog.Builder(this);
                adb.setTitle(title).setMessage(errorMessage)
                        .setPositiveButton(okButton, null).create().show();
            }
        } else if (requestCode == 341 && resultCode == Activity.RESULT_OK) {
            //get the returned data
            try {
                // The bitmap is taken from the crop result's data extra; when the result has no
                // intent at all, the code falls back to decoding croppedUri itself.
                if (data != null) {
                    Bundle extras = data.getExtras();
                    Bitmap thePic = extras.getParcelable("data");
                    if (thePic != null) {
                        viewModel.savePicture(thePic);
                    }
                } else if (this.croppedUri != null){
                    // openInputStream can throw FileNotFoundException, which is caught below and
                    // shown with the not-found message.
                    InputStream inputStream = getContentResolver().openInputStream(this.croppedUri);
                    Bitmap image = BitmapFactory.decodeStream(inputStream);
                    inputStream.close();
                    if (image != null) {
                        // Cut to a 200-pixel square thumbnail to match the crop size requested
                        // above.
                        Bitmap croppedBitmap = ServiceUtil.cropSquareThumbnail(image, 200);
                        if (croppedBitmap != null) {
                            viewModel.savePicture(croppedBitmap);
                        }
                    }
                }
            }catch (FileNotFoundException nfe) {
                String errorMessage = getResources().getString(R.string.picture_NotFound);
                AlertDialog.Builder adb = new AlertDialog.Builder(this);
                adb.setTitle(title).setMessage(errorMessage)
                        .setPositiveButton(okButton, null).create().show();
            } catch (IOException ioe) {
                // An IOException, such as one from closing the stream, shows the folder-error
                // message instead.
                String errorMessage = getResources().getString(R.string.picture_InternalFolderError);
                AlertDialog.Builder adb = new AlertDialog.Builder(this);
                adb.setTitle(title).setMessage(errorMessage)
                        .setPositiveButton(okButton, null).create().show();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // the camera, gallery or crop app may answer a recreated activity
        outState.putParcelable("photoUri", photoUri);
        outState.putParcelable("croppedUri", croppedUri);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Read before anything else, so that onActivityResult on a recreated activity sees the
            // URIs saved in onSaveInstanceState.
            photoUri = savedInstanceState.getParcelable("photoUri");
            croppedUri = savedInstanceState.getParcelable("croppedUri");
        }

        Intent intent = getIntent();
        // Filled by UserCenterActivity.onUserSettingClicked, which starts this screen only when a
        // profile exists.
        Bundle bundle = intent.getBundleExtra("CURRENT_USER_BUNDLE");
        if (bundle != null) {
            UserProfile user = bundle.getParcelable("current_user");
            if (user != null) {
                viewModel = new UserProfileViewModel(user);
            }
        }

        View view = App.getBinderFactory().createViewBinder(this).inflateAndBind(R.layout.activity_user_setting, viewModel);
        setContentView(view);

        // Must come after setContentView because it looks up the avatar view in the content.
        setupActionBar();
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

    public void onSexSpinnerClicked(View sexView) {
        // Opens the sex spinner as if it had been tapped directly; nothing happens if the spinner
        // is not in the layout.
        Spinner sexSpinner = (Spinner) findViewById(R.id.user_setting_sex);
        if (sexSpinner != null) {
            sexSpinner.performClick();
        }
    }

    @Override
    public void close() {
        // Hides the soft keyboard for whichever view has focus; with no focused view nothing
        // happens.
        InputMethodManager imm = (InputMethodManager) getSystemService(
                INPUT_METHOD_SERVICE);
        View v = getCurrentFocus();
        if (v != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
