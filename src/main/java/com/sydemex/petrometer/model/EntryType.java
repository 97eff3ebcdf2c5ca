/*
 * Enumerates entry kinds, each tied to a fixed integer code. The codes run 0–14, then jump to 99,
 * 100, 1001 and 1002.
 */
package com.sydemex.petrometer.model;

public enum EntryType {
    Refuel(0),
    Maintain(1),
    Fix(2),
    Accident(3),
    Toll(4),
    Insurance(5),
    Wash(6),
    Ticket(7),
    Parking(8),
    Tax(9),
    Purchase(10),
    FuelCard(11),
    AnnualInspect(12),
    CarItems(13),
    Income(14),
    Other(99),
    Car(100),
    MonthlySum(1001),
    AnualSum(1002),
    ;

    int code;

    EntryType(int code) {
        this.code = code;
    }

    /**
     * Scans values() linearly. An unknown code falls back to Refuel rather than null; for example,
     * fromCode(50) returns Refuel.
     */
    public static EntryType fromCode(int value) {
        for (EntryType item : EntryType.values()) {
            if (item.hasCode(value)) {
                return item;
            }
        }
        return Refuel;
    }

    public int getCode() {
        return code;
    }

    public boolean hasCode(int value) {
        return code == value;
    }

}
