/*
 * Tests the record screens from the dashboard's add button: the catalogue's fifteen types, then
 * saving, editing and deleting refuels, repairs with parts, tolls and income. It also covers
 * insurance dates and companies, the fuel gauge page, and photos that are picked, viewed, stored
 * and still attached after the editor is recreated. Each test starts on the dashboard of a local
 * car and closes the database afterwards. Editors opened from the catalogue return to the
 * catalogue on save; records opened from the timeline return straight to the dashboard.
 */
package com.sydemex.petrometer.view;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.sydemex.petrometer.App;
import com.sydemex.petrometer.AppDriver;
import com.sydemex.petrometer.R;
import com.sydemex.petrometer.model.Car;
import com.sydemex.petrometer.model.EntryType;
import com.sydemex.petrometer.model.InsuranceCompany;
import com.sydemex.petrometer.model.PicAttachment;
import com.sydemex.petrometer.model.RefuelRecord;
import com.sydemex.petrometer.model.Toll;
import com.sydemex.petrometer.view.customview.PictureControl;

import org.codeandmagic.android.gauge.GaugeView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// Records: from the dashboard's add button through the catalogue to the three editors and back to the timeline.
@RunWith(RobolectricTestRunner.class)
public class RecordsTest {
    private AppDriver app;

    @Before
    public void startWithALocalCar() {
        app = DashboardRecords.startLocal();
    }

    /**
     * Closes the database after each test.
     */
    @After
    public void close() {
        App.closeDatabase();
    }

    @Test
    public void catalogueOffersFifteenRecordTypes() {
        // The unified add button opens the catalogue of record types.
        app.click("main_cost_unified_add");
        assertEquals(CatalogActivity.class, app.current().getClass());
        // All fifteen catalogue entries must be visible.
        String[] types = {"refuel", "fuelcard", "maintain", "repair", "accident", "toll", "parking", "wash",
                "insurance", "inspect", "ticket", "purchase", "caritems", "income", "other"};
        for (String type : types) {
            assertEquals(View.VISIBLE, app.find("catalog_" + type).getVisibility());
        }
        // A car wash is entered in the toll editor, and its title 洗车 shows which type it is.
        app.click("catalog_wash");
        assertEquals(EditTollActivity.class, app.current().getClass());
        assertEquals("洗车", ((TextView) app.find("subpage_title")).getText().toString());
    }

    @Test
    public void refuelIsRefusedWithoutAmountThenSavedEditedAndDeleted() {
        // From here on, saving in the editor goes back to the catalogue.
        app.click("main_cost_unified_add").click("catalog_refuel");
        assertEquals(EditRefuelActivity.class, app.current().getClass());

        // Mileage and price alone are not enough: the editor stays open and puts its error on the
        // amount field.
        app.type("editrefuel_etMileage", "1000").type("editrefuel_etPrice", "7").click("editrefuel_ok");
        assertEquals("an empty amount is refused", EditRefuelActivity.class, app.current().getClass());
        assertEquals("请输入金额", String.valueOf(((EditText) app.find("editrefuel_etAmount")).getError()));

        // With the amount filled in, saving closes the editor.
        app.type("editrefuel_etAmount", "280");
        saveAndBackToDashboard("editrefuel_ok");
        assertNotNull("the refuel is on the timeline", timelineRow("280"));

        // Opening the row from the timeline loads the saved record into the editor, mileage
        // included.
        open(timelineRow("280"));
        assertEquals(EditRefuelActivity.class, app.current().getClass());
        assertEquals("1000", ((EditText) app.find("editrefuel_etMileage")).getText().toString());
        // Saving an edit returns directly to the dashboard, with no catalogue in between; the
        // amount 280 is replaced by 300 and not added as a second row.
        app.type("editrefuel_etAmount", "300").click("editrefuel_ok");
        assertNull(timelineRow("280"));
        assertNotNull("the edit is on the timeline", timelineRow("300"));

        // Deletion goes through the action bar's button and its confirmation dialog.
        open(timelineRow("300"));
        deleteThroughActionBar();
        assertEquals(MainActivity.class, app.current().getClass());
        assertNull("the refuel is gone", timelineRow("300"));
    }

