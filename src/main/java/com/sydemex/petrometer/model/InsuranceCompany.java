/*
 * Holds an insurance company record, keyed by an integer id plus a remote string id, and converts
 * it between database rows, Gson JSON and Android parcels. No GUID is created, and the no-arg
 * constructor sets nothing, so every field starts at its Java default.
 */
package com.sydemex.petrometer.model;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class InsuranceCompany implements Parcelable {

    @SerializedName(value = "id")
    public String azureInsuranceCompanyId;

    @SerializedName(value = "INSURANCE_COMPANY_ID")
    public int insuranceCompanyId;

    @SerializedName(value = "INSURANCE_COMPANY_NAME")
    public String insuranceCompanyName;

    @SerializedName(value = "MODIFIED_DATE")
    public Date modifiedDate;

    @SerializedName(value = "DELETED")
    public boolean deleted;

    @SerializedName(value = "TEL")
    public String telephone;

    @SerializedName(value = "REGION_CODE")
    public String regionCode;

    public InsuranceCompany() {
    }

    /**
     * InsuranceCompanyID, UpdateTime and Deleted must be present or unboxing throws. Deleted
     * counts as true only when it equals 1, so a stored 2 reads as not deleted.
     */
    public InsuranceCompany(ContentValues row) {
        insuranceCompanyId = row.getAsInteger("InsuranceCompanyID");
        insuranceCompanyName = row.getAsString("InsuranceCompanyName");
        telephone = row.getAsString("Telephone");
        azureInsuranceCompanyId = row.getAsString("AzureInsuranceCompanyID");
        modifiedDate = new Date(row.getAsLong("UpdateTime"));
        regionCode = row.getAsString("RegionCode");
        deleted = row.getAsInteger("Deleted") == 1;
    }

    /**
     * Reads in writeToParcel's order, in which the name comes before the integer id. A -1 for the
     * date restores null.
     */
    protected InsuranceCompany(Parcel in) {
        azureInsuranceCompanyId = in.readString();
        insuranceCompanyName = in.readString();
        insuranceCompanyId = in.readInt();
        long modifiedDateLong = in.readLong();
        modifiedDate = modifiedDateLong != -1 ? new Date(modifiedDateLong) : null;
        deleted = in.readByte() != 0;
        telephone = in.readString();
        regionCode = in.readString();
    }

    public static final Creator<InsuranceCompany> CREATOR = new Creator<InsuranceCompany>() {
        @Override
        public InsuranceCompany createFromParcel(Parcel in) {
            return new InsuranceCompany(in);
        }

        @Override
        public InsuranceCompany[] newArray(int size) {
            return new InsuranceCompany[size];
        }
    };

    /**
     * Needs a non-null modifiedDate, so a company built with the no-arg constructor must have it
     * set before this call.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("InsuranceCompanyID", insuranceCompanyId);
        values.put("AzureInsuranceCompanyID", azureInsuranceCompanyId);
        values.put("InsuranceCompanyName", insuranceCompanyName);
        values.put("Telephone", telephone);
        values.put("Deleted", deleted);
        values.put("UpdateTime", modifiedDate.getTime());
        values.put("RegionCode", regionCode);
        return values;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(azureInsuranceCompanyId);
        dest.writeString(insuranceCompanyName);
        dest.writeInt(insuranceCompanyId);
        dest.writeLong(modifiedDate != null ? modifiedDate.getTime() : -1L);
        dest.writeByte((byte) (deleted ? 1 : 0));
        dest.writeString(telephone);
        dest.writeString(regionCode);
    }
}
