/*
 * Stateless singleton function for stream pipelines that maps a FuelCard to its display name
 * through EditRefuelActivity's helper.
 */
package com.sydemex.petrometer.view;

import com.sydemex.petrometer.model.FuelCard;

final class RefuelItemFunction implements com.annimon.stream.function.Function {
    private static final RefuelItemFunction instance = new RefuelItemFunction();

    private RefuelItemFunction() {}

    public static com.annimon.stream.function.Function getInstance() { return instance; }

    @Override
    public Object apply(Object input) { return EditRefuelActivity.getFuelCardName((FuelCard) input); }
}
