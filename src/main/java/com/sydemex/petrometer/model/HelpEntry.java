/*
 * A help card that can be passed between components as a Parcel. writeToParcel writes the title,
 * then the content, then the image id, and the Parcel constructor reads them back in that same
 * order.
 */
package com.sydemex.petrometer.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One card of the help screen: title, text and an optional picture (0 = none).
 */
public class HelpEntry implements Parcelable {
    public String title;
    public String content;
    public int imageId;

    public HelpEntry(String title, String content, int imageId) {
        this.title = title;
        this.content = content;
        this.imageId = imageId;
    }

    protected HelpEntry(Parcel in) {
        // Java evaluates arguments left to right, so the two strings and the int are read in the
        // order writeToParcel wrote them.
        this(in.readString(), in.readString(), in.readInt());
    }

    @Override
    public int describeContents() {
        // 0 means no file descriptors are included.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(content);
        dest.writeInt(imageId);
    }

    /**
     * Parcelable requires this static field to rebuild entries and arrays.
     */
    public static final Creator<HelpEntry> CREATOR = new Creator<HelpEntry>() {
        @Override
        public HelpEntry createFromParcel(Parcel in) {
            return new HelpEntry(in);
        }

        @Override
        public HelpEntry[] newArray(int size) {
            return new HelpEntry[size];
        }
    };
}
