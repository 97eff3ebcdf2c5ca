package com.sydemex.petrometer.view;

import com.sydemex.petrometer.model.FuelCard;

final class RefuelItemFunction implements a.a.a.a.a.d_2 {
    private static final RefuelItemFunction instance = new RefuelItemFunction();

    private RefuelItemFunction() {}

    public static a.a.a.a.a.d_2 getInstance() { return instance; }

    @Override
    public Object a(Object input) { return EditRefuelActivity.getFuelCardName((FuelCard) input); }
}
