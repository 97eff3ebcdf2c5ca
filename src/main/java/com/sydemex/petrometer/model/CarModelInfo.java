/*
 * Holds one brand, series or model entry, chosen by infoType, and maps it to database columns that
 * use the same names CarModel writes.
 */
package com.sydemex.petrometer.model;

import android.content.ContentValues;

import com.sydemex.petrometer.App;
import com.sydemex.petrometer.R;
import com.google.gson.annotations.SerializedName;

/**
 * Provides data containers for brands, series and models of cars.
 */
public class CarModelInfo {

    // Serialized names used by GSON when encoding to JSON
    @SerializedName("MODEL_ID")
    public int modelId;
    @SerializedName("BRAND_ID")
    public int brandId;
    @SerializedName("SERIES_ID")
    public int seriesId;
    @SerializedName("MODEL_GROUP_ID")
    public int modelGroupId;
    @SerializedName("FUEL_TANK_SIZE")
    public int fuelTankSize;
    @SerializedName("DISPLAY_NAME")
    public String displayName;
    @SerializedName("INFO_TYPE")
    public int infoType;
    @SerializedName("INITIAL_CAPITAL")
    public String initialCapital;


    /**
     * Reads only the model columns. infoType and initialCapital stay at 0 and null, so
     * getTypeTitle on a row-built object returns the brand title.
     */
    public CarModelInfo(ContentValues from) {
        super();

        this.modelId = from.getAsInteger("CarModelID");
        this.brandId = from.getAsInteger("CarBrandID");
        this.seriesId = from.getAsInteger("CarSeriesID");
        this.modelGroupId = from.getAsInteger("CarModelGroupID");
        this.displayName = from.getAsString("CarModelName");
        this.fuelTankSize = from.getAsInteger("TankSize");
    }

    public CarModelInfo() {

    }

    /**
     * Looks up the title string for infoType through the application context's resources: 0 gives
     * the brand title, 1 the series title and 2 the model title. Any other value gives an empty
     * string.
     */
    public String getTypeTitle() {
        String title = "";
        if (infoType == 0) {
            title = App.getContext().getResources().getString(R.string.carmodel_brand_title);
        } else if (infoType == 1) {
            title = App.getContext().getResources().getString(R.string.carmodel_series_title);
        } else if (infoType == 2) {
            title = App.getContext().getResources().getString(R.string.carmodel_model_title);
        }
        return title;

    }


    /**
     * displayName is written to the CarModelName column, the same column the constructor reads it
     * from.
     */
    public ContentValues toContentValues() {
        ContentValues ret = new ContentValues();

        ret.put("CarModelID", this.modelId);
        ret.put("CarBrandID", this.brandId);
        ret.put("CarSeriesID", this.seriesId);
        ret.put("CarModelGroupID", this.modelGroupId);
        ret.put("CarModelName", this.displayName);
        ret.put("TankSize", this.fuelTankSize);

        return ret;
    }
}
