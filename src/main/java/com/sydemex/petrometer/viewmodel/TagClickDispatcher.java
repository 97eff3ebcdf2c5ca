package com.sydemex.petrometer.viewmodel;

import android.view.View;

import me.gujun.android.taggroup.TagGroup;

public class TagClickDispatcher extends org.a.l.a_2<TagGroup.d_2> implements TagGroup.d_2 {
    @Override
    public void onTagClick(String s, int i, View view) {
        for (TagGroup.d_2 listener : this.a) {
            listener.onTagClick(s, i, view);
        }
    }
}
