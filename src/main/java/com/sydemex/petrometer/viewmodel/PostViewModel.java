/*
 * Presents one question or answer as a bindable list row, driving its icons, visibilities, texts
 * and click actions. Getters derive drawables, visibilities and strings from the bound post and
 * the signed-in user's profile. Click handlers send requests through the app's data service; only
 * on success do they change the post and fire property changes, so bound views read the getters
 * again. The post body and the author picture load on background tasks: their getters return null
 * at first and fire a change once the data is there. updateData rebinds the row to another post
 * and clears both cached values.
 */
package com.sydemex.petrometer.viewmodel;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import org.robobinding.itempresentationmodel.ItemPresentationModel;
import org.robobinding.presentationmodel.AbstractPresentationModel;
import org.robobinding.widget.view.ClickEvent;

import com.sydemex.petrometer.App;
import com.sydemex.petrometer.R;
import com.sydemex.petrometer.model.Answer;
import com.sydemex.petrometer.model.Post;
import com.sydemex.petrometer.model.PostVote;
import com.sydemex.petrometer.model.Question;
import com.sydemex.petrometer.model.UserProfile;
import com.sydemex.petrometer.service.AzureSyncService;
import com.sydemex.petrometer.service.BitmapDownloader;
import com.sydemex.petrometer.service.ServiceUtil;
import com.sydemex.petrometer.view.MainView;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class PostViewModel extends AbstractPresentationModel implements ItemPresentationModel<Post> {

    /**
     * The post currently bound to this row; it is replaced by updateData whenever the list reuses
     * the row for another item.
     */
    private Post post;
    /**
     * Busy flags that allow only one request per action while it is pending; voteBusy is shared by
     * up and down votes, so neither can start while the other's request runs. Each is cleared in
     * its completion callback, whether the request succeeded or failed.
     */
    boolean voteBusy=false;
    boolean acceptBusy=false;
    boolean favorBusy=false;
    private int actbarVisibility=View.GONE;
    /**
     * Cached rendered body; null means it is not loaded yet, and getHtmString then starts a
     * background load.
     */
    private SpannableString htmlText;
    /**
     * Cached author picture, filled by getUserPicture's background work; null means not yet
     * loaded.
     */
    private Bitmap userPicture;

     /**
      * Reads <dataDir>/<cachename>/<contentUri>.html and renders it as HTML, with images resolved
      * from the same cache folder by HtmlImageGetter. Returns null when the file is missing or
      * cannot be read. The errors are only logged.
      */
     public Spanned loadHtml(final String cachename)
     {
         String cachePath=App.getContext().getApplicationInfo().dataDir;
         String cacheFile=cachePath + "/" + cachename;
         String htmFile=cacheFile+"/" + post.getContentUri() +".html";
         // This local String shadows the SpannableString field of the same name; the field is set
         // only by getHtmString.
         String htmlText=null;
         try {
             FileInputStream is = new FileInputStream(htmFile);
             if (is != null) {
                 InputStreamReader isr = new InputStreamReader(is);
                 BufferedReader br = new BufferedReader(isr);
                 StringBuilder str = new StringBuilder();
                 String line;
                 while ((line = br.readLine()) != null) {
                     // readLine strips line terminators and nothing is put back, so the lines of
                     // the file are joined directly.
                     str.append(line);
                 }
                 is.close();
                 htmlText = str.toString();
             }
         } catch (FileNotFoundException e) {
             Log.e("login activity", "File not found: " + e.toString());
         } catch (IOException e) {
             Log.e("login activity", "Can not read file: " + e.toString());
         }
         if(htmlText!=null){
             return Html.fromHtml(htmlText, new HtmlImageGetter(cachename), null);
         }
         return null;
     }

    /**
     * Called by the binding framework when the row is reused; both caches are cleared so the next
     * getter calls load data for the new post instead of showing the old one.
     */
    @Override
    public void updateData(int i, Post newpost) {
        this.post = newpost;
        htmlText=null;
        userPicture=null;
    }

    /**
     * Extracts the zip stored as <dataDir>/postcache/<contentUri> into <dataDir>/draft, one file
     * per entry. Returns true only if every entry was read without an exception; it returns false
     * when contentUri is null.
     */
    public boolean unzipPostCache()
    {
        boolean result=false;
        String contentUri=post.getContentUri();
        if(contentUri!=null) {
            String postcachePath = App.getContext().getApplicationInfo().dataDir + "/postcache";
            String zipPath = postcachePath + "/" + contentUri;
            String extractedFolder = App.getContext().getApplicationInfo().dataDir + "/draft";
            ZipInputStream zis = null;
            File directory = new File(postcachePath + "/");
            if (!directory.exists()) {
                directory.mkdir();
            }
            try {
                FileInputStream in = new FileInputStream(zipPath);
                zis = new ZipInputStream(new BufferedInputStream(in));
                ZipEntry ze;
                while ((ze = zis.getNextEntry()) != null) {
                    final int BUFFER_SIZE = 1024;
                    // Each entry is read fully into memory before its output file is opened.
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    byte[] buffer = new byte[BUFFER_SIZE];
                    int count;

                    while ((count = zis.read(buffer)) != -1) {
                        baos.write(buffer, 0, count);
                    }

                    String filename = ze.getName();
                    byte[] bytes = baos.toByteArray();

                    File outFile = new File(extractedFolder + "/" + filename);
                    // Entries whose names resolve outside the draft folder, for example through
                    // "..", are skipped and not written.
                    if (!isInsideFolder(extractedFolder, outFile)) {
                        continue;
                    }
                    FileOutputStream out = new FileOutputStream(outFile);
                    out.write(bytes);
                    out.flush();
                    out.close();
                }
                // Reached only after the last entry; any exception jumps to the catch, so result
                // stays false even if some files were already written.
                result=true;
            } catch (Exception e) {
                Log.e("unzip post", e.toString());
            } finally {
                if (zis != null) {
                    try {
                        zis.close();
                    } catch (Exception e) {
                    }
                }
            }
        }

        return result;
    }

    /**
     * Compares canonical paths, so ".." parts and symbolic links are resolved first. With folder
     * "/d/draft", entry "../x" resolves to "/d/x" and is rejected. "/d/draft2/x" is also rejected
     * because a separator is appended to the base. The folder itself never counts as inside.
     */
    public static boolean isInsideFolder(String folder, File file) throws IOException {
        String base = new File(folder).getCanonicalPath();
        String target = file.getCanonicalPath();
        return target.startsWith(base + File.separator);
    }

    /**
     * True only when the signed-in user is the asker of the question this post belongs to.
     */
    public boolean getAcceptEnabled() {
        UserProfile userProfile= App.getUserSettings();
        Question q = post.getQuestion();
        if (userProfile != null && q!=null) {
            if (userProfile.userId.compareTo(q.userAccountId) == 0) {
                return true;
            }
        }
        return false;
    }

    public int getAcceptImg() {
        if(post.getClass()==Answer.class) {
            Answer a = (Answer) post;
            if(a.accepted)
                return R.drawable.answer_green_check;
        }
        return R.drawable.answer_grey_check;
    }

    /**
     * The accept mark shows to the asker, and to every other signed-in user only when this answer
     * is the accepted one. Without a profile or a question it stays hidden.
     */
    public int getAcceptVisibility() {
        UserProfile userProfile= App.getUserSettings();
        Question q = post.getQuestion();
        if (userProfile != null && q!=null) {
            if (userProfile.userId.compareTo(q.userAccountId) == 0)
                return View.VISIBLE;
            else if(post.getClass()==Answer.class&&((Answer)post).accepted) {
                return View.VISIBLE;
            }
        }
        return View.GONE;
    }

    public int getActbarVisible() {
        return View.VISIBLE;
    }

    /**
     * Only questions carry an answer count; for answers it returns null.
     */
    public String getAnswerCountstr() {
        if(this.post.getClass()==Question.class){
            int answerCount=((Question)this.post).answerCount;
            return String.valueOf(answerCount)+"个答案";
        }
        else{
            return null;
        }
    }

    public int getAnswerVisibility() {
        if(post.getClass() == Answer.class)
            return View.VISIBLE;
        return View.GONE;
    }

    /**
     * The dirty flag doubles as the check state while the post is locked, and onEditClicked
     * toggles it.
     */
    public int getCheckImg() {
        if(post.isDirty())
            return R.drawable.draft_checked;
        return R.drawable.draft_uncheck;
    }

    public int getCheckVisibility() {
        if(post.isLocked())
            return View.VISIBLE;
        return View.GONE;
    }

    public String getCommentCountStr() {
        return String.valueOf(post.getCommentCount())+"评论";
    }

    /**
     * Returns null when the post has no local cached copy.
     */
    public String getContentUrl() {
        if(post.isCached())
            return "file:///"+post.getCachePath();
        else
            return null;
    }

    public String getDateString() {
        return ServiceUtil.formatRelativeDate(post.getPostDate());
    }

    public String getDisplayName() {
        return post.getAuthorName();
    }

    /**
     * The edit control shows only to the post's author.
     */
    public int getEditVisibility() {
        UserProfile userProfile = App.getUserSettings();
        if (userProfile != null) {
            if (userProfile.userId.compareTo(post.getUserAccountId()) == 0){
                return View.VISIBLE;
            }
        }
        return View.GONE;
    }

    public int getFavorImg()
    {
        if(post.getClass() == Question.class) {
            Question a = (Question)post;
            if(a.myFavorite)
                return R.drawable.post_my_favor;
        }
        return R.drawable.post_favor;
    }

    public String getFavorStr() {
        if(post.getClass() == Question.class) {
            Question a = (Question) post;
            if (a.myFavorite)
                return "取消收藏";
        }
        return "收藏";
    }

    /**
     * Returns null on the first call and loads the body in the background. When the load succeeds,
     * the field is set and "htmString" is fired, so the binding calls this getter again and gets
     * the cached value. Every call made while the field is still null starts another load, and a
     * failed load leaves it null.
     */
    public SpannableString getHtmString() {
        if(htmlText==null) {
            //Run in background
            AsyncTask<Void, Void, Spanned> task= new AsyncTask<Void, Void, Spanned>() {
                @Override
                protected Spanned doInBackground(Void... voids) {

                    return loadHtml("postcache");
                }
                @Override
                protected void onPostExecute(Spanned spanned) {
                    if(spanned!=null) {
                        htmlText = new SpannableString(spanned);
                        firePropertyChange("htmString");
                    }
                }
            };
            task.execute(null, null, null);
        }
        return htmlText;
    }

    /**
     * Levels 1 to 4 map to their badge; any other level, or no post, returns 0.
     */
    public int getLevelImg() {
        int userLevelImg=0;
        if(post!=null)
        {
            int level=post.getUserLevel();
            switch(level)
            {
                case 1:
                    userLevelImg=R.drawable.qa_level_1;
                    break;
                case 2:
                    userLevelImg=R.drawable.qa_level_2;
                    break;
                case 3:
                    userLevelImg=R.drawable.qa_level_3;
                    break;
                case 4:
                    userLevelImg=R.drawable.qa_level_4;
                    break;
            }
        }

        return userLevelImg;
    }

    /**
     * Answers get 16 and questions 0.
     */
    public int getMargin() {
        if(post.getClass()==Answer.class)
            return 16;
        else return 0;
    }

    public Post getPost()
    {
        return post;
    }

    public int getPostImg() {
        if (post.getClass() == Question.class)
            return R.drawable.draft_question;
        else
            return R.drawable.draft_answer;
    }

    public int getQuestionVisibility() {
        if (post.getClass() == Question.class)
            return View.VISIBLE;
        return View.GONE;
    }

    public String getQuote() {
        return post.getContentQuote();
    }

    /**
     * Joins the comma-separated tags of a question with two spaces, e.g. "oil,gas,price" becomes
     * "oil  gas  price". Answers and questions without tags give an empty string.
     */
    public String getTagDisplayString() {
        String tagstring="";
        if(this.post.getClass() == Question.class) {
           Question q=((Question)this.post);

            if (q.tags!= null) {
                String[] tags = q.tags.split(",");
                for (int i = 0; i < tags.length; i++) {
                    if (i > 0) tagstring += "  ";
                    tagstring += tags[i];
                }
            }
        }
        return tagstring;
    }

    public String getTitle() {
      return post.getTitle();
    }

    /**
     * Loads the picture in three stages: the sessioncache folder keyed by the author's account id,
     * then the default picture if the post is archived, else a download from the storage base URL
     * plus "userpicture/" plus the id. Like getHtmString, it returns null until a result arrives,
     * then fires "userPicture".
     */
    public Bitmap getUserPicture() {
        if(userPicture==null) {
            final Post shown = post;   // the row may be bound to another post before the picture is there
            //Run in background
            AsyncTask<Void, Void, Bitmap> task = new AsyncTask<Void, Void, Bitmap>() {

                @Override
                protected Bitmap doInBackground(Void... voids) {
                    return ServiceUtil.loadBitmapFromDataDir("sessioncache", shown.getUserAccountId());
                }

                @Override
                protected void onPostExecute(Bitmap bitmap) {
                    // Drops the result if updateData rebound the row meanwhile. After this check
                    // post is the same object as shown, so the code below may use either.
                    if (shown != post)
                        return;
                    if (bitmap != null) {
                        userPicture = bitmap;
                        firePropertyChange("userPicture");
                    } else {
                        if (post.archived) {
                            userPicture = BitmapFactory.decodeResource(App.getContext().getResources(), R.drawable.def_user_pic);
                            firePropertyChange("userPicture");
                        } else {
                            String sessionCache = App.getContext().getApplicationInfo().dataDir + "/sessioncache";
                            String storageUrl = "https://appstorage.example/";
                              // A non-null base URL from App replaces the built-in default storage
                              // address.
                              String key= App.getBaseUrl();
                            if(key!=null) {
                                storageUrl=App.getBaseUrl();
                            }

                            BitmapDownloader downloader = new BitmapDownloader(sessionCache, new BitmapDownloader.BitmapCallback() {
                                @Override
                                public void onComplete(boolean success, Bitmap bm, Exception ex) {
                                    if (shown != post)
                                        return;
                                    if (bm != null) {
                                        userPicture = bm;
                                    } else {
                                        userPicture = BitmapFactory.decodeResource(App.getContext().getResources(), R.drawable.def_user_pic);
                                        // A FileNotFoundException marks the post archived, so
                                        // later loads for it go straight to the default picture
                                        // without downloading again.
                                        if(ex!=null&&ex.getClass()==FileNotFoundException.class){
                                            post.archived = true;
                                        }
                                    }
                                    firePropertyChange("userPicture");
                                }
                            });
                            downloader.execute(storageUrl + "userpicture/" + post.getUserAccountId());
                        }
                    }
                }
            };
            task.execute(null, null, null);
        }
        return userPicture;
    }

    public String getVoteCountStr() {
        return ServiceUtil.formatCount(post.getVoteCount());
    }

    public int getVoteDownImg()
    {
        if(post.getClass() == Answer.class) {
            Answer a = (Answer)post;
            if(a.myVote<0)
                return R.drawable.my_vote_down;
        }
        return R.drawable.vote_down;
    }

    public int getVoteUpImg()
    {
        if(post.getClass() == Answer.class) {
            Answer a = (Answer)post;
            if(a.myVote>0)
                return R.drawable.my_vote_up;
        }
        return R.drawable.vote_up;
    }

    /**
     * Toggles the question's accepted answer: if this answer is already accepted the guid is set
     * to an empty string, else to this answer's guid. The change is made on the question object
     * before the upload, so the upload sends the new value. On success the post is shown again; on
     * failure a network message appears. Nothing happens for questions or while a previous accept
     * is pending.
     */
    public void onAcceptClicked(ClickEvent holder) {
        View v=holder.getView();
        final MainView mainView=(MainView) v.getContext();

        if(post.getClass()==Answer.class&&!acceptBusy) {
            final Answer a=(Answer)post;
            final Question q=post.getQuestion();
            if(q.acceptedAnswerGuid!=null&&q.acceptedAnswerGuid.compareTo(a.getGuid())==0){
                q.acceptedAnswerGuid="";
            }
            else{
                q.acceptedAnswerGuid=a.getGuid();
            }
            acceptBusy=true;
            App.getDataService().uploadQuestion(q, false, new AzureSyncService.CompletionCallback() {
                @Override
                public void onComplete(boolean bln, Exception excptn) {
                    if (bln) {
                        mainView.showItem(post);
                    } else {
                        mainView.showMessage("网络不给力，请检查");
                    }
                    acceptBusy=false;
                }
            });
        }
    }

    public void onCommentClicked(ClickEvent holder) {
        MainView mainView=(MainView)holder.getView().getContext();
        if(mainView!=null) {
            mainView.showReply(this);
        }
    }

    public void onComplaintClicked(ClickEvent holder) {
        View v=holder.getView();
        final MainView mainView=(MainView) v.getContext();

        // The dialog is built in code with a single text field for the reason; Cancel only closes
        // it.
        final EditText input = new EditText(v.getContext());
        input.setTextSize(14);
        input.setHint("举报的原因");
        input.setBackgroundResource(R.drawable.cornerrect);
        AlertDialog dialog = new AlertDialog.Builder(v.getContext())
                .setTitle("请输入举报的原因")
                .setView(input)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String reason = input.getText().toString();
                        // An empty reason is not sent; the user is asked to enter one.
                        if (reason.length() == 0)
                        {
                            mainView.showTitledMessage("原因不能为空","请输入举报的原因");
                        }
                        else {
                            AzureSyncService as = App.getDataService();
                            // The complaint type is 0 for questions and 1 for answers.
                            int type = post.getClass() == Question.class ? 0 : 1;
                            as.complainPost(post.getGuid(), type, reason, new AzureSyncService.CompletionCallback() {
                                @Override
                                public void onComplete(boolean success, Exception ex) {
                                    if (success) {
                                        mainView.showTitledMessage("感谢您的举报", "我们会查实您举报的情况并处理");

                                    } else {
                                        mainView.showMessage("网络不给力，请检查。");
                                    }
                                }
                            });
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    public void onDeleteClicked(ClickEvent holder) {
        MainView mainView=(MainView)holder.getView().getContext();
        if (mainView != null) {
            mainView.deleteItem(post);
        }
    }

    /**
     * Toggles a down vote: newVote is 0 if the answer is already voted down, else -1. The count
     * then changes by newVote minus the old vote. Example: old vote 1 gives newVote -1 and
     * voteDelta 2, so the count drops by 2; old vote -1 gives 0 and the count rises by 1. Local
     * state changes only after the server accepts.
     */
    public void onDownVoteClicked(ClickEvent holder) {
        View v=holder.getView();
        final MainView mainView=(MainView) v.getContext();
        if(post.getClass()==Answer.class&&!voteBusy) {
            final Answer a=(Answer)post;
            final int newVote=a.myVote==-1?0:-1;
            final int voteDelta=a.myVote-newVote;
            PostVote pv=new PostVote(post.getGuid(),newVote);
            voteBusy=true;
            App.getDataService().uploadAnswerVote(pv, new AzureSyncService.CompletionCallback() {
                @Override
                public void onComplete(boolean bln, Exception excptn) {
                    if (bln) {
                        a.myVote = newVote;
                        a.voteCount -= voteDelta;
                        firePropertyChange("voteDownImg");
                        firePropertyChange("voteCountStr");
                        mainView.showItem(post);
                    } else {
                        mainView.showMessage("网络不给力，请检查");
                    }
                    voteBusy=false;
                }
            });
        }
    }

    /**
     * For a locked post the edit control toggles its check state; otherwise it opens the editor.
     */
    public void onEditClicked(ClickEvent holder) {
        View v=holder.getView();
        if(post.isLocked()){
            post.setDirty(!post.isDirty());
            firePropertyChange("checkImg");
        }
        else {
            final MainView mainView=(MainView) v.getContext();
            mainView.editItem(post);
        }
    }

    /**
     * Sends the request with a fixed true argument and flips myFavorite locally only on success,
     * then refreshes the icon and label.
     */
    public void onFavoriteClicked(ClickEvent holder) {
        if(post.getClass()==Question.class&&!favorBusy) {
            View v = holder.getView();
            final MainView mainView = (MainView) v.getContext();
            final Question q=(Question)post;
            favorBusy = true;
            App.getDataService().favoriteQuestion(q, true, new AzureSyncService.CompletionCallback() {
                @Override
                public void onComplete(boolean success, Exception exception) {
                    if (success) {
                        q.myFavorite = !q.myFavorite;
                        firePropertyChange("favorImg");
                        firePropertyChange("favorStr");
                    } else {
                        mainView.showMessage("网络不给力，请检查。");
                    }
                    favorBusy = false;
                }
            });
        }
    }

    public void onShareClicked(ClickEvent holder) {
        MainView mainView=(MainView)holder.getView().getContext();
        mainView.shareItem(getPost());
    }

    public void onUpVoteClicked(ClickEvent holder) {

        View v=holder.getView();
        final MainView mainView=(MainView) v.getContext();
        if(post.getClass()==Answer.class&&!voteBusy) {
            final Answer a=(Answer)post;
            // Mirror of onDownVoteClicked: old vote -1 gives newVote 1 and voteDelta -2, so the
            // count rises by 2; clicking again on an up vote gives 0 and the count drops by 1.
            final int newVote=a.myVote==1?0:1;
            final int voteDelta=a.myVote-newVote;
            PostVote pv=new PostVote(post.getGuid(),newVote);
            voteBusy=true;
            App.getDataService().uploadAnswerVote(pv, new AzureSyncService.CompletionCallback() {
                @Override
                public void onComplete(boolean bln, Exception excptn) {
                    if (bln) {
                        a.myVote = newVote;
                        a.voteCount -= voteDelta;
                        firePropertyChange("voteUpImg");
                        firePropertyChange("voteCountStr");
                        mainView.showItem(post);
                    } else {
                        mainView.showMessage("网络不给力，请检查");
                    }
                    voteBusy=false;
                }
            });
        }
    }

    public void onViewUserClicked(ClickEvent holder) {
        View v=holder.getView();
        MainView mainView=(MainView)v.getContext();
        mainView.showUser(post.getUserAccountId());
    }

    /**
     * Only stores the value; getActbarVisible does not read it.
     */
    public void setActbarVisible(int actbarVisible) {
        this.actbarVisibility = actbarVisible;
    }


    /**
     * Fires "commentCountStr" so the bound comment label shows the new count.
     */
    public void setCommentCount(int commentCount) {
        post.setCommentCount(commentCount);
        firePropertyChange("commentCountStr");
    }
    /**
     * Resolves image sources in the HTML body to files in <dataDir>/<dirName> and scales each one
     * to the text width.
     */
    private class HtmlImageGetter implements Html.ImageGetter{

        private String dirName;
        public HtmlImageGetter(String dirName){
            this.dirName=dirName;
        }

        public Drawable getDrawable(String source) {
            Drawable d=null;
            if(source!=null) {
                String cachePath = App.getContext().getApplicationInfo().dataDir;
                String cacheFile = cachePath + "/" + dirName;
                String fileName = cacheFile + "/" + source;
                File directory = new File(cacheFile + "/");
                if (!directory.exists()) {
                    directory.mkdir();
                }
                DisplayMetrics metrics = App.getDisplayMetrics();
                int htmlmargin;
                // The text width is the screen width minus 86 dp for answers and 32 dp for
                // questions, rounded up to whole pixels.
                if(post.getClass() == Answer.class){
                    htmlmargin = (int) Math.ceil(metrics.density * 86);
                }
                else{
                    htmlmargin = (int) Math.ceil(metrics.density * 32);
                }

                int containerWidth = metrics.widthPixels - htmlmargin;
                d = BitmapDrawable.createFromPath(fileName);
                if (d != null) {
                    int width = containerWidth;
                    int height;
                    int selfWidth = d.getIntrinsicWidth();

                    if (selfWidth > 0) {
                        int selfHeight = d.getIntrinsicHeight();
                        // Keeps the aspect ratio. Example: density 2 and width 1080 for a question
                        // gives a 64 px margin and width 1016; a 508 x 300 image has ratio 2 and
                        // becomes 1016 x 600.
                        float ratio = (float) width / selfWidth;
                        height = Math.round(ratio * selfHeight);
                    } else {
                        // Images that report no intrinsic width are drawn as a square.
                        height = width;
                    }
                    d.setBounds(0, 0, width, height);
                }
            }
            // Null when the source is null or the file cannot be decoded; Html.fromHtml then falls
            // back to its own placeholder.
            return d;
        }
    }
}
