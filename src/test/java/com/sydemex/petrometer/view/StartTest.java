/*
 * Walks a first launch from the introduction pages, through the licence check and the welcome
 * screen, to the main screen. It then checks what local use leaves behind: local mode with a car
 * selected, and a main screen that keeps its tab pages across recreation.
 */
package com.sydemex.petrometer.view;

import android.view.ViewGroup;

import com.sydemex.petrometer.App;
import com.sydemex.petrometer.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstRunWithLocalUseShowsTheDashboardOfADefaultCar() {
        AppDriver app = new AppDriver().launch();
        assertEquals(IntroductionActivity.class, app.current().getClass());

        // Page 2 of viewPager holds the start button; pressing it before the licence box is ticked
        // must leave the introduction showing.
        app.page("viewPager", 2).click("start_button");
        assertEquals("the licence must be accepted first", IntroductionActivity.class, app.current().getClass());

        app.tick("checkbox_accept").click("start_button");
        assertEquals(WelcomeActivity.class, app.current().getClass());

        app.click("welcome_start");
        assertEquals(MainActivity.class, app.current().getClass());
        assertEquals(App.AppMode.Local, App.getAppMode());
        // No car was entered, so a default one must have been selected.
        assertNotNull(App.getSelectedCar());

        // turned, the main screen holds its four tab pages once, not the restored ones as well
        app.recreate();
        assertEquals(4, ((ViewGroup) app.find("main_container")).getChildCount());
    }
}
