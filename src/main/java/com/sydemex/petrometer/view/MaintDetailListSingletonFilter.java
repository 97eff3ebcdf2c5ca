package com.sydemex.petrometer.view;

import com.sydemex.petrometer.model.MaintainItem;

final class MaintDetailListSingletonFilter
        implements a.a.a.a.a.c_2 {

    private static final MaintDetailListSingletonFilter INSTANCE = new MaintDetailListSingletonFilter();

    private MaintDetailListSingletonFilter() {
    }

    public static a.a.a.a.a.c_2 getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean a(Object theModel) {
        return MaintainDetailListActivity.isSelected(((MaintainItem) theModel));
    }

}
