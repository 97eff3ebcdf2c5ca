/*
 * Supplies the locally stored cars to a view, one CarInfoViewModel per row. On construction it
 * loads the cars and registers with the data service, so that a finished sync notifies "cars"
 * again. It then recalculates dashboard statistics for each car other than the selected one.
 * getCars re-reads the database on every call and notifies "addButtVisible", so the button follows
 * the current count.
 */
package com.sydemex.petrometer.viewmodel;

import android.util.Log;
import android.view.View;
import org.robobinding.annotation.ItemPresentationModel;
import org.robobinding.presentationmodel.AbstractPresentationModel;

import com.sydemex.petrometer.App;
import com.sydemex.petrometer.model.Car;
import com.sydemex.petrometer.model.LocalDatabase;
import com.sydemex.petrometer.service.AzureSyncService;

import java.util.ArrayList;
import java.util.List;

public class CarListViewModel extends AbstractPresentationModel implements AzureSyncService.SyncListener {

    private List<Car> cars = new ArrayList<>();
    private int selectedCarPos = 0;

    public CarListViewModel() {
        if (App.getDatabase() != null) {
            cars = App.getDatabase().loadCarsFromDatabase();
        }
        App.getDataService().addListener(this);
        Car backCar = App.getSelectedCar();

        // rebuild the statistics of every other car, then restore the selected one
        CarDashboard dashboard = new CarDashboard();
        for (Car c : cars) {
            // A null selection means every car is processed.
            if (backCar == null || c.localId != backCar.localId) {
                // Each car is made the selected car before its timeline and statistics are built,
                // and the earlier selection, which may be null, is set back after the loop.
                App.setSelectedCar(c);
                dashboard.buildTimeline(c);
                dashboard.refreshStatistics();
            }
        }
        App.setSelectedCar(backCar);
    }

    public Car getCarAt(int index) {
        // Any index outside 0 to size minus one returns null instead of throwing.
        if(index >=0 && index< cars.size()) {
            return cars.get(index);
        }else {
            return null;
        }
    }

    @Override
    public void onSynced() {
        firePropertyChange("cars");
        Log.i("Tracing Crash", "refreshing car list");
    }

    public int getAddButtVisible() {
        // Hidden when there are no cars, shown otherwise.
        return cars.size() == 0 ? View.GONE : View.VISIBLE;
    }

    @ItemPresentationModel(CarInfoViewModel.class)
    public List<Car> getCars() {

        LocalDatabase db = App.getDatabase();
        // Without a database the last loaded list is returned unchanged.
        if(db!=null)
            cars = db.loadCarsFromDatabase();
        firePropertyChange("addButtVisible");
        return cars;
    }

    public int getSelectedCarPos() {
        return selectedCarPos;
    }

    public void setSelectedCarPos(int selectedCarPos) {
        this.selectedCarPos = selectedCarPos;
    }
}
