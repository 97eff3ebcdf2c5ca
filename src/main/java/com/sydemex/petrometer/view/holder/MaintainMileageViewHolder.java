/*
 * Shows one maintenance item's mileage interval in an editable field and writes parsed input
 * straight into the bound MaintainItemEntity. bind fills the field, which also runs the watcher
 * against the newly bound item.
 */
package com.sydemex.petrometer.view.holder;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sydemex.petrometer.R;
import com.sydemex.petrometer.model.MaintainItemEntity;

public class MaintainMileageViewHolder extends BaseViewHolder{
    TextView typeNameText;
    EditText mileageEdit;
    TextView unitText;
    MaintainItemEntity item;
    public MaintainMileageViewHolder(View v){
        super(v);
        typeNameText = (TextView)v.findViewById(R.id.maint_detail_type_name);
        mileageEdit = (EditText)v.findViewById(R.id.maint_detail_mileage);
        unitText = (TextView)v.findViewById(R.id.maint_detail_unit);

        mileageEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                try{
                    // Text that is not an integer, such as an empty box or the placeholder bind
                    // shows, throws and is ignored, so the interval keeps its old value; no
                    // modified or upload flags are touched here.
                    int mileage = Integer.valueOf(text);
                    item.mileageInterval = mileage;
                }
                catch (NumberFormatException e){}
            }
        });
    }

    @Override
    public void bind(Object theItem, ItemRange range) {
        item = (MaintainItemEntity)theItem;
        typeNameText.setText(item.maintainItemName);
        // An interval of 0 or less shows placeholder text and hides the unit label instead of
        // showing a number.
        if(item.mileageInterval>0) {
            mileageEdit.setText(Integer.toString(item.mileageInterval));
            unitText.setVisibility(TextView.VISIBLE);
        }
        else{
            mileageEdit.setText("不提醒");
            unitText.setVisibility(TextView.INVISIBLE);
        }
    }
}
