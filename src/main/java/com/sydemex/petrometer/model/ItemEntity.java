/*
 * Maps one item between two shapes. Gson fills the public fields from the JSON keys named in each
 * @SerializedName. The constructor and toContentValues move the same fields to and from
 * ContentValues under a different set of column keys. In ContentValues the modified date travels
 * as epoch milliseconds.
 */
package com.sydemex.petrometer.model;

import android.content.ContentValues;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class ItemEntity {

    @SerializedName(value = "id")
    public String azureItemId;

    @SerializedName(value = "ITEM_TYPE")
    public int itemType;

    @SerializedName(value = "ITEM_NAME")
    public String itemName;

    @SerializedName(value = "DEFAULT_MAINTAIN_MILEAGE_UNIT")
    public int defaultMaintainMileageUnit;

    @SerializedName(value = "MODIFIED_DATE")
    public Date modifiedDate;

    @SerializedName(value = "DELETED")
    public boolean deleted;

    /**
     * Every key must be present, because the Integer and Long results are unboxed. Deleted counts
     * as true for any non-zero value.
     */
    public ItemEntity(ContentValues values) {
        azureItemId = values.getAsString("AzureItemID");
        itemType = values.getAsInteger("ItemType");
        itemName = values.getAsString("ItemName");
        defaultMaintainMileageUnit = values.getAsInteger("DefaultMaintainMileageUnit");
        modifiedDate = new Date(values.getAsLong("ModifiedDate"));

        deleted = values.getAsInteger("Deleted") != 0;

    }

    /**
     * modifiedDate must be non-null here, since getTime is called on it.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("AzureItemID", azureItemId);
        values.put("ItemType", itemType);
        values.put("ItemName", itemName);
        values.put("DefaultMaintainMileageUnit", defaultMaintainMileageUnit);
        values.put("ModifiedDate", modifiedDate.getTime());
        values.put("Deleted", deleted);
        return values;
    }
}
