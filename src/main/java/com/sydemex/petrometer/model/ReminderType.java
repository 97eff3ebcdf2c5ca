/*
 * Reminder categories, each with a fixed int code; AdHoc uses 10000, apart from the codes 0 to 6.
 */
package com.sydemex.petrometer.model;

public enum ReminderType {
    Maintanance(0), Insurance(1), AnnualCheck(2), Ticket(3), Backup(4),Mileage(5),Model(6), AdHoc(10000);

    private final int value;

    ReminderType(int newValue) {
        value = newValue;
    }

    public int getValue() { return value; }
}
