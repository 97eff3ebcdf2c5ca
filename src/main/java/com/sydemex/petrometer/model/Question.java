/*
 * A question post with three data mappings: Gson names for the cloud table, ContentValues columns
 * for the local database, and a Parcel layout. A question is created new (fresh GUID, all dates
 * set to now), from a ContentValues row, or from a Parcel. publish joins the names in the answers
 * list into the comma-separated tags string before passing the question to the data service.
 * loadTags does the reverse, fetching TagInfo items for the tags string from the service. Drafts
 * are saved to and deleted from the app database under "DraftQuestion".
 */
package com.sydemex.petrometer.model;

import android.content.ContentValues;
import android.os.Parcel;

import com.sydemex.petrometer.App;
import com.sydemex.petrometer.service.AzureSyncService;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * 一个问贴，表记录于azure
 */
public class Question extends Post {
    /**
     * Lets Android rebuild a Question, and arrays of them, from a Parcel through the protected
     * Parcel constructor.
     */
    public static final Creator<Question> CREATOR = new Creator<Question>() {
        @Override
        public Question createFromParcel(Parcel in) {
            return new Question(in);
        }

        @Override
        public Question[] newArray(int size) {
            return new Question[size];
        }
    };

    //region 数据库约定
    @SerializedName(value = "id")
    public String azureItemId;
    @SerializedName(value = "QUESTION_TITLE")
    public String title;
    @SerializedName(value = "QUESTION_GUID")
    public String guid;
    @SerializedName(value = "QUESTION_CONTENT_QUOTE")
    public String contentQuote;
    @SerializedName(value = "QUESTION_CONTENT_URI")
    public String contentUri;
    @SerializedName(value = "QUESTION_TAGS")
    public String tags;
    @SerializedName(value = "CAR_GUID")
    public String carGuid;
    @SerializedName(value = "USER_ACCOUNT_ID")
    public String userAccountId;
    @SerializedName(value = "POST_DATE")
    public Date postDate;
    @SerializedName(value = "MODIFIED_DATE")
    public Date modifiedDate;
    @SerializedName(value = "ACCEPTED_ANSWER_GUID")
    public String acceptedAnswerGuid;
    @SerializedName(value = "VOTE_COUNT")
    public int voteCount;
    @SerializedName(value = "ANSWER_COUNT")
    public int answerCount;
    @SerializedName(value = "DISPLAY_NAME")
    public String displayName;
    @SerializedName(value = "USER_LEVEL")
    public int userLevel;
    @SerializedName(value = "ACTIVITY_DATE")
    public Date activityDate;
    @SerializedName(value = "CLOSED")
    public boolean closed;
    @SerializedName(value = "COMMENT_COUNT")
    public int commentCount;
    @SerializedName(value = "MY_VOTE")
    public int myVote;
    @SerializedName(value = "MY_FAVORITE")
    public boolean myFavorite;
    @SerializedName(value = "MYROW")
    public long myRow;
    @SerializedName(value = "DELETED")
    public boolean deleted;
    /**
     * Has no SerializedName, so Gson uses the field name. It is not in toContentValues, so it
     * survives only through the Parcel.
     */
    public boolean uploaded;
    //endregion

    public List<TagInfo> answers;

    //******************************************************************************************************
    //region 上传状态
    /**
     * 内容上传失败
     */
    @SerializedName(value = "CONTENT_UPLOAD_FAILED")
    public boolean contentUploadFailed;
    //endregion

    //region 重载构造函数
    public Question() {
        // Setting all three dates here means a new question can go through toContentValues, which
        // calls getTime on each, without a null date.
        answers = new ArrayList<>();
        guid = UUID.randomUUID().toString();
        postDate = new Date();
        modifiedDate = new Date();
        activityDate = new Date();
    }

