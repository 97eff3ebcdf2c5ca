// Stand-in for MPAndroidChart's Highlight (com.github.mikephil.charting.highlight.Highlight):
// which value of which data set is selected.
package com.github.mikephil.charting.highlight;

/**
 * Holds nothing here, unlike the library's Highlight, which carries the selected indexes.
 */
public class Highlight {
}
