/*
 * Holds one ticket record that moves between three forms: JSON through the Gson field names, a
 * local database row through ContentValues, and an Android Parcel. The ContentValues constructor
 * and toContentValues use the same column keys, so a row written by one can be read back by the
 * other. writeToParcel and the Parcel constructor must write and read the same fields in the same
 * order. markModified stamps the current time and clears uploaded before a changed ticket is
 * stored with save.
 */
package com.sydemex.petrometer.model;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import com.sydemex.petrometer.App;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class FuelTicket implements Parcelable {

    @SerializedName("id")
    public String ticketId;

    @SerializedName("carguid")
    public String carGuid;

    @SerializedName("provincename")
    public String provinceName;

    @SerializedName("cityname")
    public String cityName;

    @SerializedName("date")
    public Date ticketDate;

    @SerializedName("area")
    public String area;

    @SerializedName("act")
    public String act;

    @SerializedName("code")
    public String code;

    @SerializedName("fen")
    public String fen;

    @SerializedName("money")
    public String money;

    @SerializedName("handled")
    public int handled;

    @SerializedName("paid")
    public boolean paid;

    @SerializedName("modified_date")
    public Date modifiedDate;

    /**
     * Has no SerializedName, so Gson uses the field name itself; locally it is kept in the
     * Uploaded column.
     */
    public boolean uploaded;

    /**
     * Reads a row by column name. Dates are stored as epoch milliseconds, and booleans as integers
     * where any nonzero value is true, so Paid 2 reads as true.
     */
    public FuelTicket(ContentValues values) {
        ticketId = values.getAsString("AzureTicketID");
        carGuid = values.getAsString("CarGUID");
        provinceName = values.getAsString("ProvinceName");
        cityName = values.getAsString("CityName");
        ticketDate = new Date(values.getAsLong("TicketDate"));
        area = values.getAsString("Area");
        act = values.getAsString("Act");
        code = values.getAsString("Code");
        // Fen and Money are read as integers and turned into text, so 120 becomes "120";
        // toContentValues writes them back as those strings.
        fen = String.valueOf(values.getAsInteger("Fen"));
        money = String.valueOf(values.getAsInteger("Money"));
        handled = values.getAsInteger("Handled");
        paid = (values.getAsInteger("Paid") != 0);
        modifiedDate = new Date(values.getAsLong("ModifiedDate"));
        uploaded = values.getAsInteger("Uploaded") != 0;
    }

    public FuelTicket() {

    }

    /**
     * Call after editing a field, so that the new modifiedDate and the cleared uploaded flag reach
     * the row on the next save.
     */
    public void markModified() {
        modifiedDate = new Date();
        uploaded = false;
    }

    public void save() {
        LocalDatabase db = App.getDatabase();
        db.insertTicket(this);
    }

    /**
     * Builds the row that the ContentValues constructor reads. ticketDate and modifiedDate must be
     * non-null here because getTime is called on both.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("AzureTicketID", ticketId);
        values.put("CarGUID", carGuid);
        values.put("ProvinceName", provinceName);
        values.put("CityName", cityName);
        values.put("TicketDate", ticketDate.getTime());
        values.put("Area", area);
        values.put("Act", act);
        values.put("Code", code);
        values.put("Fen", fen);
        values.put("Money", money);
        values.put("Handled", handled);
        values.put("Paid", paid);       // 1 if true
        values.put("ModifiedDate", modifiedDate.getTime());
        values.put("Uploaded", uploaded);   // 1 if true

        return values;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ticketId);
        dest.writeString(carGuid);
        dest.writeString(provinceName);
        dest.writeString(cityName);
        dest.writeLong(ticketDate != null ? ticketDate.getTime() : -1);
        dest.writeString(area);
        dest.writeString(act);
        dest.writeString(code);
        dest.writeString(fen);
        dest.writeString(money);
        dest.writeInt(handled);
        dest.writeByte((byte) (paid ? 1 : 0));
        dest.writeLong(modifiedDate != null ? modifiedDate.getTime() : -1);
        dest.writeByte((byte) (uploaded ? 1 : 0));
    }

    protected FuelTicket(Parcel in) {
        ticketId = in.readString();
        carGuid = in.readString();
        provinceName = in.readString();
        cityName = in.readString();
        long tmpTicketDate = in.readLong();
        ticketDate = tmpTicketDate != -1 ? new Date(tmpTicketDate) : null;
        area = in.readString();
        act = in.readString();
        code = in.readString();
        fen = in.readString();
        money = in.readString();
        handled = in.readInt();
        paid = in.readByte() != 0;
        long tmpModifiedDate = in.readLong();
        modifiedDate = tmpModifiedDate != -1 ? new Date(tmpModifiedDate) : null;
        uploaded = in.readByte() != 0;
    }

    public static final Creator<FuelTicket> CREATOR = new Creator<FuelTicket>() {
        @Override
        public FuelTicket createFromParcel(Parcel in) {
            return new FuelTicket(in);
        }

        @Override
        public FuelTicket[] newArray(int size) {
            return new FuelTicket[size];
        }
    };
}
