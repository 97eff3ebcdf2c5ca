/*
 * Turns each tag click on a TagGroup into a TagItem for the bound command, so the view model gets
 * the tag's text, its position and the clicked view.
 */
package com.sydemex.petrometer.viewmodel;

import android.view.View;

import me.gujun.android.taggroup.TagGroup;
import org.robobinding.property.ValueModel;
import org.robobinding.viewattribute.event.EventViewAttribute;

/**
 * The "onTagClick" event of a TagGroup: calls the bound model method with a TagItem.
 */
public class TagGroupBinder implements EventViewAttribute<TagGroup, TagGroupBinding> {
    @Override
    public void bind(TagGroupBinding binding, final ValueModel<Object> command, TagGroup view) {
        binding.addOnTagClickListener(new TagGroup.OnTagClickListener() {
            @Override
            public void onTagClick(String tag, int position, View v) {
                // Each click builds a fresh TagItem and passes it on through the command's
                // setValue.
                command.setValue(new TagItem(v, tag, position));
            }
        });
    }
}
