/*
 * Maps insurance type codes to enum values and to localized labels, with NotSelected as the
 * catch-all.
 */
package com.sydemex.petrometer.model;

import com.sydemex.petrometer.App;
import com.sydemex.petrometer.R;

public enum InsuranceType {
    NotSelected(-1),
    Commerial(1),
    Compulsory(2),
    ;

    int code;

    InsuranceType(int code) {
        this.code = code;
    }

    /**
     * Unknown codes, such as 0 or 3, resolve to NotSelected.
     */
    public static InsuranceType fromCode(int value) {
        for (InsuranceType item : InsuranceType.values()) {
            if (item.hasCode(value)) {
                return item;
            }
        }
        return NotSelected;
    }

    /**
     * Works on the raw code and reads string resources through App.getContext(), so the app
     * context must already exist. Any code other than 1 or 2, including -1, gets the NotSelected
     * label.
     */
    public static String getLabel(int value) {
        String label;
        switch (value) {
            case 1:
                label = App.getContext().getResources().getString(R.string.insruanceType_Commerial);
                break;
            case 2:
                label = App.getContext().getResources().getString(R.string.insruanceType_Compulsory);
                break;
            default:
                label = App.getContext().getResources().getString(R.string.insuranceType_NotSelected);
        }
        return label;
    }

    public int getCode() {
        return code;
    }

    public boolean hasCode(int value) {
        return code == value;
    }

}
