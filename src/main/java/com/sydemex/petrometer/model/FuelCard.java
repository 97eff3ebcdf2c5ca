/*
 * Holds a fuel card record and converts it between a database row (ContentValues), Gson JSON using
 * the SerializedName keys, and an Android Parcel. A new card gets a random GUID. When a row holds
 * no amount, it is treated as zero.
 */
package com.sydemex.petrometer.model;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.UUID;

public class FuelCard implements Parcelable {

    @SerializedName(value = "id")
    public String azureFuelCardId;

    @SerializedName(value = "FUEL_CARD_GUID")
    public String fuelCardGuid;

    @SerializedName(value = "CARD_NUMBER")
    public String cardNumber;

    @SerializedName(value = "CARD_NAME")
    public String cardName;

    /**
     * Has no SerializedName, so Gson maps it under the name amount. It is read from rows and
     * parcels, but toContentValues() leaves it out.
     */
    public float amount;

    @SerializedName(value = "MEMO")
    public String memo;

    @SerializedName(value = "DELETED")
    public boolean deleted;

    @SerializedName(value = "MODIFIED_DATE")
    public Date modifiedDate;

    public boolean uploaded;

    public FuelCard() {
        fuelCardGuid = UUID.randomUUID().toString();
    }

    /**
     * ModifiedDate, Deleted and Uploaded must be present, since their null wrappers would throw on
     * unboxing. Only amount is null-checked, and it defaults to 0.0f.
     */
    public FuelCard(ContentValues values) {
        azureFuelCardId = values.getAsString("AzureItemID");
        fuelCardGuid = values.getAsString("FuelCardGuid");
        cardNumber = values.getAsString("CardNumber");
        cardName = values.getAsString("CardName");
        memo = values.getAsString("Memo");
        modifiedDate = new Date(values.getAsLong("ModifiedDate"));
        deleted = values.getAsInteger("Deleted") != 0;
        uploaded = values.getAsInteger("Uploaded") != 0;
        amount = values.getAsFloat("amount") != null ? values.getAsFloat("amount") : 0.0f;
    }

    /**
     * Follows writeToParcel's order, in which deleted comes before modifiedDate. A -1 in the date
     * slot means null.
     */
    protected FuelCard(Parcel in) {
        azureFuelCardId = in.readString();
        fuelCardGuid = in.readString();
        cardNumber = in.readString();
        cardName = in.readString();
        memo = in.readString();
        deleted = in.readByte() != 0;
        long modifiedDateLong = in.readLong();
        modifiedDate = modifiedDateLong != -1 ? new Date(modifiedDateLong) : null;
        uploaded = in.readByte() != 0;
        amount = in.readFloat();
    }

    public static final Creator<FuelCard> CREATOR = new Creator<FuelCard>() {
        @Override
        public FuelCard createFromParcel(Parcel in) {
            return new FuelCard(in);
        }

        @Override
        public FuelCard[] newArray(int size) {
            return new FuelCard[size];
        }
    };

    /**
     * modifiedDate must be set before this call, or getTime() throws a NullPointerException.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("AzureItemID", azureFuelCardId);
        values.put("FuelCardGuid", fuelCardGuid);
        values.put("CardNumber", cardNumber);
        values.put("CardName", cardName);
        values.put("Memo", memo);
        values.put("ModifiedDate", modifiedDate.getTime());
        values.put("Deleted", deleted);
        values.put("Uploaded", uploaded);
        return values;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(azureFuelCardId);
        dest.writeString(fuelCardGuid);
        dest.writeString(cardNumber);
        dest.writeString(cardName);
        dest.writeString(memo);
        dest.writeByte((byte) (deleted ? 1 : 0));
        dest.writeLong(modifiedDate != null ? modifiedDate.getTime() : -1L);
        dest.writeByte((byte) (uploaded ? 1 : 0));
        dest.writeFloat(amount);
    }
}
