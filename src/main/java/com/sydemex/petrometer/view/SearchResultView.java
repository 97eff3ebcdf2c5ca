/*
 * Callbacks a tag search screen implements: choose a tag, show a message, hide progress and
 * keyboard, and scroll categories back to the start.
 */
package com.sydemex.petrometer.view;

import com.sydemex.petrometer.model.TagInfo;

public interface SearchResultView {

    void chooseTag(TagInfo tag);

    void showMessage(String message);

    void hideProgress();

    void hideKeyboard();

    void scrollCategoriesToStart();
}
