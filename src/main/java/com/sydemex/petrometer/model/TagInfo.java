/*
 * Tag record mapped from JSON by Gson and passed between components as a Parcel. Two tags are
 * equal when their names match, and the hash follows the name, so tags behave consistently in sets
 * and maps.
 */
package com.sydemex.petrometer.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class TagInfo implements Parcelable {
    @SerializedName("TAG_GUID")
    public String guid;
    @SerializedName("TAG_NAME")
    public String name;
    @SerializedName("WATCHED_COUNT")
    public int watchedCount;
    @SerializedName("MY_TAG")
    public int myTag;
    @SerializedName("SERIES_ID")
    public int seriesId;
    @SerializedName("TAG_CATAGORY")
    public int category;

    public TagInfo() {

    }

    /**
     * Read order matches writeToParcel field for field.
     */
    protected TagInfo(Parcel in) {
        guid = in.readString();
        name = in.readString();
        watchedCount = in.readInt();
        myTag = in.readInt();
        seriesId = in.readInt();
        category = in.readInt();
    }

    public static final Creator<TagInfo> CREATOR = new Creator<TagInfo>() {
        @Override
        public TagInfo createFromParcel(Parcel in) {
            return new TagInfo(in);
        }

        @Override
        public TagInfo[] newArray(int size) {
            return new TagInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(guid);
        dest.writeString(name);
        dest.writeInt(watchedCount);
        dest.writeInt(myTag);
        dest.writeInt(seriesId);
        dest.writeInt(category);
    }

    @Override
    public boolean equals(Object obj) {
        // Exact class check, so subclasses never compare equal; a null obj throws
        // NullPointerException from getClass, and so does a null name on this side.
        if (obj.getClass() == TagInfo.class) {
            TagInfo info = (TagInfo) obj;
            return name.equals(info.name);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Uses only name, matching equals; a null name hashes to 0.
        return name != null ? name.hashCode() : 0;
    }
}
