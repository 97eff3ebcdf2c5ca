/*
 * Pushes a bound Float into the CircleDisplay as its maximum value each time the bound property
 * changes.
 */
package com.sydemex.petrometer.viewmodel;

import org.robobinding.viewattribute.property.OneWayPropertyViewAttribute;

import com.sydemex.petrometer.view.customview.CircleDisplay;

public class MaxValueBinder implements OneWayPropertyViewAttribute<CircleDisplay, Float> {

    @Override
    public void updateView(CircleDisplay view, Float maxValue) {
        view.setMaxValue(maxValue);
    }
}
