package com.sydemex.petrometer.model;

import android.content.ContentValues;

import java.io.Serializable;

/**
 * A fuel grade of the user's country (table FuelType); its id is what RefuelRecord.fuelType stores.
 */
public class FuelType implements Serializable {
    private final int id;
    private final String name;

    public FuelType(ContentValues values) {
        // FuelTypeID must be present, or unboxing a null throws.
        id = values.getAsInteger("FuelTypeID");
        name = values.getAsString("FuelTypeName");
    }

    public int getId() {
        return id;
    }

    /**
     * Returns the same value as getId.
     */
    public int getCode() {
        return id;
    }

    public String getName() {
        return name;
    }
}
