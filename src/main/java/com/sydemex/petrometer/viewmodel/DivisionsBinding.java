/*
 * One-way binding that copies an Integer from the presentation model into the gauge's division
 * count whenever the bound property changes.
 */
package com.sydemex.petrometer.viewmodel;

import org.codeandmagic.android.gauge.GaugeView;
import org.robobinding.viewattribute.property.OneWayPropertyViewAttribute;

public class DivisionsBinding implements OneWayPropertyViewAttribute<GaugeView, Integer> {
    @Override
    public void updateView(GaugeView view, Integer divisions) {
        view.setDivisions(divisions);
    }
}
