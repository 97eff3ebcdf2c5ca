/*
 * These car tests seed a small catalogue into the Server tables and start the app in local mode.
 * Before each test they open the car list through the More tab. Cars are added either through the
 * wizard and editor screens, or directly through CarInfoViewModel in addCar. The results are
 * checked in the local database and in the list rows. The helpers position and texts find a row by
 * its plate. position lays out the ListView so the rows exist, and texts joins all TextView text
 * in a row. openEditor combines them to press a row's edit button.
 */
package com.sydemex.petrometer.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.microsoft.windowsazure.mobileservices.Server;

import com.sydemex.petrometer.App;
import com.sydemex.petrometer.AppDriver;
import com.sydemex.petrometer.model.Car;
import com.sydemex.petrometer.view.customview.PictureControl;
import com.sydemex.petrometer.viewmodel.CarInfoViewModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.IOException;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The cars jobs, each from the app's start: local use, then More -> car management. */
@RunWith(RobolectricTestRunner.class)
public class CarsTest {
    private AppDriver app;

    @Before
    public void startAndOpenTheCarList() {
        // The catalogue is seeded before the app starts, so it exists when the app loads it.
        seedCatalogue();
        app = DashboardRecords.startLocal();
        reopenList();
    }

    @Test
    public void wizardAddsACarWithAModelFromTheCatalogueAndAPlace() {
        // Cars already present after startLocal are counted first, so the assert checks that
        // exactly one car was added.
        int before = App.getDatabase().loadCarsFromDatabase().size();
        app.click("carlist_btnAdd");
        assertEquals(NewCarWizardActivity.class, app.current().getClass());

        // step 1: the model, picked from the catalogue that comes from the cloud
        app.click("newcar_pickModel");
        assertEquals(CarModelActivity.class, app.current().getClass());
        // Position 0 is picked in the brand, series and model lists, then OK returns to the
        // wizard. The label must then show the seeded brand, series and model names.
        app.item("lvBrandArray", 0).item("lvSeriesArray", 0).item("lvModelArray", 0).click("carmodel_okbutton");
        assertEquals(NewCarWizardActivity.class, app.current().getClass());
        assertEquals("测试牌 测试系 1.6L 手动", DashboardRecords.text(app, "newcar_tvModel"));
        // a brand tapped after a model was picked takes the OK button away until a model of it is picked
        app.click("newcar_pickModel").item("lvBrandArray", 0).item("lvSeriesArray", 0).item("lvModelArray", 0);
        app.page("pager", 0).item("lvBrandArray", 0);
        assertEquals(View.GONE, app.find("carmodel_okbutton").getVisibility());
        // Backing out of the picker without OK returns to the wizard.
        app.back().back();
        assertEquals(NewCarWizardActivity.class, app.current().getClass());
        // The wizard's step buttons are pressed by their visible text.
        app.tap("下一步");

        // step 2: province and city, plate
        ((Spinner) app.find("newcar_spinProvince")).setSelection(1);
        app.settle();
        assertEquals("测试市", ((TextView) ((Spinner) app.find("newcar_spinCity")).getSelectedView()).getText().toString());
        app.type("newcar_etHPHM", "京A12345");
        app.tap("下一步");

        // step 3: tank; step 4: maintenance, then done
        app.type("newcar_etTankSize", "52");
        app.tap("下一步");
        app.tap("完成");

        assertEquals(CarListActivity.class, app.current().getClass());
        List<Car> cars = App.getDatabase().loadCarsFromDatabase();
        assertEquals(before + 1, cars.size());
        Car added = find(cars, "京A12345");
        // Model 9101 comes from the seeded catalogue. The tank is 52 because the typed value
        // replaces the seeded model's FUEL_TANK_SIZE of 50.
        assertEquals(9101, added.modelId);
        assertEquals(52, added.fuelTankSize);
        assertEquals("测试省", added.provinceName);
        assertEquals("测试市", added.cityName);
        assertEquals(before + 1, ((ListView) app.find("lvCarList")).getAdapter().getCount());
    }

    @Test
    public void carListShowsTheCarsAndMakesOneCurrent() {
        Car second = addCar("沪C88888");
        reopenList();
        // Tapping a car's row must make it the selected car and return to MainActivity.
        app.item("lvCarList", position((ListView) app.find("lvCarList"), "沪C88888"));
        assertEquals(MainActivity.class, app.current().getClass());
        assertEquals(second.guid, App.getSelectedCar().guid);
    }

