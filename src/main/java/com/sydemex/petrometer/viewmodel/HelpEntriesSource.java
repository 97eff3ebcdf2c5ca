/*
 * Presentation model exposing a fixed list of help entries, held as the very reference passed to
 * the constructor. RoboBinding renders each entry through InfoCardViewModel.
 */
package com.sydemex.petrometer.viewmodel;

import org.robobinding.annotation.ItemPresentationModel;
import org.robobinding.presentationmodel.AbstractPresentationModel;

import com.sydemex.petrometer.model.HelpEntry;

import java.util.List;

public class HelpEntriesSource extends AbstractPresentationModel {

    private List<HelpEntry> helpEntries;

    public HelpEntriesSource(List<HelpEntry> helpEntries) {
        this.helpEntries = helpEntries;
    }

    @ItemPresentationModel(InfoCardViewModel.class)
    public List<HelpEntry> getHelpEntries() {
        return helpEntries;
    }
}
