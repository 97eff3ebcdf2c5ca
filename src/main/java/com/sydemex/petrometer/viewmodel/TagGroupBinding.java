/*
 * Lets several click listeners share one TagGroup, which accepts a single click listener. The
 * first addOnTagClickListener call creates a TagClickDispatcher and installs it on the group.
 * Later calls only add to that same dispatcher, so no earlier listener is replaced.
 */
package com.sydemex.petrometer.viewmodel;

import me.gujun.android.taggroup.TagGroup;
import org.robobinding.widgetaddon.ViewAddOn;

public class TagGroupBinding implements ViewAddOn {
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

    public void addOnTagClickListener(TagGroup.OnTagClickListener listener) {
        ensureListener();
        this.dispatcher.addListener(listener);
    }
}