    @Test
    public void repairWithTwoPartsIsSavedEditedAndDeleted() {
        // Mileage and the repair's total amount are typed before the parts.
        app.click("main_cost_unified_add").click("catalog_repair");
        assertEquals(EditRepairActivity.class, app.current().getClass());
        app.type("editrepair_etMileage", "1200").type("editrepair_etAmount", "430");

        // The details area opens the list of parts; each click on add gives one more editable
        // part.
        app.click("maintail_details_content_layout");
        assertEquals(MaintainDetailListActivity.class, app.current().getClass());
        app.click("maintain_detail_selection_add_custom").click("maintain_detail_selection_add_custom");
        // There are two name fields, and the material and labour fields are paired with them from
        // the end of their lists, so any earlier views with those ids are skipped.
        List<View> names = DashboardRecords.all(app, R.id.maintain_detail_type_name_edit_text);
        List<View> materials = DashboardRecords.all(app, R.id.maintain_detail_material_cost);
        List<View> labors = DashboardRecords.all(app, R.id.maintain_detail_labor_cost);
        assertEquals(2, names.size());
        // The part's cost fields are filled directly, without typing, and are not checked against
        // the 430 total.
        fill(names.get(0), "机油", materials.get(materials.size() - 2), "200", labors.get(labors.size() - 2), "50");
        fill(names.get(1), "机滤", materials.get(materials.size() - 1), "80", labors.get(labors.size() - 1), "20");
        app.click("maintain_detail_ok");

        assertEquals(EditRepairActivity.class, app.current().getClass());
        // Confirming brings both parts into the repair editor as two rows.
        assertEquals(2, ((ViewGroup) app.find("maintail_details_content_layout")).getChildCount());
        saveAndBackToDashboard("editrepair_ok");
        assertNotNull("the repair is on the timeline", timelineRow("430"));

        // Reopening the record must show the parts stored with it, by name.
        open(timelineRow("430"));
        assertEquals(EditRepairActivity.class, app.current().getClass());
        ViewGroup parts = (ViewGroup) app.find("maintail_details_content_layout");
        assertEquals("both parts were stored with the repair", 2, parts.getChildCount());
        List<String> partNames = new ArrayList<>();
        for (int i = 0; i < parts.getChildCount(); i++) {
            partNames.add(((TextView) parts.getChildAt(i).findViewById(R.id.maintain_detail_sub_name)).getText().toString());
        }
        assertTrue(partNames.contains("机油") && partNames.contains("机滤"));
        // Editing only the amount updates the same repair: 430 becomes 450.
        app.type("editrepair_etAmount", "450").click("editrepair_ok");
        assertNotNull(timelineRow("450"));

        open(timelineRow("450"));
        deleteThroughActionBar();
        assertNull("the repair is gone", timelineRow("450"));
    }

    @Test
    public void tollIsSavedEditedAndDeleted() {
        // The toll editor handles the plain toll with the same save, edit and delete steps.
        app.click("main_cost_unified_add").click("catalog_toll");
        assertEquals(EditTollActivity.class, app.current().getClass());
        app.type("edittoll_etAmount", "15");
        saveAndBackToDashboard("edittoll_ok");
        assertNotNull("the toll is on the timeline", timelineRow("15"));

        open(timelineRow("15"));
        assertEquals(EditTollActivity.class, app.current().getClass());
        app.type("edittoll_etAmount", "25").click("edittoll_ok");
        assertNull(timelineRow("15"));
        assertNotNull(timelineRow("25"));

        open(timelineRow("25"));
        deleteThroughActionBar();
        assertNull("the toll is gone", timelineRow("25"));

        // An income is entered in the toll editor as well.
        app.click("main_cost_unified_add").click("catalog_income").type("edittoll_etAmount", "100");
        saveAndBackToDashboard("edittoll_ok");
        // The first period row sums the period, and it must end with the income of 100.00 read as
        // income.
        String period = DashboardRecords.rowTexts((AdapterView<?>) app.find("main_timelineList"), "timeline_period").get(0);
        assertTrue("the period row reads the income as income: " + period, period.endsWith("收入 100.00元"));
    }

