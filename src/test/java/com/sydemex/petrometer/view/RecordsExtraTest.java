package com.sydemex.petrometer.view;

import android.content.Intent;
import android.widget.ListView;

import com.sydemex.petrometer.App;
import com.sydemex.petrometer.AppDriver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

// Statistics date ranges (issue 11): DateRangeListActivity. Nothing in the code starts it (the dashboard and the report
// pick their period in their own inline list); started here as Android would, it hands the chosen range back through the
// car's summary (CarStatistics.dateRangeGuid), which a dashboard made afterwards (the report) takes as its period.
@RunWith(RobolectricTestRunner.class)
public class RecordsExtraTest {

    @After
    public void close() {
        App.closeDatabase();
    }

    @Test
    public void aRangeChosenInTheDateRangeListBecomesTheReportsPeriod() {
        AppDriver app = DashboardRecords.startLocal();
        DashboardRecords.refuel(1000, 300, 6, DashboardRecords.daysAgo(90));
        DashboardRecords.refuel(1500, 240, 6, DashboardRecords.daysAgo(10));
        app.click("main_cost_report");
        String before = DashboardRecords.text(app, "main_period_name");
        app.click("main_add_date_range");
        app.run("type:date_range_name_edit=最近一个月 tick:datetype_checkbox type:date_range_months_edit=1 click:date_range_ok back");
        assertEquals(MainActivity.class, app.current().getClass());

        app.start(new Intent(app.current(), DateRangeListActivity.class), null).settle();
        int position = DashboardRecords.rowTexts((ListView) app.find("lvDateRageList"), "date_range_name").indexOf("最近一个月");
        assertTrue(position >= 0);
        app.item("lvDateRageList", position);
        assertEquals("the list closes on a choice", MainActivity.class, app.current().getClass());

        app.click("main_cost_report");
        assertTrue(!before.equals("最近一个月"));
        assertEquals("最近一个月", DashboardRecords.text(app, "main_period_name"));
        assertEquals("240.00", DashboardRecords.text(app, "report_total_expense"));
    }
}
