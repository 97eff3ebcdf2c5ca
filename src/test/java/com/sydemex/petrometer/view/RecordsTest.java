package com.sydemex.petrometer.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.sydemex.petrometer.App;
import com.sydemex.petrometer.AppDriver;
import com.sydemex.petrometer.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

// Records (issue 8): from the dashboard's add button through the catalogue to the three editors and back to the timeline.
@RunWith(RobolectricTestRunner.class)
public class RecordsTest {
    private AppDriver app;

    @Before
    public void startWithALocalCar() {
        app = new AppDriver().launch();
        app.run("page:viewPager=2 tick:checkbox_accept click:start_button click:welcome_start");
        assertEquals(MainActivity.class, app.current().getClass());
        assertNotNull(App.getSelectedCar());
    }

    @After
    public void close() {
        App.closeDatabase();
    }

    @Test
    public void catalogueOffersFifteenRecordTypes() {
        app.click("main_cost_unified_add");
        assertEquals(CatalogActivity.class, app.current().getClass());
        String[] types = {"refuel", "fuelcard", "maintain", "repair", "accident", "toll", "parking", "wash",
                "insurance", "inspect", "ticket", "purchase", "caritems", "income", "other"};
        for (String type : types) {
            assertEquals(View.VISIBLE, app.find("catalog_" + type).getVisibility());
        }
        assertEquals(15, types.length);
        app.click("catalog_wash");
        assertEquals(EditTollActivity.class, app.current().getClass());
        assertEquals("洗车", ((TextView) app.find("subpage_title")).getText().toString());
    }

    @Test
    public void refuelIsRefusedWithoutAmountThenSavedEditedAndDeleted() {
        app.click("main_cost_unified_add").click("catalog_refuel");
        assertEquals(EditRefuelActivity.class, app.current().getClass());

        app.type("editrefuel_etMileage", "1000").type("editrefuel_etPrice", "7").click("editrefuel_ok");
        assertEquals("an empty amount is refused", EditRefuelActivity.class, app.current().getClass());
        assertEquals("请输入金额", String.valueOf(((EditText) app.find("editrefuel_etAmount")).getError()));

        app.type("editrefuel_etAmount", "280");
        saveAndBackToDashboard("editrefuel_ok");
        assertNotNull("the refuel is on the timeline", timelineRow("280"));

        open(timelineRow("280"));
        assertEquals(EditRefuelActivity.class, app.current().getClass());
        assertEquals("1000", ((EditText) app.find("editrefuel_etMileage")).getText().toString());
        app.type("editrefuel_etAmount", "300").click("editrefuel_ok");
        assertNull(timelineRow("280"));
        assertNotNull("the edit is on the timeline", timelineRow("300"));

        open(timelineRow("300"));
        deleteThroughActionBar();
        assertEquals(MainActivity.class, app.current().getClass());
        assertNull("the refuel is gone", timelineRow("300"));
    }

    @Test
    public void repairWithTwoPartsIsSavedEditedAndDeleted() {
        app.click("main_cost_unified_add").click("catalog_repair");
        assertEquals(EditRepairActivity.class, app.current().getClass());
        app.type("editrepair_etMileage", "1200").type("editrepair_etAmount", "430");

        app.click("maintail_details_content_layout");
        assertEquals(MaintainDetailListActivity.class, app.current().getClass());
        app.click("maintain_detail_selection_add_custom").click("maintain_detail_selection_add_custom");
        List<View> names = all(R.id.maintain_detail_type_name_edit_text);
        List<View> materials = all(R.id.maintain_detail_material_cost);
        List<View> labors = all(R.id.maintain_detail_labor_cost);
        assertEquals(2, names.size());
        fill(names.get(0), "机油", materials.get(materials.size() - 2), "200", labors.get(labors.size() - 2), "50");
        fill(names.get(1), "机滤", materials.get(materials.size() - 1), "80", labors.get(labors.size() - 1), "20");
        app.click("maintain_detail_ok");

        assertEquals(EditRepairActivity.class, app.current().getClass());
        assertEquals(2, ((ViewGroup) app.find("maintail_details_content_layout")).getChildCount());
        saveAndBackToDashboard("editrepair_ok");
        assertNotNull("the repair is on the timeline", timelineRow("430"));

        open(timelineRow("430"));
        assertEquals(EditRepairActivity.class, app.current().getClass());
        ViewGroup parts = (ViewGroup) app.find("maintail_details_content_layout");
        assertEquals("both parts were stored with the repair", 2, parts.getChildCount());
        List<String> partNames = new ArrayList<>();
        for (int i = 0; i < parts.getChildCount(); i++) {
            partNames.add(((TextView) parts.getChildAt(i).findViewById(R.id.maintain_detail_sub_name)).getText().toString());
        }
        assertTrue(partNames.contains("机油") && partNames.contains("机滤"));
        app.type("editrepair_etAmount", "450").click("editrepair_ok");
        assertNotNull(timelineRow("450"));

        open(timelineRow("450"));
        deleteThroughActionBar();
        assertNull("the repair is gone", timelineRow("450"));
    }

    @Test
    public void tollIsSavedEditedAndDeleted() {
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
    }

    // ---- helpers

    /** Saves in the editor; the catalogue it was opened from stays below it, so back leads to the dashboard. */
    private void saveAndBackToDashboard(String okId) {
        Class<?> editor = app.current().getClass();
        app.click(okId);
        assertEquals("the editor closes on save", CatalogActivity.class, app.current().getClass());
        app.back();
        assertEquals(MainActivity.class, app.current().getClass());
        assertTrue(editor != MainActivity.class);
    }

    /** The timeline row (on the dashboard) whose amount reads so, or null; rows below the fold are made by the list's adapter. */
    private View timelineRow(String amount) {
        app.settle();
        AdapterView<?> list = (AdapterView<?>) app.find("main_timelineList");
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, (ViewGroup) list);
            TextView amountView = (TextView) row.findViewById(R.id.timeline_amount);
            if (amountView != null && row.findViewById(R.id.timeline_data).getVisibility() == View.VISIBLE
                    && amount.equals(amountView.getText().toString())) return amountView;
        }
        return null;
    }

    /** Clicks the row as a user would: the nearest clickable parent, or the list item. */
    private void open(View row) {
        assertNotNull(row);
        for (View v = row; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.hasOnClickListeners()) {
                v.performClick();
                app.settle();
                return;
            }
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int pos = list.getPositionForView(v);
                list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
                app.settle();
                return;
            }
        }
        throw new AssertionError("row is not clickable");
    }

    private void deleteThroughActionBar() {
        View delete = app.find("delete_button");
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.settle();
    }

    private void fill(View name, String nameText, View material, String materialCost, View labor, String laborCost) {
        ((TextView) name).setText(nameText);
        ((TextView) material).setText(materialCost);
        ((TextView) labor).setText(laborCost);
    }

    private List<View> all(int id) {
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
}
