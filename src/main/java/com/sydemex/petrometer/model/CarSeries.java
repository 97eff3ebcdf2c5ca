package com.sydemex.petrometer.model;

import android.content.ContentValues;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class CarSeries {

	//Unique ID for this car series in the azure database
	@SerializedName(value = "id") public String recordId;

	//Car series
	@SerializedName(value = "SERIES_ID") public int seriesId;

	//Car series name
	@SerializedName(value = "SERIES_NAME") public String seriesName;

	//Car brand
	@SerializedName(value = "BRAND_ID") public int brandId;

	//The date this car series was last modified in the azure database
	@SerializedName(value = "MODIFIED_DATE") public Date modifiedDate;

	//The country/region of the car series
	@SerializedName(value = "COUNTRYREGION") public String countryRegion;

	//Deleted flag of this record
	@SerializedName(value = "DELETED") public boolean deleted;

	public CarSeries(){

	}

	/**
	 * Rebuilds a series from a row written by toContentValues. Unboxing throws a
	 * NullPointerException if CarSeriesID, CarBrandID or ModifiedDate is absent. The deleted flag
	 * is not stored, so it is always false here.
	 */
	public CarSeries(ContentValues values){
		recordId = values.getAsString("AzureSeriesID");
		seriesId = values.getAsInteger("CarSeriesID");
		seriesName = values.getAsString("CarSeriesName");
		brandId = values.getAsInteger("CarBrandID");
		modifiedDate = new Date(values.getAsLong("ModifiedDate"));
		countryRegion = values.getAsString("CountryRegion");
	}

	/**
	 * Convert this car series into a {@link ContentValues} object suitable for saving
	 * to the database
	 * @return The car series entry
	 */
	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();

		values.put("AzureSeriesID", recordId);
		values.put("CarSeriesID", seriesId);
		values.put("CarSeriesName", seriesName);
		values.put("CarBrandID", brandId);
		// modifiedDate must be non-null. It is stored as epoch milliseconds, which the
		// ContentValues constructor turns back into a Date.
		values.put("ModifiedDate", modifiedDate.getTime());
		values.put("CountryRegion", countryRegion);

		return values;
	}
}
