/*
 * Turns MaintainDetailListActivity.matchesSchedule into a stream Predicate bound to a single
 * ItemEntity. create yields a fresh filter per detail. test casts each element to
 * MaintainItemEntity before asking the matcher, so other types throw ClassCastException.
 */
package com.sydemex.petrometer.view;

import com.sydemex.petrometer.model.ItemEntity;
import com.sydemex.petrometer.model.MaintainItemEntity;

final class MaintDetailGroupFilter
        implements com.annimon.stream.function.Predicate {
    private final ItemEntity detail;

    private MaintDetailGroupFilter(ItemEntity detail) {
        this.detail = detail;
    }

    public static com.annimon.stream.function.Predicate create(ItemEntity detail) {
        return createWrapper(detail);
    }

    private static com.annimon.stream.function.Predicate createWrapper(ItemEntity detail) {
        return new MaintDetailGroupFilter(detail);
    }

    @Override
    public boolean test(Object theModel) {
        return MaintainDetailListActivity.matchesSchedule(this.detail, (MaintainItemEntity) theModel);
    }

}
