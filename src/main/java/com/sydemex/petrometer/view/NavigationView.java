/*
 * Navigation operations: open another activity with an argument Bundle, or close the current
 * screen.
 */
package com.sydemex.petrometer.view;

import android.os.Bundle;

public interface NavigationView {

    void navigateTo(Class<?> activity, Bundle args);

    void close();
}