    @Test
    public void aLaterInsuranceDateMovesTheCarsExpiryDate() {
        // The car's insurance is set to expire one month from now and written back before the
        // editor opens.
        Car car = App.getSelectedCar();
        Calendar date = Calendar.getInstance();
        date.add(Calendar.MONTH, 1);
        car.insuranceExpireDate = date.getTime();
        App.getDatabase().insertCar(car);

        app.click("main_cost_unified_add").click("catalog_insurance").type("edittoll_etAmount", "3000");
        // The effective date field opens a date picker, which is read as the latest dialog.
        app.click("edittoll_effectiveDate");
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The date is moved to a year after the current expiry, that is thirteen months from now.
        date.add(Calendar.YEAR, 1); // the renewed insurance
        // The picker is set to that date and confirmed, so the field holds it.
        picker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.settle();
        // Saving the insurance must update the car's stored expiry.
        saveAndBackToDashboard("edittoll_ok");
        Calendar saved = Calendar.getInstance();
        // The car is read back by guid, and only the year is compared.
        saved.setTime(App.getDatabase().loadCarByGUID(car.guid).insuranceExpireDate);
        assertEquals(date.get(Calendar.YEAR), saved.get(Calendar.YEAR));
    }

    @Test
    public void anInsuranceOfACompanyNotListedIsNotGivenTheLastCompany() {
        // Companies 1 and 2 are stored for the region taken from the locale's country, so the
        // editor can list them.
        for (String name : new String[]{"甲保险", "乙保险"}) {
            InsuranceCompany company = new InsuranceCompany();
            company.insuranceCompanyId = name.equals("甲保险") ? 1 : 2;
            company.insuranceCompanyName = name;
            company.modifiedDate = new java.util.Date();
            company.regionCode = app.current().getResources().getConfiguration().locale.getCountry();
            App.getDatabase().insertInsuranceCompany(company);
        }
        // The insurance record is written directly with company 7, which is not among the stored
        // companies.
        Toll insurance = new Toll(EntryType.Insurance);
        insurance.carId = App.getSelectedCar().localId;
        insurance.tollAmount = 2600;
        insurance.tollDate = new java.util.Date();
        insurance.modifiedDate = new java.util.Date();
        insurance.setInsuranceCompanyId(7); // a company this phone has not got
        App.getDatabase().saveTollItem(insurance);
        // Opening the catalogue and going back makes the dashboard read the new record.
        app.click("main_cost_unified_add").back(); // the dashboard reads the records again

        // The record is opened and saved unchanged.
        open(timelineRow("2600"));
        assertEquals(EditTollActivity.class, app.current().getClass());
        app.click("edittoll_ok");
        // After the save, the record's company must not have been replaced by company 1 or company
        // 2.
        for (Toll t : App.getDatabase().loadTollItems(App.getSelectedCar().localId))
            if (t.tollGuid.equals(insurance.tollGuid))
                assertTrue("saved with company " + t.getInsuranceCompanyId(), t.getInsuranceCompanyId() != 1 && t.getInsuranceCompanyId() != 2);
    }

