/*
 * Stateless stream Predicate shared through one instance: test casts the element to MaintainItem
 * and returns whatever MaintainDetailListActivity.markCustom returns for it.
 */
package com.sydemex.petrometer.view;

import com.sydemex.petrometer.model.MaintainItem;

final class MaintDetailEntrySingletonFilter
        implements com.annimon.stream.function.Predicate {
    private static final MaintDetailEntrySingletonFilter INSTANCE = new MaintDetailEntrySingletonFilter();

    private MaintDetailEntrySingletonFilter() {
    }

    public static com.annimon.stream.function.Predicate getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean test(final Object theModel) {
        return MaintainDetailListActivity.markCustom(((MaintainItem) theModel));
    }

}
