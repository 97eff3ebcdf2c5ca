/*
 * Lets the user write a question or an answer, passed in as a Post, with inline photos, tags and a
 * linked car, then save it as a draft or publish it. onCreate builds the views and reloads a saved
 * draft when the post has a content URI. Photos that are picked or taken come back to
 * onActivityResult, are copied into the app's draft folder under UUID names and appear as image
 * spans in the editor, whose HTML saveDraft writes and zips. Tag and car choices set chosenTags
 * and selectedTag, which syncChosenTags copies into the question before each display and publish.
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
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import com.umeng.analytics.MobclickAgent;

import com.sydemex.petrometer.App;
import com.sydemex.petrometer.R;
import com.sydemex.petrometer.model.Answer;
import com.sydemex.petrometer.model.Car;
import com.sydemex.petrometer.model.Post;
import com.sydemex.petrometer.model.Question;
import com.sydemex.petrometer.model.TagInfo;
import com.sydemex.petrometer.service.AzureSyncService;
import com.sydemex.petrometer.service.CacheKeys;
import com.sydemex.petrometer.service.ServiceUtil;
import com.sydemex.petrometer.viewmodel.CarInfoViewModel;
import com.sydemex.petrometer.viewmodel.PostViewModel;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Every branch on the post's type compares post.getClass() with Question or Answer exactly, rather
 * than using instanceof.
 */
public class NewPostActivity extends AppCompatActivity {
    /**
     * Tags the user picked in the tag chooser; the car-derived selectedTag is kept apart from this
     * list and merged back only by syncChosenTags.
     */
    private List<TagInfo> chosenTags = new ArrayList<>();
    /**
     * Names of images inserted during this session; entries are only ever appended.
     */
    List<String> imageNames = new ArrayList<>();
    private TextView tagDisplay;
    private EditText titleEdit;
    private EditText contentEdit;
    /**
     * The post being edited, taken from the launching intent; most methods assume it is non-null
     * once onCreate has run.
     */
    private Post post;
    /**
     * Shown while publish waits for its callback; submitPost refuses to start while it is visible.
     */
    private View progress;
    private TextView linkCarText;
    private ImageView linkedCarImage;
    private Car selectedCar;
    /**
     * Tag matched to the linked car's series; it is displayed first and highlighted, and becomes
     * null when no car, or a car without a series, is linked.
     */
    private TagInfo selectedTag;
    /**
     * File the camera app is asked to write to; it is kept across recreation so that a capture
     * result can still find the image.
     */
    private Uri captureUri;

    /**
     * Result code 335 tells the caller to reload; it is used after an answer is published.
     */
    private void setReloadResult()
    {
        Intent intent = new Intent();
        intent.putExtra("SHOULD_RELOAD", true);
        setResult(335, intent);
    }

    /**
     * Result code 336 hands the published question back to the caller in the QUESTION extra and
     * calls deleteCache on it.
     */
    private void setQuestionResult()
    {
        Intent intent = new Intent();
        intent.putExtra("QUESTION", post);
        post.deleteCache();
        setResult(336, intent);
    }

