/*
 * Refuel entry that moves between three forms: Gson JSON for the remote service via the
 * SerializedName keys, a ContentValues row for the local database, and a Parcel for passing
 * between Android components. The local car id and the remote car id are kept in step through the
 * database whenever the car is set or a row is read or written. Edits go through markChanged and
 * then save, which checks date and mileage against the car's history before storing. delete and
 * upload likewise go through the app's database and data service.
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

public class RefuelRecord implements Syncable, Parcelable{
    /**
     * Local database row id, filled from the "id" column; toContentValues does not write it.
     */
    public int recordId;
    @SerializedName("REFUEL_GUID")
    public String refuelGuid;

    @SerializedName("AZURE_CAR_ID")
    public String azureCarId;
    /**
     * Remote item id; delete treats a null or empty value as a record that exists only locally.
     */
    @SerializedName("id")
    public String azureId;
    @SerializedName("MILEAGE")
    public double mileage;
    @SerializedName("REFUEL_DATE")
    public Date refuelDate;
    @SerializedName("REFUEL_VOL")
    public double refuelVolume;
    @SerializedName("REFUEL_AMOUNT")
    public double refuelAmount;
    @SerializedName("FUEL_PRICE")
    public double fuelPrice;
    @SerializedName("FUEL_REMAINING")
    public double fuelRemaining;
    @SerializedName("LAST_RECORD_MISSED")
    public boolean lastRecordMissed;
    @SerializedName("FUEL_TYPE")
    public int fuelType;
    @SerializedName("REFUEL_MEMO")
    public String memo;
    @SerializedName("MODIFIED_DATE")
    public Date modifiedDate;
    @SerializedName("DELETED")
    public boolean deleted;
    @SerializedName("PAID_BY_FUEL_CARD")
    public boolean paidByFuelCard;
    @SerializedName("FUEL_CARD_GUID")
    public String fuelCardGuid;
    /**
     * uploaded is cleared by markChanged; carId is the local car id, and 0 means toContentValues
     * must first look it up from azureCarId.
     */
    public boolean uploaded;
    public int carId;

    public RefuelRecord() {
        // Each new record gets a random GUID, so it has an identity before any local or remote id
        // exists.
        refuelGuid = UUID.randomUUID().toString();
    }

    public RefuelRecord(ContentValues i){
        // Builds a record from a database row; every numeric column must be present, since a null
        // from getAsInteger, getAsDouble or getAsLong fails on unboxing with NullPointerException.
        LocalDatabase db = App.getDatabase();

        recordId = i.getAsInteger("id");
        azureId = i.getAsString("AzureItemID");
        carId = i.getAsInteger("CarID");
        // The remote car id is not stored in the row; it is looked up from the local car id.
        azureCarId = db.getCarAzureIDFromLocalID(carId);
        refuelGuid = i.getAsString("RefuelGUID");
        refuelDate = new Date(i.getAsLong("RefuelDate"));
        mileage = i.getAsDouble("Mileage");
        refuelVolume = i.getAsDouble("RefuelVolumn");
        fuelPrice = i.getAsDouble("FuelPrice");
        fuelRemaining = i.getAsDouble("FuelRemaining");
        refuelAmount = i.getAsDouble("RefuelAmount");
        // Flags are stored as integers, and any nonzero value reads as true, so 1 and 2 both give
        // true.
        lastRecordMissed = i.getAsInteger("LastRecordMissed") != 0;
        fuelType = i.getAsInteger("FuelType");
        memo = i.getAsString("RefuelMemo");
        paidByFuelCard = i.getAsInteger("PaidByFuelCard") != 0;
        uploaded = i.getAsInteger("Uploaded") != 0;
        deleted = i.getAsInteger("Deleted") != 0;
        modifiedDate = new Date(i.getAsLong("UpdateTime"));
        fuelCardGuid = i.getAsString("FuelCardGuid");
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; moving or adding a field on one
     * side only shifts every later read.
     */
    protected RefuelRecord(Parcel in) {
        azureId = in.readString();
        azureCarId = in.readString();
        refuelGuid = in.readString();
        long tmpRefuelDate = in.readLong();
        // -1 marks a null date, as written by writeToParcel.
        refuelDate = tmpRefuelDate != -1 ? new Date(tmpRefuelDate) : null;
        mileage = in.readDouble();
        refuelVolume = in.readDouble();
        refuelAmount = in.readDouble();
        fuelPrice = in.readDouble();
        fuelRemaining = in.readDouble();
        lastRecordMissed = in.readByte() != 0;
        fuelType = in.readInt();
        memo = in.readString();
        long tmpModifiedDate = in.readLong();
        modifiedDate = tmpModifiedDate != -1 ? new Date(tmpModifiedDate) : null;
        deleted = in.readByte() != 0;
        paidByFuelCard = in.readByte() != 0;
        uploaded = in.readByte() != 0;
        carId = in.readInt();
        recordId = in.readInt();
        fuelCardGuid = in.readString();
    }

    @Override
    public int getLocalId() {
        return recordId;
    }

    public static final Creator<RefuelRecord> CREATOR = new Creator<RefuelRecord>() {
        @Override
        public RefuelRecord createFromParcel(Parcel in) {
            return new RefuelRecord(in);
        }

        @Override
        public RefuelRecord[] newArray(int size) {
            return new RefuelRecord[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public double getAmount() {
        return refuelAmount;
    }

    @Override
    public void setAmount(double amount) {
        this.refuelAmount = amount;
    }

    @Override
    public String getMemo(){
        return memo;
    }

    @Override
    public long getMileage() {
        // Stored as a double but reported rounded to the nearest whole unit, e.g. 12345.5 becomes
        // 12346.
        return Math.round(mileage);
    }

    @Override
    public void setMileage(long mileage) {
        this.mileage = mileage;
    }

    @Override
    public boolean isLastRecordMissed() {
        return lastRecordMissed;
    }

    @Override
    public void setLastRecordMissed(boolean lastRecordMissed) {
        this.lastRecordMissed = lastRecordMissed;
    }

    @Override
    public EntryType getEntryType() {
        return EntryType.Refuel;
    }

    @Override
    public String getId() {
        return azureId;
    }

    @Override
    public void setCarId(int carId)
    {
        LocalDatabase db = App.getDatabase();
        this.carId = carId;
        // Setting the car also refreshes the remote car id from the database, so the two ids stay
        // consistent.
        azureCarId = db.getCarAzureIDFromLocalID(this.carId);
    }

    @Override
    public int getCarId() {
        return carId;
    }

    @Override
    public void upload(CompletionCallback callback)
    {
        App.getDataService().uploadRefuel(this, callback);
    }

    @Override
    public void setMemo(String memo) {
        this.memo = memo;
    }

    @Override
    public void setDate(Date date) {
        this.refuelDate = date;
    }
    /**
     * Refuel entries keep no effective date: the setter ignores its argument and the getter
     * returns null.
     */
    @Override
    public void setEffectiveDate(Date date) {
    }

    @Override
    public Date getEffectiveDate()
    {
        return null;
    }

    @Override
    public Date getDate()
    {
        return refuelDate;
    }

    @Override
    public boolean hasMileage() {
        return true;
    }

    @Override
    public void markChanged() {
        // Clearing uploaded and stamping the current time marks the record as having changes not
        // yet uploaded.
        uploaded = false;
        modifiedDate = new Date();
    }

    @Override
    public void save() throws DataException {
        LocalDatabase db = App.getDatabase();
        // Mileage is truncated to int for the check, e.g. 12345.9 is checked as 12345; a failed
        // check throws before anything is written.
        if(!db.checkDateMileageSanity(refuelDate, (int)mileage, carId))
            throw new DataException("invalid mileage or date");
        db.insertRefuelItem(this);
    }

    @Override
    public void delete() {
        LocalDatabase db = App.getDatabase();
        // A record with a remote id is kept and rewritten with deleted set, so the deletion is
        // stored as data; a record without one is removed from the local table.
        if(this.azureId != null && !this.azureId.isEmpty()) {
            deleted = true;
            db.insertRefuelItem(this);
        }
        else
            db.deleteRefuelItem(this);
    }

    public ContentValues toContentValues() {
        LocalDatabase db = App.getDatabase();
        // When only the remote car id is known (carId still 0), the local id is resolved first.
        if(carId == 0 && azureCarId != null)
        {
            carId = db.getCarLocalIdFromAzureId(azureCarId);
        }
        ContentValues i = null;
        // If the car cannot be resolved to a positive local id, null is returned instead of a row,
        // and callers must handle that.
        if(carId > 0) {

            i = new ContentValues();
            i.put("AzureItemID", azureId);
            i.put("CarID", carId);
            i.put("RefuelGUID", refuelGuid);
            // refuelDate and modifiedDate must be non-null here, otherwise getTime throws
            // NullPointerException.
            i.put("RefuelDate", refuelDate.getTime());
            i.put("Mileage", mileage);
            i.put("RefuelVolumn", refuelVolume);
            i.put("FuelPrice", fuelPrice);
            i.put("FuelRemaining", fuelRemaining);
            i.put("RefuelAmount", refuelAmount);
            i.put("LastRecordMissed", lastRecordMissed);
            i.put("FuelType", fuelType);
            i.put("RefuelMemo", memo);
            i.put("PaidByFuelCard", paidByFuelCard);
            i.put("Uploaded", uploaded);
            i.put("Deleted", deleted);
            i.put("UpdateTime", modifiedDate.getTime());
            i.put("FuelCardGuid", fuelCardGuid);
        }
        return i;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must mirror the Parcel constructor exactly; null dates go out as -1, and
        // unlike toContentValues both carId and recordId are included.
        dest.writeString(azureId);
        dest.writeString(azureCarId);
        dest.writeString(refuelGuid);
        dest.writeLong(refuelDate != null ? refuelDate.getTime() : -1L);
        dest.writeDouble(mileage);
        dest.writeDouble(refuelVolume);
        dest.writeDouble(refuelAmount);
        dest.writeDouble(fuelPrice);
        dest.writeDouble(fuelRemaining);
        dest.writeByte((byte) (lastRecordMissed ? 1 : 0));
        dest.writeInt(fuelType);
        dest.writeString(memo);
        dest.writeLong(modifiedDate != null ? modifiedDate.getTime() : -1L);
        dest.writeByte((byte) (deleted ? 1 : 0));
        dest.writeByte((byte) (paidByFuelCard ? 1 : 0));
        dest.writeByte((byte) (uploaded ? 1 : 0));
        dest.writeInt(carId);
        dest.writeInt(recordId);
        dest.writeString(fuelCardGuid);
    }
}
