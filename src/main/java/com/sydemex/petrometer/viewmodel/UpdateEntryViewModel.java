/*
 * Item model for one release-note row. It maps a Note's title, date and body to a version name, a
 * date string with day precision in the default time zone, and a description.
 */
package com.sydemex.petrometer.viewmodel;

import org.robobinding.itempresentationmodel.ItemPresentationModel;
import org.robobinding.presentationmodel.AbstractPresentationModel;

import com.sydemex.petrometer.model.Note;

import java.text.SimpleDateFormat;

public class UpdateEntryViewModel extends AbstractPresentationModel implements ItemPresentationModel<Note> {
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
