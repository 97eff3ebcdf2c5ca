package com.sydemex.petrometer.viewmodel;

import com.sydemex.petrometer.model.Province;

import org.a.g.b_2;
import org.a.h.a_2;

public class ProvinceViewModel extends a_2 implements b_2<Province> {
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