    @Test
    public void remainingFuelSetOnTheGaugeComesBackToTheRefuel() {
        // 160 at 8 per litre is a refuel of 20 L.
        app.click("main_cost_unified_add").click("catalog_refuel");
        app.type("editrefuel_etMileage", "1000").type("editrefuel_etPrice", "8").type("editrefuel_etAmount", "160");
        app.click("editrefuel_gauge_button");
        assertEquals(GaugePageActivity.class, app.current().getClass());

        // drag the needle to where the tank holds 30 L after the 20 L added: 10 L remained before the refuel
        GaugeView gauge = (GaugeView) app.find("editrefuel_gauge");
        assertTrue(gauge.getWidth() > 0 && gauge.getHeight() > 0);
        // The needle angle runs from 180 degrees for an empty tank to 360 degrees for a full one:
        // for a 60 L tank, 30 L gives 270 degrees.
        double angle = Math.toRadians(180 + 180 * 30.0 / App.getSelectedCar().fuelTankSize);
        // The radius is half the height, and the pivot is placed at mid-width and 95% of the
        // height.
        float r = gauge.getHeight() / 2f;
        // At 270 degrees, cos is 0 and sin is -1, so the point is x = width / 2 and y = 0.95 h -
        // 0.5 h = 0.45 h, straight above the pivot.
        float x = gauge.getWidth() / 2f + (float) Math.cos(angle) * r, y = gauge.getHeight() * 0.95f + (float) Math.sin(angle) * r;
        // A down and an up at the same point make one tap on the gauge.
        long now = SystemClock.uptimeMillis();
        gauge.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        gauge.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        app.settle();
        // With 30 L in the tank after adding 20 L, 10 L remained before the refuel.
        assertEquals("10", ((TextView) app.find("gaugepage_remaining")).getText().toString());
        // The gauge page's shadow is kept before the OK click, because its result code is read
        // after the page has closed.
        ShadowActivity gaugePage = shadowOf(app.current());
        app.click("gaugepage_ok");
        // The page answers with RESULT_FIRST_USER.
        assertEquals(Activity.RESULT_FIRST_USER, gaugePage.getResultCode());

        assertEquals(EditRefuelActivity.class, app.current().getClass());
        // The refuel editor receives the remaining fuel and saves it with the record.
        assertEquals("10", ((EditText) app.find("editrefuel_etRemaining")).getText().toString());
        saveAndBackToDashboard("editrefuel_ok");
        RefuelRecord saved = App.getDatabase().getLastRefuel(App.getSelectedCar());
        assertEquals("the refuel keeps the remaining fuel set on the gauge", 10.0, saved.fuelRemaining, 0.001);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // as the start command draws: decoding the picture must work there too
    public void aPhotoIsPickedShownViewedAndSavedWithTheRefuel() throws IOException {
        // The amount 240 is used later to find the record's row on the timeline.
        app.click("main_cost_unified_add").click("catalog_refuel");
        app.type("editrefuel_etMileage", "1000").type("editrefuel_etPrice", "8").type("editrefuel_etAmount", "240");

        // the first picture slot opens the picture source chooser; the gallery answers with an image file
        PictureControl slot = (PictureControl) ((ViewGroup) app.find("editrefuel_PictureControls")).getChildAt(0);
        // An empty slot starts a chooser for the picture source and waits for its result.
        slot.performClick();
        ShadowActivity editor = shadowOf(app.current());
        ShadowActivity.IntentForResult chooser = editor.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        // The result is answered with a file URI for the red PNG, as a gallery pick would send it.
        editor.receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(redPng())));
        app.settle();
        // After the result, the slot holds an attachment and shows a bitmap.
        assertNotNull("the slot holds the picture", slot.getPictureAttachment());
        assertTrue(slot.getDrawable() instanceof BitmapDrawable);

        // A slot that holds a picture opens the viewer instead of the chooser.
        slot.performClick();
        app.settle();
        assertEquals(PictureViewerActivity.class, app.current().getClass());
        ViewGroup pager = (ViewGroup) app.find("picture_viewer_pager");
        android.widget.ImageView shown = (android.widget.ImageView) pager.getChildAt(0);
        // The viewer's image view is tagged with the file path of the slot's attachment.
        assertEquals(slot.getPictureAttachment().getFilePath(), shown.getTag());
        assertTrue("the viewer shows the picture", shown.getDrawable() instanceof BitmapDrawable);
        app.back();

        assertEquals(EditRefuelActivity.class, app.current().getClass());
        saveAndBackToDashboard("editrefuel_ok");
        RefuelRecord saved = App.getDatabase().getLastRefuel(App.getSelectedCar());
        // Saving stores one attachment row for the refuel, looked up by its local id and type.
        List<PicAttachment> stored = App.getDatabase().loadPictureAttachments(saved.getLocalId(), EntryType.Refuel);
        assertEquals("one picture row in PictureAttachment", 1, stored.size());

