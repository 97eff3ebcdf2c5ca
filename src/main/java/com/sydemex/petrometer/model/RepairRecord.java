/*
 * Repair or maintenance entry with the same three forms as the refuel record: Gson JSON for the
 * remote service, a ContentValues row for the local database and a Parcel between components. Its
 * entry type is stored as an integer code, set from an EntryType at construction and decoded back
 * by getEntryType, so one class serves several kinds of entry. Besides the main amount it carries
 * claim and other amounts. Saving checks date and mileage against the car's history, and deleting
 * keeps remotely known records as flagged rows.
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

public class RepairRecord implements Syncable, Parcelable{
    public int recordId;
    @SerializedName("AZURE_CAR_ID")
    public String azureCarId;
    @SerializedName("REPAIR_GUID")
    public String repairGuid;
    @SerializedName("id")
    public String azureId;
    @SerializedName("MILEAGE")
    public double mileage;
    @SerializedName("REPAIR_DATE")
    public Date repairDate;
    @SerializedName("REPAIR_AMOUNT")
    public double repairAmount;
    @SerializedName("REPAIR_MEMO")
    public String memo;
    @SerializedName("MODIFIED_DATE")
    public Date modifiedDate;
    @SerializedName("REPAIR_TYPE")
    public int repairType;
    @SerializedName("LAST_RECORD_MISSED")
    public boolean lastRecordMissed;
    @SerializedName("DELETED")
    public boolean deleted;
    /**
     * Private with plain accessors; the row constructor and toContentValues go through the
     * accessors, while the parcel code uses the fields directly.
     */
    @SerializedName("CLAIM_AMOUNT")
    private double claimAmount;
    @SerializedName("OTHER_AMOUNT")
    private double otherAmount;
    /**
     * uploaded is cleared by markChanged; carId is the local car id, 0 until resolved.
     */
    public boolean uploaded;
    public int carId;

    public RepairRecord() {
        // With no type given, a record defaults to EntryType.Maintain.
        this(EntryType.Maintain);
    }

    public RepairRecord(ContentValues i)
    {
        LocalDatabase db = App.getDatabase();

        // Every numeric column must be present: a null from getAsInteger, getAsDouble or getAsLong
        // throws NullPointerException on unboxing.
        recordId = i.getAsInteger("id");
        repairGuid = i.getAsString("RepairGUID");
        azureId = i.getAsString("AzureItemID");
        carId = i.getAsInteger("CarID");
        // The remote car id is derived from the local car id rather than read from the row.
        azureCarId = db.getCarAzureIDFromLocalID(carId);
        repairDate = new Date(i.getAsLong("RepairDate"));
        mileage = i.getAsDouble("Mileage");
        repairAmount = i.getAsDouble("RepairAmount");
        setClaimAmount(i.getAsDouble("ClaimAmount"));
        setOtherAmount(i.getAsDouble("OtherAmount"));
        repairType = i.getAsInteger("RepairType");
        memo = i.getAsString("RepairMemo");
        // Integer flags read as true for any nonzero value.
        lastRecordMissed = i.getAsInteger("LastRecordMissed") != 0;
        deleted = i.getAsInteger("Deleted") != 0;
        modifiedDate = new Date(i.getAsLong("UpdateTime"));
        uploaded = i.getAsInteger("Uploaded") != 0;
    }

    /**
     * This field order is specific to this class and must match writeToParcel; it differs from the
     * refuel record, so the two cannot share a parcel layout.
     */
    protected RepairRecord(Parcel in) {
        azureId = in.readString();
        azureCarId = in.readString();
        repairGuid = in.readString();
        long tmpRepairDate = in.readLong();
        repairDate = tmpRepairDate != -1 ? new Date(tmpRepairDate) : null;
        mileage = in.readDouble();
        repairAmount = in.readDouble();
        memo = in.readString();
        long tmpModifiedDate = in.readLong();
        modifiedDate = tmpModifiedDate != -1 ? new Date(tmpModifiedDate) : null;
        repairType = in.readInt();
        deleted = in.readByte() != 0;
        claimAmount = in.readDouble();
        otherAmount = in.readDouble();
        lastRecordMissed = in.readByte() != 0;
        uploaded = in.readByte() != 0;
        carId = in.readInt();
        recordId = in.readInt();
    }

    public RepairRecord(EntryType type) {
        // Fresh GUID per record; repairType holds type.getCode(), which getEntryType turns back
        // into an EntryType through fromCode. Both extra amounts start at 0.
        repairGuid = UUID.randomUUID().toString();
        repairType = type.getCode();
        claimAmount = 0;
        otherAmount = 0;
    }

    @Override
    public int getLocalId() {
        return recordId;
    }

    public static final Creator<RepairRecord> CREATOR = new Creator<RepairRecord>() {
        @Override
        public RepairRecord createFromParcel(Parcel in) {
            return new RepairRecord(in);
        }

        @Override
        public RepairRecord[] newArray(int size) {
            return new RepairRecord[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public double getAmount() {
        return repairAmount;
    }

    @Override
    public void setAmount(double amount) {
        this.repairAmount = amount;
    }

    @Override
    public String getMemo(){
        return memo;
    }

    @Override
    public long getMileage() {
        // Mileage is rounded on the way out, e.g. 9999.5 gives 10000; setMileage stores the long
        // as a double.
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
        // Decodes the stored code, so the type is whatever EntryType the record was constructed or
        // loaded with.
        return EntryType.fromCode(repairType);
    }

    @Override
    public String getId() {
        return this.azureId;
    }

    @Override
    public void setCarId(int carId)
    {
        LocalDatabase db = App.getDatabase();
        this.carId = carId;
        // Keeps the remote car id in step with the new local car id through a database lookup.
        azureCarId = db.getCarAzureIDFromLocalID(this.carId);
    }

    @Override
    public int getCarId() {
        return carId;
    }

    @Override
    public void upload(CompletionCallback callback)
    {
        App.getDataService().uploadRepair(this, callback);
    }

    @Override
    public void setMemo(String memo) {
        this.memo = memo;
    }

    @Override
    public void setDate(Date date) {
        this.repairDate = date;
    }

    /**
     * This entry has no effective date: the setter does nothing and the getter returns null.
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
        return repairDate;
    }

    @Override
    public boolean hasMileage() {
        return true;
    }

    @Override
    public void markChanged() {
        // Marks the record as changed and not uploaded, with the current time as its modification
        // date.
        uploaded = false;
        modifiedDate = new Date();
    }

    @Override
    public void save() throws DataException {
        LocalDatabase db = App.getDatabase();
        // The int cast truncates mileage before the check; a rejected date or mileage throws, and
        // nothing is saved.
        if(!db.checkDateMileageSanity(repairDate, (int)mileage, carId))
            throw new DataException("invalid mileage or date");
        db.saveRepairItem(this);
    }

    @Override
    public void delete() {
        LocalDatabase db = App.getDatabase();
        // Records with a remote id are soft-deleted by saving them with deleted set; records
        // without one are removed locally.
        if(this.azureId != null && !this.azureId.isEmpty()) {
            deleted = true;
            db.saveRepairItem(this);
        } else
            db.deleteRepairItem(this );
    }

    public ContentValues toContentValues() {
        LocalDatabase db = App.getDatabase();
        // Resolve the local car id from the remote one while it is still 0.
        if(carId == 0 && azureCarId != null)
        {
            carId = db.getCarLocalIdFromAzureId(azureCarId);
        }
        ContentValues i = null;
        // Null is returned when no positive local car id exists; repairDate and modifiedDate must
        // be non-null, or getTime throws.
        if(carId > 0) {

            i = new ContentValues();
            i.put("RepairGUID", repairGuid);
            i.put("AzureItemID", azureId);
            i.put("CarID", carId);
            i.put("RepairDate", repairDate.getTime());
            i.put("Mileage", mileage);
            i.put("RepairAmount", repairAmount);
            i.put("ClaimAmount", getClaimAmount());
            i.put("OtherAmount", getOtherAmount());
            i.put("RepairType", repairType);
            i.put("RepairMemo", memo);
            i.put("LastRecordMissed", lastRecordMissed);
            i.put("Uploaded", uploaded);
            i.put("Deleted", deleted);
            i.put("UpdateTime", modifiedDate.getTime());
        }
        return i;
    }

    public void setClaimAmount(double claimAmount) {
        this.claimAmount = claimAmount;
    }

    public double getClaimAmount() {
        return claimAmount;
    }

    public void setOtherAmount(double otherAmount) {
        this.otherAmount = otherAmount;
    }

    public double getOtherAmount() {
        return otherAmount;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must mirror the Parcel constructor field for field; null dates are written as -1.
        dest.writeString(azureId);
        dest.writeString(azureCarId);
        dest.writeString(repairGuid);
        dest.writeLong(repairDate != null ? repairDate.getTime() : -1L);
        dest.writeDouble(mileage);
        dest.writeDouble(repairAmount);
        dest.writeString(memo);
        dest.writeLong(modifiedDate != null ? modifiedDate.getTime() : -1L);
        dest.writeInt(repairType);
        dest.writeByte((byte) (deleted ? 1 : 0));
        dest.writeDouble(claimAmount);
        dest.writeDouble(otherAmount);
        dest.writeByte((byte) (lastRecordMissed ? 1 : 0));
        dest.writeByte((byte) (uploaded ? 1 : 0));
        dest.writeInt(carId);
        dest.writeInt(recordId);
    }
}
