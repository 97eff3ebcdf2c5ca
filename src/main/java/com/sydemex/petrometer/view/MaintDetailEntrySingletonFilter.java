package com.sydemex.petrometer.view;

import com.sydemex.petrometer.model.MaintainItem;

final class MaintDetailEntrySingletonFilter
        implements a.a.a.a.a.c_2 {
    private static final MaintDetailEntrySingletonFilter INSTANCE = new MaintDetailEntrySingletonFilter();

    private MaintDetailEntrySingletonFilter() {
    }

    public static a.a.a.a.a.c_2 getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean a(final Object theModel) {
        return MaintainDetailListActivity.markCustom(((MaintainItem) theModel));
    }

}
