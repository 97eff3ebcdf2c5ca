/*
 * Adapts MaintDetailEditActivity.ItemMatcher.matchesItem into a stream Predicate bound to one
 * ItemEntity. create returns a new filter holding that detail. test casts each element to
 * MaintainItemEntity and returns the matcher's answer, so elements of any other type throw
 * ClassCastException.
 */
package com.sydemex.petrometer.view;

import com.sydemex.petrometer.model.ItemEntity;
import com.sydemex.petrometer.model.MaintainItemEntity;

final class MaintDetailEditFilter
        implements com.annimon.stream.function.Predicate {
    private final ItemEntity detail;

    private MaintDetailEditFilter(ItemEntity detail) {
        this.detail = detail;
    }

    public static com.annimon.stream.function.Predicate create(ItemEntity detail) {
        return createWrapper(detail);
    }

    private static com.annimon.stream.function.Predicate createWrapper(ItemEntity detail) {
        return new MaintDetailEditFilter(detail);
    }

    @Override
    public boolean test(Object theModel) {
        return MaintDetailEditActivity.ItemMatcher.matchesItem(this.detail, ((MaintainItemEntity) theModel));
    }

}
