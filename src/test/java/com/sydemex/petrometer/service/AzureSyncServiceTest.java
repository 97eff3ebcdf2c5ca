/*
 * Runs sign-up, log-on and sync between two devices through AzureSyncService. Every asynchronous
 * call goes through text or done, which store the callback's arguments in an AtomicReference, and
 * await turns the main looper until that reference is set. The sync test writes a car and a refuel
 * into one database file and syncs. It then opens a second, empty file under the same account and
 * checks that syncAll brings both back.
 */
package com.sydemex.petrometer.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sydemex.petrometer.App;
import com.sydemex.petrometer.model.Car;
import com.sydemex.petrometer.model.LocalDatabase;
import com.sydemex.petrometer.model.RefuelRecord;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

// AzureSyncService against the cloud stand-in (stubs/com/microsoft/windowsazure/mobileservices), with App from the manifest and real SQLite files.
@RunWith(RobolectricTestRunner.class)
public class AzureSyncServiceTest {

    @After
    public void close() {
        App.closeDatabase();
    }

    @Test
    public void signsUpLogsOnAndSyncsACarWithARefuelIntoAFreshDatabase() {
        // A random account per run, so sign-up does not collide with an account from another test
        // or run.
        String account = "driver-" + UUID.randomUUID() + "@example.com";
        Object[] signUp = text(cb -> new AzureSyncService(RuntimeEnvironment.getApplication())
                .createUserViaMobile(account, true, "secret1", cb));
        assertEquals(true, signUp[0]);

        // Sign-up used its own instance; log-on goes through the one App hands out.
        AzureSyncService service = App.getDataService();
        Object[] logOn = text(cb -> service.PasswordLogin(account, true, "secret1", cb));
        assertEquals(true, logOn[0]);
        // Index 1 is the text result; sign-up and log-on must agree on it, and it then names the
        // database files.
        assertEquals(signUp[1], logOn[1]);
        assertTrue(service.isLoggedOn());

        // first phone: a car with a refuel, synced up
        App.openDatabase(logOn[1] + "-phone1");
        LocalDatabase first = App.getDatabase();
        Car car = new Car();
        car.name = "云端的车";
        car.fuelTankSize = 55;
        car.markChanged();
        first.insertCar(car);
        RefuelRecord refuel = new RefuelRecord();
        refuel.carId = car.localId;
        refuel.refuelDate = new Date(1000000);
        refuel.mileage = 12345;
        refuel.refuelAmount = 320;
        refuel.fuelPrice = 8;
        refuel.markChanged();
        first.insertRefuelItem(refuel);
        // done returns {ok, error}, so index 0 is the success flag.
        assertEquals(true, done(service::syncAll)[0]);
        App.closeDatabase();

        // second phone: a fresh database gets them from the cloud
        App.openDatabase(logOn[1] + "-phone2");
        LocalDatabase second = App.getDatabase();
        // Empty before the sync, which shows the rows checked below came from the cloud and not
        // from the first file.
        assertEquals(0, second.loadCarsFromDatabase().size());
        assertEquals(true, done(service::syncAll)[0]);
        List<Car> cars = second.loadCarsFromDatabase();
        assertEquals(1, cars.size());
        assertEquals("云端的车", cars.get(0).name);
        assertEquals(55, cars.get(0).fuelTankSize);
        List<RefuelRecord> refuels = second.getRefuelItemsFromLocalDB(cars.get(0).localId);
        assertEquals(1, refuels.size());
        // The guid carries across devices and ties the downloaded refuel to the one written on the
        // first.
        assertEquals(refuel.refuelGuid, refuels.get(0).refuelGuid);
        assertEquals(12345, refuels.get(0).mileage, 0.001);
        assertEquals(320, refuels.get(0).refuelAmount, 0.001);
    }

    @Test
    public void refusesAWrongPasswordAndAnExistingUser() {
        String account = "driver-" + UUID.randomUUID() + "@example.com";
        AzureSyncService service = new AzureSyncService(RuntimeEnvironment.getApplication());
        assertEquals(true, text(cb -> service.createUserViaMobile(account, true, "secret1", cb))[0]);

        // A new instance, so the failed log-on is judged without any earlier success.
        AzureSyncService other = new AzureSyncService(RuntimeEnvironment.getApplication());
        Object[] logOn = text(cb -> other.PasswordLogin(account, true, "secret2", cb));
        assertEquals(false, logOn[0]);
        // On failure, index 2 holds the error and must be set.
        assertNotNull(logOn[2]);
        assertFalse(other.isLoggedOn());

        // Signing up an existing account must fail, even with another password.
        assertEquals(false, text(cb -> other.createUserViaMobile(account, true, "secret3", cb))[0]);
    }

    private interface Call<C> {
        void run(C callback);
    }

    /**
     * text and done differ only in the callback's shape: three values or two, stored in that
     * order.
     */
    private static Object[] text(Call<AzureSyncService.TextResultCallback> call) {
        AtomicReference<Object[]> result = new AtomicReference<>();
        call.run((ok, text, error) -> result.set(new Object[]{ok, text, error}));
        return await(result);
    }

    private static Object[] done(Call<AzureSyncService.CompletionCallback> call) {
        AtomicReference<Object[]> result = new AtomicReference<>();
        call.run((ok, error) -> result.set(new Object[]{ok, error}));
        return await(result);
    }

    /** lets the main looper run (the cloud calls back there) until the answer is in */
    private static Object[] await(AtomicReference<Object[]> result) {
        // A 30 s limit; after it, assertNotNull fails the test instead of letting it hang.
        long end = System.currentTimeMillis() + 30000;
        while (result.get() == null && System.currentTimeMillis() < end) {
            // idle runs the queued main-looper tasks, and the short sleep leaves time for
            // background threads between rounds.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        assertNotNull("no answer from the cloud", result.get());
        return result.get();
    }
}
