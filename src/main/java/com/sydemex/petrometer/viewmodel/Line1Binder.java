/*
 * Pushes a bound string into the first text line of the CircleDisplay whenever the bound property
 * changes.
 */
package com.sydemex.petrometer.viewmodel;

import org.robobinding.viewattribute.property.OneWayPropertyViewAttribute;

import com.sydemex.petrometer.view.customview.CircleDisplay;

public class Line1Binder implements OneWayPropertyViewAttribute<CircleDisplay, String> {

    @Override
    public void updateView(CircleDisplay view, String line1) {
        view.setLine1(line1);
    }
}
