/*
 * Fans a single TagGroup tag click out to every listener registered on this dispatcher, passing
 * the tag text, position and view through unchanged.
 */
package com.sydemex.petrometer.viewmodel;

import android.view.View;

import me.gujun.android.taggroup.TagGroup;
import org.robobinding.widgetaddon.AbstractListeners;

public class TagClickDispatcher extends AbstractListeners<TagGroup.OnTagClickListener> implements TagGroup.OnTagClickListener {
    @Override
    public void onTagClick(String s, int i, View view) {
        for (TagGroup.OnTagClickListener listener : this.listeners) {
            listener.onTagClick(s, i, view);
        }
    }
}
