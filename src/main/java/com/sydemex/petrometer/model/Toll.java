/*
 * Models one cost entry for a car, with its kind held as an EntryType code, and implements
 * Syncable so it can be read, edited, saved, deleted and uploaded through that interface. It moves
 * between three forms: JSON through Gson field names, a local row through the ContentValues
 * constructor and toContentValues, and a Parcel. Each record keeps both a local car id and the
 * car's remote id, and uses App.getDatabase to translate between them. Edits go through
 * markChanged before save, which clears uploaded and stamps modifiedDate; upload hands the record
 * to the data service together with a callback.
 */
package com.sydemex.petrometer.model;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import com.sydemex.petrometer.App;
import com.sydemex.petrometer.service.AzureSyncService.CompletionCallback;
import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.UUID;

public class Toll implements Parcelable, Syncable {

    /**
     * A bare Toll is an Insurance entry, so it may take its effective date from the selected car.
     */
    public Toll() {
        this(EntryType.Insurance);
    }

    /**
     * Reads a local row. The remote car id is not stored in the row but looked up from CarID each
     * time. Deleted and Uploaded are integers where nonzero means true.
     */
    public Toll(ContentValues values) {
        LocalDatabase db = App.getDatabase();

        tollId = values.getAsInteger("id");
        tollGuid = values.getAsString("TollGUID");
        azureItemId = values.getAsString("AzureItemID");
        carId = values.getAsInteger("CarID");
        azureCarId = db.getCarAzureIDFromLocalID(carId);
        tollDate = new Date(values.getAsLong("TollDate"));
        tollAmount = values.getAsDouble("TollAmount");
        tollType = values.getAsInteger("TollType");
        tollMemo = values.getAsString("TollMemo");
        setInsuranceCompanyId(values.getAsInteger("InsuranceCompanyID"));
        setInsurancePolicyId(values.getAsString("InsurancePolicyID"));
        setInsuranceTypeId(values.getAsInteger("InsuranceTypeID"));
        deleted = values.getAsInteger("Deleted") != 0;
        modifiedDate = new Date(values.getAsLong("UpdateTime"));
        uploaded = values.getAsInteger("Uploaded") != 0;

        // EffectiveDate is optional in the row, so a missing value leaves effectiveDate null
        // instead of building a Date from it.
        Long tmpEffectiveDate = values.getAsLong("EffectiveDate");
        if (tmpEffectiveDate != null) {
            effectiveDate = new Date(tmpEffectiveDate);
        }
        fuelCardGuid = values.getAsString("FuelCardGuid");
    }

