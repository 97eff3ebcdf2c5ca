package com.sydemex.petrometer.viewmodel;

import com.sydemex.petrometer.model.MaintainItem;

final class EntryCheckPredicate implements a.a.a.a.a.c_2 {
    private static final EntryCheckPredicate INSTANCE = new EntryCheckPredicate();

    private EntryCheckPredicate() {
    }

    public static a.a.a.a.a.c_2 getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean a(Object input) {
        return MaintainItemListModel.isActive((MaintainItem) input);
    }
}
