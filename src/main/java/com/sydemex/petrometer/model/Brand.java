/*
 * Holds one car brand and copies it to and from a database row through toContentValues and the
 * ContentValues constructor, and to and from JSON through the SerializedName keys.
 */
package com.sydemex.petrometer.model;

import android.content.ContentValues;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * Provides data containers for car brands and their related metadata.
 */

public class Brand {

    // Serialized names used by GSON when encoding to JSON
    @SerializedName("BRAND_ID")
    public int brandId;
    @SerializedName("BRAND_NAME")
    public String brandName;
    @SerializedName("IMAGE_NAME")
    public String imageName;
    @SerializedName("INITIAL_CAPITAL")
    public String initialCapital;
    @SerializedName("id")
    public String azureBrandId;
    @SerializedName("MODIFIED_DATE")
    public Date modifiedDate;
    @SerializedName("DELETED")
    public boolean deleted;
    @SerializedName("COUNTRYREGION")
    public String countryRegion;
    @SerializedName("Childless")
    public boolean childless;




    /**
     * Reads seven columns. deleted and childless have no column here and stay false. CarBrandID
     * and ModifiedDate must be present, since their values are unboxed, and the date is taken as
     * epoch milliseconds.
     */
    public Brand(ContentValues from) {
        super();

        this.brandId = from.getAsInteger("CarBrandID");
        this.brandName = from.getAsString("CarBrandName");
        this.imageName = from.getAsString("ImagePath");
        this.initialCapital = from.getAsString("SortInitial");
        this.azureBrandId = from.getAsString("AzureBrandID");
        this.modifiedDate = new Date(from.getAsLong("ModifiedDate"));
        this.countryRegion = from.getAsString("CountryRegion");
    }

    public Brand() {

    }

    /**
     * Writes the same seven columns the constructor reads. modifiedDate must be set, because
     * getTime is called on it.
     */
    public ContentValues toContentValues() {
        ContentValues ret = new ContentValues();

        ret.put("CarBrandID", this.brandId);
        ret.put("CarBrandName", this.brandName);
        ret.put("ImagePath", this.imageName);
        ret.put("SortInitial", this.initialCapital);
        ret.put("AzureBrandID", this.azureBrandId);
        ret.put("ModifiedDate", this.modifiedDate.getTime());
        ret.put("CountryRegion", this.countryRegion);

        return ret;
    }
}
