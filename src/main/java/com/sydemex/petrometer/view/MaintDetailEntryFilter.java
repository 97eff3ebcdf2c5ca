package com.sydemex.petrometer.view;

import com.sydemex.petrometer.model.ItemEntity;
import com.sydemex.petrometer.model.MaintainItem;

final class MaintDetailEntryFilter
        implements a.a.a.a.a.c_2 {
    private final ItemEntity detail;

    private MaintDetailEntryFilter(ItemEntity detail) {
        this.detail = detail;
    }

    public static a.a.a.a.a.c_2 create(ItemEntity detail) {
        return createWrapper(detail);
    }

    private static a.a.a.a.a.c_2 createWrapper(ItemEntity detail) {
        return new MaintDetailEntryFilter(detail);
    }

    @Override
    public boolean a(Object theModel) {
        return MaintainDetailListActivity.matchesDetail(this.detail, (MaintainItem) theModel);
    }

}
