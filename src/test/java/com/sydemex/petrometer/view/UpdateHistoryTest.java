package com.sydemex.petrometer.view;

import android.widget.ListView;

import com.a.a.a.Server;
import com.google.gson.JsonObject;
import com.sydemex.petrometer.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class UpdateHistoryTest {

    static void version(int version, String name, String description, String createdAt) {
        JsonObject row = new JsonObject();
        row.addProperty("platform", "Android");
        row.addProperty("version", version);
        row.addProperty("version_name", name);
        row.addProperty("description", description);
        row.addProperty("__createdAt", createdAt);
        Server.insert("App_Version", row);
    }

    @Test
    public void theUpdateHistoryShowsTheVersionsTheServiceHolds() {
        version(11, "1.1.0", "加入油卡管理", "2016-03-01T08:00:00.000Z");
        version(12, "1.2.0", "加入统计时间段", "2016-06-01T08:00:00.000Z");
        AppDriver app = DashboardRecords.startLocal();

        app.click("main_nav_more").click("main_more_history");
        assertEquals(UpdateHistoryActivity.class, app.current().getClass());
        ListView list = (ListView) app.find("update_history_list");
        assertEquals(Arrays.asList("1.2.0", "1.1.0"), DashboardRecords.rowTexts(list, "update_version_name"));
        assertEquals(Arrays.asList("加入统计时间段", "加入油卡管理"), DashboardRecords.rowTexts(list, "update_description"));
    }
}
