/*
 * Presentation model holding the saved drafts for binding, with each Post shown through a
 * PostViewModel.
 */
package com.sydemex.petrometer.viewmodel;

import org.robobinding.annotation.ItemPresentationModel;
import org.robobinding.presentationmodel.AbstractPresentationModel;

import com.sydemex.petrometer.App;
import com.sydemex.petrometer.model.Post;

import java.util.ArrayList;
import java.util.List;

/**
 * The saved drafts (MyDraftActivity).
 */
public class DraftListViewModel extends AbstractPresentationModel {

    private List<Post> drafts = new ArrayList<>();

    @ItemPresentationModel(PostViewModel.class)
    public List<Post> getDrafts() {
        return drafts;
    }

    public void loadDrafts() {
        // Swaps in the list read from the database, then fires "drafts" so bound views read it
        // again.
        drafts = App.getDatabase().getDrafts();
        firePropertyChange("drafts");
    }
}
