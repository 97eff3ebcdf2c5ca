/*
 * Presentation model for one question. As a list item it supplies title, votes, answer count, tags
 * and car picture. As a detail screen it holds the post list, which is the question followed by
 * its answers. load makes sure a base URL is known, fetching one if App has none, then loads
 * answers and tags. loadAnswers requests answers changed since the cached modification date, saves
 * them to the local cache, downloads post pictures and rebuilds posts from the cache.
 * postListRefreshing drives the swipe-refresh indicator. Vote and tag-watch uploads change the
 * question only on success, and failures show a message through MainView.
 */
package com.sydemex.petrometer.viewmodel;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import org.robobinding.annotation.ItemPresentationModel;
import org.robobinding.presentationmodel.AbstractPresentationModel;
import org.robobinding.widget.view.ClickEvent;

import com.sydemex.petrometer.App;
import com.sydemex.petrometer.R;
import com.sydemex.petrometer.model.Answer;
import com.sydemex.petrometer.model.LocalDatabase;
import com.sydemex.petrometer.model.Post;
import com.sydemex.petrometer.model.PostVote;
import com.sydemex.petrometer.model.Question;
import com.sydemex.petrometer.model.TagInfo;
import com.sydemex.petrometer.service.AzureSyncService;
import com.sydemex.petrometer.service.BitmapDownloader;
import com.sydemex.petrometer.service.ServiceUtil;
import com.sydemex.petrometer.view.ItemSelectListener;
import com.sydemex.petrometer.view.MainView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class QuestionViewModel extends AbstractPresentationModel implements Parcelable, SwipeRefreshLayout.OnRefreshListener, org.robobinding.itempresentationmodel.ItemPresentationModel<Question> {

    private Question question;
    /**
     * Null until loadAnswers finishes, then the question followed by its cached answers. The
     * parcel records whether it is null with a presence byte.
     */
    private List<Post> posts;
    private boolean postListRefreshing = false;
    /**
     * Held weakly so this model does not keep the view alive. Messages are shown only when the
     * reference and its target are both non-null.
     */
    private WeakReference<MainView> actionView;
    /**
     * Loaded from the session cache or downloaded. It is transient and never written to the
     * parcel.
     */
    private  transient Bitmap carPicture;
    /**
     * Blocks a second download from starting while one for this item is running.
     */
    private  boolean downloadingPicture;
    /**
     * True while a vote upload is in flight. Both vote handlers return at once until its callback
     * clears the flag.
     */
    private boolean voting = false;

    public QuestionViewModel() {
    }

    @ItemPresentationModel(PostViewModel.class)
    public List<Post> getPosts() {
        return posts;
    }

    /**
     * Despite its name, this first marks each Answer as accepted or not, then sorts posts in
     * place. The order is: the question first, then accepted answers, then higher vote counts,
     * then older post dates. It fires "posts" and returns the given post's new index, or 0 for a
     * null post.
     */
    public int indexOfPost(Post post)
    {
        for (Post a : posts)
        {
            if (a.getClass() == Answer.class)
            {
                Answer answer = (Answer)a;
                // When the question has no accepted answer guid, every answer's accepted flag is
                // cleared.
                if (question.acceptedAnswerGuid != null && answer.answerGuid.compareTo(question.acceptedAnswerGuid) == 0) {
                    answer.accepted = true;
                } else {
                    answer.accepted = false;
                }
            }
        }

        Collections.sort(posts, new Comparator<Post>() {
            @Override
            public int compare(Post a, Post b) {
                return compareItems(a, b);
            }

            private int compareItems(Post a, Post b)
            {
                int r = 0;

                // A Question against an Answer gives -1. A Question against a Question stays 0.
                if (a.getClass() == Question.class)
                {
                    if (b.getClass() == Answer.class)
                    {
                        r = -1;
                    }
                }
                else
                {
                    // When the first post is an Answer and the second is not, the result is 1, so
                    // the question stays ahead.
                    if (b.getClass() == Answer.class)
                    {
                        Answer answerA = (Answer)a;
                        Answer answerB = (Answer)b;

                        if (answerA.accepted == answerB.accepted) {
                            r = 0;
                        } else if (answerA.accepted) {
                            r = -1;
                        } else {
                            r = 1;
                        }

                        // Example: A has 3 votes and B has 5, so voteDiff is 2. The result is
                        // positive and B sorts before A.
                        int voteDiff = answerB.getVoteCount() - answerA.getVoteCount();
                        // A difference in acceptance decides the order on its own. Vote difference
                        // only breaks ties between answers that are both accepted or both not.
                        if (r != 0) {

                        } else if (voteDiff != 0) {
                            r = voteDiff;// b - a
                        } else {
                            // With equal votes, postDate ascending puts the older answer first.
                            r = answerA.postDate.compareTo(answerB.postDate);
                        }

                    }
                    else
                        r = 1;
                }
                return r;
            }
        });

        firePropertyChange("posts");
        // List.indexOf matches by equals and gives -1 when the post is not in the list.
        return post != null ? posts.indexOf(post) : 0;
    }

    /**
     * indexOfPost(null) re-sorts the remaining posts and fires "posts". The answer count text is
     * fired separately, just before.
     */
    public void removeAnswer(Answer answer)
    {
        posts.remove(answer);
        --question.answerCount;
        firePropertyChange("answerCountStr");
        indexOfPost(null);
    }

    /**
     * Builds a local list: the question, only if it is not cached, followed by the given answers.
     * It requests each post's picture, and one shared callback counts completions. When the count
     * reaches total, it reports true only if no request failed, then clears refreshing. Example:
     * with total 3 and one failure, the third completion calls callback.onComplete(false, null).
     */
    public void downloadPostContents(List<Answer> answers, final AzureSyncService.CompletionCallback callback)
    {
        // This local list shadows the posts field, and the field is not changed here.
        List<Post> posts = new ArrayList<Post>();
        if (!question.isCached()) {
            posts.add(question);
        }

        posts.addAll(answers);

        final AzureSyncService syncService = App.getDataService();

        final int total = posts.size();

        // AtomicInteger lets the anonymous callback change counts held in final locals.
        final AtomicInteger count = new AtomicInteger();
        final AtomicInteger fail = new AtomicInteger ();

        AzureSyncService.CompletionCallback syncCallback = new AzureSyncService.CompletionCallback()
        {
            @Override
            public void onComplete(boolean success, Exception exception) {
                if (!success)
                    fail.incrementAndGet();

                int c = count.incrementAndGet();
                int f = fail.intValue();


                if ( c >= total) {
                    if (f > 0) {
                        callback.onComplete(false, null);
                    }
                    else
                    {
                        callback.onComplete(true, null);
                    }
                    setPostListRefreshing(false);
                }
            }
        };
        // With nothing to download, the callback fires at once and the refreshing flag is left
        // alone.
        if (total == 0) {
            callback.onComplete(true, null);
        } else {
            setPostListRefreshing(true);
            for (Post p : posts) {
                syncService.downloadPostPicture(p, syncCallback);
            }
        }
    }

    public void load()
    {
        // When the base URL is missing, it is fetched first. Answers and tags load inside the
        // callback whether or not that call succeeds. App's base URL is set only when it succeeds
        // with a positive tag, using the first result.
        if (App.getBaseUrl() == null)
        {
            final AzureSyncService syncService = App.getDataService();
            AzureSyncService.ListCallback<String> callback = new AzureSyncService.ListCallback<String>() {
                @Override
                public void onResult(List<String> result, int tag, boolean success, Exception exception) {
                    if (success && tag > 0) {
                        App.setBaseUrl(result.get(0));
                    }

                    loadAnswers();
                    syncQuestion();
                }
            };

            syncService.getBaseUrl(callback);
        }
        else
        {
            loadAnswers();
            syncQuestion();
        }

    }

    public void loadAnswers()
    {
        final LocalDatabase localDatabase = App.getDatabase();

        // If no answers are cached for this question, the date is null and becomes Date(0), so the
        // service is asked for answers from the earliest possible date.
        Date lastModified = localDatabase.getAnswersLastModifiedDate(question, "Cache_Answer");
        if (lastModified == null)
            lastModified = new Date(0);

        setPostListRefreshing(true);

        AzureSyncService syncService = App.getDataService();
        AzureSyncService.ListCallback<Answer> syncCallback = new AzureSyncService.ListCallback<Answer>()
        {
            @Override
            public void onResult(List<Answer> result, int tag, boolean success, Exception exception)
            {
                if (success)
                {
                    // Answers are saved to the cache before their pictures are requested, because
                    // the list below is rebuilt from the cache.
                    for (Answer answer : result) {
                        localDatabase.saveAnswer(answer, "Cache_Answer");
                    }

                    downloadPostContents(result, new AzureSyncService.CompletionCallback() {
                        @Override
                        public void onComplete(boolean success, Exception exception) {
                            if (!success) {
                                if (actionView != null && actionView.get() != null)
                                    actionView.get().showMessage("网络不给力，请检查");
                            }

                            // Runs after a failed picture download too, once the message is shown.
                            // posts comes from the whole cache, not just the new result, and
                            // answerCount is set to that cached count.
                            List<Answer> result = localDatabase.getAnswersForQuestion(question, "Cache_Answer");
                            for (Answer answer  : result) {
                                answer.setQuestion(question);
                            }
                            posts = new ArrayList<Post>();
                            posts.add(question);
                            posts.addAll(result);
                            question.answerCount = result.size();

                            // downloadPostContents has usually cleared the flag already. This
                            // clears it again before firing "posts".
                            setPostListRefreshing(false);
                            firePropertyChange("posts");
                        }
                    });
                }
                else
                {
                    // If fetching answers fails, posts keeps its previous contents.
                    if (actionView != null && actionView.get() != null)
                        actionView.get().showMessage("网络不给力，请检查");
                    setPostListRefreshing(false);
                }
            }
        };
        syncService.getAnswersForQuestion(question, lastModified, syncCallback);
    }

    public void syncQuestion()
    {
        // The completion result of the tag load is ignored.
        question.loadTags(new AzureSyncService.CompletionCallback() {

            @Override
            public void onComplete(boolean success, Exception exception) {

            }
        });
    }

    /**
     * Pull-to-refresh reloads answers only. It does not fetch the base URL or sync tags.
     */
    @Override
    public void onRefresh() {
        loadAnswers();
    }

    @Override
    public void updateData(int position, Question obj)
    {
        // A recycled list item drops the previous question's picture state, so getCarPicture loads
        // the new one.
        this.question = obj;
        carPicture = null;
        downloadingPicture = false;
    }

    public Question getQuestion()
    {
        return question;
    }

    public void setQuestion(Question question)
    {
        this.question = question;
        // refreshPresentationModel makes the binding re-read every property for the new question.
        refreshPresentationModel();
    }

    public boolean getPostListRefreshing()
    {
        return postListRefreshing;
    }

    public void setPostListRefreshing(boolean refreshing)
    {
        this.postListRefreshing = refreshing;
        firePropertyChange("postListRefreshing");
    }

    public void setActionView(MainView view)
    {
        actionView = new WeakReference<MainView>(view);
    }

    /**
     * The clicked view's context must implement ItemSelectListener, or the cast throws. This model
     * also becomes App's selected question.
     */
    public void onQuestionClicked(ClickEvent holder)
    {
        ((ItemSelectListener) holder.getView().getContext()).onItemSelected(this);
        App.setSelectedQuestion(this);
    }

    /**
     * Toggles the upvote: a current vote of 1 becomes 0, and anything else becomes 1. delta is old
     * minus new and is subtracted from voteCount on success. Example: old -1 to new 1 gives delta
     * -2, so the count rises by 2. Old 1 to new 0 gives delta 1, so it falls by 1.
     */
    public void onUpVoteClicked(ClickEvent holder)
    {
        if (voting)
            return;

        // The clicked view's context must be a MainView. Failure messages go to it.
        final MainView mainView = (MainView)holder.getView().getContext();
        int myVote = 1;
        if (question.myVote == 1)
            myVote = 0;

        final int finalVote = myVote;
        final int delta = question.myVote - finalVote;

        PostVote vote = new PostVote(question.guid, finalVote);
        voting = true;
        App.getDataService().uploadQuestionVote(vote, new AzureSyncService.CompletionCallback() {
            @Override
            public void onComplete(boolean success, Exception exception) {
                if (success)
                {
                    question.myVote = finalVote;
                    question.voteCount -= delta;
                    firePropertyChange("voteUpImg");
                    firePropertyChange("voteDownImg");
                    firePropertyChange("voteCountStr");
                }
                else
                {
                    mainView.showMessage("网络不给力，请检查");
                }
                // Cleared on both outcomes so the next click is accepted.
                voting = false;
            }
        });
    }

    /**
     * Mirror of onUpVoteClicked. Old 0 to new -1 gives delta 1, so voteCount drops by 1. Old -1 to
     * new 0 gives delta -1, so it rises by 1.
     */
    public void onDownVoteClicked(ClickEvent holder)
    {
        if (voting)
            return;

        final MainView mainView = (MainView)holder.getView().getContext();
        int myVote = -1;
        if (question.myVote == -1)
            myVote = 0;

        final int finalVote = myVote;
        final int delta = question.myVote - finalVote;

        PostVote vote = new PostVote(question.guid, finalVote);
        voting = true;
        App.getDataService().uploadQuestionVote(vote, new AzureSyncService.CompletionCallback() {
            @Override
            public void onComplete(boolean success, Exception exception) {
                if (success)
                {
                    question.myVote = finalVote;
                    question.voteCount -= delta;
                    firePropertyChange("voteUpImg");
                    firePropertyChange("voteDownImg");
                    firePropertyChange("voteCountStr");
                }
                else
                {
                    mainView.showMessage("网络不给力，请检查");
                }
                voting = false;
            }
        });
    }

    public int getVoteUpImg()
    {
        return question.myVote > 0? R.drawable.my_vote_up : R.drawable.vote_up;
    }

    public int getVoteDownImg()
    {
        return question.myVote < 0 ? R.drawable.my_vote_down : R.drawable.vote_down;
    }

    public int getAnswerImg()
    {
        // A non-empty accepted answer guid takes priority. Otherwise the icon is no_answer when
        // answerCount is 0, and answer in every other case.
        return question.acceptedAnswerGuid != null && question.acceptedAnswerGuid.length() > 0 ? R.drawable.answer_accepted : question.answerCount == 0 ? R.drawable.no_answer : R.drawable.answer;
    }

    public int getAnswerStrColor()
    {
        return question.answerCount > 0 ? App.getContext().getResources().getColor(R.color.Green) : App.getContext().getResources().getColor(R.color.PetroSubtleForefront);
    }

    public String getTitle()
    {
        return question.title;
    }

    public String getDateString()
    {
        return ServiceUtil.formatRelativeDate(question.postDate);
    }

    public String getAnswerCountStr()
    {
        return ServiceUtil.formatCount(question.answerCount);
    }

    public String getActiveDateString()
    {
        return ServiceUtil.formatRelativeDate(question.activityDate);
    }

    public String getVoteCountStr()
    {
        return ServiceUtil.formatCount(question.voteCount);
    }

    public boolean getAnswerEnabled()
    {
        return !question.closed;
    }

    public String getAnswerText()
    {
        return question.closed ? "回答功能已关闭" : "我要回答";
    }

    /**
     * Returns early when question.answers is empty. Otherwise it takes the TagInfo at the clicked
     * tag's position in question.answers and asks the user to confirm watching or unwatching. A
     * confirmed upload flips that TagInfo's myTag only on success.
     */
    public void onTagClicked(TagItem tag)
    {
        if (question.answers.size() == 0)
        {
            return;
        }

        View v = tag.getView();
        final TagInfo tagInfo = question.answers.get(tag.getPosition());
        final MainView mainView = (MainView)v.getContext();
        AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext()).setNegativeButton("否", null).setPositiveButton("是", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                App.getDataService().watchTag(tagInfo, new AzureSyncService.CompletionCallback() {
                    @Override
                    public void onComplete(boolean success, Exception exception) {
                        if (success)
                        {
                            // Toggles between 0 and 1. Any nonzero value becomes 0.
                            tagInfo.myTag = tagInfo.myTag == 0 ? 1 : 0;
                            // result code telling the main view that a tag's watch state changed
                            mainView.handleResult(344, null);
                        }
                        else
                        {
                            mainView.showMessage("网络不给力，请检查");
                        }
                    }
                });

            }
        });

        AlertDialog alertDialog = builder.create();

        // The title and message are chosen from the watch state before the dialog is shown. A
        // nonzero myTag means the tag is already watched.
        if (tagInfo.myTag != 0)
        {
            alertDialog.setTitle("取消关注？");
            alertDialog.setMessage("您已关注标签【" + tag.getTag() + "】");
        }
        else
        {
            alertDialog.setTitle("关注标签？");
            alertDialog.setMessage("您尚未关注标签【" + tag.getTag() + "】");
        }
        alertDialog.show();
    }

    public String getTagDisplayString()
    {
        String tagString = "";
        if (question.tags != null)
        {
            // Example: tags "a,b,c" becomes "a  b  c", joined with two spaces. A null tags field
            // gives an empty string.
            String[] tags = question.tags.split(",");

            int i;
            for (i=0; i<tags.length; i++)
            {
                if (i > 0)
                    tagString += "  ";
                tagString += tags[i];
            }
        }

        return tagString;
    }

    /**
     * Starts a load only when no picture is held, the question is not marked uploaded, and it has
     * a carGuid. A background task reads the file named by carGuid from "sessioncache". If none is
     * found, it downloads carpicture/ plus the carGuid into that directory and stores a square
     * thumbnail. If the download also returns nothing, the question is marked uploaded so later
     * reads skip it. The current value is returned at once.
     */
    public Bitmap getCarPicture()
    {
        if (carPicture == null && !question.uploaded && question.carGuid != null) {
            new AsyncTask<Void, Void, Bitmap>() {

                @Override
                protected Bitmap doInBackground(Void... params) {
                    return loadInBackground(params);
                }

                protected Bitmap loadInBackground(Void... voids) {
                    // Runs on the AsyncTask background thread and assigns the field directly,
                    // before onPostExecute fires the change.
                    carPicture = ServiceUtil.loadBitmapFromDataDir("sessioncache", question.carGuid);
                    return carPicture;
                }

                @Override
                protected void onPostExecute(Bitmap bitmap) {
                    onPictureLoaded(bitmap);
                }

                protected void onPictureLoaded(Bitmap bitmap)
                {
                    if (bitmap == null) {

                        String dir = App.getContext().getApplicationInfo().dataDir + "/sessioncache";
                        // Getters can be called repeatedly while a download runs, and this flag
                        // keeps them from starting another one.
                        if (!downloadingPicture) {
                            downloadingPicture = true;

                            // Falls back to a fixed host when App has no base URL loaded.
                            String baseUrl = App.getBaseUrl() != null ? App.getBaseUrl() : "https://picstore.example/";
                            new BitmapDownloader(dir, new BitmapDownloader.BitmapCallback() {
                                @Override
                                public void onComplete(boolean success, Bitmap bitmap, Exception exception) {
                                    if (bitmap != null) {
                                        carPicture = ServiceUtil.cropSquareThumbnail(bitmap, 40);
                                        firePropertyChange("carPicture");
                                        firePropertyChange("carPictureVisibility");
                                    }
                                    else
                                    {
                                        question.uploaded = true;
                                    }
                                    downloadingPicture = false;
                                }
                            }).execute(baseUrl + "carpicture/" + question.carGuid);
                        }
                    }
                    else
                    {
                        firePropertyChange("carPicture");
                        firePropertyChange("carPictureVisibility");
                    }
                }
            }.execute(null, null, null);
        }

        return carPicture;
    }

    public int getCarPictureVisibility()
    {
        // Reading visibility calls getCarPicture, so it can start the load too. GONE removes the
        // picture's space when there is none.
        return getCarPicture() != null? View.VISIBLE : View.GONE;
    }

    public List<String> getTagStringList()
    {
        // Null for null or empty tags. TagsBinder shows null as an empty tag list.
        if (question.tags != null && question.tags.length() > 0)
            return Arrays.asList(question.tags.split(","));
        else
            return null;
    }

    public String getQuote()
    {
        return question.contentQuote;
    }

    /**
     * Must read in writeToParcel's order. First the question, then a presence byte and the posts
     * list, then the refreshing, voting and downloading flag bytes. carPicture and actionView are
     * not restored.
     */
    protected QuestionViewModel(Parcel in) {
        question = (Question) in.readValue(Question.class.getClassLoader());
        if (in.readByte() == 0x01) {
            posts = new ArrayList<Post>();
            in.readList(posts, Post.class.getClassLoader());
        } else {
            posts = null;
        }
        postListRefreshing = in.readByte() != 0x00;
        voting = in.readByte() != 0x00;
        downloadingPicture = in.readByte() != 0x00;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(question);
        // The presence byte keeps a null list distinct from an empty one after unparceling.
        if (posts == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(posts);
        }
        dest.writeByte((byte) (postListRefreshing ? 0x01 : 0x00));
        dest.writeByte((byte) (voting ? 0x01 : 0x00));
        dest.writeByte((byte) (downloadingPicture ? 0x01 : 0x00));
    }

    public static final Parcelable.Creator<QuestionViewModel> CREATOR = new Parcelable.Creator<QuestionViewModel>() {
        @Override
        public QuestionViewModel createFromParcel(Parcel in) {
            return new QuestionViewModel(in);
        }

        @Override
        public QuestionViewModel[] newArray(int size) {
            return new QuestionViewModel[size];
        }
    };
}