    /**
     * Column names differ from the Gson names. Dates are epoch milliseconds, and flags are
     * integers where any nonzero value means true. Every numeric and date column must be present,
     * since their values are unboxed. contentUploadFailed and uploaded stay false, and answers
     * starts empty.
     */
    public Question(ContentValues values) {
        answers = new ArrayList<>();
        azureItemId = values.getAsString("AzureItemID");
        title = values.getAsString("QuestionTitle");
        guid = values.getAsString("QuestionGUID");
        contentQuote = values.getAsString("QuestionContentQuote");
        contentUri = values.getAsString("QuestionContentUri");
        tags = values.getAsString("QuestionTags");
        carGuid = values.getAsString("CarGUID");
        userAccountId = values.getAsString("UserAccountID");
        postDate = new Date(values.getAsLong("PostDate"));
        deleted = values.getAsInteger("Deleted") != 0;
        modifiedDate = new Date(values.getAsLong("ModifiedDate"));
        activityDate = new Date(values.getAsLong("ActivityDate"));
        acceptedAnswerGuid = values.getAsString("AcceptedAnswerGUID");
        voteCount = values.getAsInteger("VoteCount");
        answerCount = values.getAsInteger("AnswerCount");
        displayName = values.getAsString("DisplayName");
        userLevel = values.getAsInteger("User_Level");
        commentCount = values.getAsInteger("CommentCount");
        myVote = values.getAsInteger("MyVote");
        myFavorite = values.getAsInteger("MyFavorite") != 0;
        myRow = values.getAsLong("MyRow");
        closed = values.getAsInteger("Closed") != 0;
    }

    protected Question(Parcel in) {
        // Must come first so Post's fields are read before this class's fields.
        super(in);
        answers = new ArrayList<>();
        azureItemId = in.readString();
        title = in.readString();
        guid = in.readString();
        contentQuote = in.readString();
        contentUri = in.readString();
        tags = in.readString();
        carGuid = in.readString();
        userAccountId = in.readString();
        long tmpPostDate = in.readLong();
        // -1 is the marker writeToParcel uses for a null date, so it is read back as null.
        postDate = tmpPostDate != -1 ? new Date(tmpPostDate) : null;
        deleted = in.readByte() != 0;
        long tmpModifiedDate = in.readLong();
        modifiedDate = tmpModifiedDate != -1 ? new Date(tmpModifiedDate) : null;
        long tmpActivityDate = in.readLong();
        activityDate = tmpActivityDate != -1 ? new Date(tmpActivityDate) : null;
        acceptedAnswerGuid = in.readString();
        voteCount = in.readInt();
        answerCount = in.readInt();
        displayName = in.readString();
        userLevel = in.readInt();
        commentCount = in.readInt();
        myVote = in.readInt();
        closed = in.readByte() != 0;
        myFavorite = in.readByte() != 0;
        myRow = in.readLong();
        contentUploadFailed = in.readByte() != 0;
        uploaded = in.readByte() != 0;
        // The marker byte says whether a list follows: 1 means read the list, 0 means answers was
        // null when written.
        if (in.readByte() == 0x01) {
            answers = new ArrayList<>();
            in.readList(answers, TagInfo.class.getClassLoader());
        } else {
            answers = null;
        }
    }
//endregion

    public ContentValues toContentValues() {
        ContentValues result = new ContentValues();
        result.put("AzureItemID", azureItemId);
        result.put("QuestionTitle", title);
        result.put("QuestionGUID", guid);
        result.put("QuestionContentQuote", contentQuote);
        result.put("QuestionContentUri", contentUri);
        result.put("QuestionTags", tags);
        result.put("CarGUID", carGuid);
        result.put("UserAccountID", userAccountId);
        result.put("PostDate", postDate.getTime());
        result.put("Deleted", deleted);
        result.put("ModifiedDate", modifiedDate.getTime());
        result.put("ActivityDate", activityDate.getTime());
        result.put("AcceptedAnswerGUID", acceptedAnswerGuid);
        result.put("VoteCount", voteCount);
        result.put("AnswerCount", answerCount);
        result.put("DisplayName", displayName);
        result.put("User_Level", userLevel);
        result.put("CommentCount", commentCount);
        result.put("MyVote", myVote);
        result.put("MyFavorite", myFavorite);
        result.put("MyRow", myRow);
        result.put("Closed", closed);
        return result;
    }

    @Override
    public void setCommentCount(int cmt) {
        commentCount = cmt;
    }

