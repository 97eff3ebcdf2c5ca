package com.sydemex.petrometer.viewmodel;

import android.view.View;

/**
 * A click on one tag of a TagGroup: the tag's text, its position in the group and the clicked view.
 */
public class TagItem {
    /**
     * All fields are fixed at construction; view is the tag's own view as the click reported it.
     */
    private final View view;
    private final String tag;
    private final int position;

    public TagItem(View view, String tag, int position) {
        this.view = view;
        this.tag = tag;
        this.position = position;
    }

    public View getView() {
        return view;
    }

    public String getTag() {
        return tag;
    }

    public int getPosition() {
        return position;
    }
}
