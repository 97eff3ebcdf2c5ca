/*
 * Plain Gson data holder for the labor and material cost of a maintenance item type within a model
 * group, with no row or parcel conversion.
 */
package com.sydemex.petrometer.model;

import com.google.gson.annotations.SerializedName;

public class MaintenanceCost {
    @SerializedName(value = "MODEL_GROUP_ID")
    public int modelGroupId;

    @SerializedName(value = "MAINTAIN_ITEM_TYPE")
    public int maintainItemType;

    @SerializedName(value = "LABOR_COST")
    public float laborCost;

    @SerializedName(value = "MATERIAL_COST")
    public float materialCost;
}
