/*
 * Checks the cost report screen against entries seeded through DashboardRecords in a locally
 * started app. Each test opens the report from the main screen, then reads the statistics list and
 * the charts. The first test pins the category sums, the totals, the monthly average and the chart
 * values. The second checks how nearly equal sums are ordered, and that one month of refuels still
 * draws the year's line.
 */
package com.sydemex.petrometer.view;

import android.widget.ListView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.sydemex.petrometer.AppDriver;
import com.sydemex.petrometer.model.EntryType;
import com.sydemex.petrometer.service.ServiceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ReportTest {

    @Test
    public void reportPagesShowTheCategoriesAndMonthlySums() {
        AppDriver app = DashboardRecords.startLocal();
        // The two refuels are 87 days apart, longer than any month, so they always fall in
        // different months; the bar chart below relies on that.
        DashboardRecords.refuel(1000, 300, 6, DashboardRecords.daysAgo(90));
        DashboardRecords.refuel(1500, 240, 6, DashboardRecords.daysAgo(3));
        DashboardRecords.toll(EntryType.Parking, 20, DashboardRecords.daysAgo(3));
        // Income is entered beside the expenses so the checks can show it listed yet kept out of
        // the expense totals and the pie.
        DashboardRecords.toll(EntryType.Income, 100, DashboardRecords.daysAgo(3));

        app.click("main_cost_report");
        assertEquals(ReportActivity.class, app.current().getClass());

        // statistics page: one row per category with its sum
        ListView groups = (ListView) app.find("main_costgroupList");
        List<String> names = DashboardRecords.rowTexts(groups, "cost_group_name");
        List<String> sums = DashboardRecords.rowTexts(groups, "cost_group_amount");
        String refuel = ServiceUtil.getItemTypeName(EntryType.Refuel);
        String parking = ServiceUtil.getItemTypeName(EntryType.Parking);
        String income = ServiceUtil.getItemTypeName(EntryType.Income);
        // Rows run from the largest sum down: refuel 300 + 240 = 540, then income 100, then
        // parking 20.
        assertEquals(Arrays.asList(refuel, income, parking), names);
        assertEquals(Arrays.asList("540.00", "100.00", "20.00"), sums);
        // income is shown apart and is no expense
        assertEquals("560.00", DashboardRecords.text(app, "stat_total_expense"));
        assertEquals("100.00", DashboardRecords.text(app, "stat_total_income"));
        assertEquals("560.00", DashboardRecords.text(app, "report_total_expense"));
        // 186.67 is 560 / 3 rounded to two places.
        assertEquals("186.67", DashboardRecords.text(app, "stat_monthly_cost"));

        // chart page: the category pie and the monthly sums
        PieChart pie = (PieChart) app.find("categoryExpenseChart");
        // Chart data is read by internal field name through DashboardRecords.field; the pie holds
        // only refuel and parking, so income is left out of it.
        assertEquals(Arrays.asList(refuel, parking), DashboardRecords.field(pie.getData(), "xVals"));
        BarChart monthly = (BarChart) app.find("monthlyCostBarChart");
        List<?> sets = (List<?>) DashboardRecords.field(monthly.getData(), "dataSets");
        List<Float> values = new ArrayList<>();
        // Collects the y values of the first data set, one per month, in order.
        for (Object entry : (List<?>) DashboardRecords.field(sets.get(0), "yVals")) {
            values.add((Float) DashboardRecords.field(entry, "val"));
        }
        // The older month holds the 300 refuel; the recent one holds 240 + 20 = 260, without the
        // 100 of income.
        assertEquals(Arrays.asList(300f, 260f), values);
        assertTrue(((List<?>) DashboardRecords.field(monthly.getData(), "xVals")).size() == 2);
    }

    @Test
    public void aMonthOfRefuelsIsTheYearsLineAndCostsCloseTogetherKeepTheirOrder() {
        AppDriver app = DashboardRecords.startLocal();
        // Builds day 1 and day 20 of the previous month, so every entry in this test sits in a
        // single month.
        Calendar month = Calendar.getInstance();
        month.add(Calendar.MONTH, -1);
        month.set(Calendar.DAY_OF_MONTH, 1);
        Date first = month.getTime();
        month.set(Calendar.DAY_OF_MONTH, 20);
        DashboardRecords.refuel(1000, 300, 6, first);
        DashboardRecords.refuel(1500, 240, 6, month.getTime());
        // The two tolls differ only in the fraction, 20.2 against 20.9, so the list must compare
        // exact amounts to put Wash ahead of Parking.
        DashboardRecords.toll(EntryType.Parking, 20.2, first);
        DashboardRecords.toll(EntryType.Wash, 20.9, month.getTime());

        app.click("main_cost_report");
        assertEquals(Arrays.asList(ServiceUtil.getItemTypeName(EntryType.Refuel), ServiceUtil.getItemTypeName(EntryType.Wash),
                ServiceUtil.getItemTypeName(EntryType.Parking)), DashboardRecords.rowTexts((ListView) app.find("main_costgroupList"), "cost_group_name"));
        LineChart byYear = (LineChart) app.find("fuelConsumptionLineByYearChart");
        assertNotNull("the year of the one month has its line", byYear.getData());
    }
}
