/*
 * Header row that shows the favoriteTitle of a FavoriteRecord; it has no click handling and keeps
 * nothing after bind.
 */
package com.sydemex.petrometer.view.holder;

import android.view.View;
import android.widget.TextView;

import com.sydemex.petrometer.R;
import com.sydemex.petrometer.model.FavoriteRecord;

public class TbkGroupViewHolder extends BaseViewHolder {
    private TextView groupNameView;

    public TbkGroupViewHolder(View v){
        super(v);
        groupNameView = (TextView)v.findViewById(R.id.tbk_group_name);
    }

    @Override
    public void bind(Object theItem, ItemRange range) {
        // The cast means only FavoriteRecord items may be bound here.
        FavoriteRecord item = (FavoriteRecord)theItem;
        groupNameView.setText(item.favoriteTitle);
    }
}
