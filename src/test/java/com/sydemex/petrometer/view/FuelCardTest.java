/*
 * Tests fuel cards and traffic tickets through the screens after a signed-up or local start. The
 * card test adds two cards, tops one up, pays a refuel with it and reads the balances and history,
 * then deletes the other card and syncs to the Server tables. The ticket tests write a ticket row
 * into the Server table and read it back after a refresh, and check that a car without a plate is
 * sent to its ticket settings. The helper cell finds a view in a card's row by matching view order
 * across ids on the card screen.
 */
package com.sydemex.petrometer.view;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.jaredrummler.materialspinner.MaterialSpinner;
import com.microsoft.windowsazure.mobileservices.Server;

import com.sydemex.petrometer.App;
import com.sydemex.petrometer.AppDriver;
import com.sydemex.petrometer.R;
import com.sydemex.petrometer.model.Car;
import com.sydemex.petrometer.viewmodel.CarInfoViewModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

// Fuel cards and traffic tickets.
@RunWith(RobolectricTestRunner.class)
public class FuelCardTest {

    /**
     * Runs after each test, so the database opened during that test is closed before the next one
     * starts.
     */
    @After
    public void close() {
        App.closeDatabase();
    }

    @Test
    public void twoCardsOneToppedUpAndUsedShowsItsBalanceAndHistoryThenACardIsDeleted() {
        // Signing up with a new user name each run keeps this test's cards apart from accounts
        // made by other runs.
        AppDriver app = AccountTest.signUp(AccountTest.newUserName(), "secret1").click("main_top_fuelCard");
        assertEquals(FuelCardMgmtActivity.class, app.current().getClass());

        // Two cards are added through the form; their numbers are typed but never checked later.
        app.click("fuel_card_add").type("add_fuel_card_name", "中石化卡").type("add_fuel_card_number", "1001").click("fuel_card_save");
        app.click("fuel_card_add").type("add_fuel_card_name", "中石油卡").type("add_fuel_card_number", "2002").click("fuel_card_save");
        assertEquals(FuelCardMgmtActivity.class, app.current().getClass());
        // One name view per card row shows both cards are listed.
        assertEquals(2, DashboardRecords.all(app, R.id.fuel_card_name).size());

        // The charge button of the card's row opens the toll editor for the top-up.
        cell(app, R.id.fuel_card_charge, "中石化卡").performClick();
        app.settle();
        assertEquals(EditTollActivity.class, app.current().getClass());
        // The top-up of 500 is saved and leads back to the card list.
        app.type("edittoll_etAmount", "500").click("edittoll_ok");
        assertEquals(FuelCardMgmtActivity.class, app.current().getClass());
        // The list shows the balance without decimals: "500".
        assertEquals("500", text(cell(app, R.id.fuel_card_amount, "中石化卡")));

        // The use button opens the refuel editor, which has this card's spinner.
        cell(app, R.id.fuel_card_use, "中石化卡").performClick();
        app.settle();
        assertEquals(EditRefuelActivity.class, app.current().getClass());
        // the spinner's first entry is no card: the refuel is then not paid by card; then the card again
        // (its list leaves out the entry shown, so row 0 is "未指定油卡"; the cards come in no fixed order)
        AdapterView<?> choices = ((MaterialSpinner) app.find("fuel_card_spinner")).getListView();
        // Row 0 of the drop-down is the no-card entry, so picking it must clear the paid-by-card
        // switch.
        choices.performItemClick(null, 0, 0);
        assertFalse(((CompoundButton) app.find("editrefuel_paidByCard")).isChecked());
        // The cards' order in the drop-down is not fixed, so the card's row is found by the text
        // of its item; the loop expects the card to be present.
        int card = 0;
        while (!"中石化卡".equals(String.valueOf(choices.getAdapter().getItem(card)))) card++;
        // Picking the card again shows its name as the spinner's text.
        choices.performItemClick(null, card, 0);
        assertEquals("中石化卡", text(app.find("fuel_card_spinner")));
        // A refuel of 200 at 8 per litre is paid from the card.
        app.type("editrefuel_etMileage", "1000").type("editrefuel_etPrice", "8").type("editrefuel_etAmount", "200")
                .click("editrefuel_ok");
        assertEquals(FuelCardMgmtActivity.class, app.current().getClass());
        // 500 topped up minus 200 spent leaves 300, and the other card stays at 0.
        assertEquals("the card's balance", "300", text(cell(app, R.id.fuel_card_amount, "中石化卡")));
        assertEquals("0", text(cell(app, R.id.fuel_card_amount, "中石油卡")));

        cell(app, R.id.fuel_card_detail, "中石化卡").performClick();
        app.settle();
        assertEquals(FuelCardDetailActivity.class, app.current().getClass());
        // The history is filled in the background, so the test waits for at least two amounts
        // before it checks them.
        AdapterView<?> history = (AdapterView<?>) app.find("fuel_card_detail_list");
        app.await(() -> DashboardRecords.rowTexts(history, "timeline_amount").size() >= 2);
        // Both the top-up of 500 and the refuel of 200 must be in the card's history.
        assertTrue("the top-up and the refuel: " + DashboardRecords.rowTexts(history, "timeline_amount"), DashboardRecords.rowTexts(history, "timeline_amount").contains("500") && DashboardRecords.rowTexts(history, "timeline_amount").contains("200"));
        app.back();

        // The edit button of the second card opens its form, which has the delete button.
        cell(app, R.id.fuel_card_edit, "中石油卡").performClick();
        app.settle();
        assertEquals(AddFuelCardActivity.class, app.current().getClass());
        app.find("fuel_card_delete").performClick();
        // Deleting asks for confirmation, and the positive button confirms it.
        DashboardRecords.clickDialog(app, DialogInterface.BUTTON_POSITIVE);
        assertEquals(FuelCardMgmtActivity.class, app.current().getClass());
        assertEquals(1, DashboardRecords.all(app, R.id.fuel_card_name).size());
        assertEquals("中石化卡", text(DashboardRecords.all(app, R.id.fuel_card_name).get(0)));
        // Back leaves the card screen before the sync; the check then only requires that no
        // FUEL_CARD row with this name is left undeleted, so a row that is marked DELETED passes.
        AccountTest.syncNow(app.back());
        assertTrue("gone from the cloud", Server.table("FUEL_CARD").stream().noneMatch(r -> "中石油卡".equals(r.get("CARD_NAME").getAsString()) && !r.get("DELETED").getAsBoolean()));
    }

