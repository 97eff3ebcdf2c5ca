/*
 * Product listing favorite mapped from JSON by Gson, holding item id, title, picture and item
 * links, prices, seller, sales volume, commission rate and modification date. It reports favorite
 * type 1, which sets it apart from FavoriteRecord's 0, and it can be passed between components as
 * a Parcel. Its only declared constructor reads a Parcel.
 */
package com.sydemex.petrometer.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class TaobaoItem implements FavoriteItem, Parcelable {
    /**
     * Expose(serialize = false): read from JSON, left out of output when Gson honors Expose
     * annotations.
     */
    @SerializedName("favorites_id") @com.google.gson.annotations.Expose(serialize = false)
    public String favoriteId;
    @SerializedName("num_iid") @com.google.gson.annotations.Expose(serialize = false)
    public String itemId;
    @SerializedName("title") @com.google.gson.annotations.Expose(serialize = false)
    public String title;
    @SerializedName("pict_url") @com.google.gson.annotations.Expose(serialize = false)
    public String pictureUrl;
    /**
     * Prices and commission rate are floats, so they hold only about seven significant digits.
     */
    @SerializedName("reserve_price") @com.google.gson.annotations.Expose(serialize = false)
    public float reservePrice;
    @SerializedName("zk_final_price") @com.google.gson.annotations.Expose(serialize = false)
    public  float finalPrice;
    @SerializedName("item_url") @com.google.gson.annotations.Expose(serialize = false)
    public String itemUrl;
    @SerializedName("click_url") @com.google.gson.annotations.Expose(serialize = false)
    public String clickUrl;
    @SerializedName("nick") @com.google.gson.annotations.Expose(serialize = false)
    public String sellerNick;
    @SerializedName("seller_id") @com.google.gson.annotations.Expose(serialize = false)
    public String sellerId;
    @SerializedName("volume") @com.google.gson.annotations.Expose(serialize = false)
    public int volume;
    @SerializedName("tk_rate") @com.google.gson.annotations.Expose(serialize = false)
    public float commissionRate;
    @SerializedName("MODIFIED_DATE") @com.google.gson.annotations.Expose(serialize = false)
    public Date modifiedDate;

    /**
     * Reads in writeToParcel's order, which puts itemId before favoriteId rather than following
     * the field declaration order; the two sides must change together.
     */
    protected TaobaoItem(Parcel in) {
        itemId = in.readString();
        favoriteId = in.readString();
        title = in.readString();
        pictureUrl = in.readString();
        reservePrice = in.readFloat();
        finalPrice = in.readFloat();
        itemUrl = in.readString();
        clickUrl = in.readString();
        sellerNick = in.readString();
        sellerId = in.readString();
        volume = in.readInt();
        commissionRate = in.readFloat();
        long tmpModifiedDate = in.readLong();
        // -1 stands for a null modification date.
        modifiedDate = tmpModifiedDate != -1 ? new Date(tmpModifiedDate) : null;
    }

    @Override
    public int getFavoriteType() {
        // Constant type code 1 for this kind of favorite.
        return 1;
    }

    @Override
    public String getFavoriteId() {
        return favoriteId;
    }

    public static final Creator<TaobaoItem> CREATOR = new Creator<TaobaoItem>() {
        @Override
        public TaobaoItem createFromParcel(Parcel in) {
            return new TaobaoItem(in);
        }

        @Override
        public TaobaoItem[] newArray(int size) {
            return new TaobaoItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must mirror the Parcel constructor; a null modifiedDate is written as -1.
        dest.writeString(itemId);
        dest.writeString(favoriteId);
        dest.writeString(title);
        dest.writeString(pictureUrl);
        dest.writeFloat(reservePrice);
        dest.writeFloat(finalPrice);
        dest.writeString(itemUrl);
        dest.writeString(clickUrl);
        dest.writeString(sellerNick);
        dest.writeString(sellerId);
        dest.writeInt(volume);
        dest.writeFloat(commissionRate);
        dest.writeLong(modifiedDate != null ? modifiedDate.getTime() : -1L);
    }
}
