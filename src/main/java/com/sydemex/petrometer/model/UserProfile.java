/*
 * Holds a user's profile as Gson-mapped fields, passes it between Android components as a Parcel,
 * and moves the user's picture to and from remote storage through the PictureTransfer upload and
 * download methods. Both transfer methods use the same local file, named by userId inside a
 * sessioncache folder under the app's data directory. Both return false without doing anything
 * when userId is null.
 */
package com.sydemex.petrometer.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.sydemex.petrometer.App;
import com.sydemex.petrometer.service.ServiceUtil;
import com.sydemex.petrometer.service.AzureSyncService.PictureTransfer;
import com.google.gson.annotations.SerializedName;

import java.io.File;

public class UserProfile implements Parcelable, PictureTransfer {

    /**
     * Unannotated, so Gson maps it by its field name; it is also carried through the Parcel.
     */
    public boolean dirty;

    /**
     * Sets the three bd ids in one call.
     */
    public void setBdIds(String bdUserId, String bdChannelId, String bdRequestId) {
        this.bdUserId = bdUserId;
        this.bdChannelId = bdChannelId;
        this.bdRequestId = bdRequestId;
    }

    /**
     * Creates the cache folder first if it is absent. The file at the userId path is sent as
     * image/jpeg under pictureName, and the result is whatever ServiceUtil.uploadFileByPut
     * reports.
     */
    @Override
    public boolean upload(String pictureName) {
        boolean result = false;

        if (userId != null) {
            String cacheDir = App.getContext().getApplicationInfo().dataDir + "/sessioncache";
            String localFilename = cacheDir + File.separator + userId;
            File cache = new File(cacheDir + File.separator);
            if (!cache.exists()) {
                cache.mkdir();
            }

            result = ServiceUtil.uploadFileByPut(
                    localFilename,
                    "image/jpeg",
                    pictureName);
        }

        return result;
    }

    /**
     * Mirrors upload: it uses the same userId-named file in the same cache folder, creating the
     * folder if absent. ServiceUtil.downloadPicture receives that local path and pictureName, and
     * its result is returned.
     */
    @Override
    public boolean download(String pictureName) {
        boolean result = false;

        if (userId != null) {
            String cacheDir = App.getContext().getApplicationInfo().dataDir + "/sessioncache";
            String localFilename = cacheDir + File.separator + userId;
            File cache = new File(cacheDir + File.separator);
            if (!cache.exists()) {
                cache.mkdir();
            }

            result = ServiceUtil.downloadPicture(localFilename, pictureName);
        }

        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeInt(baseUtcOffset);
        dest.writeString(osVersion);
        dest.writeString(language);
        dest.writeString(countryRegion);
        dest.writeString(bdUserId);
        dest.writeString(bdChannelId);
        dest.writeString(bdRequestId);
        dest.writeString(displayName);
        dest.writeString(introduction);
        dest.writeString(realName);
        dest.writeInt(sex);
        dest.writeInt(age);
        dest.writeString(tel);
        dest.writeString(addr);
        dest.writeByte((byte) (showCars ? 1 : 0));
        dest.writeString(email);
        dest.writeString(imageUri);
        dest.writeString(carImageSas);
        dest.writeInt(qaScore);
        dest.writeInt(userLevel);
        dest.writeByte((byte) (dirty ? 1 : 0));
    }

    /**
     * Reads in the same order writeToParcel writes; any nonzero byte reads as true.
     */
    protected UserProfile(Parcel in) {
        userId = in.readString();
        baseUtcOffset = in.readInt();
        osVersion = in.readString();
        language = in.readString();
        countryRegion = in.readString();
        bdUserId = in.readString();
        bdChannelId = in.readString();
        bdRequestId = in.readString();
        displayName = in.readString();
        introduction = in.readString();
        realName = in.readString();
        sex = in.readInt();
        age = in.readInt();
        tel = in.readString();
        addr = in.readString();
        showCars = in.readByte() != 0;
        email = in.readString();
        imageUri = in.readString();
        carImageSas = in.readString();
        qaScore = in.readInt();
        userLevel = in.readInt();
        dirty = in.readByte() != 0;
    }

    /**
     * Used by Gson and by callers that fill fields directly; every field starts at its default
     * value.
     */
    public UserProfile() {
    }

    public static final Creator<UserProfile> CREATOR = new Creator<UserProfile>() {
        @Override
        public UserProfile createFromParcel(Parcel in) {
            return new UserProfile(in);
        }

        @Override
        public UserProfile[] newArray(int size) {
            return new UserProfile[size];
        }
    };

    @SerializedName("id")               // mapped from field ".id"
    public String userId;

    @SerializedName("baseutcoffset")
    public int baseUtcOffset;

    @SerializedName("os_version")       // mapped from field ".os_version"
    public String osVersion;

    @SerializedName("language")
    public String language;

    @SerializedName("countryregion")
    public String countryRegion;

    @SerializedName("bd_userid")
    public String bdUserId;

    @SerializedName("bd_channelid")
    public String bdChannelId;

    @SerializedName("bd_requestid")
    public String bdRequestId;

    @SerializedName("DISPLAY_NAME")
    public String displayName;

    @SerializedName("INTRODUCTION")
    public String introduction;

    @SerializedName("USER_REAL_NAME")
    public String realName;

    @SerializedName("SEX")
    public int sex;

    @SerializedName("AGE")
    public int age;

    @SerializedName("TEL")
    public String tel;

    @SerializedName("ADDR")
    public String addr;

    @SerializedName("SHOW_CARS")
    public boolean showCars;

    @SerializedName("EMAIL")
    public String email;

    @SerializedName("IMAGE_URI")
    public String imageUri;

    @SerializedName("CAR_IMAGE_SAS")
    public String carImageSas;

    @SerializedName("QA_SCORE")
    public int qaScore;

    @SerializedName("USER_LEVEL")
    public int userLevel;
}