    @Test
    public void ticketsInTheCloudShowInTheListAfterRefresh() {
        // logged on, the car has its plate, engine number and city and is in the cloud
        AppDriver app = AccountTest.signUp(AccountTest.newUserName(), "secret1");
        // The plate, engine number and city are set on the selected car and saved before the sync,
        // so the car, with its guid, is on the server before a ticket names it.
        Car car = App.getSelectedCar();
        car.plateNumber = "京A12345";
        car.engineNo = "E12345";
        car.cityName = "北京";
        // CarInfoViewModel is given no second argument here; only saveCar is used.
        new CarInfoViewModel(car, null).saveCar();
        AccountTest.syncNow(app);

        // The ticket row refers to the car by its guid; money and points are strings and handled
        // is the number 0.
        Server.insert("Ticket", DashboardRecords.json("carguid", car.guid, "date", "2016-05-01T08:30:00.000Z",
                "area", "长安街东单路口", "act", "闯红灯", "money", "200", "fen", "6", "handled", 0));

        app.click("main_nav_cost").click("main_cost_ticket");
        assertEquals(TicketListActivity.class, app.current().getClass());
        AdapterView<?> list = (AdapterView<?>) app.find("ticket_list");
        // The list starts empty, which shows the ticket arrives only through the refresh below.
        assertEquals(0, list.getAdapter().getCount());
        // The refresh loads in the background, so the test waits until at least one row exists.
        app.click("refresh_button").await(() -> list.getAdapter().getCount() > 0);
        // Row 0 is built by the adapter with the list as parent, whether or not it has been laid
        // out.
        View row = list.getAdapter().getView(0, null, (ViewGroup) list);
        assertEquals("长安街东单路口", text(row.findViewById(R.id.ticket_area)));
        assertEquals("闯红灯", text(row.findViewById(R.id.ticket_act)));
        assertEquals("200", text(row.findViewById(R.id.ticket_money)));
    }

    @Test
    public void withoutAPlateTheTicketButtonLeadsToTheCarsTicketSettings() {
        // A local car has no plate, so the ticket button asks first and the positive button leads
        // on to the car editor.
        AppDriver app = DashboardRecords.startLocal().click("main_cost_ticket");
        DashboardRecords.clickDialog(app, DialogInterface.BUTTON_POSITIVE);
        assertEquals(EditCarInfoActivity.class, app.current().getClass());
        // The bundle extra selects the editor's tab at index 1, which is where the ticket settings
        // are.
        assertEquals(1, app.current().getIntent().getBundleExtra("com.sydemex.petrometer.view.theBundle").getInt("selected_tab"));
    }

    // ---- helpers

    /** The view with this id in the row of the named card. */
    private static View cell(AppDriver app, int id, String cardName) {
        // The name views and the views of the requested id come in the same tree order, so the
        // index of the matching name picks the view in the same row; this relies on every card row
        // holding exactly one of each.
        List<View> names = DashboardRecords.all(app, R.id.fuel_card_name);
        // Names are compared with equals, so the first card with exactly this name wins.
        for (int i = 0; i < names.size(); i++) if (cardName.equals(text(names.get(i)))) return DashboardRecords.all(app, id).get(i);
        throw new AssertionError("no card " + cardName);
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }
}
