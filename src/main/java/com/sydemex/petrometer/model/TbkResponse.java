/*
 * Gson-mapped response: ids of the result, item and user account, a success flag, and a numeric
 * code with its message.
 */
package com.sydemex.petrometer.model;

import com.google.gson.annotations.SerializedName;

public class TbkResponse {
    @SerializedName("id")
    public String resultId;
    @SerializedName("num_iid")
    public String itemId;
    @SerializedName("user_account_id")
    public String userAccountId;
    @SerializedName("success")
    public boolean success;
    @SerializedName("tbk_code")
    public int tbkCode;
    @SerializedName("tbk_msg")
    public String tbkMessage;
}
