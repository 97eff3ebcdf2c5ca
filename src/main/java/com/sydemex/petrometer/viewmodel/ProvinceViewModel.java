/*
 * Binds one province to a list row, exposing its name through getName.
 */
package com.sydemex.petrometer.viewmodel;

import org.robobinding.itempresentationmodel.ItemPresentationModel;
import org.robobinding.presentationmodel.AbstractPresentationModel;

import com.sydemex.petrometer.model.Province;

public class ProvinceViewModel extends AbstractPresentationModel implements ItemPresentationModel<Province> {
    private Province prov;

    public Province getProv() {
        return prov;
    }
    public String getName()
    {
        return prov.name;
    }

    @Override
    public void updateData(int i, Province item) {
        this.prov=item;
    }
}
