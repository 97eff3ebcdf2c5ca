package com.sydemex.petrometer.viewmodel;

import com.sydemex.petrometer.model.HelpEntry;

import java.util.List;

public class HelpEntriesSource extends org.a.h.a_2 {

    private List<HelpEntry> helpEntries;

    public HelpEntriesSource(List<HelpEntry> helpEntries) {
        this.helpEntries = helpEntries;
    }

    @org.a.a.b_2(a = InfoCardViewModel.class)
    public List<HelpEntry> getHelpEntries() {
        return helpEntries;
    }
}
