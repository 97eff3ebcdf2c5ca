package com.sydemex.petrometer.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.UUID;

public class PostComment {

	//Unique ID for this comment in the azure database
	@SerializedName(value = "id") public String recordId;

	//Unique ID of the post in which this comment belongs to
	@SerializedName(value = "POST_GUID") public String postGuid;

	//Unique ID of this comment
	@SerializedName(value = "COMMENT_GUID") public String commentGuid;

	//The date this comment was submitted
	@SerializedName(value = "COMMENT_DATE") public Date commentDate;

	//The last date this comment was updated in the azure database
	@SerializedName(value = "MODIFIED_DATE") public Date modifiedDate;

	//The user account ID that posted this comment
	@SerializedName(value = "USER_ACCOUNT_ID") public String userAccountId;

	//The display name of the user account that posted this comment
	@SerializedName(value = "DISPLAY_NAME") public String displayName;

	//The text for this comment
	@SerializedName(value = "COMMENT") public String comment;

	/**
	 * Has no SerializedName, so Gson maps it under its field name, flagged.
	 */
	public boolean flagged;

	//True if this comment has been deleted
	@SerializedName(value = "DELETED") public boolean deleted;

	/**
	 * Creates a new comment for the given post with a fresh random commentGuid and both dates set
	 * to now. recordId stays null.
	 */
	public PostComment(String postId) {
		this.postGuid = postId;
		this.commentGuid = UUID.randomUUID().toString();
		this.commentDate = new Date();
		this.modifiedDate = new Date();
	}
}
