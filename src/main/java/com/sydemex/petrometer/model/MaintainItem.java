/*
 * Holds one maintenance line item with its labor and material costs, and converts it between
 * database rows, Gson JSON and Android parcels. A new item gets a random detailGuid and starts as
 * not uploaded. sortOrder travels only through parcels, and pending is carried by neither rows nor
 * parcels.
 */
package com.sydemex.petrometer.model;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.UUID;

public class MaintainItem implements Parcelable {

    @SerializedName(value = "id")
    public String azureItemId;

    @SerializedName(value = "MAINTAIN_ITEM_TYPE")
    public int itemType;

    @SerializedName(value = "MAINTAIN_ITEM_NAME")
    public String itemName;

    @SerializedName(value = "REPAIR_ITEM_GUID")
    public String repairItemGuid;

    @SerializedName(value = "MAINTAIN_ITEM_DETAIL_GUID")
    public String detailGuid;

    @SerializedName(value = "LABOR_COST")
    public float laborCost;

    @SerializedName(value = "MATERIAL_COST")
    public float materialCost;

    @SerializedName(value = "MODIFIED_DATE")
    public Date modifiedDate;

    @SerializedName(value = "DELETED")
    public boolean deleted;
    
    /**
     * Has no SerializedName, so Gson uses the field name. Rows never carry it, so an item loaded
     * from the database has 0.
     */
    public int sortOrder;

    public boolean uploaded;
    /**
     * Neither the row nor the parcel conversions read or write it, so it is false after either
     * round trip.
     */
    public boolean pending;

    public MaintainItem() {
        detailGuid = UUID.randomUUID().toString();
        uploaded = false;
    }

    /**
     * Every integer, long and float key read here must be present. For example, a missing
     * LaborCost gives a null Float whose unboxing throws.
     */
    public MaintainItem(ContentValues values) {
        azureItemId = values.getAsString("AzureItemID");
        itemType = values.getAsInteger("MaintainItemType");
        itemName = values.getAsString("MaintainItemName");
        repairItemGuid = values.getAsString("RepairItemGUID");
        detailGuid = values.getAsString("MaintainItemDetailGUID");
        laborCost = values.getAsFloat("LaborCost");
        materialCost = values.getAsFloat("MaterialCost");
        modifiedDate = new Date(values.getAsLong("ModifiedDate"));
        deleted = values.getAsInteger("Deleted") != 0;
        uploaded = values.getAsInteger("Uploaded") != 0;
    }

    /**
     * Field order must stay in step with writeToParcel, including sortOrder between deleted and
     * uploaded.
     */
    protected MaintainItem(Parcel in) {
        azureItemId = in.readString();
        itemType = in.readInt();
        itemName = in.readString();
        repairItemGuid = in.readString();
        detailGuid = in.readString();
        laborCost = in.readFloat();
        materialCost = in.readFloat();
        long modifiedDateLong = in.readLong();
        modifiedDate = modifiedDateLong != -1 ? new Date(modifiedDateLong) : null;
        deleted = in.readByte() != 0;
        sortOrder = in.readInt();
        uploaded = in.readByte() != 0;
    }

    public static final Creator<MaintainItem> CREATOR = new Creator<MaintainItem>() {
        @Override
        public MaintainItem createFromParcel(Parcel in) {
            return new MaintainItem(in);
        }

        @Override
        public MaintainItem[] newArray(int size) {
            return new MaintainItem[size];
        }
    };

    /**
     * modifiedDate must be non-null or getTime() throws. sortOrder is not written here.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("AzureItemID", azureItemId);
        values.put("MaintainItemType", itemType);
        values.put("MaintainItemName", itemName);
        values.put("RepairItemGUID", repairItemGuid);
        values.put("MaintainItemDetailGUID", detailGuid);
        values.put("LaborCost", laborCost);
        values.put("MaterialCost", materialCost);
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
        dest.writeString(azureItemId);
        dest.writeInt(itemType);
        dest.writeString(itemName);
        dest.writeString(repairItemGuid);
        dest.writeString(detailGuid);
        dest.writeFloat(laborCost);
        dest.writeFloat(materialCost);
        dest.writeLong(modifiedDate != null ? modifiedDate.getTime() : -1L);
        dest.writeByte((byte) (deleted ? 1 : 0));
        dest.writeInt(sortOrder);
        dest.writeByte((byte) (uploaded ? 1 : 0));
    }
}
