/*
 * Helpers shared by the dashboard, date-range, fuel-card, maintenance and records tests. One group
 * writes records for the selected car straight into the app database, bypassing the editor
 * screens, so a screen shows them only after it reloads. The other group reads the running
 * screens: row texts built from a list's adapter, every view with an id found by walking the
 * window's view tree, and the latest alert dialog, which it waits for before clicking a button. A
 * reflective field reader gets at data that has no accessor.
 */
package com.sydemex.petrometer.view;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sydemex.petrometer.App;
import com.sydemex.petrometer.AppDriver;
import com.sydemex.petrometer.model.EntryType;
import com.sydemex.petrometer.model.MaintainItem;
import com.sydemex.petrometer.model.RefuelRecord;
import com.sydemex.petrometer.model.RepairRecord;
import com.sydemex.petrometer.model.Toll;

import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/** Records entered for the selected car (as the editors save them) and small helpers to read the screens. */
final class DashboardRecords {
    private DashboardRecords() {}

    /** Starts the app from its launcher and takes the local-use path to the dashboard of the default car. */
    static AppDriver startLocal() {
        // Goes through the terms checkbox and the two start buttons in one command string, so
        // every test that starts here begins on the dashboard with the default car selected.
        return new AppDriver().launch().run("tick:checkbox_accept click:start_button click:welcome_start");
    }

    /**
     * Moves today back by whole calendar days and keeps the current time of day; a negative count
     * gives a future date.
     */
    static Date daysAgo(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -days);
        return c.getTime();
    }

    /**
     * Builds the record the way the refuel editor would and inserts it for the car selected at
     * call time, so a car must already be selected.
     */
    static RefuelRecord refuel(int mileage, double amount, double price, Date date) {
        RefuelRecord r = new RefuelRecord();
        r.carId = App.getSelectedCar().localId;
        r.mileage = mileage;
        r.refuelAmount = amount;
        r.fuelPrice = price;
        // The volume is derived from the amount and the unit price: 300 at 6 gives 50 L, which the
        // dashboard's consumption figure relies on.
        r.refuelVolume = amount / price;
        r.refuelDate = date;
        r.modifiedDate = new Date();
        // The record is returned after the insert so callers can read any fields the database call
        // fills in.
        App.getDatabase().insertRefuelItem(r);
        return r;
    }

    /**
     * The entry type given decides which kind of expense the toll row counts as, for example
     * Parking or Insurance.
     */
    static void toll(EntryType type, double amount, Date date) {
        Toll t = new Toll(type);
        t.carId = App.getSelectedCar().localId;
        t.tollAmount = amount;
        t.tollDate = date;
        t.modifiedDate = new Date();
        App.getDatabase().saveTollItem(t);
    }

    /**
     * Stores one maintenance repair and then one detail row for each item type given; with no
     * types, only the repair is stored.
     */
    static void maintenance(int mileage, double amount, Date date, int... itemTypes) {
        RepairRecord r = new RepairRecord(EntryType.Maintain);
        r.carId = App.getSelectedCar().localId;
        r.mileage = mileage;
        r.repairAmount = amount;
        r.repairDate = date;
        r.modifiedDate = new Date();
        App.getDatabase().saveRepairItem(r);
        // Each item is linked through r.repairGuid as it reads after the repair has been saved, so
        // the repair must be saved before this loop runs.
        for (int type : itemTypes) {
            MaintainItem item = new MaintainItem();
            item.itemType = type;
            item.repairItemGuid = r.repairGuid;
            item.modifiedDate = new Date();
            App.getDatabase().saveMaintainDetail(item);
        }
    }

    /** A row for the cloud stand-in's tables from name, value pairs. */
    static JsonObject json(Object... kv) {
        // Reads the arguments as name, value pairs: numbers and booleans keep their JSON types,
        // and any other value is cast to String. An odd count fails on the missing last value, and
        // a value that is neither a number, a boolean nor a string fails the cast.
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof Number) o.addProperty((String) kv[i], (Number) v);
            else if (v instanceof Boolean) o.addProperty((String) kv[i], (Boolean) v);
            else o.addProperty((String) kv[i], (String) v);
        }
        return o;
    }

    /** The texts of the views with the given id in every row of a list (rows made by its adapter). */
    static List<String> rowTexts(AdapterView<?> list, String idName) {
        // Resolves the id by name in the app's package; a name with no such id matches no view, so
        // the result is empty.
        Adapter adapter = list.getAdapter();
        int id = list.getResources().getIdentifier(idName, "id", list.getContext().getPackageName());
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is built fresh, with no view to recycle and a detached parent, so rows that
            // are off screen are read as well and no laid-out child is reused.
            View row = adapter.getView(i, null, new FrameLayout(list.getContext()));
            TextView tv = (TextView) row.findViewById(id);
            // A text counts only if the text view, its row and its direct parent are all VISIBLE,
            // which drops rows that hide this field; views higher up are not checked.
            if (tv != null && tv.getVisibility() == View.VISIBLE && row.getVisibility() == View.VISIBLE
                    && (tv.getParent() == null || ((View) tv.getParent()).getVisibility() == View.VISIBLE)) {
                out.add(tv.getText().toString());
            }
        }
        return out;
    }

    /**
     * Throws ClassCastException if the id names a view that is not a TextView.
     */
    static String text(AppDriver app, String id) {
        return ((TextView) app.find(id)).getText().toString();
    }

    /** Every view with this id on the current screen (list rows included). */
    static List<View> all(AppDriver app, int id) {
        // Searches from the decor view, so results come in depth-first pre-order; callers such as
        // FuelCardTest.cell pair up results of different ids by index and rely on that order.
        List<View> found = new ArrayList<>();
        collect(app.current().getWindow().getDecorView(), id, found);
        return found;
    }

    /**
     * Checks the view itself before its children, so a match on a parent comes before any match
     * inside it.
     */
    private static void collect(View v, int id, List<View> found) {
        if (v.getId() == id) found.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), id, found);
        }
    }

    /** Waits (background work may show it) until a dialog shows, then clicks its button. */
    static void clickDialog(AppDriver app, int which) {
        // Background work may open the dialog late, so this polls until the most recent dialog
        // exists and is showing; it then clicks that dialog's button and lets pending work finish.
        app.await(() -> ShadowAlertDialog.getLatestDialog() != null && ShadowAlertDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(which).performClick();
        app.settle();
    }

    /** A field of the chart stand-in's data (package-private there). */
    static Object field(Object target, String name) {
        // Walks from the runtime class up through its superclasses and returns the first field
        // declared under that name, so a subclass field hides a superclass field with the same
        // name.
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(target);
            } catch (NoSuchFieldException e) {
                // look further up
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalStateException("no field " + name + " on " + target.getClass());
    }
}
