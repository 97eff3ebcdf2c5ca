/*
 * Shows a product entry with its picture, title, struck-through list price, final price and
 * volume, and opens TBKDetailActivity with that entry when the row is tapped. The click handler
 * reads the item field set by bind and opens the page through the listener, so bind and
 * setListener must both run before a tap.
 */
package com.sydemex.petrometer.view.holder;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydemex.petrometer.R;
import com.sydemex.petrometer.model.TaobaoItem;
import com.sydemex.petrometer.view.TBKDetailActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

public class TbkItemViewHolder extends BaseViewHolder {
    private ImageView picView;
    private TextView titleView;
    private TextView reservePriceView;
    private TextView finalPriceView;
    private TextView volumeView;
    private TaobaoItem item;

    public TbkItemViewHolder(View v){
        super(v);
        picView = (ImageView)v.findViewById(R.id.tbk_item_pic);
        titleView = (TextView)v.findViewById(R.id.tbk_item_title);
        reservePriceView = (TextView)v.findViewById(R.id.tbk_item_reserve_price);
        finalPriceView = (TextView)v.findViewById(R.id.tbk_item_final_price);
        volumeView = (TextView)v.findViewById(R.id.tbk_item_volume);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle arg = new Bundle();
                // The item is read at click time, so the last bound entry is sent, or null before
                // the first bind.
                arg.putParcelable("tbkItem",item);
                listener.openActivity(TBKDetailActivity.class,arg);
            }
        });
    }
    @Override
    public void bind(Object theItem, ItemRange range) {
        item = (TaobaoItem)theItem;
        ImageLoader.getInstance().displayImage(item.pictureUrl,picView);
        titleView.setText(item.title);
        // Prices use Float.toString, so 99 shows as 99.0 and 19.9 as 19.9, after a fixed prefix.
        SpannableString str = new SpannableString("原价：￥"+ Float.toString(item.reservePrice));
        // The strikethrough covers the whole string, prefix included, from index 0 to its length.
        str.setSpan(new StrikethroughSpan(),0,str.length(),Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        reservePriceView.setText(str);
        finalPriceView.setText("￥"+Float.toString(item.finalPrice));
        volumeView.setText(Integer.toString(item.volume));
    }
}