    /**
     * Rebuilds the tag line: the car-derived tag comes first in the title color, then each chosen
     * tag, each followed by two spaces. Answers have no tags, so the method returns at once.
     */
    private void refreshTagDisplay()
    {
        if (post.getClass() != Question.class)
        {
            return;
        }
        // Refreshes the question's list first so that it matches what is displayed.
        syncChosenTags();
        tagDisplay.setText("");
        if (selectedTag != null)
        {
            SpannableString ss = new SpannableString(selectedTag.name);
            ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.QuestionTitleColor)), 0, selectedTag.name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tagDisplay.setText(ss);
            tagDisplay.append("  ");
        }
        for (TagInfo tag : chosenTags)
        {
            tagDisplay.append(tag.name);
            tagDisplay.append("  ");
        }
    }

    /**
     * Rewrites the question's answers list, which holds its tags here, as selectedTag (if any)
     * followed by chosenTags; a fresh list is made each time, so earlier contents never pile up.
     */
    private void syncChosenTags()
    {
        if (post.getClass() == Question.class)
        {
            Question q = (Question) post;
            q.answers = new ArrayList<>();
            if (selectedTag != null)
            {
                q.answers.add(selectedTag);
            }
            q.answers.addAll(chosenTags);
        }
    }

    /**
     * Turns the comma-separated tag string into space-separated text, so "a,b,c" becomes "a  b
     * c"; a null tag string gives empty text.
     */
    private String buildTagText(Question q)
    {
        String tagText = "";
        if (q.tags != null)
        {
            String[] tags = q.tags.split(",");
            for (int i = 0; i < tags.length; i++)
            {
                if (i > 0)
                {
                    tagText += "  ";
                }
                tagText += tags[i];
            }
        }
        return tagText;
    }

    /**
     * Inserts the span at the cursor and moves the cursor past it; with the cursor at 5 and a
     * 38-character span, the cursor ends at 43.
     */
    private void insertAtCursor(SpannableString text)
    {
        Editable editable =  contentEdit.getText();
        int start = contentEdit.getSelectionStart();
        editable.insert(start, text);
        contentEdit.setText(editable);
        contentEdit.setSelection(start + text.length());
    }

    /*
    Show action bar, show hint for editors, show image and submit buttons, fill tag views for questions
     */
    private void initViews()
    {
        contentEdit = (EditText)findViewById(R.id.post_content_editor);
        // The default hint is for a question; an answer replaces it below.
        contentEdit.setHint("\u8bf7\u8f93\u5165\u95ee\u9898\u63cf\u8ff0\u3002\u53f3\u4e0a\u89d2\u70b9\u51fb\u76f8\u673a\u6309\u94ae\u53ef\u53d1\u5e03\u7167\u7247\u3002");
        titleEdit = (EditText)findViewById(R.id.post_title_edittext);
        titleEdit.setText(post.getTitle());
        tagDisplay = (TextView)findViewById(R.id.tag_display_string);
        progress = findViewById(R.id.progress);

        // Answers hide the question-only area and turn the title into a read-only label that holds
        // the question's title with a prefix. Because that text is never empty, handleBack always
        // asks about saving an answer.
        if (this.post.getClass() == Answer.class) {
            View questionFrame = findViewById(R.id.post_question_part);
            if (questionFrame != null) {
                questionFrame.setVisibility(View.GONE);
            }
            titleEdit.setEnabled(false);
            titleEdit.setText(MessageFormat.format("问题：{0}", this.post.getTitle()));
            titleEdit.setBackground(null);
            contentEdit.setHint("\u8bf7\u8f93\u5165\u60a8\u7684\u56de\u7b54\u3002\u53f3\u4e0a\u89d2\u70b9\u51fb\u76f8\u673a\u6309\u94ae\u53ef\u53d1\u5e03\u7167\u7247\u3002");
            contentEdit.requestFocus();
        }
        else
        {
            Question q = (Question) this.post;
            // Shows the question's stored tags until loadDraft or a chooser result rebuilds the
            // line.
            tagDisplay.setText(buildTagText(q));
        }

        ActionBar bar = getSupportActionBar();
        bar.setDisplayShowCustomEnabled(true);
        bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);  // show custom view
        // The custom bar view carries the back, picture and submit buttons; the picture and submit
        // buttons get listeners only if the layout has them.
        View view = getLayoutInflater().inflate(R.layout.postpage_actbar_view, null);
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        bar.setCustomView(view, layoutParams);
        View imageView = view.findViewById(R.id.post_bar_back);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBack();
            }
        });

        View imageButton = view.findViewById(R.id.post_picture_button);
        if (imageButton != null)
        {
            imageButton.setVisibility(View.VISIBLE);
            imageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    pickImage();
                }
            });
        }
        View submitButton = view.findViewById(R.id.post_submit_button);
        if (submitButton != null) {
            submitButton.setVisibility(View.VISIBLE);
            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    submitPost();
                }
            });
        }

        // These are looked up here, before loadDraft runs, because loadDraft fills them for a
        // question with a linked car.
        linkCarText = (TextView)findViewById(R.id.link_car_text);
        linkedCarImage = (ImageView)findViewById(R.id.linked_car_img);
    }

    /**
     * Restores a saved draft: the view model unpacks the post's cached files and loads the HTML
     * named draft into the editor. For a question, it also shows the linked car's thumbnail and
     * splits the tags into the car's tag and the rest.
     */
    private void loadDraft()
    {
        PostViewModel viewModel = new PostViewModel();
        viewModel.updateData(0, post);
        viewModel.unzipPostCache();
        Spanned contentHtml = viewModel.loadHtml("draft");
        contentEdit.setText(contentHtml);
        contentEdit.requestFocus();

        if (post.getClass() == Question.class)
        {
            final Question question = (Question) post;
            if (question.carGuid != null)
            {
                selectedCar = App.getDatabase().loadCarByGUID(question.carGuid);
                if (selectedCar != null) {
                    CarInfoViewModel carInfoViewModel = new CarInfoViewModel(selectedCar, null);
                    Bitmap bitmap = ServiceUtil.cropSquareThumbnail(carInfoViewModel.getCarPicture(), 30);
                    linkCarText.setVisibility(View.GONE);
                    linkedCarImage.setImageBitmap(bitmap);
                    linkedCarImage.setVisibility(View.VISIBLE);
                }
            }

            // Tags are fetched only when the question names tags but has none loaded; otherwise
            // the list already on the question is split directly.
            if (question.tags != null && question.tags.length() > 0 && question.answers.size() == 0)
            {
                question.loadTags(new AzureSyncService.CompletionCallback() {
                    @Override
                    public void onComplete(boolean succeeded, Exception e) {
                        if (succeeded)
                        {
                            // The first tag whose seriesId equals the linked car's becomes
                            // selectedTag and leaves the list; breaking right after the removal
                            // keeps the loop from touching the changed list again.
                            for (TagInfo tag : question.answers)
                            {
                                if (selectedCar != null && selectedCar.seriesId == tag.seriesId)
                                {
                                    selectedTag = tag;
                                    question.answers.remove(tag);
                                    break;
                                }
                            }
                            // chosenTags now shares the question's list; syncChosenTags later
                            // gives the question a new list, which ends that sharing.
                            chosenTags = question.answers;
                            refreshTagDisplay();
                        }
                    }
                });
            }
            else
            {
                // This is the same split as in the callback above, done at once because the tags
                // are already loaded.
                for (TagInfo tag : question.answers)
                {
                    if (selectedCar != null && selectedCar.seriesId == tag.seriesId)
                    {
                        selectedTag = tag;
                        question.answers.remove(tag);
                        break;
                    }
                }
                chosenTags = question.answers;
                refreshTagDisplay();
            }
        }
    }

    /**
     * Offers every camera app plus the system content picker in one chooser; the result comes back
     * to onActivityResult with request code 100.
     */
    private void pickImage()
    {
        // Images go in at the cursor of the content editor, so nothing happens unless that editor
        // has focus.
        if (contentEdit.isFocused() == false)
        {
            return;
        }

        // Camera output goes to a random .jpg name in a folder on external storage; captureUri
        // remembers it because the result may carry no data.
        File externalFolder = new File(Environment.getExternalStorageDirectory() + File.separator + "MyDir" + File.separator);
        externalFolder.mkdirs();
        String captureName = UUID.randomUUID().toString() + ".jpg";
        captureUri = Uri.fromFile(new File(externalFolder, captureName));

        //capture
        List<Intent> cameraIntents = new ArrayList<Intent>();
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        PackageManager packageManager = getPackageManager();
        List<ResolveInfo> listAppsCaptureIntent = packageManager.queryIntentActivities(captureIntent,0);
        // Builds one explicit intent per activity that handles image capture, each told to write
        // to captureUri.
        for(ResolveInfo res : listAppsCaptureIntent) {
            String packageName = res.activityInfo.packageName;
            Intent intent = new Intent(captureIntent);
            intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            intent.setPackage(packageName);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
            cameraIntents.add(intent);
        }
        //select
        Intent selectIntent = new Intent();
        selectIntent.setType("image/*");
        selectIntent.setAction(Intent.ACTION_GET_CONTENT);  //open file pick activity

        Intent chooserIntent = Intent.createChooser(selectIntent, "select picture");
        // The camera intents appear as extra entries beside the content picker.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[]{}));
        startActivityForResult(chooserIntent, 100);
    }

    /**
     * Asks whether to save when either the title or the content holds text, and otherwise just
     * closes. Save stores a draft and finishes, the neutral choice discards the draft and
     * finishes, and cancel stays on the page. Always returns 0.
     */
    private int handleBack()
    {
        if (titleEdit.getText().length() > 0 || (contentEdit.getText() != null && contentEdit.getText().length() > 0))
        {
            new AlertDialog.Builder(this)
                    .setTitle("保存草稿？")
                    .setMessage("您有未提交的内容，是否保存为草稿？")
                    .setPositiveButton("保存", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            saveDraft();
                            finish();
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    })
                    .setNeutralButton("不保存", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            discardDraft();
                            finish();
                        }
                    })
                    .create()
                    .show();
            hideKeyboard();
        }
        else
        {
            finish();
        }
        return 0;
    }

    /**
     * Hides the keyboard only when some view has focus, since the window token comes from that
     * view.
     */
    private void hideKeyboard()
    {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View currentFocus = getCurrentFocus();
        if (currentFocus != null) {
            inputManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Stores the editor's HTML under a random draft id and records the draft on the post. It
     * writes id.html to the app's draft folder, plus a zip named id with no extension that holds
     * the HTML and each referenced image. For a question with a linked car, it also writes a copy
     * of the car image named by the car's guid.
     */
    private void saveDraft()
    {
        String draftFileId = UUID.randomUUID().toString();
        String html = Html.toHtml(contentEdit.getText());
        String draftFolder = getApplicationInfo().dataDir + "/draft";
        String saveFile = draftFolder + "/" + draftFileId + ".html";
        try
        {
            File draftFolderFile = new File(draftFolder + "/");
            if (!draftFolderFile.exists())
            {
                draftFolderFile.mkdir();
            }
            File file = new File(saveFile);
            OutputStream out = new FileOutputStream(file);
            out.write(html.getBytes());
            out.flush();
            out.close();

            //zip content draft and its pictures into a file
            List<String> allFileNames = new ArrayList<String>();
            allFileNames.add(draftFileId + ".html");
            // Matches image tags whose src is a UUID, which is how inserted images are named;
            // CacheKeys.imageNameFromTag maps each match to the file name added to the zip.
            String imgPattern = "<img src=\"([0-9a-fA-F]){8}-([0-9a-fA-F]){4}-([0-9a-fA-F]){4}-([0-9a-fA-F]){4}-([0-9a-fA-F]){12}\"";
            Matcher matcher = Pattern.compile(imgPattern).matcher(html);
            while (matcher.find())
            {
                String imageFileKey = matcher.group();
                allFileNames.add(CacheKeys.imageNameFromTag(imageFileKey));
            }

            String compressFileName = draftFolder + "/" + draftFileId;
            FileOutputStream fileOutputStream = new FileOutputStream(compressFileName);
            BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
            ZipOutputStream zipOutputStream = new ZipOutputStream(bufferedOutputStream);

            // One 2048-byte buffer is shared by the zip loop and the car image copy.
            byte data[] = new byte[2048];

            for (int i = 0; i < allFileNames.size(); i++) {
                Log.v("Compress", "Adding: " + allFileNames.get(i));
                // Each name is read from the draft folder, so every referenced image must still
                // exist there, or the exception ends the zipping.
                FileInputStream fi = new FileInputStream(draftFolder + "/" + allFileNames.get(i));
                BufferedInputStream origin = new BufferedInputStream(fi, 2048);

                ZipEntry entry = new ZipEntry(allFileNames.get(i));
                zipOutputStream.putNextEntry(entry);
                int count;

                while ((count = origin.read(data, 0, 2048)) != -1) {
                    zipOutputStream.write(data, 0, count);
                }
                origin.close();
                zipOutputStream.closeEntry();
            }
            zipOutputStream.close();

            // Car image
            if (post.getClass() == Question.class)
            {
                Question q = (Question) post;
                if (q.carGuid != null && selectedCar != null && selectedCar.getImageName() != null)
                {
                    FileInputStream fi = new FileInputStream(selectedCar.getImageName());
                    BufferedInputStream origin = new BufferedInputStream(fi, 2048);
                    FileOutputStream fileOutputStream1 = new FileOutputStream(draftFolder + "/" + selectedCar.guid);
                    int count;
                    while((count = origin.read(data, 0, 2048)) != -1) {
                        fileOutputStream1.write(data, 0, count);
                    }
                    origin.close();
                    fileOutputStream1.close();
                }
            }
        }
        catch (Exception e)
        {
            // Failures are only logged; the summary and post.saveDraft below still run.
            Log.e("newpost", e.getMessage());
            e.printStackTrace();
        }

        // The summary is plain text from the HTML. fromHtml puts U+FFFC where an image was, and
        // that becomes a picture marker. Newlines are removed, and the result is trimmed and cut
        // to 200 characters, so a 250-character text keeps its first 200.
        String summary = Html.fromHtml(html).toString();
        summary = summary.replace("\uFFFC", "[图]");
        summary = summary.replace("\n","");
        summary = summary.trim();
        summary = summary.substring(0, summary.length() > 200 ? 200 : summary.length());

        // An answer keeps its real title instead of the prefixed label shown in the title field.
        String title = post.getClass() == Answer.class? post.getTitle() : titleEdit.getText().toString();
        post.saveDraft(title, summary, draftFileId);
    }

    /**
     * Removes the post's draft record, then deletes the draft-folder files that no remaining draft
     * refers to.
     */
    private void discardDraft()
    {
        if(post != null)
        {
            post.deleteDraft();
        }
        // Runs after deleteDraft, so the drafts list is read after that call.
        cleanDraftFolder();
    }

    /**
     * Keeps a file only if its name equals, ignoring case, some draft's content URI or a question
     * draft's car guid; every other file in the folder is deleted. A missing folder is created,
     * and any exception is only logged.
     */
    private void cleanDraftFolder()
    {
        List<Post> drafts = App.getDatabase().getDrafts();

        try {
            String draftFolderName = getApplicationInfo().dataDir + "/draft";
            File draftFolder = new File(draftFolderName + "/");
            if (!draftFolder.exists()) {
                draftFolder.mkdir();
            }
            String[] subFileNames = draftFolder.list();

            if (subFileNames != null)
            {
                for(int i = 0; i < subFileNames.length; i++)
                {
                    String fileName = subFileNames[i];
                    if (fileName != null)
                    {
                        boolean found = false;
                        for (Post p : drafts)
                        {
                            if(fileName.compareToIgnoreCase(p.getContentUri()) == 0)
                            {
                                found = true;
                                break;
                            }
                            else if (p.getClass() == Question.class && fileName.compareToIgnoreCase(((Question)p).carGuid) == 0)
                            {
                                found = true;
                                break;
                            }
                        }
                        if (!found)
                        {
                            File file = new File(draftFolderName + "/" + fileName);
                            file.delete();
                        }
                    }
                }
            }
        }catch(Exception e){
            Log.e("newpost", "failed to clean draft folder: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Checks the minimum input before publishing. A question needs a title of at least four
     * characters and, unless the user confirms, at least one tag; an answer needs at least four
     * characters of content.
     */
    private void submitPost()
    {
        hideKeyboard();
        // A visible progress view means a publish is still waiting for its callback, so repeated
        // taps do nothing.
        if (progress.getVisibility() == View.VISIBLE)
        {
            return;
        }
        String title = titleEdit.getText().toString();
        Editable content = contentEdit.getText();
        if (post.getClass() == Question.class) {
            if (title == null || title.length() < 4) {
                new AlertDialog.Builder(this)
                        .setTitle("不够字数")
                        .setMessage("请详细描述您遇到的问题，以便大家帮助您。标题至少4个字。")
                        .setNegativeButton("知道了", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                            }
                        })
                        .create()
                        .show();
                return;
            }
            // With no tag at all, the user can publish anyway or open the tag chooser, which
            // returns through request code 337.
            if (chosenTags.size() == 0 && selectedTag == null) {
                new AlertDialog.Builder(this)
                        .setTitle("请选择标签")
                        .setMessage("如果您的问题没有选择标签，将不会出现在任何人的关注列表里，也就失去许多获得答案的机会。")
                        .setNegativeButton("继续发布", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                publish();
                            }
                        })
                        .setPositiveButton("选择标签", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                onChooseTagClicked(null);
                            }
                        })
                        .create()
                        .show();
                return;
            }
        } else {
            // Answer
            if (content == null || content.length() < 4) {
                new AlertDialog.Builder(this)
                        .setTitle("不够字数")
                        .setMessage("请详细描述您的答案，以便大家更容易理解。内容至少4个字")
                        .setNegativeButton("知道了", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                            }
                        })
                        .create()
                        .show();
                return;
            }
        }
        publish();
    }

    /**
     * Handles three results: request 100 from the image chooser, 337 with result 338 from the tag
     * chooser, and 339 with result 340 from the car chooser.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == 100 && resultCode == Activity.RESULT_OK)
        {
            // A null intent, or one whose action is the capture action, means the image is at
            // captureUri; otherwise the picked item's data URI is used.
            final boolean isCamera;
            if(data == null)
            {
                isCamera = true;
            }
            else
            {
                final String action = data.getAction();
                isCamera = action == null ? false : action.equals(MediaStore.ACTION_IMAGE_CAPTURE);
            }

            Uri selectedImageUri = isCamera ? captureUri : (data == null ? null : data.getData());
            try {
                // The image file gets a UUID name, which is the form the img pattern in saveDraft
                // looks for.
                String imageName = UUID.randomUUID().toString();
                String draftFolder = getApplicationInfo().dataDir + "/draft";
                String fullImageFileName = draftFolder + "/" + imageName;   //any image should be stored as a 'draft file'

                File file = new File(draftFolder + "/");
                if (!file.exists()) {
                    file.mkdir();
                }

                // Passes 640 to saveScaledJpeg, which writes the copy to the new draft file; any
                // failure shows the picture-not-found dialog instead of inserting the image.
                ServiceUtil.saveScaledJpeg(selectedImageUri, 640, fullImageFileName);
                BitmapDrawable bitmapDrawable = (BitmapDrawable) BitmapDrawable.createFromPath(fullImageFileName);
                if (bitmapDrawable != null)
                {
                    // scale it to page width
                    DisplayMetrics metrics = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(metrics);
                    // Scales to the screen width minus 32 dp and keeps the aspect ratio: a 1080 px
                    // width at density 3 gives 1080 - 96 = 984, and a 640x480 image then gets a
                    // height of 984 / 640 * 480 = 738.
                    int newWidth = metrics.widthPixels - (int)Math.ceil(metrics.density * 32.0F);
                    int newHeight = bitmapDrawable.getIntrinsicWidth() > 0 ? Math.round((float)newWidth / bitmapDrawable.getIntrinsicWidth() * bitmapDrawable.getIntrinsicHeight()) : newWidth;
                    bitmapDrawable .setBounds(0, 0, newWidth, newHeight);
                }

                // Two newlines put the image on its own line; the span covers only the name, from
                // 2 to 2 plus its length, so the HTML carries the name as the image source.
                SpannableString spannableString = new SpannableString("\n\n" + imageName);
                spannableString.setSpan(new ImageSpan(bitmapDrawable, imageName), 2, imageName.length() + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                insertAtCursor(spannableString);
                imageNames.add(imageName);
            } catch (Exception e) {
                new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.general_Error))
                        .setMessage(getResources().getString(R.string.picture_NotFound))
                        .setPositiveButton(getResources().getString(R.string.general_OK), null).create().show();
            }
            return;
        }

        if (requestCode == 337 && resultCode == 338)
        {
            if (post.getClass() == Question.class) {
                // The chooser's full list replaces chosenTags; selectedTag stays as it was.
                chosenTags = data.getBundleExtra("CHOOSE_TAG_RESULT").<TagInfo>getParcelableArrayList("CHOSEN_TAGS");
            }
            refreshTagDisplay();
            return;
        }

        if (requestCode == 339 && resultCode == 340)
        {
            if (this.post.getClass() == Question.class) {
                Question q = (Question) this.post;
                String selectedCarGuid = data.getStringExtra("SELECTED_CAR_GUID");
                // A guid that loads no car means the car is unlinked, which is handled in the else
                // branch.
                selectedCar = App.getDatabase().loadCarByGUID(selectedCarGuid);
                if (selectedCar != null) {
                    q.carGuid = selectedCar.guid;
                    CarInfoViewModel carInfoViewModel = new CarInfoViewModel(selectedCar, null);
                    Bitmap bitmap = ServiceUtil.cropSquareThumbnail(carInfoViewModel.getCarPicture(), 30);
                    linkCarText.setVisibility(View.GONE);
                    linkedCarImage.setImageBitmap(bitmap);
                    linkedCarImage.setVisibility(View.VISIBLE);

                    // A series id above zero fetches that series' tags, and the first becomes
                    // selectedTag if the call succeeds with any; on failure the old selectedTag
                    // stays.
                    if (selectedCar.seriesId > 0)
                    {
                        App.getDataService().getTagsByCarSeries(selectedCar.seriesId, new AzureSyncService.ListCallback<TagInfo>() {
                            @Override
                            public void onResult(List<TagInfo> data, int totalCount, boolean succeeded, Exception e) {
                                if (succeeded && totalCount > 0)
                                {
                                    TagInfo tag = data.get(0);
                                    selectedTag = tag;
                                    refreshTagDisplay();
                                }
                            }
                        });
                    }
                    else
                    {
                        // Car is Unknown
                        selectedTag = null;
                        refreshTagDisplay();
                    }
                }
                else
                {
                    // No car
                    q.carGuid = null;
                    selectedTag = null;
                    selectedCar = null;
                    linkedCarImage.setVisibility(View.GONE);
                    linkCarText.setVisibility(View.VISIBLE);
                    refreshTagDisplay();
                }
            }
        }
    }

    @Override
    public void onBackPressed()
    {
        handleBack();
    }

    /**
     * Opens the tag chooser with the current chosenTags; answers have no tags, so nothing is
     * started for them.
     */
    public void onChooseTagClicked(View view)
    {
        Intent intent = new Intent(this, ChooseTagActivity.class);
        if (post.getClass() == Question.class) {
            Bundle bundle = new Bundle();
            // The cast relies on chosenTags being an ArrayList.
            bundle.putParcelableArrayList("EXISTING_TAGS", (ArrayList<TagInfo>) chosenTags);
            intent.putExtra("com.sydemex.petrometer.view.theBundle", bundle);
            startActivityForResult(intent, 337);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // the camera may answer a recreated activity
        outState.putParcelable("captureUri", captureUri);
    }

    /**
     * Restores captureUri first so that a camera result arriving after recreation still finds the
     * file. The launching intent must carry the bundle with thePost, and initViews must run before
     * loadDraft, which fills the views that initViews looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            captureUri = savedInstanceState.getParcelable("captureUri");
        }
        Bundle extras = this.getIntent().getBundleExtra("com.sydemex.petrometer.view.theBundle");
        post = extras.getParcelable("thePost");
        setContentView(R.layout.activity_new_post);
        initViews();

        if(post.getContentUri() != null)
        {
            loadDraft();
        }
    }

    /**
     * Opens the car chooser for questions only; its answer comes back with request 339 and result
     * 340.
     */
    public void onLinkCarClicked(View view)
    {
        Intent intent = new Intent(this, LinkCarActivity.class);
        if (post.getClass() == Question.class) {
            startActivityForResult(intent, 339);
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Reports each pause and resume to the analytics agent.
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    /**
     * Publishes the post after saving a draft, and shows the progress view until the callback.
     * Success sets the activity result and shows a dialog whose button finishes the activity;
     * failure shows a dialog that stays on the page.
     */
    public void publish()
    {
        // Both dialogs are built before the call, so the callback only has to show them.
        final AlertDialog onPublishSuccessDialog = new AlertDialog.Builder(this)
                .setTitle("发布成功！")
                .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finish();
                    }
                })
                .create();

        final AlertDialog onPublishFailedDialog = new AlertDialog.Builder(this)
                .setTitle("发布失败")
                .setMessage("请检查网络连接")
                .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                })
                .create();

        post.setDeleted(false);
        // Copies the current tags into the question before it is saved and sent.
        syncChosenTags();
        saveDraft();
        progress.setVisibility(View.VISIBLE);
        post.publish(new AzureSyncService.CompletionCallback() {
            @Override
            public void onComplete(boolean succeeded, Exception e) {
                if (succeeded) {
                    onPublishSuccessDialog.show();
                    if (post.getClass() == Question.class)
                    {
                        setQuestionResult();
                    }
                    else
                    {
                        setReloadResult();
                    }
                }
                else {
                    // A failure whose cause message contains banned swaps the dialog's title and
                    // message for the banned notice.
                    if (e != null && e.getCause() != null && e.getCause().getMessage() != null && e.getCause().getMessage().contains("banned"))
                    {
                        onPublishFailedDialog.setTitle("您已经被禁言");
                        onPublishFailedDialog.setMessage("如果您对此处理不满，可以向管理员申诉。请发送邮件至support@service.example。");
                    }
                    onPublishFailedDialog.show();
                }
                // Hides the progress view in both outcomes, which lets submitPost run again.
                progress.setVisibility(View.GONE);
            }
        });
    }
}
