package com.sydemex.petrometer.view;

import com.sydemex.petrometer.model.FuelCard;

final class TollItemFunction implements a.a.a.a.a.d_2 {
    private static final TollItemFunction instance = new TollItemFunction();

    private TollItemFunction() {}

    public static a.a.a.a.a.d_2 getInstance() { return instance; }

    @Override
    public Object a(Object input) { return EditTollActivity.getFuelCardName((FuelCard) input); }
}
