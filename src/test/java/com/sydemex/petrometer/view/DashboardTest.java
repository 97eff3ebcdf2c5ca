package com.sydemex.petrometer.view;

import android.widget.ListView;

import com.sydemex.petrometer.AppDriver;
import com.sydemex.petrometer.model.EntryType;
import com.sydemex.petrometer.view.customview.CircleDisplay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    @Test
    public void dashboardShowsTheTotalAndTimelineOfTheRecords() {
        AppDriver app = DashboardRecords.startLocal();
        assertEquals(MainActivity.class, app.current().getClass());
        assertEquals("0.00", DashboardRecords.text(app, "main_total_expense"));

        DashboardRecords.refuel(1000, 300, 6, DashboardRecords.daysAgo(40));
        DashboardRecords.refuel(1500, 240, 6, DashboardRecords.daysAgo(10));
        DashboardRecords.toll(EntryType.Parking, 20, DashboardRecords.daysAgo(5));
        // the dashboard reloads when it comes back to the front
        app.click("main_cost_report").back();
        assertEquals(MainActivity.class, app.current().getClass());

        assertEquals("560.00", DashboardRecords.text(app, "main_total_expense"));
        List<String> amounts = DashboardRecords.rowTexts((ListView) app.find("main_timelineList"), "timeline_amount");
        assertEquals(3, amounts.size());
        assertTrue(amounts.toString(), amounts.contains("300") && amounts.contains("240") && amounts.contains("20"));
        // the consumption circle: the 50 L of the first refuel used over the 500 km to the second
        assertEquals(10f, ((CircleDisplay) app.find("main_circle_consumption")).getValue(), 0.01f);
    }
}
