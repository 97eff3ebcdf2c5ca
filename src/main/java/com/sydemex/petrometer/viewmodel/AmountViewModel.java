/*
 * Adapts an AmountItem for a bound list row. The binding library hands each row its item through
 * updateData, and the getters turn that item into display strings on demand. When the model is
 * written to a Parcel, only the item is carried.
 */
package com.sydemex.petrometer.viewmodel;

import android.os.Parcel;
import android.os.Parcelable;
import org.robobinding.itempresentationmodel.ItemPresentationModel;
import org.robobinding.presentationmodel.AbstractPresentationModel;

import com.sydemex.petrometer.service.ServiceUtil;

import java.text.DecimalFormat;

public class AmountViewModel extends AbstractPresentationModel implements Parcelable, ItemPresentationModel<AmountItem> {
    public static final Creator<AmountViewModel> CREATOR = new Creator<AmountViewModel>() {
        @Override
        public AmountViewModel createFromParcel(Parcel in) {
            return new AmountViewModel(in);
        }

        @Override
        public AmountViewModel[] newArray(int size) {
            return new AmountViewModel[size];
        }
    };
    AmountItem item;

    public AmountViewModel() {
        super();

    }

    /**
     * The row position is ignored, and only the item is kept.
     */
    @Override
    public void updateData(int position, AmountItem item) {

        this.item = item;
    }

    protected AmountViewModel(Parcel in) {
        item = (AmountItem) in.readValue(AmountItem.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(item);
    }

    /**
     * Returns N/A until an item has been supplied. Otherwise it formats with two fixed decimals
     * and no grouping, so 3.5 becomes 3.50 and 1234.5 becomes 1234.50.
     */
    public String getAmountStr() {
        if (item == null) {
            return "N/A";
        } else {
            DecimalFormat decimalFormat = new DecimalFormat("0.00");
            return decimalFormat.format(item.getAmount());
        }
    }

    public String getAvgAmountStr() {
        if (item == null) {
            return "N/A";
        } else {

            DecimalFormat decimalFormat = new DecimalFormat("0.00");

            return decimalFormat.format(item.getAvgAmount());
        }
    }

    /**
     * Unlike the two formatted getters, this one has no null branch, so it needs updateData to
     * have supplied an item first.
     */
    public String getItemTypeNameStr() {
        return ServiceUtil.getItemTypeName(item.getItemType());
    }

}
