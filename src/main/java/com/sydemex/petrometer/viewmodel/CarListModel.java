/*
 * Presentation model that loads the car list once, at construction, from the app database, and
 * keeps an empty list when no database is available. RoboBinding wraps each car in a
 * CarInfoViewModel.
 */
package com.sydemex.petrometer.viewmodel;

import org.robobinding.annotation.ItemPresentationModel;
import org.robobinding.presentationmodel.AbstractPresentationModel;

import com.sydemex.petrometer.App;
import com.sydemex.petrometer.model.Car;

import java.util.ArrayList;
import java.util.List;

public class CarListModel extends AbstractPresentationModel {

    private List<Car> cars;

    public CarListModel() {
        cars = new ArrayList<>();

        if (App.getDatabase() != null) {
            cars = App.getDatabase().loadCarsFromDatabase();
        }

    }

    @ItemPresentationModel(CarInfoViewModel.class)
    public List<Car> getCars() {
        return cars;
    }
}
