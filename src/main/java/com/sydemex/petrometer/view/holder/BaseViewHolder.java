/*
 * Root of the row holders: bind fills a row from one list item, and listener lets a row open other
 * pages.
 */
package com.sydemex.petrometer.view.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.sydemex.petrometer.view.PageView;

public abstract class BaseViewHolder extends RecyclerView.ViewHolder {
    /**
     * Assigned by setListener; subclasses call it from their click handlers, so it must be set
     * before any click.
     */
    protected PageView listener;
    public BaseViewHolder(View itemView) {
        super(itemView);
    }
    public abstract void bind(Object theItem, ItemRange range);
    public void setListener(PageView listener){
        this.listener = listener;
    }
}
