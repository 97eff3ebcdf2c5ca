package com.sydemex.petrometer.viewmodel;

import android.view.View;

import me.gujun.android.taggroup.TagGroup;

/**
 * The "onTagClick" event of a TagGroup: calls the bound model method with a TagItem.
 */
public class TagGroupBinder implements org.a.l.d.e<TagGroup, TagGroupBinding> {
    @Override
    public void bind(TagGroupBinding binding, final org.a.i.ai<Object> command, TagGroup view) {
        binding.addOnTagClickListener(new TagGroup.d_2() {
            @Override
            public void onTagClick(String tag, int position, View v) {
                command.setValue(new TagItem(v, tag, position));
            }
        });
    }
}
