package com.sydemex.petrometer.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.a.a.a.Server;
import com.google.gson.JsonObject;
import com.sydemex.petrometer.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MaintainScheduleTest {

    static void maintainType(int type, String name, int mileage) {
        JsonObject row = new JsonObject();
        row.addProperty("ITEM_TYPE", type);
        row.addProperty("ITEM_NAME", name);
        row.addProperty("DEFAULT_MAINTAIN_MILEAGE_UNIT", mileage);
        row.addProperty("DELETED", false);
        Server.insert("MAINTAIN_ITEM_TYPE", row);
    }

    static List<String> names(AppDriver app) {
        ViewGroup list = (ViewGroup) ((ViewGroup) app.find("recycler_view")).getChildAt(0);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View name = list.getChildAt(i).findViewById(com.sydemex.petrometer.R.id.maintain_schedule_name);
            out.add(((TextView) name).getText().toString());
        }
        return out;
    }

    @Test
    public void theMaintenanceAdviceListsTheItemsDueByMileage() {
        maintainType(1, "机油", 5000);
        maintainType(2, "空气滤芯", 20000);
        AppDriver app = DashboardRecords.startLocal();
        DashboardRecords.maintenance(1000, 400, DashboardRecords.daysAgo(60), 1, 2);
        DashboardRecords.refuel(8000, 300, 6, DashboardRecords.daysAgo(5));
        app.click("main_cost_report").back().click("main_cost_reminder");
        ReminderTest.reminderRow(app, "保养").performClick();
        app.settle();
        assertEquals(MaintainScheduleActivity.class, app.current().getClass());
        assertEquals(new ArrayList<String>(), names(app));

        // the maintenance item settings give each item its mileage; 7000 km since the oil was changed
        app.click("maintain_detail_selection_add_custom");
        assertEquals(MaintDetailEditActivity.class, app.current().getClass());
        app.click("maintain_detail_selection_add_custom");
        assertEquals(MaintainScheduleActivity.class, app.current().getClass());
        assertEquals(Arrays.asList("机油"), names(app));
        assertEquals("每5000公里保养", ((TextView) ((ViewGroup) ((ViewGroup) app.find("recycler_view")).getChildAt(0)).getChildAt(0)
                .findViewById(com.sydemex.petrometer.R.id.maintain_schedule)).getText().toString());
    }
}
