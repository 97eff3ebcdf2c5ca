/*
 * Checks both directions of binding on the refuel editor. Text typed into the amount field must
 * reach the view model, and a change made on the model must show in the remaining-fuel field. A
 * car is stored and selected first, then the activity is built with an empty bundle extra.
 */
package com.sydemex.petrometer;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.sydemex.petrometer.model.Car;
import com.sydemex.petrometer.view.EditRefuelActivity;
import com.sydemex.petrometer.viewmodel.RecordItemViewModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

// The refuel editor's bound layout (activity_edit_refuel) through the RoboBinding stand-in.
@RunWith(RobolectricTestRunner.class)
public class BindingTest {
    @After
    public void close() {
        App.closeDatabase();
    }

    @Test
    public void twoWayFieldReachesModelAndPropertyChangeReachesView() {
        App.openDatabase(null);
        Car car = new Car();
        car.name = "我的车";
        car.fuelTankSize = 50;
        car.markChanged();
        App.getDatabase().insertCar(car);
        // Selects the car as read back from the database, not the in-memory object inserted above.
        App.setSelectedCar(App.getDatabase().loadCarsFromDatabase().get(0));

        Intent intent = new Intent(App.getContext(), EditRefuelActivity.class)
                .putExtra("com.sydemex.petrometer.view.theBundle", new Bundle());
        EditRefuelActivity activity = Robolectric.buildActivity(EditRefuelActivity.class, intent).setup().get();
        // refuelItem is private, so it is read by reflection to reach the view model the layout is
        // bound to.
        RecordItemViewModel model = ReflectionHelpers.getField(activity, "refuelItem");

        // typed into the two-way field bind:text="${itemAmountStr}" -> the model
        EditText amount = (EditText) activity.findViewById(R.id.editrefuel_etAmount);
        amount.setText("321.5");
        assertEquals("321.5", model.getItemAmountStr());

        // the model fires firePropertyChange("refuelRemainingStr") -> the bound field shows the new value
        EditText remaining = (EditText) activity.findViewById(R.id.editrefuel_etRemaining);
        model.setFuelRemainingInNumber(12.5f);
        // Setting 12.5f must show as 12.5, with no padding zeros.
        assertEquals("12.5", remaining.getText().toString());
    }
}