    @Test
    public void editorChangesPlateAndTankSizeThenDeletesTheCar() {
        Car car = addCar("粤B11111");
        reopenList();
        openEditor("粤B11111");
        // Pager page 1 holds the plate field and page 2 the tank field. The page must be shown
        // before typing into it.
        app.page("pager", 1).type("newcar_etHPHM", "粤B22222");
        app.page("pager", 2).type("newcar_etTankSize", "65");
        app.click("editcar_ok");

        assertEquals(CarListActivity.class, app.current().getClass());
        // The car is reloaded by guid, because the plate it was added with has changed.
        Car saved = App.getDatabase().loadCarByGUID(car.guid);
        assertEquals("粤B22222", saved.plateNumber);
        assertEquals(65, saved.fuelTankSize);

        openEditor("粤B22222");
        // Delete asks for confirmation, and its positive button completes the delete.
        app.click("delete_button");
        DashboardRecords.clickDialog(app, DialogInterface.BUTTON_POSITIVE);
        assertEquals(CarListActivity.class, app.current().getClass());
        // The car may stay in the database only if it is flagged deleted.
        for (Car c : App.getDatabase().loadCarsFromDatabase())
            assertFalse(car.guid.equals(c.guid) && !c.deleted);
        // Here position returns -1 because no laid-out row shows the plate any more.
        assertEquals(-1, position((ListView) app.find("lvCarList"), "粤B22222"));
    }

    @Test
    public void linkCarChoosesACar() {
        Car car = addCar("浙A44444");
        // Leaving the list returns to MainActivity, which then starts LinkCarActivity for a
        // result.
        app.back();
        Activity main = app.current();
        main.startActivityForResult(new Intent(main, LinkCarActivity.class), 339);
        app.settle();
        Activity link = app.current();
        assertEquals(LinkCarActivity.class, link.getClass());
        app.item("lvCarList", position((ListView) app.find("lvCarList"), "浙A44444"));
        // Tapping a car must set result code 340, put the car's guid in SELECTED_CAR_GUID, and
        // finish back to MainActivity.
        assertEquals(340, shadowOf(link).getResultCode());
        assertEquals(car.guid, shadowOf(link).getResultIntent().getStringExtra("SELECTED_CAR_GUID"));
        assertEquals(MainActivity.class, app.current().getClass());
    }

    @Test
    public void catalogueSearchPicksAModelAndAMissingModelIsRequested() {
        app.click("carlist_btnAdd").click("newcar_pickModel");
        TextView search = (TextView) app.find("car_model_search_text");
        search.setText("1.6L");
        // The search runs on the keyboard's search action, not on each change of text.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        app.settle();
        ListView found = (ListView) app.find("lvModelSearchArray");
        // texts joins a row's texts with '|', so the part before the first '|' is the row's first
        // text, here the model name.
        assertEquals("1.6L 手动", texts(found.getAdapter().getView(0, null, found)).split("\\|")[0]);
        app.item("lvModelSearchArray", 0).click("carmodel_okbutton");
        assertEquals(NewCarWizardActivity.class, app.current().getClass());
        assertEquals("测试牌 测试系 1.6L 手动", DashboardRecords.text(app, "newcar_tvModel"));

        // The add button opens the request for a model missing from the catalogue. The typed
        // brand, series and model become the wizard's label.
        app.click("newcar_pickModel").click("carmodel_addbutton");
        assertEquals(CarModelRequestActivity.class, app.current().getClass());
        app.type("modelreq_etBrand", "新牌").type("modelreq_etSeries", "新系").type("modelreq_etModel", "2.0T");
        app.click("modelreq_ok");
        assertEquals(NewCarWizardActivity.class, app.current().getClass());
        assertEquals("新牌 新系 2.0T", DashboardRecords.text(app, "newcar_tvModel"));
    }

    @Test
    public void theViewerOpensOnThePictureOfTheTappedSlot() throws IOException {
        addCar("闽D55555");
        reopenList();
        openEditor("闽D55555");
        ViewGroup slots = (ViewGroup) app.find("newcar_PictureControls");
        // the first slot stays empty; the second and the third get a picture each
        for (int i = 1; i <= 2; i++) {
            // Each slot's click starts a picker for a result. That request is answered with the
            // red test PNG as if the user had picked it.
            slots.getChildAt(i).performClick();
            ShadowActivity editor = shadowOf(app.current());
            editor.receiveResult(editor.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                    new Intent().setData(Uri.fromFile(RecordsTest.redPng())));
            app.settle();
        }
        // Slot 0 stays empty, so the viewer's current page must be the second slot's own file path
        // and not the slot's index into the picture list.
        PictureControl second = (PictureControl) slots.getChildAt(1);
        second.performClick();
        app.settle();
        assertEquals(PictureViewerActivity.class, app.current().getClass());
        List<String> shown = app.current().getIntent().getBundleExtra("com.sydemex.petrometer.view.theBundle")
                .getStringArrayList("thePictures");
        assertEquals(second.getPictureAttachment().getFilePath(), shown.get(((ViewPager) app.find("picture_viewer_pager")).getCurrentItem()));
    }

