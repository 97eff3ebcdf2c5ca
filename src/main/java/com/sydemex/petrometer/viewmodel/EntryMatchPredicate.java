/*
 * Predicate bound to one target MaintainItem, built through of. It casts each stream element to
 * MaintainItem and returns RecordItemViewModel.isSameDetail, with the target as the first argument
 * and the element as the second.
 */
package com.sydemex.petrometer.viewmodel;

import com.sydemex.petrometer.model.MaintainItem;

final class EntryMatchPredicate implements com.annimon.stream.function.Predicate {
    private final MaintainItem target;

    private EntryMatchPredicate(MaintainItem target) {
        this.target = target;
    }

    public static com.annimon.stream.function.Predicate of(MaintainItem target) {
        return new EntryMatchPredicate(target);
    }

    private static com.annimon.stream.function.Predicate create(MaintainItem target) {
        return new EntryMatchPredicate(target);
    }

    @Override
    public boolean test(Object input) {
        return RecordItemViewModel.isSameDetail(this.target, (MaintainItem) input);
    }
}
