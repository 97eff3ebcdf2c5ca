/*
 * Paints a bitmap through a clamped BitmapShader, shaped by the drawn figure: an oval, or a
 * rectangle with corners one eighth of its shorter side. The shader's matrix maps the bitmap onto
 * the bounds. It is rebuilt whenever the bounds or scale type change, so draw only fills the
 * shape.
 */
package com.sydemex.petrometer.view.customview;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Draws a bitmap inside an oval (or a rounded rectangle), scaled to its bounds as the scale type says.
 */
public class RoundedDrawable extends Drawable {
    private final Bitmap bitmap;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean oval;
    private ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_XY;

    public RoundedDrawable(Bitmap bitmap) {
        this.bitmap = bitmap;
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
    }

    public void setOval(boolean oval) {
        this.oval = oval;
        invalidateSelf();
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        this.scaleType = scaleType;
        updateShader(getBounds());
        invalidateSelf();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        updateShader(bounds);
    }

    /**
     * CENTER_CROP scales evenly by the larger factor and centres the overflow; every other scale
     * type stretches each axis to fill. A 200 x 100 bitmap in 100 x 100 bounds at the origin gets
     * sx 0.5 and sy 1. So s is 1, and the image shifts left by 50, cropping 50 px on each side.
     */
    private void updateShader(Rect bounds) {
        Matrix matrix = new Matrix();
        float sx = bounds.width() / (float) bitmap.getWidth();
        float sy = bounds.height() / (float) bitmap.getHeight();
        if (scaleType == ImageView.ScaleType.CENTER_CROP) {
            float s = Math.max(sx, sy);
            matrix.setScale(s, s);
            matrix.postTranslate(bounds.left + (bounds.width() - bitmap.getWidth() * s) / 2,
                    bounds.top + (bounds.height() - bitmap.getHeight() * s) / 2);
        } else {
            matrix.setScale(sx, sy);
            // Adding the bounds' origin keeps the image aligned when the bounds do not start at 0,
            // 0.
            matrix.postTranslate(bounds.left, bounds.top);
        }
        paint.getShader().setLocalMatrix(matrix);
    }

    @Override
    public void draw(Canvas canvas) {
        RectF rect = new RectF(getBounds());
        if (oval) {
            canvas.drawOval(rect, paint);
        } else {
            // For example, 120 x 80 bounds give a corner radius of 10.
            float radius = Math.min(rect.width(), rect.height()) / 8;
            canvas.drawRoundRect(rect, radius, radius, paint);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return bitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return bitmap.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because the area outside the shape is left unpainted.
        return PixelFormat.TRANSLUCENT;
    }
}
