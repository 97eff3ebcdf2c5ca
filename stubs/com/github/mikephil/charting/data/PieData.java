// Stand-in for MPAndroidChart's PieData (com.github.mikephil.charting.data.PieData): one slice per entry.
package com.github.mikephil.charting.data;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.List;

public class PieData extends ChartData<PieDataSet> {
    public PieData(List<String> xVals, PieDataSet dataSet) {
        super(xVals, listOf(dataSet));
    }

    @Override
    public void draw(Canvas canvas, RectF area, Paint paint) {
        PieDataSet set = dataSets.get(0);
        float total = 0;
        for (Entry e : set.yVals)
            total += e.val;
        if (total <= 0)
            return;
        float size = Math.min(area.width(), area.height());
        RectF oval = new RectF(area.centerX() - size / 2, area.centerY() - size / 2, area.centerX() + size / 2, area.centerY() + size / 2);
        // Slices start at 0 degrees, three o'clock; the library's default rotation starts them at
        // the top.
        float angle = 0;
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < set.yVals.size(); i++) {
            float sweep = 360f * set.yVals.get(i).val / total;
            paint.setColor(set.color(i));
            canvas.drawArc(oval, angle, Math.max(0, sweep - set.sliceSpace), true, paint);
            angle += sweep;
        }
    }
}
