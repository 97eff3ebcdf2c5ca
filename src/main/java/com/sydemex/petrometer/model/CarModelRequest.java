/*
 * Tracks one user request to add a car's brand, series and model. It is tied to a car by carGuid
 * and to its cloud copy by azureRequestId. Local changes go through save, which clears the
 * uploaded flag and stamps the time before inserting the row. delete either marks the row deleted
 * and saves it, or removes it outright when it has no cloud id. carGuid and uploaded have no
 * SerializedName key, and azureCarId has no database column.
 */
package com.sydemex.petrometer.model;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.sydemex.petrometer.App;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * A request to add a car's brand, series and model to the catalogue, with its review state.
 */

public class CarModelRequest implements Parcelable {

    // Serialized names used by GSON when encoding to JSON
    @SerializedName("id")
    public String azureRequestId;
    @SerializedName("AZURE_CAR_ID")
    public String azureCarId;
    @SerializedName("BRAND_ID")
    public int brandId;
    @SerializedName("SERIES_ID")
    public int seriesId;
    @SerializedName("MODEL_ID")
    public int modelId;
    @SerializedName("SERIES_NAME")
    public String seriesName;
    @SerializedName("MODEL_NAME")
    public String modelName;
    @SerializedName("BRAND_NAME")
    public String brandName;

    @SerializedName("MODIFIED_DATE")
    public Date modifiedDate;
    @SerializedName("DELETED")
    public boolean deleted;
    @SerializedName("APPROVED")
    public boolean approved;
    @SerializedName("DELIVERED")
    public boolean delivered;
    @SerializedName("status")
    public int status;
    @SerializedName("note")
    public String note;


    /**
     * Local link to a car. toContentValues may fill it in from azureCarId.
     */
    public String carGuid;
    /**
     * Cleared by markModified, so every save leaves it false until setUploaded(true) is called.
     */
    protected boolean uploaded = false;

    public CarModelRequest() {

    }

    /**
     * When their columns are missing, the brand, series and model IDs default to -1, and Approved
     * and Delivered default to false, so partial rows still load. Uploaded, Deleted, Status and
     * UpdateTime must be present, because their values are unboxed. azureCarId is not read and
     * stays null.
     */
    public CarModelRequest(ContentValues from)
    {
        super();

        this.carGuid = from.getAsString("CarGUID");
        this.brandId = (from.containsKey("CarBrandID") ? from.getAsInteger("CarBrandID") : -1);
        this.brandName = from.getAsString("CarBrandName");
        this.seriesId = (from.containsKey("CarSeriesID") ? from.getAsInteger("CarSeriesID") : -1);
        this.seriesName = from.getAsString("CarSeriesName");
        this.modelId = (from.containsKey("CarModelID") ? from.getAsInteger("CarModelID") : -1);
        this.modelName = from.getAsString("CarModelName");
        this.azureRequestId = from.getAsString("AzureModelRequestID");
        this.uploaded = from.getAsInteger("Uploaded") != 0;
        this.deleted = from.getAsInteger("Deleted") != 0;
        this.approved = from.containsKey("Approved") ? (from.getAsInteger("Approved") != 0) : false;
        this.delivered = from.containsKey("Delivered") && (from.getAsInteger("Delivered") != 0);
        this.status = from.getAsInteger("Status");
        this.note = from.getAsString("Note");

        this.modifiedDate = new Date(from.getAsLong("UpdateTime"));
    }

    public CarModelRequest(String guid) {
        this.carGuid = guid;
    }

    /**
     * If carGuid is empty but azureCarId is set, the GUID is looked up in the database and kept in
     * carGuid for later calls. If no GUID is found, an empty set is returned. Otherwise
     * modifiedDate must be set, because getTime is called on it.
     */
    public ContentValues toContentValues() {
        ContentValues ret = new ContentValues();

        if (TextUtils.isEmpty(carGuid)) {

            if (!TextUtils.isEmpty(this.azureCarId)) {

                carGuid = App.getDatabase().getCarGuidFromAzureCarId(this.azureCarId);
            }

        }

        if (!TextUtils.isEmpty(carGuid)) {
            ret.put("CarGUID", this.carGuid);
            ret.put("AzureModelRequestID", this.azureRequestId);
            ret.put("CarBrandID", this.brandId);
            ret.put("CarBrandName", this.brandName);
            ret.put("CarSeriesID", this.seriesId);
            ret.put("CarSeriesName", this.seriesName);
            ret.put("CarModelID", this.modelId);
            ret.put("CarModelName", this.modelName);
            ret.put("Deleted", this.deleted);
            ret.put("Uploaded", this.uploaded);
            ret.put("UpdateTime", this.modifiedDate.getTime());

            ret.put("Status", this.status);
            ret.put("Note", this.note);
            ret.put("Approved", this.approved);
            ret.put("Delivered", this.delivered);
        }

        return ret;
    }

