package com.sydemex.petrometer.view;

import android.os.Bundle;

public interface PageView {

    void startActivity2(Class<?> activity, Bundle args);

    void startActivityForResult2(Class<?> activity, Bundle args, int requestCode);

    void setTitleAt(int index, String title);

    void updateRange(int start, int end);

    void setBusy(boolean isBusy);

    void setPage(int page);

    void close();
}
