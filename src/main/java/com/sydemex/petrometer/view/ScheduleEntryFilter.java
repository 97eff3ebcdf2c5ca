package com.sydemex.petrometer.view;

import com.sydemex.petrometer.model.MaintainItemEntity;
import com.sydemex.petrometer.model.MaintenanceCost;

final class ScheduleEntryFilter
        implements a.a.a.a.a.c_2 {
    private final MaintainItemEntity schedule;

    private ScheduleEntryFilter(MaintainItemEntity schedule) {
        this.schedule = schedule;
    }

    public static a.a.a.a.a.c_2 create(MaintainItemEntity schedule) {
        return createWrapper(schedule);
    }

    private static a.a.a.a.a.c_2 createWrapper(MaintainItemEntity schedule) {
        return new ScheduleEntryFilter(schedule);
    }

    @Override
    public boolean a(Object theModel) {
        return MaintainScheduleActivity.ScheduleMatcher.matchesModel(this.schedule, (MaintenanceCost) theModel);
    }

}
