package com.sydemex.petrometer.viewmodel;

import com.sydemex.petrometer.model.MaintainItem;
import com.sydemex.petrometer.model.MaintainItemEntity;

final class MaintainEntryMatchPredicate implements a.a.a.a.a.c_2 {
    private final MaintainItemEntity target;

    private MaintainEntryMatchPredicate(MaintainItemEntity target) {
        this.target = target;
    }

    public static a.a.a.a.a.c_2 of(MaintainItemEntity target) {
        return new MaintainEntryMatchPredicate(target);
    }

    private static a.a.a.a.a.c_2 create(MaintainItemEntity target) {
        return new MaintainEntryMatchPredicate(target);
    }

    @Override
    public boolean a(Object input) {
        return MaintainItemListModel.matchesId(this.target, (MaintainItem) input);
    }
}
