/*
 * Models a named date range that is either a fixed from/to pair or a rolling window covering the
 * last monthsToNow months. It converts between local database rows (ContentValues), Gson JSON
 * using the SerializedName keys, and Android parcels. The date getters and setters check
 * isUnsaved() and useMonths first, so the stored dates only matter for a saved, fixed range.
 * save() and delete() write through App.getDatabase() after markChanged() has cleared uploaded and
 * stamped modifiedDate.
 */
package com.sydemex.petrometer.model;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import com.sydemex.petrometer.App;
import com.google.gson.annotations.SerializedName;

import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

public class DateRange implements Parcelable {

    @SerializedName(value = "id")
    public String azureDateRangeId;

    @SerializedName(value = "DATE_RANGE_GUID")
    public String dateRangeGuid;

    @SerializedName(value = "DATE_RANGE_NAME")
    public String dateRangeName;

    @SerializedName(value = "FROM_DATE")
    public Date fromDate;

    @SerializedName(value = "TO_DATE")
    public Date toDate;

    @SerializedName(value = "MONTHS_TO_NOW")
    public int monthsToNow;

    @SerializedName(value = "USE_MONTHS")
    public boolean useMonths;

    @SerializedName(value = "MODIFIED_DATE")
    public Date modifiedDate;

    @SerializedName(value = "DELETED")
    public boolean deleted;

    /**
     * Has no SerializedName, so Gson uses the field name itself; markChanged() resets it to false.
     */
    public boolean uploaded;

    /**
     * A value of -1 marks an unsaved range: the date getters then return defaults and the setters
     * do nothing.
     */
    public int localId;

    /**
     * Each new range gets a fresh random GUID. localId stays 0, so isUnsaved() is false until a
     * caller sets it to -1.
     */
    public DateRange() {
        dateRangeGuid = UUID.randomUUID().toString();
        useMonths = false;
    }

    /**
     * id, MonthToNow, UseMonthToNow, deleted, Uploaded and UpdateTime must be present, because a
     * missing key yields a null wrapper and unboxing it throws. Only StartDate and EndDate are
     * optional; if either is absent, that field stays null.
     */
    public DateRange(ContentValues row) {
        dateRangeGuid = row.getAsString("DateRangeGUID");
        azureDateRangeId = row.getAsString("AzureDateRangeID");
        dateRangeName = row.getAsString("DateRangeName");
        localId = row.getAsInteger("id");
        if (row.containsKey("StartDate")) {
            fromDate = new Date(row.getAsLong("StartDate"));
        }
        if (row.containsKey("EndDate")) {
            toDate = new Date(row.getAsLong("EndDate"));
        }
        monthsToNow = row.getAsInteger("MonthToNow");
        useMonths = row.getAsInteger("UseMonthToNow") != 0;
        deleted = row.getAsInteger("deleted") != 0;
        uploaded = row.getAsInteger("Uploaded") != 0;
        modifiedDate = new Date(row.getAsLong("UpdateTime"));
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. A -1 in a date slot restores
     * null.
     */
    protected DateRange(Parcel in) {
        azureDateRangeId = in.readString();
        dateRangeGuid = in.readString();
        dateRangeName = in.readString();
        long fromDateLong = in.readLong();
        fromDate = fromDateLong != -1 ? new Date(fromDateLong) : null;
        long toDateLong = in.readLong();
        toDate = toDateLong != -1 ? new Date(toDateLong) : null;
        monthsToNow = in.readInt();
        useMonths = in.readByte() != 0;
        long modifiedDateLong = in.readLong();
        modifiedDate = modifiedDateLong != -1 ? new Date(modifiedDateLong) : null;
        deleted = in.readByte() != 0;
        uploaded = in.readByte() != 0;
        localId = in.readInt();
    }

    public static final Creator<DateRange> CREATOR = new Creator<DateRange>() {
        @Override
        public DateRange createFromParcel(Parcel in) {
            return new DateRange(in);
        }

        @Override
        public DateRange[] newArray(int size) {
            return new DateRange[size];
        }
    };

    /**
     * An unsaved range starts at the epoch. With useMonths the start moves with the clock:
     * monthsToNow = 3 on 15 May gives 15 Feb at the current time of day. Otherwise a null fromDate
     * falls back to now.
     */
    public Date getFromDate() {
        if (isUnsaved())
            return new Date(0l);
        if (useMonths) {
            Calendar date = Calendar.getInstance();
            date.setTime(new Date());
            date.add(Calendar.MONTH, -monthsToNow);
            return date.getTime();
        } else
            return fromDate == null ? new Date() : fromDate;
    }

    /**
     * The call is ignored for unsaved or month-based ranges, so localId and useMonths must already
     * be set for it to take effect. A null argument is stored as the current time.
     */
    public void setFromDate(Date fromDate) {
        if (isUnsaved())
            return;
        if (!useMonths) {
            this.fromDate = fromDate == null ? new Date() : fromDate;
        }
    }

    public Date getToDate() {
        if (isUnsaved())
            return new Date();
        // Month-based and unsaved ranges always end now, and so does a fixed range with no toDate.
        return useMonths ? new Date() : toDate == null ? new Date() : toDate;
    }

    public void setToDate(Date toDate) {
        if (isUnsaved())
            return;
        if (!useMonths) {
            this.toDate = toDate == null ? new Date() : toDate;
        }
    }

    public boolean isUnsaved() { return localId == -1; }

    /**
     * Null fromDate or toDate values are replaced on the instance itself with the current time, so
     * this call changes the object. modifiedDate must be non-null or getTime() throws. localId is
     * not written.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("DateRangeGUID", dateRangeGuid);
        values.put("AzureDateRangeID", azureDateRangeId);
        values.put("DateRangeName", dateRangeName);
        if (fromDate == null)
            fromDate = new Date();
        values.put("StartDate", fromDate.getTime());
        if (toDate == null)
            toDate = new Date();
        values.put("EndDate", toDate.getTime());
        values.put("MonthToNow", monthsToNow);
        values.put("UseMonthToNow", useMonths);
        values.put("Deleted", deleted);
        values.put("Uploaded", uploaded);
        values.put("UpdateTime", modifiedDate.getTime());
        return values;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void markChanged() {
        uploaded = false;
        modifiedDate = new Date();
    }

    /**
     * With no remote id the row is removed outright. Otherwise the record is kept with deleted set
     * and uploaded cleared, and written back through insertDateRange.
     */
    public void delete() {
        LocalDatabase db = App.getDatabase();
        if(azureDateRangeId == null || azureDateRangeId.isEmpty()) {
            db.deleteDateRange(this);
        }
        else {
            deleted = true;
            markChanged();
            db.insertDateRange(this);
        }
    }

    public void save() {
        LocalDatabase db = App.getDatabase();
        markChanged();
        db.insertDateRange(this);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor exactly. Null dates are written as -1.
        dest.writeString(azureDateRangeId);
        dest.writeString(dateRangeGuid);
        dest.writeString(dateRangeName);
        dest.writeLong(fromDate != null ? fromDate.getTime() : -1L);
        dest.writeLong(toDate != null ? toDate.getTime() : -1L);
        dest.writeInt(monthsToNow);
        dest.writeByte((byte) (useMonths ? 1 : 0));
        dest.writeLong(modifiedDate != null ? modifiedDate.getTime() : -1L);
        dest.writeByte((byte) (deleted ? 1 : 0));
        dest.writeByte((byte) (uploaded ? 1 : 0));
        dest.writeInt(localId);
    }
}
