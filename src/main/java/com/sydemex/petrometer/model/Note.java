/*
 * Holds a plain title, date and body record that can be passed between Android components as a
 * Parcel; writeToParcel and the Parcel constructor share one field order, and a null date travels
 * as -1.
 */
package com.sydemex.petrometer.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class Note implements Parcelable {

    public String title;
    public Date date;
    public String body;

    public Note() {
    }

    public Note(String aTitle, Date aDate, String aBody) {
        title = aTitle;
        date = aDate;
        body = aBody;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeLong(date != null ? date.getTime() : -1);
        dest.writeString(body);
    }

    protected Note(Parcel in) {
        title = in.readString();
        long tmpDate = in.readLong();
        date = tmpDate != -1 ? new Date(tmpDate) : null;
        body = in.readString();
    }

    public static final Creator<Note> CREATOR = new Creator<Note>() {
        @Override
        public Note createFromParcel(Parcel in) {
            return new Note(in);
        }

        @Override
        public Note[] newArray(int size) {
            return new Note[size];
        }
    };
}
