/*
 * Pairs a car with a date and a record count, and passes all three through an Android Parcel.
 */
package com.sydemex.petrometer.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * Holds a car stored in the cloud together with the date of its latest record and its record count.
 */

public class Entry implements Parcelable {

    /**
     * Starts at the epoch, so an entry with no car or date set still has a non-null date.
     */
    private Date date = new Date(0);
    private long recordCount = 0;
    private Car car;

    public Entry() {

    }

    /**
     * Reads the car, date and count in the order writeToParcel writes them. The car is loaded with
     * Car's class loader, and a -1 date is restored as null.
     */
    protected Entry(Parcel in) {
        this.car = (Car) in.readValue(Car.class.getClassLoader());
        long tmpUpdateTime = in.readLong();
        this.date = tmpUpdateTime != -1 ? new Date(tmpUpdateTime) : null;
        this.recordCount = in.readLong();
    }

    public Car getCar() {
        return car;
    }

    public void setRecordCount(long value) {
        this.recordCount = value;
    }

    /**
     * Replaces the date with the car's updateTime. A call to setDate must therefore come after
     * setCar for its value to be kept.
     */
    public void setCar(Car value) {
        this.date = value.updateTime;
        this.car = value;
    }

    public void setDate(Date value) {
        this.date = value;
    }

    public Date getDate() {
        return this.date;
    }

    public long getRecordCount() {
        return recordCount;
    }

    // Parcelable

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.car);
        dest.writeLong(this.date != null ? this.date.getTime() : -1);
        dest.writeLong(this.recordCount);
    }

    public static final Creator<Entry> CREATOR = new Creator<Entry>() {
        @Override
        public Entry createFromParcel(Parcel in) {
            return new Entry(in);
        }

        @Override
        public Entry[] newArray(int size) {
            return new Entry[size];
        }
    };
}
