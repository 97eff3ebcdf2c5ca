/*
 * Sets a TagGroup's tags from a bound string list. A null list becomes an empty list before
 * setTags, so the group is cleared rather than left unset.
 */
package com.sydemex.petrometer.viewmodel;

import java.util.ArrayList;
import java.util.List;

import me.gujun.android.taggroup.TagGroup;
import org.robobinding.viewattribute.property.OneWayPropertyViewAttribute;

public class TagsBinder implements OneWayPropertyViewAttribute<TagGroup, List<String>> {
    @Override
    public void updateView(TagGroup tagGroup, List<String> list) {
        if (list != null) {
            tagGroup.setTags(list);
        }
        else
        {
            tagGroup.setTags(new ArrayList<String>());
        }
    }
}
