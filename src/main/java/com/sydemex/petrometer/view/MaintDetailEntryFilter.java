/*
 * Wraps MaintainDetailListActivity.matchesDetail as a stream Predicate fixed to one ItemEntity.
 * Each create call builds a new filter around the given detail. test casts the element to
 * MaintainItem, so elements of any other type throw ClassCastException.
 */
package com.sydemex.petrometer.view;

import com.sydemex.petrometer.model.ItemEntity;
import com.sydemex.petrometer.model.MaintainItem;

final class MaintDetailEntryFilter
        implements com.annimon.stream.function.Predicate {
    private final ItemEntity detail;

    private MaintDetailEntryFilter(ItemEntity detail) {
        this.detail = detail;
    }

    public static com.annimon.stream.function.Predicate create(ItemEntity detail) {
        return createWrapper(detail);
    }

    private static com.annimon.stream.function.Predicate createWrapper(ItemEntity detail) {
        return new MaintDetailEntryFilter(detail);
    }

    @Override
    public boolean test(Object theModel) {
        return MaintainDetailListActivity.matchesDetail(this.detail, (MaintainItem) theModel);
    }

}
