/*
 * Presents one City as a list row, exposing the whole city and its name. updateData replaces the
 * city and ignores the row position.
 */
package com.sydemex.petrometer.viewmodel;

import org.robobinding.itempresentationmodel.ItemPresentationModel;
import org.robobinding.presentationmodel.AbstractPresentationModel;

import com.sydemex.petrometer.model.City;

public class CityViewModel extends AbstractPresentationModel implements ItemPresentationModel<City> {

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
