/*
 * Holds one service entry's type, amount, income and date, and carries them across a Parcel. It
 * implements Syncable, but only getAmount, getDate and getEntryType return stored values. The
 * other getters return fixed null, 0 or false, and the setters and actions leave the object
 * unchanged. income is a public field with no Syncable accessor.
 */
package com.sydemex.petrometer.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class ServiceRecord implements Parcelable, Syncable {
    private EntryType type;
    private double amount;
    private Date date;
    public double income;

    public ServiceRecord()
    {
    }

    /**
     * The only constructor that sets state; the no-argument one leaves type and date null and both
     * amounts at 0.
     */
    public ServiceRecord(EntryType type, double amount, double income, Date date) {
        this.type = type;
        this.amount = amount;
        this.date = date;
        this.income = income;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * type goes through writeValue, so EntryType must be a type a Parcel can write. A null date is
     * encoded as -1.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(type);
        dest.writeLong(date != null ? date.getTime() : -1);
        dest.writeDouble(amount);
        dest.writeDouble(income);
    }

    @Override
    public String getId() {
        return null;
    }

    @Override
    public void setAmount(double amount) {

    }

    @Override
    public void setMemo(String id) {

    }

    @Override
    public void upload(com.sydemex.petrometer.service.AzureSyncService.CompletionCallback callback) {

    }

    @Override
    public void setEffectiveDate(Date date) {

    }

    @Override
    public void setLastRecordMissed(boolean deleted) {

    }

    @Override
    public Date getEffectiveDate() {
        return null;
    }

    @Override
    public void save()
    {

    }

    @Override
    public void  setDate(Date date) {}


    @Override
    public double getAmount() {
        return amount;
    }

    @Override
    public String getMemo() {
        return null;
    }

    @Override
    public Date getDate() {
        return date;
    }

    @Override
    public boolean isLastRecordMissed() {
        return false;
    }

    @Override
    public int getLocalId() {
        return 0;
    }

    @Override
    public long getMileage() {
        return 0;
    }

    @Override
    public void setMileage(long ts) {

    }

    @Override public EntryType getEntryType()
    {
        return type;
    }
    @Override
    public boolean hasMileage() {
        return false;
    }

    @Override
    public void setCarId(int order) {

    }

    @Override
    public int getCarId() {
        return 0;
    }

    @Override
    public void markChanged() {

    }

    @Override
    public void delete() {

    }

    /**
     * Reads fields in the order writeToParcel wrote them. type is restored with EntryType's class
     * loader, and -1 becomes a null date.
     */
    protected ServiceRecord(Parcel in) {
        type = (EntryType)in.readValue(EntryType.class.getClassLoader());
        long tmpDate = in.readLong();
        date = tmpDate == -1 ? null : new Date(tmpDate);
        amount = in.readDouble();
        income = in.readDouble();
    }

    /**
     * Lets the platform rebuild ServiceRecord objects and arrays from a parcel.
     */
    public static final Creator<ServiceRecord> CREATOR = new Creator<ServiceRecord>() {
        @Override
        public ServiceRecord createFromParcel(Parcel in) {
            return new ServiceRecord(in);
        }

        @Override
        public ServiceRecord[] newArray(int size) {
            return new ServiceRecord[size];
        }
    };

}
