/*
 * Per-car maintenance item. It is built either from a stored ContentValues row or from a catalog
 * ItemEntity combined with a Car. toContentValues writes it back under the same column keys the
 * row constructor reads.
 */
package com.sydemex.petrometer.model;

import android.content.ContentValues;

import java.util.Date;

public class MaintainItemEntity {

    /**
     * Item Type
     */
    public int maintainItemType;

    /**
     * Item Name
     */
    public String maintainItemName;

    /**
     * Car Model ID
     */
    public int modelId;

    /**
     * Car GUID
     */
    public String carGuid;

    /**
     * Car Model Name
     */
    public String modelName;

    /**
     * Maintenance interval mileage
     */
    public int mileageInterval;

    public Date modifiedDate;

    public boolean deleted;

    public float alertMileage;
    public float alertRatio;

    /**
     * The integer, long and date keys must all be present, since their boxed results are unboxed.
     * A non-zero Deleted marks the record deleted.
     */
    public MaintainItemEntity(ContentValues values) {
        maintainItemType = values.getAsInteger("MaintainItemType");
        maintainItemName = values.getAsString("MaintainItemName");
        modelId = values.getAsInteger("ModelID");
        carGuid = values.getAsString("CarGUID");
        modelName = values.getAsString("ModelName");
        mileageInterval = values.getAsInteger("MileageInterval");
        modifiedDate = new Date(values.getAsLong("ModifiedDate"));
        deleted = values.getAsInteger("Deleted") != 0;
    }

    /**
     * Copies type and name from the item and identity from the car, stamps the current time and
     * marks the record live. modelName is not set here, so toContentValues later writes ModelName
     * as null.
     */
    public MaintainItemEntity(ItemEntity item, Car car) {
        maintainItemType = item.itemType;
        maintainItemName = item.itemName;
        carGuid = car.guid;
        modelId = car.modelId;
        // Units below 100 are multiples of the car's maintenance distance
        if (item.defaultMaintainMileageUnit < 100) {
            // Example: unit 3 with a maintainDistance of 5000 gives 15000, while unit 8000 takes
            // the else branch and is used as is.
            mileageInterval = item.defaultMaintainMileageUnit * car.maintainDistance;
        }
        else {
            mileageInterval = item.defaultMaintainMileageUnit;
        }
        modifiedDate = new Date();
        deleted = false;
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("MaintainItemType", maintainItemType);
        values.put("MaintainItemName", maintainItemName);
        values.put("ModelID", modelId);
        values.put("CarGUID", carGuid);
        values.put("ModelName", modelName);
        values.put("MileageInterval", mileageInterval);
        values.put("ModifiedDate", modifiedDate.getTime());
        values.put("Deleted", deleted);

        return values;
    }
}
