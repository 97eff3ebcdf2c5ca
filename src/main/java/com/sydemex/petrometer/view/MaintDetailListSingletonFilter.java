/*
 * Single shared, stateless stream Predicate that passes MaintainItem elements for which
 * MaintainDetailListActivity.isSelected returns true; any other element type throws
 * ClassCastException.
 */
package com.sydemex.petrometer.view;

import com.sydemex.petrometer.model.MaintainItem;

final class MaintDetailListSingletonFilter
        implements com.annimon.stream.function.Predicate {

    private static final MaintDetailListSingletonFilter INSTANCE = new MaintDetailListSingletonFilter();

    private MaintDetailListSingletonFilter() {
    }

    public static com.annimon.stream.function.Predicate getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean test(Object theModel) {
        return MaintainDetailListActivity.isSelected(((MaintainItem) theModel));
    }

}
