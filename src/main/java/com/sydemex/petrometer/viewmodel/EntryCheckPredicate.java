/*
 * Shared stateless predicate for stream filtering. It casts each input to MaintainItem, so other
 * types throw ClassCastException, and leaves the decision to RecordItemViewModel.isActive.
 */
package com.sydemex.petrometer.viewmodel;

import com.sydemex.petrometer.model.MaintainItem;

final class EntryCheckPredicate implements com.annimon.stream.function.Predicate {
    private static final EntryCheckPredicate INSTANCE = new EntryCheckPredicate();

    private EntryCheckPredicate() {
    }

    public static com.annimon.stream.function.Predicate getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean test(Object input) {
        return RecordItemViewModel.isActive((MaintainItem) input);
    }
}
