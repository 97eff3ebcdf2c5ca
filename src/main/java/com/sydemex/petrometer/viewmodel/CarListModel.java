package com.sydemex.petrometer.viewmodel;

import com.sydemex.petrometer.App;
import com.sydemex.petrometer.model.Car;

import java.util.ArrayList;
import java.util.List;

public class CarListModel extends org.a.h.a_2 {

    private List<Car> cars;

    public CarListModel() {
        cars = new ArrayList<>();

        if (App.getDatabase() != null) {
            cars = App.getDatabase().loadCarsFromDatabase();
        }

    }

    @org.a.a.b_2(a = CarInfoViewModel.class)
    public List<Car> getCars() {
        return cars;
    }
}
