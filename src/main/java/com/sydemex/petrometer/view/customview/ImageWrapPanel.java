/*
 * A ViewGroup that shows bitmaps as fixed-size square image views in rows, as many per row as fit
 * the width, with a fixed gap between them. setBitmaps replaces every child. onMeasure and
 * onLayout compute the same per-row count from the available width, so the measured size and the
 * placement agree.
 */
package com.sydemex.petrometer.view.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * Shows bitmaps as square thumbnails, left to right, wrapping into new rows.
 */
public class ImageWrapPanel extends ViewGroup {
    private final int thumbSize;
    private final int spacing;

    public ImageWrapPanel(Context context) {
        this(context, null);
    }

    public ImageWrapPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // 80 dp thumbnails with 4 dp gaps, converted to pixels once at construction.
        thumbSize = (int) (80 * density);
        spacing = (int) (4 * density);
    }

    public void setBitmaps(List<Bitmap> bitmaps) {
        removeAllViews();
        for (Bitmap bitmap : bitmaps) {
            ImageView view = new ImageView(getContext());
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            view.setImageBitmap(bitmap);
            addView(view, new LayoutParams(thumbSize, thumbSize));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With no width limit the row is treated as unbounded. Subtracting spacing keeps available
        // + spacing from overflowing int on the next line.
        int available = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE - spacing
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        // A row holds one gap fewer than thumbnails. At density 2 (160 px thumbs, 8 px gaps) with
        // 340 px available, (340 + 8) / 168 = 2 per row. There is always at least one per row,
        // even when the panel is too narrow.
        int perRow = Math.max(1, (available + spacing) / (thumbSize + spacing));
        int count = getChildCount();
        int rows = (count + perRow - 1) / perRow;
        int spec = MeasureSpec.makeMeasureSpec(thumbSize, MeasureSpec.EXACTLY);
        for (int i = 0; i < count; i++)
            getChildAt(i).measure(spec, spec);
        // Width and height leave out the trailing gap; an empty panel measures 0 plus padding.
        int width = Math.min(count, perRow) * (thumbSize + spacing) - (count > 0 ? spacing : 0);
        int height = rows * (thumbSize + spacing) - (rows > 0 ? spacing : 0);
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int available = r - l - getPaddingLeft() - getPaddingRight();
        int perRow = Math.max(1, (available + spacing) / (thumbSize + spacing));
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Child i goes to column i % perRow and row i / perRow.
            int x = getPaddingLeft() + (i % perRow) * (thumbSize + spacing);
            int y = getPaddingTop() + (i / perRow) * (thumbSize + spacing);
            child.layout(x, y, x + thumbSize, y + thumbSize);
        }
    }
}
