/*
 * These tests drive the app from a fresh launch through AppDriver, which presses views by their id
 * names. They check the activity that ends up in front, App's static state, and the rows in the
 * Server tables. The static helpers signUp, logOut, logOn, syncNow and freshInstall are shared
 * with CarsTest and CommunityTest. signUp launches the app, so it must come first in a test.
 * logOut leaves LoginActivity in front, which logOn expects. Random user names keep each test's
 * account apart from any other account in the Server tables.
 */
package com.sydemex.petrometer.view;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;
import com.microsoft.windowsazure.mobileservices.Server;

import com.sydemex.petrometer.App;
import com.sydemex.petrometer.AppDriver;
import com.sydemex.petrometer.R;
import com.sydemex.petrometer.model.Car;
import com.sydemex.petrometer.model.RefuelRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Account jobs from the start: sign up, log out, a wrong password refused, change the password. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * The name is "u" plus the first 8 characters of a random UUID string, then a fixed mail
     * domain. Each call gives a new name, so sign-up never meets an account that already exists.
     */
    static String newUserName() {
        return "u" + UUID.randomUUID().toString().substring(0, 8) + "@mail.example";
    }

    /** From a fresh install: intro, welcome "new user", the sign-up screen. */
    static AppDriver signUp(String user, String password) {
        // The script ticks the licence checkbox and leaves the intro, then picks the new-user
        // radio button on the welcome screen, which must lead to NewUserActivity.
        AppDriver app = new AppDriver().launch().run("tick:checkbox_accept click:start_button tick:radionewuser click:welcome_start");
        assertEquals(NewUserActivity.class, app.current().getClass());
        // The password is typed into both the password and repeat fields. A successful sign-up
        // must land on MainActivity, and the assert on the next line fails the test otherwise.
        app.type("newuser_etUserId", user).type("newuser_etPassword", password)
                .type("newuser_etRepeatPassword", password).click("newuser_ok");
        assertEquals(MainActivity.class, app.current().getClass());
        return app;
    }

    /**
     * The More tab holds the logout item. Asserting LoginActivity here lets callers chain logOn
     * straight away.
     */
    static AppDriver logOut(AppDriver app) {
        app.click("main_nav_more").click("main_more_logout");
        assertEquals(LoginActivity.class, app.current().getClass());
        return app;
    }

    /**
     * No assert is made here, so the caller checks the outcome. The wrong-password and
     * changed-password tests rely on this to see the app stay on LoginActivity.
     */
    static AppDriver logOn(AppDriver app, String user, String password) {
        return app.type("login_account", user).type("login_password", password).click("login_button");
    }

    /** Logged on: the main screen (or, with no car on this install yet, the cloud sync it opens). */
    static void assertLoggedOn(AppDriver app) {
        // The check is only "not LoginActivity", because a log-on on an install with no car opens
        // CloudSyncActivity instead of MainActivity.
        assertNotEquals(LoginActivity.class, app.current().getClass());
        assertTrue(App.getDataService().isLoggedOn());
    }

    @Test
    public void signUp() {
        signUp(newUserName(), "secret1");
        // A finished sign-up puts the app in online mode and leaves a session that restoreSession
        // can bring back.
        assertEquals(App.AppMode.Online, App.getAppMode());
        assertNotNull(App.getDataService().restoreSession());
    }

    @Test
    public void logOut() {
        AppDriver app = signUp(newUserName(), "secret1");
        logOut(app);
        // Logging out must drop the stored session.
        assertEquals(null, App.getDataService().restoreSession());
        // Cars on the Server are counted before local use, so any upload from the logged-out app
        // would change the count.
        int cars = Server.table("Petrol_Car").size();
        // login_local enters the app without an account. A refuel with mileage 3456, price 7 and
        // amount 280 is then saved through the editor.
        app.click("login_local").click("main_cost_unified_add").click("catalog_refuel").type("editrefuel_etMileage", "3456")
                .type("editrefuel_etPrice", "7").type("editrefuel_etAmount", "280").click("editrefuel_ok");
        assertEquals("nothing local reaches the account logged out", cars, Server.table("Petrol_Car").size());
        // A Refuel_Item row with MILEAGE 3456 would mean the logged-out refuel was uploaded.
        assertTrue(Server.table("Refuel_Item").stream().noneMatch(r -> r.has("MILEAGE") && r.get("MILEAGE").getAsDouble() == 3456));
    }

    @Test
    public void wrongPasswordIsRefusedWithItsMessage() {
        String user = newUserName();
        AppDriver app = logOut(signUp(user, "secret1"));
        // With the wrong password the app must stay on LoginActivity and show the login_failed
        // string in login_message.
        logOn(app, user, "wrong99");
        assertEquals(LoginActivity.class, app.current().getClass());
        assertEquals(app.current().getString(R.string.login_failed), ((TextView) app.find("login_message")).getText().toString());
        // The right password still works after a refusal.
        logOn(app, user, "secret1");
        assertLoggedOn(app);
    }

    @Test
    public void changePasswordThenLogOnWithTheNewOne() {
        String user = newUserName();
        AppDriver app = signUp(user, "secret1");
        app.click("main_nav_more").click("main_more_changepass");
        assertEquals(ChangePassActivity.class, app.current().getClass());
        // A wrong original password must keep the screen and set the incorrect-password error on
        // that field.
        app.type("changepass_etOriginalPass", "wrong99").type("changepass_etNewPass", "secret2")
                .type("changepass_etRepeatNewPass", "secret2").click("changepass_ok");
        assertEquals(app.current().getString(R.string.error_incorrect_password), ((TextView) app.find("changepass_etOriginalPass")).getError().toString());
        // The same new password with the right original one saves it and returns to MainActivity.
        app.type("changepass_etOriginalPass", "secret1").type("changepass_etNewPass", "secret2")
                .type("changepass_etRepeatNewPass", "secret2").click("changepass_ok");
        assertEquals(MainActivity.class, app.current().getClass());

        logOut(app);
        // The old password is tried first and must be refused, then the new one must log on.
        logOn(app, user, "secret1");
        assertEquals("the old password no longer works", LoginActivity.class, app.current().getClass());
        logOn(app, user, "secret2");
        assertLoggedOn(app);
    }

    /** More -> cloud sync -> sync now. */
    static AppDriver syncNow(AppDriver app) {
        // The More tab leads to cloud sync, which must open CloudSyncActivity.
        app.click("main_nav_more").click("main_more_cloud");
        assertEquals(CloudSyncActivity.class, app.current().getClass());
        // The sync runs off the UI, so the test waits for any toast and then requires it to be the
        // success text. back() returns to the screen that opened the sync.
        app.click("cloudsync_sync").await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.current().getString(R.string.cloudsync_Success), ShadowToast.getTextOfLatestToast());
        return app.back();
    }

    /** The app's data gone, as on a new phone: databases, preferences, and a new process's App. */
    static void freshInstall() {
        // The database is closed before its files are deleted, so App holds no handle to a removed
        // file.
        Context context = RuntimeEnvironment.getApplication();
        App.closeDatabase();
        for (String name : context.databaseList()) {
            context.deleteDatabase(name);
        }
        // Clearing the preferences, user settings and selected car, then running onCreate again,
        // makes App start as if newly installed.
        context.getSharedPreferences("petrometer_prefs", Context.MODE_PRIVATE).edit().clear().commit();
        App.setUserSettings(null);
        App.setSelectedCar(null);
        ((App) context).onCreate();
    }

    @Test
    public void cloudSyncBringsCarsAndRecordsToASecondInstall() {
        String user = newUserName();
        AppDriver app = signUp(user, "secret1");
        // The first car in the local database after sign-up is the one that must reach the second
        // install.
        Car car = App.getDatabase().loadCarsFromDatabase().get(0);
        // The refuel record with mileage 1234 is made before the sync, so the sync uploads it.
        RefuelRecord refuel = DashboardRecords.refuel(1234, 300, 7.5, new Date());
        syncNow(app);

        freshInstall();
        // This time the welcome screen's log-on radio button is picked, which leads to
        // LoginActivity.
        app = new AppDriver().launch().run("tick:checkbox_accept click:start_button tick:radioLogon click:welcome_start");
        logOn(app, user, "secret1");
        assertEquals("no car here yet: the cloud sync opens and syncs", CloudSyncActivity.class, app.current().getClass());
        // The sync screen must list exactly the one car from the first install.
        assertEquals(1, ((ListView) app.find("cloudsync_car_list")).getAdapter().getCount());

        List<Car> cars = App.getDatabase().loadCarsFromDatabase();
        assertEquals(1, cars.size());
        // The car and refuel guids must match the uploaded ones, and the mileage must be 1234
        // within 0.001.
        assertEquals(car.guid, cars.get(0).guid);
        List<RefuelRecord> refuels = App.getDatabase().getRefuelItemsFromLocalDB(cars.get(0).localId);
        assertEquals(1, refuels.size());
        assertEquals(refuel.refuelGuid, refuels.get(0).refuelGuid);
        assertEquals(1234, refuels.get(0).mileage, 0.001);
    }

    @Test
    public void csvExportWritesTheRecords() throws Exception {
        AppDriver app = signUp(newUserName(), "secret1");
        DashboardRecords.refuel(4321, 300, 7.5, new Date());
        syncNow(app);

        // Robolectric's external storage is marked mounted so the export can write its file.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app.click("main_nav_more").click("main_more_export");
        // The export is expected in a PetroMeterExport folder under the external storage root.
        File csv = new File(Environment.getExternalStorageDirectory(), "PetroMeterExport/PetroMeterExport.csv");
        assertTrue(csv.exists());
        // The file is read as GBK. The whole text is the assert message, so a failure shows what
        // was written.
        String text = new String(Files.readAllBytes(csv.toPath()), Charset.forName("GBK"));
        assertTrue(text, text.contains("4321"));
    }

    @Test
    public void feedbackRateAndAboutOpenMailTheMarketAndTheWebSite() {
        AppDriver app = signUp(newUserName(), "secret1");
        // Each of the three items starts an outside activity. app.external records them in click
        // order: mail, market, then website.
        app.click("main_nav_more").click("main_more_feedback").click("main_more_rate").click("main_more_aboutus");
        assertEquals(3, app.external.size());
        // The mail intent sits inside the first intent's EXTRA_INTENT, as a chooser wraps it, and
        // its data's scheme-specific part is the address.
        Intent mail = app.external.get(0).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("contactus@fuelapp.example", mail.getData().getSchemeSpecificPart());
        assertEquals("market://details?id=com.sydemex.petrometer", app.external.get(1).getDataString());
        assertEquals(Intent.ACTION_VIEW, app.external.get(2).getAction());
    }

    @Test
    public void aRefuelSavedWhileLoggedOnIsUploaded() {
        // No syncNow is called, so the row can only come from an upload made while the refuel is
        // saved.
        AppDriver app = signUp(newUserName(), "secret1");
        app.click("main_cost_unified_add").click("catalog_refuel").type("editrefuel_etMileage", "2345")
                .type("editrefuel_etPrice", "7").type("editrefuel_etAmount", "280").click("editrefuel_ok");
        assertTrue(Server.table("Refuel_Item").stream()
                .anyMatch(r -> r.has("MILEAGE") && r.get("MILEAGE").getAsDouble() == 2345));
    }
}
