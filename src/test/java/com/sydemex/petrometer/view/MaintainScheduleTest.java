/*
 * Checks the maintenance advice: with per-item mileages from the Server item types and repair
 * costs from other cars of the same model, only the oil change that is due is listed, at the
 * model's average cost. The test fills the Server tables, gives the local car a model, writes a
 * maintenance and a later refuel, and then goes from the reminder list to the schedule. The
 * helpers read reminder rows and the texts of every view with an id.
 */
package com.sydemex.petrometer.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.microsoft.windowsazure.mobileservices.Server;

import com.sydemex.petrometer.App;
import com.sydemex.petrometer.AppDriver;
import com.sydemex.petrometer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MaintainScheduleTest {

    /** The row of the reminder list whose text contains the given words. */
    static View reminderRow(AppDriver app, String words) {
        // Only the children the recycler view has laid out are searched, so a reminder row that is
        // off screen is not found.
        ViewGroup list = (ViewGroup) app.find("recycler_view");
        // The first row whose text contains the words wins.
        for (int i = 0; i < list.getChildCount(); i++) {
            // Rows without a reminder_text view are skipped.
            TextView text = (TextView) list.getChildAt(i).findViewById(R.id.reminder_text);
            if (text != null && text.getText().toString().contains(words)) return list.getChildAt(i);
        }
        throw new AssertionError("no reminder " + words);
    }

    /**
     * Texts come in the depth-first order of DashboardRecords.all, and every match must be a
     * TextView.
     */
    static List<String> texts(AppDriver app, int id) {
        List<String> out = new ArrayList<>();
        for (View v : DashboardRecords.all(app, id)) out.add(((TextView) v).getText().toString());
        return out;
    }

    @Test
    public void theMaintenanceAdviceListsTheItemsDueByMileage() {
        // Item type 1 is due every 5000 km and item type 2 every 20000 km; these default mileages
        // decide what is due.
        Server.insert("MAINTAIN_ITEM_TYPE", DashboardRecords.json("ITEM_TYPE", 1, "ITEM_NAME", "机油",
                "DEFAULT_MAINTAIN_MILEAGE_UNIT", 5000, "DELETED", false));
        Server.insert("MAINTAIN_ITEM_TYPE", DashboardRecords.json("ITEM_TYPE", 2, "ITEM_NAME", "空气滤芯",
                "DEFAULT_MAINTAIN_MILEAGE_UNIT", 20000, "DELETED", false));
        // the cloud holds oil changes of two cars of the car's model and of one car of another model
        for (int k = 0; k < 3; k++) {
            // Cars car0 and car1 are of model 9101 and car2 is of 9102. Each car has one repair
            // with an oil detail costing 50, 70 or 90 for labour and 200, 300 or 400 for material.
            Server.insert("Petrol_Car", DashboardRecords.json("id", "car" + k, "MODEL_ID", k < 2 ? 9101 : 9102));
            Server.insert("Repair_Item", DashboardRecords.json("AZURE_CAR_ID", "car" + k, "REPAIR_GUID", "r" + k));
            Server.insert("MAINTAIN_ITEM_DETAIL", DashboardRecords.json("REPAIR_ITEM_GUID", "r" + k,
                    "MAINTAIN_ITEM_TYPE", 1, "LABOR_COST", 50 + 20 * k, "MATERIAL_COST", 200 + 100 * k));
        }
        // The Server rows are in place before the app starts, so they exist from the first screen
        // on.
        AppDriver app = DashboardRecords.startLocal();
        // The selected car takes model 9101 and is written back so the schedule compares it with
        // car0 and car1.
        App.getSelectedCar().modelId = 9101;
        App.getDatabase().insertCar(App.getSelectedCar());
        // The maintenance at 1000 km 60 days back covers both item types.
        DashboardRecords.maintenance(1000, 400, DashboardRecords.daysAgo(60), 1, 2);
        // The refuel at 8000 km makes the current mileage 8000, that is 7000 km after the
        // maintenance.
        DashboardRecords.refuel(8000, 300, 6, DashboardRecords.daysAgo(5));
        // Going to the report and back makes the dashboard reload the directly written records
        // before the reminders open.
        app.click("main_cost_report").back().click("main_cost_reminder");
        assertEquals(ReminderActivity.class, app.current().getClass());
        // The reminder row whose text contains 保养 opens the schedule.
        reminderRow(app, "保养").performClick();
        app.settle();
        assertEquals(MaintainScheduleActivity.class, app.current().getClass());
        // Before the item settings are set up, the schedule lists no item.
        assertEquals(new ArrayList<String>(), texts(app, R.id.maintain_schedule_name));

        // the maintenance item settings give each item its mileage; 7000 km since the oil was changed
        app.click("maintain_detail_selection_add_custom");
        assertEquals(MaintDetailEditActivity.class, app.current().getClass());
        app.click("maintain_detail_selection_add_custom");
        assertEquals(MaintainScheduleActivity.class, app.current().getClass());
        // 7000 km reaches the oil interval of 5000 but not the filter's 20000, so only item 1, 机油,
        // is listed.
        assertEquals(Arrays.asList("机油"), texts(app, R.id.maintain_schedule_name));
        // The interval text comes from DEFAULT_MAINTAIN_MILEAGE_UNIT of item 1.
        assertEquals(Arrays.asList("每5000公里保养"), texts(app, R.id.maintain_schedule));
        // the estimate is the model's average: 60 labour and 250 material
        assertEquals(Arrays.asList("250元"), texts(app, R.id.maintain_schedule_materail_cost));
        // Only the 9101 cars count: labour (50 + 70) / 2 = 60 and material (200 + 300) / 2 = 250;
        // car2's 90 and 400 are left out.
        assertEquals(Arrays.asList("60元"), texts(app, R.id.maintain_schedule_labor_cost));
        // The estimated total is 250 + 60 = 310.
        assertEquals("310元", DashboardRecords.text(app, "maintain_estimated_cost"));
    }
}
