/*
 * One-way binding that pushes a Float model value into the gauge's fuel setting whenever the bound
 * property changes.
 */
package com.sydemex.petrometer.viewmodel;

import org.codeandmagic.android.gauge.GaugeView;
import org.robobinding.viewattribute.property.OneWayPropertyViewAttribute;

public class FuelBinding implements OneWayPropertyViewAttribute<GaugeView, Float> {
    @Override
    public void updateView(GaugeView view, Float fuel) {
        view.setFuel(fuel);
    }
}
