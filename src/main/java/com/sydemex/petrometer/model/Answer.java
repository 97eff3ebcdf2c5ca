/*
 * Holds one answer to a question and moves it between four forms: a database row as ContentValues,
 * JSON through the SerializedName keys, an Android Parcel, and the Post accessors the rest of the
 * app reads. A new answer starts from a Question, which supplies the question GUID and title, and
 * the answer gets a fresh random answer GUID. Drafts are written and removed locally through
 * App.getDatabase() under the key "DraftAnswer". publish hands the answer to App.getDataService()
 * for upload. The Parcel form writes the Post part first, then this class's fields in a fixed
 * order that the Parcel constructor must read back in the same order.
 */
package com.sydemex.petrometer.model;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import com.sydemex.petrometer.App;
import com.sydemex.petrometer.service.AzureSyncService;
import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.UUID;

/**
 * Provides data containers for answers and their related metadata.
 */

public class Answer extends Post {

    // Serialized names used by GSON when encoding to JSON
    @SerializedName("id")
    public String azureItemId;
    @SerializedName("ANSWER_GUID")
    public String answerGuid;
    @SerializedName("ANSWER_CONTENT_QUOTE")
    public String answerQuote;
    @SerializedName("ANSWER_CONTENT_URI")
    public String answerContentUri;
    @SerializedName("USER_ACCOUNT_ID")
    public String userAccountId;
    @SerializedName("MODIFIED_DATE")
    public Date modifiedDate;
    @SerializedName("QUESTION_GUID")
    public String questionGuid;
    @SerializedName("ACCEPTED")
    public boolean accepted;
    @SerializedName("POST_DATE")
    public Date postDate;
    @SerializedName("DELETED")
    public boolean deleted;
    @SerializedName("DISPLAY_NAME")
    public String displayName;
    @SerializedName("USER_LEVEL")
    public int userLevel;
    @SerializedName("QUESTION_TITLE")
    public String questionTitle;
    @SerializedName("VOTE_COUNT")
    public int voteCount;
    @SerializedName("COMMENT_COUNT")
    public int commentCount;
    @SerializedName("MY_VOTE")
    public int myVote;
    /**
     * Only the Parcel form carries this flag. Neither the ContentValues constructor nor
     * toContentValues has a column for it, so an answer built from a row leaves it false.
     */
    @SerializedName("CONTENT_UPLOAD_FAILED")
    public boolean uploadFailed;

    /**
     * Builds an answer from a database row. Every integer and date column must be present, because
     * the getAsLong and getAsInteger results are unboxed here. Dates are stored as epoch
     * milliseconds, so a ModifiedDate of 0 becomes the epoch itself.
     */
    public Answer(ContentValues from)
    {
        super();
        this.azureItemId = from.getAsString("AzureItemID");
        this.answerGuid = from.getAsString("AnswerGUID");
        this.answerQuote = from.getAsString("AnswerContentQuote");
        this.answerContentUri = from.getAsString("AnswerContentUri");
        this.userAccountId = from.getAsString("UserAccountID");
        this.modifiedDate = new Date(from.getAsLong("ModifiedDate"));
        this.questionGuid = from.getAsString("QuestionGUID");
        // Accepted and Deleted are read as integers, and any nonzero value, not just 1, reads as
        // true.
        this.accepted = from.getAsInteger("Accepted") != 0;
        this.postDate = new Date(from.getAsLong("PostDate"));
        this.deleted = from.getAsInteger("Deleted") != 0;
        this.displayName = from.getAsString("DisplayName");
        this.userLevel = from.getAsInteger("User_Level");
        this.questionTitle = from.getAsString("QuestionTitle");
        this.voteCount = from.getAsInteger("VoteCount");
        this.commentCount = from.getAsInteger("CommentCount");
        this.myVote = from.getAsInteger("MyVote");
    }

    /**
     * Starts a new answer to the given question with its own random UUID as the answer GUID and
     * both dates set to the current time. The azure id, quote, content URI, author and account
     * fields stay null, and the counts stay 0.
     */
    public Answer(Question question) {
        super();
        this.answerGuid = UUID.randomUUID().toString();
        this.questionGuid = question.guid;
        this.questionTitle = question.title;
        this.postDate = new Date(); // now
        this.modifiedDate = new Date(); // now
    }

    /**
     * Writes the same columns the ContentValues constructor reads, so a row saved here can be read
     * back. Both modifiedDate and postDate must be non-null, because getTime is called on each.
     */
    public ContentValues toContentValues() {
        ContentValues ret = new ContentValues();

        ret.put("AzureItemID", this.azureItemId);
        ret.put("AnswerGUID", this.answerGuid);
        ret.put("AnswerContentQuote", this.answerQuote);
        ret.put("AnswerContentUri", this.answerContentUri);
        ret.put("UserAccountID", this.userAccountId);
        ret.put("ModifiedDate", this.modifiedDate.getTime());
        ret.put("QuestionGUID", this.questionGuid);
        ret.put("Accepted", this.accepted);
        ret.put("PostDate", this.postDate.getTime());
        ret.put("Deleted", this.deleted);
        ret.put("DisplayName", this.displayName);
        ret.put("User_Level", this.userLevel);
        ret.put("QuestionTitle", this.questionTitle);
        ret.put("VoteCount", this.voteCount);
        ret.put("CommentCount", this.commentCount);
        ret.put("MyVote", this.myVote);

        return ret;
    }

