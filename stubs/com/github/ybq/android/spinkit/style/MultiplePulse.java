/*
 * Stand-in for SpinKit's MultiplePulse (com.github.ybq:Android-SpinKit is not served): a Drawable
 * that draws a few concentric circles.
 */
package com.github.ybq.android.spinkit.style;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class MultiplePulse extends Drawable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MultiplePulse() {
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
    }

    /**
     * Draws three fixed rings on each call; SpinKit's MultiplePulse animates pulsing circles, and
     * this one never animates.
     */
    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float radius = Math.min(bounds.width(), bounds.height()) / 2f - 2;
        for (int i = 1; i <= 3; i++) {
            canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius * i / 3, paint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
