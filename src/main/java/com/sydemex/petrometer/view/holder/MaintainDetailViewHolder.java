/*
 * Shows one maintenance item as an editable row and writes edits straight back into that
 * MaintainItem. bind stores the item and fills the views. Three text watchers and the selector
 * click then change that same object in place, so the row and its item share state. A real edit
 * stamps modifiedDate, clears uploaded and may turn on pending, which the selector image mirrors
 * in red or grey. A row whose layout lacks the name label or the name edit box skips those parts.
 */
package com.sydemex.petrometer.view.holder;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydemex.petrometer.R;
import com.sydemex.petrometer.model.MaintainItem;
import com.sydemex.petrometer.service.ServiceUtil;

import java.util.Date;

public class MaintainDetailViewHolder extends BaseViewHolder {
    TextView typeNameText;
    TextView scheduleText;
    EditText materialCostEdit;
    EditText laborCostEdit;
    ImageView selectorImage;
    EditText typeNameEdit;
    MaintainItem item;

    public MaintainDetailViewHolder(View v) {
        super(v);
        typeNameText = (TextView) v.findViewById(R.id.maintain_detail_type_name);
        scheduleText = (TextView) v.findViewById(R.id.maintain_detail_schedule);
        materialCostEdit = (EditText) v.findViewById(R.id.maintain_detail_material_cost);
        laborCostEdit = (EditText) v.findViewById(R.id.maintain_detail_labor_cost);
        selectorImage = (ImageView) v.findViewById(R.id.maintain_detail_selector);
        typeNameEdit = (EditText) v.findViewById(R.id.maintain_detail_type_name_edit_text);

        selectorImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toggle flips pending both ways; unlike the watchers, it leaves modifiedDate
                // and uploaded untouched.
                item.pending = !item.pending;
                selectorImage.setImageResource(item.pending?R.drawable.select_red:R.drawable.select_grey);
            }
        });

        materialCostEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                try {
                    // Empty or partial input such as "" or "-" throws NumberFormatException, which
                    // is caught below and leaves the item as it was.
                    float materialCost = Float.valueOf(text);
                    // Only a value that ServiceUtil.almostEqual does not match to the stored cost
                    // counts as an edit; bind's own setText also fires this watcher, so refilled
                    // text passes through this check too.
                    if(!ServiceUtil.almostEqual(materialCost,item.materialCost)){
                        item.materialCost = materialCost;
                        item.modifiedDate = new Date();
                        item.uploaded = false;
                        // A positive cost selects the item, but clearing the cost to 0 does not
                        // deselect it.
                        if(materialCost>0.0f){
                            item.pending = true;
                            selectorImage.setImageResource(R.drawable.select_red);
                        }
                    }
                }
                catch (NumberFormatException e){
                    return;
                }
            }
        });

        laborCostEdit.addTextChangedListener(new TextWatcher() {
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
                    // Handled the same way as the material cost: unparsable text is dropped
                    // silently.
                    float laborCost = Float.valueOf(text);
                    if(!ServiceUtil.almostEqual(laborCost,item.laborCost)){
                        item.laborCost = laborCost;
                        item.modifiedDate = new Date();
                        item.uploaded = false;
                        if(laborCost>0.0f) {
                            item.pending = true;
                            selectorImage.setImageResource(R.drawable.select_red);
                        }
                    }
                }
                catch (NumberFormatException e){}
            }
        });

        // findViewById returns null when the layout lacks this view, so the watcher is attached
        // only if the box exists.
        if(typeNameEdit!=null) {
            typeNameEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The match ignores case, so changing only letter case, e.g. "oil" to "Oil",
                    // is not recorded as an edit.
                    if(!s.toString().equalsIgnoreCase(item.itemName)){
                        item.itemName = s.toString();
                        item.modifiedDate = new Date();
                        item.uploaded = false;
                        item.pending = true;
                        selectorImage.setImageResource(R.drawable.select_red);
                    }
                }
            });
        }
    }

    @Override
    public void bind(Object theItem, ItemRange range) {
        // The item is assigned before any setText below, because those calls fire the watchers,
        // which read and write item.
        item = (MaintainItem) theItem;
        if(typeNameText!= null) {
            typeNameText.setText(item.itemName);
            // A positive sortOrder, e.g. 5000, goes into the %d slot of the schedule text; 0 or
            // less blanks the line.
            if (item.sortOrder>0) {
                scheduleText.setText(String.format("每%d公里保养", item.sortOrder));
            } else {
                scheduleText.setText("");
            }
        }
        if(typeNameEdit!=null) typeNameEdit.setText(item.itemName);
        selectorImage.setImageResource(item.pending? R.drawable.select_red:R.drawable.select_grey);
        // Costs are shown with two decimals, so 12.5 appears as 12.50; that text then passes
        // through the cost watchers above.
        materialCostEdit.setText(String.format("%.2f",item.materialCost));
        laborCostEdit.setText(String.format("%.2f",item.laborCost));
    }
}
