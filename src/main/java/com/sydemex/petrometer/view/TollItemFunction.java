/*
 * Stateless singleton function for stream pipelines that maps a FuelCard to its display name
 * through EditTollActivity's helper.
 */
package com.sydemex.petrometer.view;

import com.sydemex.petrometer.model.FuelCard;

final class TollItemFunction implements com.annimon.stream.function.Function {
    private static final TollItemFunction instance = new TollItemFunction();

    private TollItemFunction() {}

    public static com.annimon.stream.function.Function getInstance() { return instance; }

    @Override
    public Object apply(Object input) { return EditTollActivity.getFuelCardName((FuelCard) input); }
}
