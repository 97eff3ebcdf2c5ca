/*
 * Predicate that fixes one MaintainItemEntity and tests stream elements, cast to MaintainItem,
 * with RecordItemViewModel.matchesType(target, element). This lets a stored entity be matched
 * against runtime items; of is the public way to build one.
 */
package com.sydemex.petrometer.viewmodel;

import com.sydemex.petrometer.model.MaintainItem;
import com.sydemex.petrometer.model.MaintainItemEntity;

final class MaintainEntryMatchPredicate implements com.annimon.stream.function.Predicate {
    private final MaintainItemEntity target;

    private MaintainEntryMatchPredicate(MaintainItemEntity target) {
        this.target = target;
    }

    public static com.annimon.stream.function.Predicate of(MaintainItemEntity target) {
        return new MaintainEntryMatchPredicate(target);
    }

    private static com.annimon.stream.function.Predicate create(MaintainItemEntity target) {
        return new MaintainEntryMatchPredicate(target);
    }

    @Override
    public boolean test(Object input) {
        return RecordItemViewModel.matchesType(this.target, (MaintainItem) input);
    }
}
