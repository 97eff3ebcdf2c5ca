// Stand-in for MPAndroidChart's Highlight (com.github.mikephil.charting.highlight.Highlight, obfuscated as i.f):
// which value of which data set is selected.
package com.github.mikephil.charting.i;

public class f {
}