    public void setUploaded(boolean uploaded) {
        this.uploaded = uploaded;
    }

    public boolean isUploaded() { return uploaded; }

    public void markModified() {
        this.uploaded = false;
        this.modifiedDate = new Date(); // now
    }

    /**
     * A request counts as active unless it is deleted or is approved with status 0. For example,
     * approved with status 1 and not deleted gives true. Approved with status 0 gives false
     * whatever deleted holds.
     */
    public boolean isActive() {
        if (this.approved && this.status == 0) {
            return false; // disabled
        }
        if (this.deleted) {
            return false; // deleted

        }
        return true;
    }

    // Parcelable

    protected CarModelRequest(Parcel source) {
        // Reads fields in the order writeToParcel writes them, with the JSON fields first and
        // carGuid and uploaded last. A -1 date is restored as null.
        azureRequestId = source.readString();
        azureCarId = source.readString();
        brandId = source.readInt();
        seriesId = source.readInt();
        modelId = source.readInt();
        seriesName = source.readString();
        modelName = source.readString();
        brandName = source.readString();
        long mdate = source.readLong();
        modifiedDate = mdate != -1 ? new Date(mdate) : null;
        deleted = source.readByte() != 0;
        approved = source.readByte() != 0;
        delivered = source.readByte() != 0;
        status = source.readInt();
        note = source.readString();

        carGuid = source.readString();
        uploaded = source.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Any field added here must be read at the same position in the Parcel constructor, or every
     * later field is misread.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(this.azureRequestId);
        dest.writeString(this.azureCarId);
        dest.writeInt(this.brandId);
        dest.writeInt(this.seriesId);
        dest.writeInt(this.modelId);
        dest.writeString(this.seriesName);
        dest.writeString(this.modelName);
        dest.writeString(this.brandName);
        dest.writeLong(this.modifiedDate != null ? this.modifiedDate.getTime() : -1);
        dest.writeByte((byte) (this.deleted ? 1 : 0));
        dest.writeByte((byte) (this.approved ? 1 : 0));
        dest.writeByte((byte) (this.delivered ? 1 : 0));
        dest.writeInt(this.status);
        dest.writeString(this.note);

        dest.writeString(this.carGuid);
        dest.writeByte((byte) (this.uploaded ? 1 : 0));
    }

    public static final Parcelable.Creator<CarModelRequest> CREATOR = new Parcelable.Creator<CarModelRequest>() {
        @Override
        public CarModelRequest createFromParcel(Parcel source) {
            return new CarModelRequest(source);
        }

        @Override
        public CarModelRequest[] newArray(int size) {
            return new CarModelRequest[size];
        }
    };

    public boolean hasAzureId() {
        return !TextUtils.isEmpty(azureRequestId);
    }

    /**
     * Every save marks the request modified before inserting it. After a save, uploaded is false
     * and modifiedDate holds the current time.
     */
    public void save() {
        LocalDatabase db = App.getDatabase();
        this.markModified();
        db.insertModelRequest(this);
    }

    /**
     * Uses the same non-empty test as hasAzureId. A request with a cloud id is kept: deleted is
     * set and the request is saved, which also clears uploaded through markModified. A request
     * without a cloud id is removed from the database by its car GUID.
     */
    public void delete() {
        if (!TextUtils.isEmpty(this.azureRequestId)) {
            // Just mark for another sync cycle to delete it.
            this.deleted = true;
            save();
        } else {
            // Not in the Azure cloud, we can delete this for good.
            App.getDatabase().deleteModelRequest(this.carGuid);
        }
    }
}
