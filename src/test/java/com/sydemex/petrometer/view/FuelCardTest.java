package com.sydemex.petrometer.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sydemex.petrometer.App;
import com.sydemex.petrometer.AppDriver;
import com.sydemex.petrometer.R;
import com.sydemex.petrometer.model.Car;
import com.sydemex.petrometer.service.AzureSyncService;
import com.sydemex.petrometer.viewmodel.CarInfoViewModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// Fuel cards and traffic tickets (issue 10).
@RunWith(RobolectricTestRunner.class)
public class FuelCardTest {

    @After
    public void close() {
        App.closeDatabase();
    }

    @Test
    public void twoCardsOneToppedUpAndUsedShowsItsBalanceAndHistoryThenACardIsDeleted() {
        AppDriver app = new AppDriver().launch();
        app.run("page:viewPager=2 tick:checkbox_accept click:start_button click:welcome_start");
        app.click("main_top_fuelCard");
        assertEquals(FuelCardMgmtActivity.class, app.current().getClass());

        app.click("fuel_card_add").type("add_fuel_card_name", "中石化卡").type("add_fuel_card_number", "1001").click("fuel_card_save");
        app.click("fuel_card_add").type("add_fuel_card_name", "中石油卡").type("add_fuel_card_number", "2002").click("fuel_card_save");
        assertEquals(FuelCardMgmtActivity.class, app.current().getClass());
        assertEquals(2, all(app, R.id.fuel_card_name).size());

        int card = row(app, "中石化卡");
        all(app, R.id.fuel_card_charge).get(card).performClick();
        app.settle();
        assertEquals(EditTollActivity.class, app.current().getClass());
        app.type("edittoll_etAmount", "500").click("edittoll_ok");
        assertEquals(FuelCardMgmtActivity.class, app.current().getClass());
        assertEquals("500", text(all(app, R.id.fuel_card_amount).get(row(app, "中石化卡"))));

        all(app, R.id.fuel_card_use).get(row(app, "中石化卡")).performClick();
        app.settle();
        assertEquals(EditRefuelActivity.class, app.current().getClass());
        app.type("editrefuel_etMileage", "1000").type("editrefuel_etPrice", "8").type("editrefuel_etAmount", "200")
                .click("editrefuel_ok");
        assertEquals(FuelCardMgmtActivity.class, app.current().getClass());
        assertEquals("the card's balance", "300", text(all(app, R.id.fuel_card_amount).get(row(app, "中石化卡"))));
        assertEquals("0", text(all(app, R.id.fuel_card_amount).get(row(app, "中石油卡"))));

        all(app, R.id.fuel_card_detail).get(row(app, "中石化卡")).performClick();
        app.settle();
        assertEquals(FuelCardDetailActivity.class, app.current().getClass());
        AdapterView<?> history = (AdapterView<?>) app.find("fuel_card_detail_list");
        waitFor(() -> amounts(history).size() >= 2);
        assertTrue("the top-up and the refuel: " + amounts(history), amounts(history).contains("500") && amounts(history).contains("200"));
        app.back();

        all(app, R.id.fuel_card_edit).get(row(app, "中石油卡")).performClick();
        app.settle();
        assertEquals(AddFuelCardActivity.class, app.current().getClass());
        app.find("fuel_card_delete").performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.settle();
        assertEquals(FuelCardMgmtActivity.class, app.current().getClass());
        assertEquals(1, all(app, R.id.fuel_card_name).size());
        assertEquals("中石化卡", text(all(app, R.id.fuel_card_name).get(0)));
    }

    @Test
    public void ticketsInTheCloudShowInTheListAfterRefresh() {
        // a signed-up driver, logged on, with a car that has its plate and engine number and is in the cloud
        String account = "driver-" + UUID.randomUUID() + "@example.com";
        AzureSyncService service = App.getDataService();
        Object[] signUp = await(cb -> new AzureSyncService(RuntimeEnvironment.getApplication())
                .createUserViaMobile(account, true, "secret1", (ok, text, error) -> cb.set(new Object[]{ok, text})));
        assertEquals(true, signUp[0]);
        Object[] logOn = await(cb -> service.PasswordLogin(account, true, "secret1", (ok, text, error) -> cb.set(new Object[]{ok, text})));
        assertEquals(true, logOn[0]);
        App.openDatabase((String) logOn[1]);
        Car car = new Car();
        car.name = "罚单车";
        car.plateNumber = "京A12345";
        car.engineNo = "E12345";
        car.cityName = "北京";
        new CarInfoViewModel(car, null).saveCar();
        App.setSelectedCar(car);
        assertEquals(true, await(cb -> service.uploadCar(car, (ok, error) -> cb.set(new Object[]{ok})))[0]);

        JsonObject ticket = new JsonObject();
        ticket.addProperty("carguid", car.guid);
        ticket.addProperty("date", "2016-05-01T08:30:00.000Z");
        ticket.addProperty("area", "长安街东单路口");
        ticket.addProperty("act", "闯红灯");
        ticket.addProperty("money", "200");
        ticket.addProperty("fen", "6");
        ticket.addProperty("handled", 0);
        ticket.addProperty("modified_date", "2016-05-02T08:00:00.000Z"); // the Ticket table's own column (FuelTicket)
        com.a.a.a.Server.insert("Ticket", ticket);

        TicketListActivity activity = Robolectric.buildActivity(TicketListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TicketListActivity.class)).setup().get();
        AdapterView<?> list = (AdapterView<?>) activity.findViewById(R.id.ticket_list);
        assertEquals(0, list.getAdapter().getCount());
        activity.findViewById(R.id.refresh_button).performClick();
        waitFor(() -> list.getAdapter().getCount() > 0);
        View row = list.getAdapter().getView(0, null, (ViewGroup) list);
        assertEquals("长安街东单路口", text(row.findViewById(R.id.ticket_area)));
        assertEquals("闯红灯", text(row.findViewById(R.id.ticket_act)));
        assertEquals("200", text(row.findViewById(R.id.ticket_money)));
    }

    // ---- helpers

    private static int row(AppDriver app, String cardName) {
        List<View> names = all(app, R.id.fuel_card_name);
        for (int i = 0; i < names.size(); i++) if (cardName.equals(text(names.get(i)))) return i;
        throw new AssertionError("no card " + cardName);
    }

    private static List<String> amounts(AdapterView<?> list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, (ViewGroup) list);
            if (row.findViewById(R.id.timeline_data).getVisibility() == View.VISIBLE)
                out.add(text(row.findViewById(R.id.timeline_amount)));
        }
        return out;
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    private static List<View> all(AppDriver app, int id) {
        List<View> found = new ArrayList<>();
        collect(app.current().getWindow().getDecorView(), id, found);
        return found;
    }

    private static void collect(View v, int id, List<View> found) {
        if (v.getId() == id) found.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), id, found);
        }
    }

    private interface Call {
        void run(AtomicReference<Object[]> result);
    }

    /** Runs a cloud call and lets the main looper run until it answers. */
    private static Object[] await(Call call) {
        AtomicReference<Object[]> result = new AtomicReference<>();
        call.run(result);
        waitFor(() -> result.get() != null);
        return result.get();
    }

    /** Lets the main looper (and background tasks) run until the condition holds. */
    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