    /**
     * Each new entry gets a fresh random GUID, and both insurance ids start at -1 rather than 0.
     * Only Insurance and AnnualInspect entries copy a date from the selected car, and only when a
     * car is selected.
     */
    public Toll(EntryType entryType) {
        tollType = entryType.getCode();
        tollGuid = UUID.randomUUID().toString();
        insuranceTypeId = insuranceCompanyId = -1;

        Car car = App.getSelectedCar();
        if (car != null) {
            if (entryType == EntryType.Insurance) {
                effectiveDate = car.insuranceExpireDate;
            } else if (entryType == EntryType.AnnualInspect) {
                effectiveDate = car.annualInspectDate;
            }
        }
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; -1 stands for a null date.
     */
    protected Toll(Parcel in) {
        azureItemId = in.readString();
        azureCarId = in.readString();
        tollGuid = in.readString();
        long tmpTollDate = in.readLong();
        tollDate = tmpTollDate != -1 ? new Date(tmpTollDate) : null;
        tollAmount = in.readDouble();
        tollMemo = in.readString();
        long tmpModifiedDate = in.readLong();
        modifiedDate = tmpModifiedDate != -1 ? new Date(tmpModifiedDate) : null;
        tollType = in.readInt();
        insuranceCompanyId = in.readInt();
        insurancePolicyId = in.readString();
        insuranceTypeId = in.readInt();
        deleted = in.readByte() != 0;
        long tmpEffectiveDate = in.readLong();
        effectiveDate = tmpEffectiveDate != -1 ? new Date(tmpEffectiveDate) : null;
        uploaded = in.readByte() != 0;
        carId = in.readInt();
        tollId = in.readInt();
        fuelCardGuid = in.readString();
    }

    public static final Creator<Toll> CREATOR = new Creator<Toll>() {
        @Override
        public Toll createFromParcel(Parcel in) {
            return new Toll(in);
        }

        @Override
        public Toll[] newArray(int size) {
            return new Toll[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public Date getDate() {
        return tollDate;
    }

    /**
     * Only Insurance and AnnualInspect entries report an effective date; for any other type this
     * returns null even if the field is set.
     */
    @Override
    public Date getEffectiveDate() {
        return ((tollType == EntryType.Insurance.getCode()) ||
                (tollType == EntryType.AnnualInspect.getCode()))
                ? effectiveDate
                : null;
    }

    /**
     * Tolls carry no mileage: getMileage returns 0, hasMileage returns false and setMileage
     * ignores its value.
     */
    @Override
    public long getMileage() {
        return 0;
    }

    @Override
    public double getAmount() {
        return tollAmount;
    }

    @Override
    public String getMemo() {
        return tollMemo;
    }

    /**
     * Always false, and setLastRecordMissed ignores its value.
     */
    @Override
    public boolean isLastRecordMissed() {
        return false;
    }

    @Override
    public int getLocalId() {
        return tollId;
    }

    /**
     * Returns the remote item id; delete treats a null or empty one as a record with no remote
     * copy.
     */
    @Override
    public String getId() {
        return azureItemId;
    }

    @Override
    public EntryType getEntryType() {
        return EntryType.fromCode(tollType);
    }

    @Override
    public boolean hasMileage() {
        return false;
    }

    /**
     * Clears uploaded and stamps the current time; toContentValues writes both to the row on save.
     */
    @Override
    public void markChanged() {
        uploaded = false;
        modifiedDate = new Date();
    }

    @Override
    public void save() {
        LocalDatabase database = App.getDatabase();
        database.saveTollItem(this);
    }

    /**
     * A record with no remote id is removed from the local table outright. One with a remote id is
     * kept and saved with deleted set, so its Deleted column records the removal. For example, an
     * entry created locally that never got an azureItemId is simply deleted.
     */
    @Override
    public void delete() {
        LocalDatabase database = App.getDatabase();
        if ((azureItemId == null) || azureItemId.isEmpty()) {
            database.deleteTollItem(this);
        } else {
            deleted = true;
            database.saveTollItem(this);
        }
    }

    /**
     * Ignored for entry types other than Insurance and AnnualInspect, matching getEffectiveDate.
     */
    @Override
    public void setEffectiveDate(Date date) {
        if ((tollType == EntryType.Insurance.getCode()) ||
                (tollType == EntryType.AnnualInspect.getCode())) {
            effectiveDate = date;
        }
    }

    /**
     * Sets the local car id and refreshes azureCarId from the database so the two stay paired.
     */
    @Override
    public void setCarId(int value) {
        carId = value;
        azureCarId = App.getDatabase().getCarAzureIDFromLocalID(value);
    }

    @Override
    public int getCarId() {
        return carId;
    }

    @Override
    public void setAmount(double value) {
        tollAmount = value;
    }

    @Override
    public void setMileage(long value) {
        // nothing to set
    }

    @Override
    public void setMemo(String value) {
        tollMemo = value;
    }

    @Override
    public void setLastRecordMissed(boolean value) {

    }

    @Override
    public void upload(CompletionCallback callback) {
        App.getDataService().uploadToll(this, callback);
    }

    @Override
    public void setDate(Date date) {
        tollDate = date;
    }

    /**
     * Field order must match the Parcel constructor; null dates are written as -1.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(azureItemId);
        dest.writeString(azureCarId);
        dest.writeString(tollGuid);
        dest.writeLong(tollDate != null ? tollDate.getTime() : -1);
        dest.writeDouble(tollAmount);
        dest.writeString(tollMemo);
        dest.writeLong(modifiedDate != null ? modifiedDate.getTime() : -1);
        dest.writeInt(tollType);
        dest.writeInt(insuranceCompanyId);
        dest.writeString(insurancePolicyId);
        dest.writeInt(insuranceTypeId);
        dest.writeByte((byte) (deleted ? 1 : 0));
        dest.writeLong(effectiveDate != null ? effectiveDate.getTime() : -1);
        dest.writeByte((byte) (uploaded ? 1 : 0));
        dest.writeInt(carId);
        dest.writeInt(tollId);
        dest.writeString(fuelCardGuid);
    }

    /**
     * A record with carId 0 but a remote car id first resolves carId through the database. If that
     * still gives 0 or less, no row is built and null is returned, so callers must handle null.
     * tollDate and modifiedDate must be non-null here. EffectiveDate is left out of the row when
     * it is null.
     */
    public ContentValues toContentValues() {
        ContentValues values = null;
        LocalDatabase db = App.getDatabase();

        if ((carId == 0) && (azureCarId != null)) {
            carId = db.getCarLocalIdFromAzureId(azureCarId);
        }

        if (carId > 0) {
            values = new ContentValues();
            values.put("TollGUID", tollGuid);
            values.put("AzureItemID", azureItemId);
            values.put("CarID", carId);
            values.put("TollDate", tollDate.getTime());
            values.put("TollAmount", tollAmount);
            values.put("TollType", tollType);
            values.put("TollMemo", tollMemo);
            values.put("InsuranceCompanyID", getInsuranceCompanyId());
            values.put("InsurancePolicyID", getInsurancePolicyId());
            values.put("InsuranceTypeID", getInsuranceTypeId());
            values.put("Deleted", deleted);
            values.put("UpdateTime", modifiedDate.getTime());
            values.put("Uploaded", uploaded);       // 1 if true
            if (effectiveDate != null)
                values.put("EffectiveDate", effectiveDate.getTime());
            values.put("FuelCardGuid", fuelCardGuid);
        }

        return values;
    }

    public int getInsuranceCompanyId() {
        return insuranceCompanyId;
    }

    public void setInsuranceCompanyId(int insuranceCompanyId) {
        this.insuranceCompanyId = insuranceCompanyId;
    }

    public String getInsurancePolicyId() {
        return insurancePolicyId;
    }

    public void setInsurancePolicyId(String insurancePolicyId) {
        this.insurancePolicyId = insurancePolicyId;
    }

    public int getInsuranceTypeId() {
        return insuranceTypeId;
    }

    public void setInsuranceTypeId(int insuranceTypeId) {
        this.insuranceTypeId = insuranceTypeId;
    }

    @SerializedName("id")           // Map from ".id" to "azureItemId"
    public String azureItemId;      // Azure reference to this object
    public int tollId;              // Local database primary key

    @SerializedName("AZURE_CAR_ID")
    public String azureCarId;

    public int carId;               // Local ID of the car this toll belongs to

    @SerializedName("TOLL_GUID")
    public String tollGuid;

    @SerializedName("TOLL_DATE")
    public Date tollDate;

    @SerializedName("TOLL_AMOUNT")
    public double tollAmount;

    @SerializedName("TOLL_TYPE")
    public int tollType;

    @SerializedName("TOLL_MEMO")
    public String tollMemo;

    @SerializedName("INSURANCE_COMPANY_ID")
    private int insuranceCompanyId;

    @SerializedName("INSURANCE_POLICY_ID")
    private String insurancePolicyId;

    @SerializedName("INSURANCE_TYPE_ID")
    private int insuranceTypeId;

    @SerializedName("DELETED")
    public boolean deleted;

    @SerializedName("MODIFIED_DATE")
    public Date modifiedDate;

    @SerializedName("EFFECTIVE_DATE")
    public Date effectiveDate;

    public boolean uploaded;

    @SerializedName("FUEL_CARD_GUID")
    public String fuelCardGuid;
}
