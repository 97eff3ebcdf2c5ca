/*
 * Pair of int bounds handed to each holder's bind call.
 */
package com.sydemex.petrometer.view.holder;

public class ItemRange {
    public ItemRange(int start, int end) {
        this.start = start;
        this.end = end;
    }

    public int start;
    public int end;
}
