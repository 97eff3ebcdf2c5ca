/*
 * Screen operations a view model drives: open activities, with or without a request code, set
 * field hints and errors, toggle busy state, show messages and close.
 */
package com.sydemex.petrometer.view;

import android.os.Bundle;

public interface PageView {

    void openActivity(Class<?> activity, Bundle args);

    void openActivityForResult(Class<?> activity, Bundle args, int requestCode);

    void setFieldHint(int fieldId, String hint);

    void setFieldError(int fieldId, int messageId);

    void setBusy(boolean isBusy);

    void showMessage(int messageId);

    void close();
}
