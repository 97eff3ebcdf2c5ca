package com.sydemex.petrometer.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sydemex.petrometer.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

    /** The row of the reminder list whose text contains the given words. */
    static View reminderRow(AppDriver app, String words) {
        ViewGroup list = (ViewGroup) ((ViewGroup) app.find("recycler_view")).getChildAt(0);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = (TextView) list.getChildAt(i).findViewById(com.sydemex.petrometer.R.id.reminder_text);
            if (text != null && text.getText().toString().contains(words)) return list.getChildAt(i);
        }
        return null;
    }

    @Test
    public void aMaintenanceReminderRowOpensTheMaintenanceAdvice() {
        AppDriver app = DashboardRecords.startLocal();
        DashboardRecords.maintenance(1000, 400, DashboardRecords.daysAgo(60), 1);
        DashboardRecords.refuel(8000, 300, 6, DashboardRecords.daysAgo(5));
        app.click("main_cost_report").back();

        app.click("main_cost_reminder");
        assertEquals(ReminderActivity.class, app.current().getClass());
        View row = reminderRow(app, "保养");
        assertNotNull(row);
        row.performClick();
        app.settle();
        assertEquals(MaintainScheduleActivity.class, app.current().getClass());
    }
}
