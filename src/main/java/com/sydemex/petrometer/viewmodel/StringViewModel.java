/*
 * Wraps one String as a bound list item. updateData stores it, and getValue returns it unchanged.
 */
package com.sydemex.petrometer.viewmodel;

import org.robobinding.itempresentationmodel.ItemPresentationModel;
import org.robobinding.presentationmodel.AbstractPresentationModel;

public class StringViewModel extends AbstractPresentationModel implements ItemPresentationModel<String> {

    private String value;

    public StringViewModel() {
    }

    @Override
    public void updateData(int position, String obj) {
        value = obj;
    }

    public String getValue()
    {
        return value;
    }

}
