package com.sydemex.petrometer.view;

import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sydemex.petrometer.App;
import com.sydemex.petrometer.AppDriver;
import com.sydemex.petrometer.model.Car;
import com.sydemex.petrometer.model.EntryType;
import com.sydemex.petrometer.model.MaintainItem;
import com.sydemex.petrometer.model.RefuelRecord;
import com.sydemex.petrometer.model.RepairRecord;
import com.sydemex.petrometer.model.Toll;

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
        return new AppDriver().launch().run("tick:checkbox_accept click:start_button click:welcome_start");
    }

    static Date daysAgo(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -days);
        return c.getTime();
    }

    static void refuel(int mileage, double amount, double price, Date date) {
        Car car = App.getSelectedCar();
        RefuelRecord r = new RefuelRecord();
        r.carId = car.localId;
        r.mileage = mileage;
        r.refuelAmount = amount;
        r.fuelPrice = price;
        r.refuelVolume = amount / price;
        r.refuelDate = date;
        r.modifiedDate = new Date();
        App.getDatabase().insertRefuelItem(r);
    }

    static void toll(EntryType type, double amount, Date date) {
        Toll t = new Toll(type);
        t.carId = App.getSelectedCar().localId;
        t.tollAmount = amount;
        t.tollDate = date;
        t.modifiedDate = new Date();
        App.getDatabase().saveTollItem(t);
    }

    static RepairRecord maintenance(int mileage, double amount, Date date, int... itemTypes) {
        RepairRecord r = new RepairRecord(EntryType.Maintain);
        r.carId = App.getSelectedCar().localId;
        r.mileage = mileage;
        r.repairAmount = amount;
        r.repairDate = date;
        r.modifiedDate = new Date();
        App.getDatabase().saveRepairItem(r);
        for (int type : itemTypes) {
            MaintainItem item = new MaintainItem();
            item.itemType = type;
            item.repairItemGuid = r.repairGuid;
            item.modifiedDate = new Date();
            App.getDatabase().saveMaintainDetail(item);
        }
        return r;
    }

    /** The texts of the views with the given id in every row of a list (rows made by its adapter). */
    static List<String> rowTexts(AdapterView<?> list, String idName) {
        Adapter adapter = list.getAdapter();
        int id = list.getResources().getIdentifier(idName, "id", list.getContext().getPackageName());
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, new FrameLayout(list.getContext()));
            TextView tv = (TextView) row.findViewById(id);
            if (tv != null && tv.getVisibility() == View.VISIBLE && row.getVisibility() == View.VISIBLE
                    && (tv.getParent() == null || ((View) tv.getParent()).getVisibility() == View.VISIBLE)) {
                out.add(tv.getText().toString());
            }
        }
        return out;
    }

    static String text(AppDriver app, String id) {
        return ((TextView) app.find(id)).getText().toString();
    }

    /** A field of the chart stand-in's data (package-private there). */
    static Object field(Object target, String name) {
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
