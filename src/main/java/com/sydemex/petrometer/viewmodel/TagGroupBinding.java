package com.sydemex.petrometer.viewmodel;

import me.gujun.android.taggroup.TagGroup;

public class TagGroupBinding implements org.a.l.g {
    private final TagGroup tagGroup;

    private TagClickDispatcher dispatcher;

    public TagGroupBinding(TagGroup tagGroup) {
        this.tagGroup = tagGroup;
    }

    private void ensureListener()  {
        if (this.dispatcher == null) {
            this.dispatcher = new TagClickDispatcher();
            tagGroup.setOnTagClickListener(this.dispatcher);
        }
    }

    public void addOnTagClickListener(TagGroup.d_2 listener) {
        ensureListener();
        this.dispatcher.addListener(listener);
    }
}
