package com.sydemex.petrometer.viewmodel;

import java.util.ArrayList;
import java.util.List;

import me.gujun.android.taggroup.TagGroup;

public class TagsBinder implements org.a.l.d.h<TagGroup, List<String>> {
    @Override
    public void updateView(TagGroup tagGroup, List<String> list) {
        if (list != null) {
            tagGroup.setTags(list);
        }
        else
        {
            tagGroup.setTags(new ArrayList<String>());
        }
    }
}
