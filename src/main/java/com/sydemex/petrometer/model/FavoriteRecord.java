/*
 * Gson-mapped favorite carrying id, title, type and modification date; it reports a fixed type
 * code of 0.
 */
package com.sydemex.petrometer.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class FavoriteRecord implements FavoriteItem{
    /**
     * Read from JSON but skipped on output when the Gson instance honors Expose annotations.
     */
    @SerializedName("favorites_id") @com.google.gson.annotations.Expose(serialize = false)
    public String favoriteId;
    @SerializedName("favorites_title") @com.google.gson.annotations.Expose(serialize = false)
    public String favoriteTitle;
    @SerializedName("type") @com.google.gson.annotations.Expose(serialize = false)
    public int favoriteType;
    @SerializedName("MODIFIED_DATE") @com.google.gson.annotations.Expose(serialize = false)
    public Date modifiedDate;

    @Override
    public int getFavoriteType() {
        // Constant 0, independent of the deserialized favoriteType field.
        return 0;
    }

    @Override
    public String getFavoriteId() {
        return favoriteId;
    }
}
