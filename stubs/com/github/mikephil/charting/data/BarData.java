// Stand-in for MPAndroidChart's BarData (com.github.mikephil.charting.data.BarData): bars per x index, one per data set.
package com.github.mikephil.charting.data;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.List;

public class BarData extends ChartData<BarDataSet> {
    public BarData(List<String> xVals, List<BarDataSet> dataSets) {
        super(xVals, dataSets);
    }

    /**
     * Plain bars only; unlike the library, no value labels or highlight, whatever setDrawValues
     * says.
     */
    @Override
    public void draw(Canvas canvas, RectF area, Paint paint) {
        int slots = Math.max(1, xVals.size());
        float slot = area.width() / slots;
        float bar = slot / Math.max(1, dataSets.size());
        float max = max();
        paint.setStyle(Paint.Style.FILL);
        for (int s = 0; s < dataSets.size(); s++) {
            BarDataSet set = dataSets.get(s);
            float space = bar * set.barSpacePercent / 200f;
            for (BarEntry e : set.yVals) {
                float left = area.left + e.xIndex * slot + s * bar + space;
                float top = area.bottom - area.height() * e.val / max;
                paint.setColor(set.color(s));
                canvas.drawRect(left, top, left + bar - 2 * space, area.bottom, paint);
            }
        }
    }
}
