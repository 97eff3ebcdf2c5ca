package com.sydemex.petrometer.view;

import com.sydemex.petrometer.model.TagInfo;

public interface SearchResultView {

    void showResults(TagInfo infos);

    void showMessage(String message);

    void hideProgress();

    void showEmpty();

    void showRetry();
}
