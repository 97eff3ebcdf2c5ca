/*
 * Callback that receives the QuestionViewModel a user has selected.
 */
package com.sydemex.petrometer.view;

import com.sydemex.petrometer.viewmodel.QuestionViewModel;

public interface ItemSelectListener {
    public void onItemSelected(QuestionViewModel item);
}
