package com.sydemex.petrometer.view;

import android.os.Bundle;

public interface NavigationView {

    void startActivity3(Class<?> activity, Bundle args);

    void close();
}
