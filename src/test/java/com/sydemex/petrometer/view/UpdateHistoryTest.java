/*
 * Seeds two App_Version rows on the server, opens the update history through the More tab, and
 * checks that the list shows each version's name and description.
 */
package com.sydemex.petrometer.view;

import android.widget.ListView;
import com.microsoft.windowsazure.mobileservices.Server;

import com.sydemex.petrometer.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class UpdateHistoryTest {

    @Test
    public void theUpdateHistoryShowsTheVersionsTheServiceHolds() {
        // Rows are inserted oldest first, so the newest-first order checked below cannot come from
        // insertion order.
        Server.insert("App_Version", DashboardRecords.json("platform", "Android", "version", 11, "version_name", "1.1.0",
                "description", "加入油卡管理", "__createdAt", "2016-03-01T08:00:00.000Z"));
        Server.insert("App_Version", DashboardRecords.json("platform", "Android", "version", 12, "version_name", "1.2.0",
                "description", "加入统计时间段", "__createdAt", "2016-06-01T08:00:00.000Z"));
        AppDriver app = DashboardRecords.startLocal();

        app.click("main_nav_more").click("main_more_history");
        assertEquals(UpdateHistoryActivity.class, app.current().getClass());
        ListView list = (ListView) app.find("update_history_list");
        // 1.2.0 comes first; both its version 12 and its later __createdAt put it ahead of 1.1.0.
        assertEquals(Arrays.asList("1.2.0", "1.1.0"), DashboardRecords.rowTexts(list, "update_version_name"));
        assertEquals(Arrays.asList("加入统计时间段", "加入油卡管理"), DashboardRecords.rowTexts(list, "update_description"));
    }
}
