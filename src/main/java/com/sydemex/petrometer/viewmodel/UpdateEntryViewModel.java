package com.sydemex.petrometer.viewmodel;

import com.sydemex.petrometer.model.Note;

import java.text.SimpleDateFormat;

public class UpdateEntryViewModel extends org.a.h.a_2 implements org.a.g.b_2<Note> {
    private Note entry;

    @Override
    public void updateData(int index, Note item) {
        entry = item;
    }

    public String getVersionName() {
        return entry.title;
    }

    public String getUpdateTimeString() {
        return new SimpleDateFormat("yyyy-MM-dd").format(entry.date);
    }

    public String getDescription() {
        return entry.body;
    }
}
