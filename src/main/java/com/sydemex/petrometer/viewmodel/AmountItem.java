/*
 * Holds one entry type together with a total and an average amount, and can be passed through a
 * Parcel. AmountViewModel formats these values for list rows. The type's display name is looked up
 * through ServiceUtil rather than stored here.
 */
package com.sydemex.petrometer.viewmodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.sydemex.petrometer.model.EntryType;
import com.sydemex.petrometer.service.ServiceUtil;

public class AmountItem implements Parcelable {
    /**
     * createFromParcel delegates to the Parcel constructor, which must read the fields in the same
     * order writeToParcel writes them: type, amount, then average.
     */
    public static final Creator<AmountItem> CREATOR = new Creator<AmountItem>() {
        @Override
        public AmountItem createFromParcel(Parcel in) {
            return new AmountItem(in);
        }

        @Override
        public AmountItem[] newArray(int size) {
            return new AmountItem[size];
        }
    };
    private EntryType itemType;
    private double amount;
    private double avgAmount;

    public AmountItem() {
    }

    protected AmountItem(Parcel in) {
        itemType = (EntryType) in.readValue(EntryType.class.getClassLoader());
        amount = in.readDouble();
        avgAmount = in.readDouble();
    }

    /**
     * Both amounts start at zero, so a new item formats as 0.00 until setAmount and setAvgAmount
     * are called.
     */
    public AmountItem(EntryType itemType) {
        this.setItemType(itemType);
        this.amount = 0;
        this.avgAmount = 0;
    }

    public EntryType getItemType() {
        return itemType;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setItemType(EntryType itemType) {
        this.itemType = itemType;
    }

    /**
     * The name is looked up again on each call, so it follows any later setItemType.
     */
    public String getItemTypeName() {
        return ServiceUtil.getItemTypeName(this.getItemType());
    }

    public void setAvgAmount(double avgAmount) {
        this.avgAmount = avgAmount;
    }

    public double getAmount() {
        return amount;
    }

    public double getAvgAmount() {
        return avgAmount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(itemType);
        dest.writeDouble(amount);
        dest.writeDouble(avgAmount);
    }
}
