package com.sydemex.petrometer.view;

import com.sydemex.petrometer.model.ItemEntity;
import com.sydemex.petrometer.model.MaintainItemEntity;

final class MaintDetailEditFilter
        implements a.a.a.a.a.c_2 {
    private final ItemEntity detail;

    private MaintDetailEditFilter(ItemEntity detail) {
        this.detail = detail;
    }

    public static a.a.a.a.a.c_2 create(ItemEntity detail) {
        return createWrapper(detail);
    }

    private static a.a.a.a.a.c_2 createWrapper(ItemEntity detail) {
        return new MaintDetailEditFilter(detail);
    }

    @Override
    public boolean a(Object theModel) {
        return MaintDetailEditActivity.ItemMatcher.matchesItem(this.detail, ((MaintainItemEntity) theModel));
    }

}
