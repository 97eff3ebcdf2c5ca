/*
 * Pairs a string key with a ReminderType value so the pair can travel in a Parcel.
 */
package com.sydemex.petrometer.model;

import android.os.Parcel;
import android.os.Parcelable;

public class TaggedValue implements Parcelable {
    public ReminderType value;
    public String key;

    public TaggedValue() {

    }

    public TaggedValue(String key, ReminderType value) {
        this.key = key;
        this.value = value;
    }

    protected TaggedValue(Parcel in) {
        // readValue needs ReminderType's class loader to rebuild the value written by writeValue;
        // the value comes first, then the key.
        value = (ReminderType)in.readValue(ReminderType.class.getClassLoader());
        key = in.readString();
    }

    public static final Creator<TaggedValue> CREATOR = new Creator<TaggedValue>() {
        @Override
        public TaggedValue createFromParcel(Parcel in) {
            return new TaggedValue(in);
        }

        @Override
        public TaggedValue[] newArray(int size) {
            return new TaggedValue[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue tags the value with its kind, so null is allowed, and ReminderType must be a
        // kind Parcel can write.
        dest.writeValue(value);
        dest.writeString(key);
    }
}
