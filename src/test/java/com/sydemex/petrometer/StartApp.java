package com.sydemex.petrometer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: starts the app from its launcher, goes through the steps given in -Dgo,
 * prints the visible screen and saves it as a PNG (-Dpng, default target/screen.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        AppDriver app = new AppDriver().launch().run(System.getProperty("go", ""));
        System.out.println(app.screen());
        String png = System.getProperty("png", "target/screen.png");
        app.savePng(png);
        System.out.println("screen saved to " + png);
    }
}