    @Override
    public int getVoteCount() {
        return this.voteCount;
    }

    @Override
    public String getContentUri() {
        return this.answerContentUri;
    }

    @Override
    public int getCommentCount() {
        return this.commentCount;
    }

    @Override
    public void setCommentCount(int value) {
        this.commentCount = value;
    }

    @Override
    public String getAuthorName() {
        return this.displayName;
    }

    @Override
    public String getUserAccountId() {
        return this.userAccountId;
    }

    @Override
    public String getGuid()
    {
        return this.answerGuid;
    }

    @Override
    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    @Override
    public Date getPostDate()
    {
        return this.postDate;
    }

    @Override
    public Date getModifiedDate() { return this.modifiedDate; }

    @Override
    public String getTitle() {
        return this.questionTitle;
    }

    /**
     * Uploads through the data service and passes its success flag and exception unchanged to the
     * caller's callback. The inner callback does nothing but forward them.
     */
    @Override
    public void publish(final AzureSyncService.CompletionCallback callback) {
        App.getDataService().uploadAnswer(this, true, new AzureSyncService.CompletionCallback() {
            @Override
            public void onComplete(boolean success, Exception e) {
                callback.onComplete(success, e);
            }
        });
    }

    /**
     * Stamps both dates with the current time, then replaces the title, quote and content URI, and
     * saves under "DraftAnswer". deleteDraft passes the same key, so both act on the same draft
     * store.
     */
    @Override
    public void saveDraft(String title, String quote, String uri) {

        this.postDate = new Date(); // now
        this.modifiedDate = new Date(); // now
        this.questionTitle = title;
        this.answerQuote = quote;
        this.answerContentUri = uri;
        App.getDatabase().saveAnswer(this, "DraftAnswer");
    }

    @Override
    public void deleteDraft() {
        App.getDatabase().deleteAnswer(this, "DraftAnswer");
    }

    // Parcelable

    protected Answer(Parcel source) {
        // Reads the Post part first, then the fields in exactly the order writeToParcel writes
        // them, with questionTitle last in both. A date written as -1 stands for null, so a real
        // time of -1 ms would also come back as null.
        super(source);
        this.azureItemId = source.readString();
        this.answerGuid = source.readString();
        this.answerQuote = source.readString();
        this.answerContentUri = source.readString();
        this.userAccountId = source.readString();
        long mdate = source.readLong();
        this.modifiedDate = mdate != -1 ? new Date(mdate) : null;
        this.questionGuid = source.readString();
        this.accepted = source.readByte() != 0;
        long pdate = source.readLong();
        this.postDate = pdate != -1 ? new Date(pdate) : null;
        this.deleted = source.readByte() != 0;
        this.displayName = source.readString();
        this.userLevel = source.readInt();
        this.voteCount = source.readInt();
        this.commentCount = source.readInt();
        this.myVote = source.readInt();
        this.uploadFailed = source.readByte() != 0;
        this.questionTitle = source.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the Post part first, then each field. A null date is written as -1 and each boolean
     * as one byte of 1 or 0. Any change to the order here must be mirrored in the Parcel
     * constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.azureItemId);
        dest.writeString(this.answerGuid);
        dest.writeString(this.answerQuote);
        dest.writeString(this.answerContentUri);
        dest.writeString(this.userAccountId);
        dest.writeLong(this.modifiedDate != null ? this.modifiedDate.getTime() : -1);
        dest.writeString(this.questionGuid);
        dest.writeByte((byte) (this.accepted ? 1 : 0));
        dest.writeLong(this.postDate != null ? this.postDate.getTime() : -1);
        dest.writeByte((byte) (this.deleted ? 1 : 0));
        dest.writeString(this.displayName);
        dest.writeInt(this.userLevel);
        dest.writeInt(this.voteCount);
        dest.writeInt(this.commentCount);
        dest.writeInt(this.myVote);
        dest.writeByte((byte) (this.uploadFailed ? 1 : 0));
        dest.writeString(this.questionTitle);
    }

    /**
     * Lets Android rebuild Answer objects from a Parcel by delegating to the protected Parcel
     * constructor.
     */
    public static final Parcelable.Creator<Answer> CREATOR = new Parcelable.Creator<Answer>() {
        @Override
        public Answer createFromParcel(Parcel source) {
            return new Answer(source);
        }

        @Override
        public Answer[] newArray(int size) {
            return new Answer[size];
        }
    };

    @Override
    public String getContentQuote() {
        return this.answerQuote;
    }

    @Override
    public int getUserLevel() {
        return this.userLevel;
    }
}
