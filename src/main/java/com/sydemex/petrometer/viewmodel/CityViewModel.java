package com.sydemex.petrometer.viewmodel;

import com.sydemex.petrometer.model.City;

public class CityViewModel extends org.a.h.a_2 implements org.a.g.b_2<City> {

    private City city;

    @Override
    public void updateData(int i, City item) {
        city = item;
    }

    public City getCity() {
        return city;
    }

    public String getName() {
        return city.name;
    }
}
