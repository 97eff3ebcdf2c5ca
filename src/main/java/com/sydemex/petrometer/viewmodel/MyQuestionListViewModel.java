/*
 * Pages the user's own or favourite questions into a bound list. loadPage fetches one page through
 * the data service. Pull-to-refresh restarts from page 0, and scrolling to the bottom asks for the
 * next page until a page returns nothing. The questionRefreshing flag is both the spinner's bound
 * property and the guard that allows one request at a time.
 */
package com.sydemex.petrometer.viewmodel;

import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.AbsListView;
import org.robobinding.annotation.ItemPresentationModel;
import org.robobinding.presentationmodel.AbstractPresentationModel;

import com.sydemex.petrometer.App;
import com.sydemex.petrometer.model.Question;
import com.sydemex.petrometer.service.AzureSyncService;

import java.util.ArrayList;
import java.util.List;

/**
 * My questions or my favourite questions (MyQuestionActivity).
 */
public class MyQuestionListViewModel extends AbstractPresentationModel implements SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener {

    /**
     * Fixed per instance; it chooses favourites rather than the user's own questions on every
     * request.
     */
    private final boolean isFavorite;
    private List<Question> questions = new ArrayList<>();
    private int pageNumber = 0;
    private boolean endReached = false;
    private boolean questionRefreshing = false;

    public MyQuestionListViewModel(boolean isFavorite) {
        this.isFavorite = isFavorite;
    }

    @ItemPresentationModel(QuestionViewModel.class)
    public List<Question> getQuestions() {
        return questions;
    }

    public boolean getQuestionRefreshing() {
        return questionRefreshing;
    }

    private void setQuestionRefreshing(boolean refreshing) {
        questionRefreshing = refreshing;
        firePropertyChange("questionRefreshing");
    }

    public void loadPage(boolean refresh) {
        if (questionRefreshing) {
            // A request already running drops this call, so repeated scroll events cannot start
            // duplicate loads.
            return;
        }
        if (refresh) {
            pageNumber = 0;
            endReached = false;
        }
        setQuestionRefreshing(true);
        App.getDataService().getMyQuestions(pageNumber, isFavorite, new AzureSyncService.ListCallback<Question>() {
            @Override
            public void onResult(List<Question> result, int count, boolean success, Exception exception) {
                if (success) {
                    // Page 0 replaces the list with a new one only on success, so a failed refresh
                    // keeps the old items shown.
                    if (pageNumber == 0) {
                        questions = new ArrayList<>();
                    }
                    questions.addAll(result);
                    // A page with count 0 marks the end; otherwise the next call asks for the
                    // following page.
                    if (count > 0) pageNumber++; else endReached = true;
                    firePropertyChange("questions");
                }
                setQuestionRefreshing(false);
            }
        });
    }

    @Override
    public void onRefresh() {
        loadPage(true);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Fires when the last item is visible, e.g. first 15, visible 5 and total 20 give 20 >=
        // 20.
        if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount && !endReached) {
            loadPage(false);
        }
    }
}
