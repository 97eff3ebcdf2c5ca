/*
 * Checks that the dashboard's total, its timeline and its two circle displays reflect records
 * written straight into the database once the dashboard comes back to the front. The test also
 * draws each circle into a bitmap and fails if dark grey text pixels lie outside the ring.
 */
package com.sydemex.petrometer.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;

import com.sydemex.petrometer.AppDriver;
import com.sydemex.petrometer.model.EntryType;
import com.sydemex.petrometer.view.customview.CircleDisplay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Robolectric runs the activities on the JVM, and AppDriver steps through them.
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    /**
     * Native graphics mode makes View.draw put real pixels into the bitmap that the circle check
     * below reads.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void dashboardShowsTheTotalAndTimelineOfTheRecords() {
        // The freshly started car has no records yet, so the total starts at 0.00.
        AppDriver app = DashboardRecords.startLocal();
        assertEquals(MainActivity.class, app.current().getClass());
        assertEquals("0.00", DashboardRecords.text(app, "main_total_expense"));

        // 300 at 6 and 240 at 6 are 50 L and 40 L. The first refuel is at 1000 km and the second
        // at 1500 km, which gives the 500 km used by the consumption check.
        DashboardRecords.refuel(1000, 300, 6, DashboardRecords.daysAgo(40));
        DashboardRecords.refuel(1500, 240, 6, DashboardRecords.daysAgo(10));
        DashboardRecords.toll(EntryType.Parking, 20, DashboardRecords.daysAgo(5));
        // the dashboard reloads when it comes back to the front
        app.click("main_cost_report").back();
        // Opening the cost report and going back brings MainActivity to the front again, and that
        // is what makes it read the records inserted behind its back.
        assertEquals(MainActivity.class, app.current().getClass());

        // 300 + 240 + 20 = 560.00, so all three records fall in the dashboard's default period.
        assertEquals("560.00", DashboardRecords.text(app, "main_total_expense"));
        // Each record gives one timeline amount; the assertion checks their presence and does not
        // depend on their order.
        List<String> amounts = DashboardRecords.rowTexts((ListView) app.find("main_timelineList"), "timeline_amount");
        assertEquals(3, amounts.size());
        assertTrue(amounts.toString(), amounts.contains("300") && amounts.contains("240") && amounts.contains("20"));
        // the consumption circle: the 50 L of the first refuel used over the 500 km to the second
        assertEquals(10f, ((CircleDisplay) app.find("main_circle_consumption")).getValue(), 0.01f);
        // value and unit fit inside the ring: no dark grey (text) pixel beyond its inner edge
        for (String id : new String[] {"main_circle_consumption", "main_circle_mileage_price"}) {
            // Both circles are checked against the same geometry.
            View circle = app.find(id);
            Bitmap bitmap = Bitmap.createBitmap(circle.getWidth(), circle.getHeight(), Bitmap.Config.ARGB_8888);
            circle.draw(new Canvas(bitmap));
            // The allowed radius is 3/8 of the shorter side, that is three quarters of the
            // half-side: a 400 x 400 circle allows text up to 150 px from its centre at (200,
            // 200).
            float inner = Math.min(bitmap.getWidth(), bitmap.getHeight()) * 3 / 8f;
            // Every pixel is visited, so the check costs width times height reads per circle.
            for (int x = 0; x < bitmap.getWidth(); x++) for (int y = 0; y < bitmap.getHeight(); y++) {
                int c = bitmap.getPixel(x, y);
                // A pixel counts as text if it is not transparent, its red channel is below 150
                // and its red equals its blue; green is not compared. Any such pixel farther from
                // the centre than the allowed radius fails the test with its position.
                if (Color.alpha(c) > 0 && Color.red(c) < 150 && Color.red(c) == Color.blue(c)
                        && Math.hypot(x - bitmap.getWidth() / 2f, y - bitmap.getHeight() / 2f) > inner) fail(id + " text at " + x + "," + y);
            }
        }
    }
}
