package com.sydemex.petrometer;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.microsoft.windowsazure.mobileservices.Server;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The README's start command: puts the service's own data of -Dseed (a JSON file of table -> rows) into the
 * cloud stand-in, starts the app from its launcher, goes through the steps given in -Dgo, prints the visible
 * screen and saves it as a PNG (-Dpng, default target/screen.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        // Without -Dseed, the server tables stay as they are.
        if (System.getProperty("seed") != null) {
            JsonObject tables = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(System.getProperty("seed"))),
                    StandardCharsets.UTF_8)).getAsJsonObject();
            // Each top-level key is a table name, and its value must be an array of JSON objects,
            // e.g. {"Car_Brand": [{...}]}. Any other shape makes Gson throw here.
            for (String table : tables.keySet()) {
                for (JsonElement row : tables.getAsJsonArray(table)) Server.insert(table, row.getAsJsonObject());
            }
        }
        // Without -Dgo the steps are empty, so the screen is the one right after launch.
        AppDriver app = new AppDriver().launch().run(System.getProperty("go", ""));
        System.out.println(app.screen());
        String png = System.getProperty("png", "target/screen.png");
        // The screen is printed first, so its text is out even if saving the PNG fails.
        app.savePng(png);
        System.out.println("screen saved to " + png);
    }
}
