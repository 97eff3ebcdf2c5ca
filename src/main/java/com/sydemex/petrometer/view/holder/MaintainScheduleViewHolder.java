/*
 * Read-only row that shows a maintenance item's name, mileage interval and two cost figures from a
 * MaintainItemEntity; it keeps no reference to the item after bind.
 */
package com.sydemex.petrometer.view.holder;

import android.view.View;
import android.widget.TextView;

import com.sydemex.petrometer.R;
import com.sydemex.petrometer.model.MaintainItemEntity;

public class MaintainScheduleViewHolder extends BaseViewHolder {
    TextView nameText;
    TextView scheduleText;
    TextView materialCostText;
    TextView laborCostText;
    public MaintainScheduleViewHolder(View v) {
        super(v);
        nameText = (TextView) v.findViewById(R.id.maintain_schedule_name);
        scheduleText = (TextView) v.findViewById(R.id.maintain_schedule);
        materialCostText = (TextView) v.findViewById(R.id.maintain_schedule_materail_cost);
        laborCostText = (TextView) v.findViewById(R.id.maintain_schedule_labor_cost);
    }

    @Override
    public void bind(Object theItem, ItemRange range) {
        MaintainItemEntity item = (MaintainItemEntity)theItem;
        nameText.setText(item.maintainItemName);
        scheduleText.setText(String.format("每%d公里保养",item.mileageInterval));
        // Each cost line shows a value above zero rounded to whole units, e.g. 120.6 as 121, and
        // placeholder text otherwise; the two lines read alertMileage and alertRatio.
        materialCostText.setText(item.alertMileage>0.0f? String.format("%.0f元",item.alertMileage):"暂无数据");
        laborCostText.setText(item.alertRatio>0.0f?String.format("%.0f元",item.alertRatio):"暂无数据");
    }
}
