// Stand-in for MPAndroidChart's OnChartValueSelectedListener (com.github.mikephil.charting.listener, obfuscated as f.c_2).
package com.github.mikephil.charting.f;

import com.github.mikephil.charting.data.Entry;

public interface c_2 {
    /** onValueSelected(Entry, int, Highlight) */
    void onValueSelected(Entry e, int dataSetIndex, com.github.mikephil.charting.i.f h);

    /** onNothingSelected() */
    void onNothingSelected();
}
