/*
 * Checks that a custom range of the last month, created from the cost report and then picked from
 * the dashboard's period list, limits both the dashboard total and the report's totals to the
 * records inside it. Three records are written directly, and one of them is old enough to fall
 * outside the range.
 */
package com.sydemex.petrometer.view;

import android.widget.ListView;

import com.sydemex.petrometer.AppDriver;
import com.sydemex.petrometer.model.EntryType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DateRangeTest {

    @Test
    public void aCustomDateRangeIsAddedAndNarrowsTheFigures() {
        // This path shows the dashboard first, so the cost report opened later is stacked above
        // it.
        AppDriver app = DashboardRecords.startLocal();
        // A refuel 90 days back lies outside a one-month range; the other two records, 10 and 5
        // days back, lie inside it.
        DashboardRecords.refuel(1000, 300, 6, DashboardRecords.daysAgo(90));
        DashboardRecords.refuel(1500, 240, 6, DashboardRecords.daysAgo(10));
        DashboardRecords.toll(EntryType.Parking, 20, DashboardRecords.daysAgo(5));

        // Before any range is chosen, the report sums all three records: 300 + 240 + 20 = 560.00.
        app.click("main_cost_report");
        // At this point the report's default period covers all three records.
        assertEquals("560.00", DashboardRecords.text(app, "report_total_expense"));

        // The add-range button on the report opens the range editor; saving there returns to the
        // report.
        app.click("main_add_date_range");
        assertEquals(EditDateRangeActivity.class, app.current().getClass());
        // The command names the range, ticks the month-based type, sets one month and saves it.
        app.run("type:date_range_name_edit=最近一个月 tick:datetype_checkbox type:date_range_months_edit=1 click:date_range_ok");
        assertEquals(ReportActivity.class, app.current().getClass());

        // the dashboard's period leads to the list of ranges; the one picked there is the dashboard's
        app.back().click("main_period_name");
        // The period name on the dashboard opens this list of ranges.
        ListView ranges = (ListView) app.find("lvDateRageList");
        List<String> names = DashboardRecords.rowTexts(ranges, "date_range_name");
        // The list order is not assumed: the new range is looked up by its name.
        int position = names.indexOf("最近一个月");
        assertTrue(names.toString(), position >= 0);
        // Picking the row makes that range the dashboard's period and returns to the dashboard.
        app.item("lvDateRageList", position);

        // The dashboard shows the name of the range picked.
        assertEquals("最近一个月", DashboardRecords.text(app, "main_period_name"));
        // Only the last two records count: 240 + 20 = 260.00.
        assertEquals("260.00", DashboardRecords.text(app, "main_total_expense"));
        app.click("main_cost_report");
        // The report opened now uses the same range. Its category list must show 240.00 for the
        // refuel and 20.00 for the parking fee, in that order, and nothing from the refuel of 300
        // outside the range.
        assertEquals("260.00", DashboardRecords.text(app, "report_total_expense"));
        // the category sums are those of the range alone, not added to the earlier ones
        assertEquals(Arrays.asList("240.00", "20.00"),
                DashboardRecords.rowTexts((ListView) app.find("main_costgroupList"), "cost_group_amount"));
    }
}
