// Stand-in for MPAndroidChart's LineData (com.github.mikephil.charting.data.LineData): one line per data set.
package com.github.mikephil.charting.data;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.List;

public class LineData extends ChartData<LineDataSet> {
    public LineData(List<String> xVals, List<LineDataSet> dataSets) {
        super(xVals, dataSets);
    }

    @Override
    public void draw(Canvas canvas, RectF area, Paint paint) {
        float step = area.width() / Math.max(1, xVals.size() - 1);
        float max = max();
        for (LineDataSet set : dataSets) {
            // One colour serves line and circles; the library paints circles in their own circle
            // colour.
            paint.setColor(set.color(0));
            paint.setStrokeWidth(set.lineWidth);
            float lastX = 0, lastY = 0;
            for (int i = 0; i < set.yVals.size(); i++) {
                Entry e = set.yVals.get(i);
                float x = area.left + e.xIndex * step;
                float y = area.bottom - area.height() * e.val / max;
                if (i > 0) {
                    paint.setStyle(Paint.Style.STROKE);
                    canvas.drawLine(lastX, lastY, x, y, paint);
                }
                if (set.drawCircles) {
                    paint.setStyle(Paint.Style.FILL);
                    canvas.drawCircle(x, y, set.circleSize, paint);
                }
                lastX = x;
                lastY = y;
            }
        }
    }
}
