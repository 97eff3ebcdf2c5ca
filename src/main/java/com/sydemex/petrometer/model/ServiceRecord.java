package com.sydemex.petrometer.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class ServiceRecord implements Parcelable, Syncable {
    private EntryType type;
    private double amount;
    private Date date;
    public double mileage;

    public ServiceRecord()
    {
    }

    public ServiceRecord(EntryType type, double amount, double mileage, Date date) {
        this.type = type;
        this.amount = amount;
        this.date = date;
        this.mileage = mileage;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(type);
        dest.writeLong(date != null ? date.getTime() : -1);
        dest.writeDouble(amount);
        dest.writeDouble(mileage);
    }

    @Override
    public String getId() {
        return null;
    }

    @Override
    public void setAmount(double amount) {

    }

    @Override
    public void setId(String id) {

    }

    @Override
    public void setSource(com.sydemex.petrometer.service.AzureSyncService.CompletionCallback source) {

    }

    @Override
    public void setCreatedDate(Date date) {

    }

    @Override
    public void setDeleted(boolean deleted) {

    }

    @Override
    public Date getModifiedDate() {
        return null;
    }

    @Override
    public void sync()
    {

    }

    @Override
    public void  setModifiedDate(Date date) {}


    @Override
    public double getAmount() {
        return amount;
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public Date getCreatedDate() {
        return date;
    }

    @Override
    public boolean isDeleted() {
        return false;
    }

    @Override
    public int getRevision() {
        return 0;
    }

    @Override
    public long getTimestamp() {
        return 0;
    }

    @Override
    public void setTimestamp(long ts) {

    }

    @Override public EntryType getOwner()
    {
        return type;
    }
    @Override
    public boolean isSynced() {
        return false;
    }

    @Override
    public void setOrder(int order) {

    }

    @Override
    public int getOrder() {
        return 0;
    }

    @Override
    public void flush() {

    }

    @Override
    public void reset() {

    }

    protected ServiceRecord(Parcel in) {
        type = (EntryType)in.readValue(EntryType.class.getClassLoader());
        long tmpDate = in.readLong();
        date = tmpDate == -1 ? null : new Date(tmpDate);
        amount = in.readDouble();
        mileage = in.readDouble();
    }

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