    // ---- helpers

    /** Brand, series, model, province and city in the cloud stand-in's tables (once per run). */
    private static void seedCatalogue() {
        // Nothing is inserted when brand 91 already exists. @Before runs before each test, so this
        // keeps the rows from being duplicated.
        for (JsonObject b : Server.table("Car_Brand"))
            if (b.get("BRAND_ID").getAsInt() == 91) return;
        Server.insert("Car_Brand", DashboardRecords.json("BRAND_ID", 91, "BRAND_NAME", "测试牌", "IMAGE_NAME", "ceshi",
                "INITIAL_CAPITAL", "C", "DELETED", false));
        Server.insert("Car_Series", DashboardRecords.json("SERIES_ID", 910, "SERIES_NAME", "测试系", "BRAND_ID", 91, "DELETED", false));
        // Model 9101 refers to brand 91 and series 910, which links it to the rows above.
        Server.insert("Car_Model", DashboardRecords.json("MODEL_ID", 9101, "BRAND_ID", 91, "SERIES_ID", 910, "MODEL_GROUP_ID", 1,
                "MODEL_NAME", "1.6L 手动", "FUEL_TANK_SIZE", 50, "DELETED", false));
        Server.insert("Province", DashboardRecords.json("province", "测试省", "province_code", "CS"));
        // The city is tied to the province by provincekey CS, which matches the province's
        // province_code.
        Server.insert("City", DashboardRecords.json("city_name", "测试市", "city_code", "CS01", "provincekey", "CS",
                "engine", 0, "engineno", 0, "classa", 0, "classno", 0));
    }

    /** A second car stored the way the list's "use" button stores one. */
    private Car addCar(String plate) {
        CarInfoViewModel model = new CarInfoViewModel();
        // setDefaults runs before the plate is set, so the defaults do not overwrite it. saveCar
        // gives the car the guid the tests read back.
        model.setDefaults();
        model.setHphm(plate);
        model.saveCar();
        return model.getCar();
    }

    /** From the dashboard, or back to it from the list: More -> car management. */
    private void reopenList() {
        // When the list is already in front, backing out and reopening it builds it again with any
        // car added since.
        if (app.current() instanceof CarListActivity) app.back();
        app.click("main_nav_more").click("main_more_carmgmt");
        assertEquals(CarListActivity.class, app.current().getClass());
    }

    private void openEditor(String plate) {
        ListView list = (ListView) app.find("lvCarList");
        int pos = position(list, plate);
        // getChildAt counts only laid-out rows, so the adapter position is turned into a child
        // index by subtracting the first visible position.
        View row = list.getChildAt(pos - list.getFirstVisiblePosition());
        // The edit button's id is looked up by name in the app's resources, then pressed inside
        // that row.
        row.findViewById(app.current().getResources().getIdentifier("carlist_item_edit", "id",
                app.current().getPackageName())).performClick();
        app.settle();
        assertEquals(EditCarInfoActivity.class, app.current().getClass());
    }

    private int position(ListView list, String plate) {
        // A ListView creates child rows only when laid out, so it is measured and laid out at 1080
        // by 1920 before its children are read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only laid-out rows are searched. A plate in a row beyond the screen gives -1, as
            // does a plate that is not shown.
            if (texts(list.getChildAt(i)).contains(plate)) return list.getFirstVisiblePosition() + i;
        }
        return -1;
    }

    /**
     * A TextView gives its text, and a ViewGroup gives each child's texts followed by '|'. Any
     * other view gives "". For example, a row with TextViews "a" and "b" gives "a|b|".
     */
    private static String texts(View v) {
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        StringBuilder s = new StringBuilder();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s.append(texts(((ViewGroup) v).getChildAt(i))).append('|');
        return s.toString();
    }

    /**
     * A missing plate throws AssertionError, so the test fails with the plate named.
     */
    private static Car find(List<Car> cars, String plate) {
        for (Car c : cars) if (plate.equals(c.plateNumber)) return c;
        throw new AssertionError("no car " + plate);
    }
}
