package com.sydemex.petrometer.viewmodel;

import me.gujun.android.taggroup.TagGroup;

public class TagsBindingConfig implements org.a.l.f<TagGroup> {
    @Override
    public void a(org.a.l.d_2<TagGroup> binding) {
        binding.a(TagsBinder.class, "tags");
        binding.c(TagGroupBinder.class, "onTagClick");
    }
}
