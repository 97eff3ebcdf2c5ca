/*
 * Holds one car model with its brand, series and model group IDs and its tank size. It converts
 * the model to and from a database row, JSON keys and an Android Parcel. The row form and the
 * Parcel form each use their own field order and column names. The Parcel writer and reader must
 * stay in step with each other.
 */
package com.sydemex.petrometer.model;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * Provides data containers for car models and their related metadata.
 */

public class CarModel implements Parcelable {

    // Serialized names used by GSON when encoding to JSON
    @SerializedName("id")
    public String azureModelId;
    @SerializedName("MODEL_ID")
    public int modelId;
    @SerializedName("BRAND_ID")
    public int brandId;
    @SerializedName("SERIES_ID")
    public int seriesId;
    @SerializedName("MODEL_GROUP_ID")
    public int modelGroupId;
    @SerializedName("MODEL_NAME")
    public String modelName;
    @SerializedName("FUEL_TANK_SIZE")
    public int fuelTankSize;
    @SerializedName("MODIFIED_DATE")
    public Date modifiedDate;
    @SerializedName("DELETED")
    public boolean deleted;
    @SerializedName("COUNTRYREGION")
    public String countryRegion;


    /**
     * The integer and date columns must be present, because their values are unboxed. The tank
     * size comes from the TankSize column. deleted has no column here, so it stays false.
     */
    public CarModel(ContentValues from) {
        super();

        this.azureModelId = from.getAsString("AzureModelID");
        this.modelId = from.getAsInteger("CarModelID");
        this.brandId = from.getAsInteger("CarBrandID");
        this.seriesId = from.getAsInteger("CarSeriesID");
        this.modelGroupId = from.getAsInteger("CarModelGroupID");
        this.modelName = from.getAsString("CarModelName");
        this.modifiedDate = new Date(from.getAsLong("ModifiedDate"));
        this.countryRegion = from.getAsString("CountryRegion");
        this.fuelTankSize = from.getAsInteger("TankSize");
    }

    public CarModel() {

    }

    /**
     * Mirrors the constructor's columns exactly. modifiedDate must be non-null, or the getTime
     * call fails.
     */
    public ContentValues toContentValues() {
        ContentValues ret = new ContentValues();

        ret.put("AzureModelID", this.azureModelId);
        ret.put("CarModelID", this.modelId);
        ret.put("CarBrandID", this.brandId);
        ret.put("CarSeriesID", this.seriesId);
        ret.put("CarModelGroupID", this.modelGroupId);
        ret.put("CarModelName", this.modelName);
        ret.put("ModifiedDate", this.modifiedDate.getTime());
        ret.put("CountryRegion", this.countryRegion);
        ret.put("TankSize", this.fuelTankSize);

        return ret;
    }

    // Parcelable

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the azure id and model id, then the name, then the brand, series and group IDs, the
     * date, deleted and tank size, with countryRegion last. modelName sits right after the model
     * id, unlike the field declaration order. A null date is written as -1.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.azureModelId);
        dest.writeInt(this.modelId);
        dest.writeString(this.modelName);
        dest.writeInt(this.brandId);
        dest.writeInt(this.seriesId);
        dest.writeInt(this.modelGroupId);
        dest.writeLong(this.modifiedDate != null ? this.modifiedDate.getTime() : -1);
        dest.writeByte((byte) (this.deleted ? 1 : 0));
        dest.writeInt(this.fuelTankSize);
        dest.writeString(this.countryRegion);
    }

    /**
     * Reads the same sequence writeToParcel writes. Reading in field declaration order instead
     * would take the name's bytes as an int and shift every later value. A -1 date is restored as
     * null.
     */
    protected CarModel(Parcel in) {
        this.azureModelId = in.readString();
        this.modelId = in.readInt();
        this.modelName = in.readString();
        this.brandId = in.readInt();
        this.seriesId = in.readInt();
        this.modelGroupId = in.readInt();
        long tmpModifiedDate = in.readLong();
        this.modifiedDate = tmpModifiedDate != -1 ? new Date(tmpModifiedDate) : null;
        this.deleted = in.readByte() != 0;
        this.fuelTankSize = in.readInt();
        this.countryRegion = in.readString();
    }

    /**
     * Lets Android rebuild CarModel objects from a Parcel through the protected constructor.
     */
    public static final Creator<CarModel> CREATOR = new Creator<CarModel>() {
        @Override
        public CarModel createFromParcel(Parcel source) {
            return new CarModel(source);
        }

        @Override
        public CarModel[] newArray(int size) {
            return new CarModel[size];
        }
    };
}
