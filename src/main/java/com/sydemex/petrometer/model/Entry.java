package com.sydemex.petrometer.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * Holds a car record together with its date and mileage.
 */

public class Entry implements Parcelable {

    private Date date = new Date(0);
    private long mileage = 0;
    private Car fillup;

    public Entry() {

    }

    protected Entry(Parcel in) {
        this.fillup = (Car) in.readValue(Car.class.getClassLoader());
        long tmpUpdateTime = in.readLong();
        this.date = tmpUpdateTime != -1 ? new Date(tmpUpdateTime) : null;
        this.mileage = in.readLong();
    }

    public Car getFillup() {
        return fillup;
    }

    public void setMileage(long value) {
        this.mileage = value;
    }

    public void setFillup(Car value) {
        this.date = value.updateTime;
        this.fillup = value;
    }

    public void setDate(Date value) {
        this.date = value;
    }

    public Date getDate() {
        return this.date;
    }

    public long getMileage() {
        return mileage;
    }

    // Parcelable

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.fillup);
        dest.writeLong(this.date != null ? this.date.getTime() : -1);
        dest.writeLong(this.mileage);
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
