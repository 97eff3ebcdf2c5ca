/*
 * Maps TagGroup binding attributes: the "tags" property to TagsBinder and the "onTagClick" event
 * to TagGroupBinder.
 */
package com.sydemex.petrometer.viewmodel;

import me.gujun.android.taggroup.TagGroup;
import org.robobinding.viewattribute.BindingAttributeMapper;
import org.robobinding.viewattribute.BindingAttributeMappings;

public class TagsBindingConfig implements BindingAttributeMapper<TagGroup> {
    @Override
    public void mapBindingAttributes(BindingAttributeMappings<TagGroup> binding) {
        binding.mapProperty(TagsBinder.class, "tags");
        binding.mapEvent(TagGroupBinder.class, "onTagClick");
    }
}
