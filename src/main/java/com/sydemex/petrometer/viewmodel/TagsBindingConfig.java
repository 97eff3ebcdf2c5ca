package com.sydemex.petrometer.viewmodel;

import me.gujun.android.taggroup.TagGroup;

public class TagsBindingConfig implements org.a.l.f<TagGroup> {
    @Override
    public void mapBindingAttributes(org.a.l.d_2<TagGroup> binding) {
        binding.mapProperty(TagsBinder.class, "tags");
        binding.mapEvent(TagGroupBinder.class, "onTagClick");
    }
}
