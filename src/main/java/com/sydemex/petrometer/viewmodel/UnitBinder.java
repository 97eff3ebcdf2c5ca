/*
 * Pushes a bound string into the CircleDisplay as its unit label whenever the bound property
 * changes.
 */
package com.sydemex.petrometer.viewmodel;

import org.robobinding.viewattribute.property.OneWayPropertyViewAttribute;

import com.sydemex.petrometer.view.customview.CircleDisplay;

public class UnitBinder implements OneWayPropertyViewAttribute<CircleDisplay, String> {

    @Override
    public void updateView(CircleDisplay view, String unit) {
        view.setUnit(unit);
    }
}
