/*
 * Two-way binding for the gauge's remaining value. The first updateView copies the model's Float
 * into the gauge. The second registers a value change listener on the gauge that writes each new
 * value back into the target model, so changes made on the gauge reach the presentation model.
 */
package com.sydemex.petrometer.viewmodel;

import org.codeandmagic.android.gauge.GaugeView;
import org.codeandmagic.android.gauge.OnValueChangeListener;
import org.robobinding.property.ValueModel;
import org.robobinding.viewattribute.property.TwoWayPropertyViewAttribute;

public class RemainingBinding implements TwoWayPropertyViewAttribute<GaugeView, Float> {
    @Override
    public void updateView(GaugeView view, Float remaining) {
        view.setRemaining(remaining);
    }

    @Override
    public void updateView(GaugeView view, final ValueModel<Float> target) {

        view.setOnValueChangeListener(new OnValueChangeListener() {
            @Override
            public void onValueChange(GaugeView view, Float value) {
                target.setValue(value);
            }
        });

    }
}
