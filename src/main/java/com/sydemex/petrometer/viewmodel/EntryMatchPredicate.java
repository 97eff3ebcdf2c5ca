package com.sydemex.petrometer.viewmodel;

import com.sydemex.petrometer.model.MaintainItem;

final class EntryMatchPredicate implements a.a.a.a.a.c_2 {
    private final MaintainItem target;

    private EntryMatchPredicate(MaintainItem target) {
        this.target = target;
    }

    public static a.a.a.a.a.c_2 of(MaintainItem target) {
        return new EntryMatchPredicate(target);
    }

    private static a.a.a.a.a.c_2 create(MaintainItem target) {
        return new EntryMatchPredicate(target);
    }

    @Override
    public boolean a(Object input) {
        return MaintainItemListModel.isSameName(this.target, (MaintainItem) input);
    }
}
