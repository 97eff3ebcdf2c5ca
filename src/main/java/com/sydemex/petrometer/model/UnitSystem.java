/*
 * Maps the stored integer codes 0 and 1 to the metric and imperial unit systems.
 */
package com.sydemex.petrometer.model;

public enum UnitSystem {
    Metric(0),
    Imperial(1);

    UnitSystem(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Unknown codes fall back to Metric, so fromValue(5) returns Metric instead of failing.
     */
    public static UnitSystem fromValue(int value) {
        UnitSystem[] values = UnitSystem.values();

        for (int i = 0; i < values.length; i++) {
            if (values[i].matchesValue(value)) {
                return values[i];
            }
        }

        return Metric;
    }

    public boolean matchesValue(int value) {
        return this.value == value;
    }

    int value;
}
