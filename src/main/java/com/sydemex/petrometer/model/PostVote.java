/*
 * Carries one vote on a post in the JSON shape set by the SerializedName keys.
 */
package com.sydemex.petrometer.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class PostVote {

    /**
     * Both dates are stamped with the current time; recordId and userAccountId stay null until
     * they are set elsewhere.
     */
    public PostVote(String postGUID, int voteType) {
        this.postGuid = postGUID;
        this.voteType = voteType;
        this.modifiedDate = new Date();
        this.voteDate = new Date();
    }

    @SerializedName("id")
    public String recordId;

    @SerializedName("POST_GUID")
    public String postGuid;

    @SerializedName("USER_ACCOUNT_ID")
    public String userAccountId;

    @SerializedName("VOTE_TYPE")
    public int voteType;

    @SerializedName("MODIFIED_DATE")
    public Date modifiedDate;

    @SerializedName("VOTE_DATE")
    public Date voteDate;
}
