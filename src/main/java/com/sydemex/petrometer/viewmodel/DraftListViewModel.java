package com.sydemex.petrometer.viewmodel;

import com.sydemex.petrometer.App;
import com.sydemex.petrometer.model.Post;

import java.util.ArrayList;
import java.util.List;

/**
 * The saved drafts (MyDraftActivity).
 */
public class DraftListViewModel extends org.a.h.a_2 {

    private List<Post> drafts = new ArrayList<>();

    @org.a.a.b_2(a = PostViewModel.class)
    public List<Post> getDrafts() {
        return drafts;
    }

    public void loadDrafts() {
        drafts = App.getDatabase().getDrafts();
        firePropertyChange("drafts");
    }
}
