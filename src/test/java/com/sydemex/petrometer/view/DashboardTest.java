package com.sydemex.petrometer.view;

import com.sydemex.petrometer.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    @Test
    public void explore() {
        AppDriver app = new AppDriver().launch().run("tick:checkbox_accept click:start_button click:welcome_start");
        System.out.println(app.screen());
        app.click("main_add_refuel");
        System.out.println(app.screen());
    }
}
