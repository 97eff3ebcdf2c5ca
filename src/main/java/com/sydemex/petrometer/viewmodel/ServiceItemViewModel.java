/*
 * List-item model for a TaggedValue. Its key is the displayed text, and its value picks an icon.
 */
package com.sydemex.petrometer.viewmodel;

import org.robobinding.itempresentationmodel.ItemPresentationModel;
import org.robobinding.presentationmodel.AbstractPresentationModel;

import com.sydemex.petrometer.R;
import com.sydemex.petrometer.model.TaggedValue;

public class ServiceItemViewModel extends AbstractPresentationModel implements ItemPresentationModel<TaggedValue> {

    private TaggedValue serviceItem;

    public ServiceItemViewModel() {
    }

    @Override
    public void updateData(int position, TaggedValue obj) {
        serviceItem = obj;
    }

    public String getValue()
    {
        // Returns the item's key, not its value field.
        return serviceItem.key;
    }

    /**
     * Maps each listed value to its black icon drawable. Any other value leaves thumb at 0, which
     * refers to no resource.
     */
    public int getPic()
    {
        int thumb = 0;
        switch (serviceItem.value)
        {
            case Maintanance: thumb = R.drawable.maint_black; break;
            case Insurance: thumb = R.drawable.insu_black; break;
            case Model: thumb = R.drawable.purc_black; break;
            case Backup: thumb = R.drawable.cloud_black; break;
            case AnnualCheck: thumb = R.drawable.insp_black; break;
            case Ticket: thumb = R.drawable.tick_black; break;
            case Mileage: thumb = R.drawable.refu_black; break;
        }

        return thumb;
    }

}
