/*
 * Adapts MaintainScheduleActivity.ScheduleMatcher.matchesModel into a stream Predicate tied to one
 * MaintainItemEntity schedule. create returns a new filter per schedule. test casts each element
 * to MaintenanceCost and returns the matcher's result, throwing ClassCastException for any other
 * element type.
 */
package com.sydemex.petrometer.view;

import com.sydemex.petrometer.model.MaintainItemEntity;
import com.sydemex.petrometer.model.MaintenanceCost;

final class ScheduleEntryFilter
        implements com.annimon.stream.function.Predicate {
    private final MaintainItemEntity schedule;

    private ScheduleEntryFilter(MaintainItemEntity schedule) {
        this.schedule = schedule;
    }

    public static com.annimon.stream.function.Predicate create(MaintainItemEntity schedule) {
        return createWrapper(schedule);
    }

    private static com.annimon.stream.function.Predicate createWrapper(MaintainItemEntity schedule) {
        return new ScheduleEntryFilter(schedule);
    }

    @Override
    public boolean test(Object theModel) {
        return MaintainScheduleActivity.ScheduleMatcher.matchesModel(this.schedule, (MaintenanceCost) theModel);
    }

}