        // Reopening the refuel from the timeline loads the same attachment, compared by guid.
        open(timelineRow("240"));
        PictureControl reopened = (PictureControl) ((ViewGroup) app.find("editrefuel_PictureControls")).getChildAt(0);
        assertNotNull("the picture comes back with the record", reopened.getPictureAttachment());
        assertEquals(stored.get(0).guid, reopened.getPictureAttachment().guid);
    }

    @Test
    public void aPhotoTakenWhileTheTollEditorWasRecreatedIsAttached() throws IOException {
        // The second picture slot, at index 1, starts the chooser this time.
        app.click("main_cost_unified_add").click("catalog_toll");
        ((ViewGroup) app.find("edittoll_PictureControls")).getChildAt(1).performClick();
        // The request code is kept before the editor is recreated.
        ShadowActivity.IntentForResult chooser = shadowOf(app.current()).getNextStartedActivityForResult();
        // After recreation, the result is delivered to the new editor instance with that request
        // code.
        app.recreate();
        shadowOf(app.current()).callOnActivityResult(chooser.requestCode, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(redPng())));
        app.settle();
        // The picture must land in the same slot of the recreated editor.
        assertNotNull(((PictureControl) ((ViewGroup) app.find("edittoll_PictureControls")).getChildAt(1)).getPictureAttachment());
    }

    // ---- helpers

    static File redPng() throws IOException {
        // An 800 x 600 bitmap filled with red is written as a PNG.
        Bitmap bitmap = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        // The file lives in the app's cache directory under one fixed name, so each call
        // overwrites the previous file.
        File file = new File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Saves in the editor; the catalogue it was opened from stays below it, so back leads to the dashboard. */
    private void saveAndBackToDashboard(String okId) {
        // The editor must close on save, leaving the catalogue on top.
        app.click(okId);
        assertEquals("the editor closes on save", CatalogActivity.class, app.current().getClass());
        app.back();
        assertEquals(MainActivity.class, app.current().getClass());
    }

    /** The timeline row (on the dashboard) whose amount reads so, or null; rows below the fold are made by the list's adapter. */
    private View timelineRow(String amount) {
        // Pending work is finished first, so the list reflects the latest save or delete.
        app.settle();
        AdapterView<?> list = (AdapterView<?>) app.find("main_timelineList");
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Every row is built by the adapter, whether or not the list has laid it out.
            View row = list.getAdapter().getView(i, null, (ViewGroup) list);
            TextView amountView = (TextView) row.findViewById(R.id.timeline_amount);
            // Only rows whose timeline_data view is visible are compared, so a period row with the
            // same text is not taken. The amount view is returned, not the row itself, and open
            // walks up from it.
            if (amountView != null && row.findViewById(R.id.timeline_data).getVisibility() == View.VISIBLE
                    && amount.equals(amountView.getText().toString())) return amountView;
        }
        return null;
    }

    /** Clicks the row as a user would: the nearest clickable parent, or the list item. */
    private void open(View row) {
        assertNotNull(row);
        // The walk goes up through the parent chain and stops at the first view that is not
        // attached to another view.
        for (View v = row; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            // The first view on the way up that has a click listener receives the click.
            if (v.hasOnClickListeners()) {
                v.performClick();
                app.settle();
                return;
            }
            // A view directly inside an AdapterView is clicked as a list item at its position.
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int pos = list.getPositionForView(v);
                list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
                app.settle();
                return;
            }
        }
        // Reached when the chain ends without a click listener or a list parent.
        throw new AssertionError("row is not clickable");
    }

    private void deleteThroughActionBar() {
        // The delete button is only usable while visible, and it asks for confirmation before
        // deleting.
        View delete = app.find("delete_button");
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        DashboardRecords.clickDialog(app, DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * The texts are set directly on the fields, with no typing events.
     */
    private void fill(View name, String nameText, View material, String materialCost, View labor, String laborCost) {
        ((TextView) name).setText(nameText);
        ((TextView) material).setText(materialCost);
        ((TextView) labor).setText(laborCost);
    }
}