    /**
     * 提交问题
     */
    @Override
    public void publish(final AzureSyncService.CompletionCallback callback) {
        //region 将标签列表拼接为逗号分隔的字符串
        if (answers != null && answers.size() > 0) {
            // Names "engine" and "oil" become "engine,oil". A null or empty list sets tags to
            // null.
            tags = "";
            for (int i = 0; i < answers.size(); i++) {
                if (i > 0) {
                    tags += ",";
                }
                tags += answers.get(i).name;
            }
        } else {
            tags = null;
        }
        //endregion

        App.getDataService().uploadQuestion(this, true, new AzureSyncService.CompletionCallback() {
            @Override
            public void onComplete(boolean isSuccess, Exception error) {
                callback.onComplete(isSuccess, error);
            }
        });
    }

    @Override
    public void saveDraft(String title, String contentQuote, String contentUri) {
        // Each save sets both postDate and modifiedDate to the current time. The third argument is
        // stored as contentUri.
        this.postDate = new Date();
        this.modifiedDate = new Date();
        this.title = title;
        this.contentQuote = contentQuote;
        this.contentUri = contentUri;
        App.getDatabase().saveQuestion(this, "DraftQuestion");
    }

    @Override
    public void setDeleted(boolean value) {
        deleted = value;
    }

    @Override
    public String getContentUri() {
        return contentUri;
    }

    /**
     * 根据tags从服务器加载标签列表
     */
    public void loadTags(final AzureSyncService.CompletionCallback callback) {
        // With a null or empty tags string, the callback gets success at once and answers is left
        // unchanged.
        if (tags != null && tags.length() > 0) {
            App.getDataService().getTagsByNames(tags, new AzureSyncService.ListCallback<TagInfo>() {
                @Override
                public void onResult(List<TagInfo> tags, int count, boolean isSuccess, Exception error) {
                    // answers is replaced only on success. The callback's tags parameter hides the
                    // tags field inside this method.
                    if (isSuccess) {
                        answers = tags;
                    }
                    callback.onComplete(isSuccess, error);
                }
            });
        } else {
            callback.onComplete(true, null);
        }
    }

    @Override
    public String getAuthorName() {
        return displayName;
    }

    @Override
    public void deleteDraft() {
        // Removes the row saved by saveDraft under the same "DraftQuestion" name.
        App.getDatabase().deleteQuestion(this, "DraftQuestion");
    }

    @Override
    public int getVoteCount() {
        return voteCount;
    }

    @Override
    public String getGuid() {
        return guid;
    }

    @Override
    public int getCommentCount() {
        return commentCount;
    }

    @Override
    public String getUserAccountId() {
        return userAccountId;
    }

    @Override
    public Date getPostDate() {
        return postDate;
    }

    @Override
    public Date getModifiedDate() {
        return modifiedDate;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getContentQuote() {
        return contentQuote;
    }

    @Override
    public int getUserLevel() {
        return userLevel;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes Post's fields first, matching super(in) in the Parcel constructor.
        super.writeToParcel(dest, flags);
        dest.writeString(azureItemId);
        dest.writeString(title);
        dest.writeString(guid);
        dest.writeString(contentQuote);
        dest.writeString(contentUri);
        dest.writeString(tags);
        dest.writeString(carGuid);
        dest.writeString(userAccountId);
        // A null date is written as -1, which the reader turns back into null.
        dest.writeLong(postDate != null ? postDate.getTime() : -1L);
        dest.writeByte((byte) (deleted ? 1 : 0));
        dest.writeLong(modifiedDate != null ? modifiedDate.getTime() : -1L);
        dest.writeLong(activityDate != null ? activityDate.getTime() : -1L);
        dest.writeString(acceptedAnswerGuid);
        dest.writeInt(voteCount);
        dest.writeInt(answerCount);
        dest.writeString(displayName);
        dest.writeInt(userLevel);
        dest.writeInt(commentCount);
        dest.writeInt(myVote);
        dest.writeByte((byte) (closed ? 1 : 0));
        dest.writeByte((byte) (myFavorite ? 1 : 0));
        dest.writeLong(myRow);
        dest.writeByte((byte) (contentUploadFailed ? 1 : 0));
        dest.writeByte((byte) (uploaded ? 1 : 0));
        // The marker byte lets the reader tell a null list from an empty one.
        if (answers == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(answers);
        }
    }
}
