/*
 * Clips the normal ImageView drawing to a circle. onSizeChanged builds a path covering everything
 * outside the inscribed circle. onDraw then draws the image into an offscreen layer and erases
 * that path from it.
 */
package com.example.tdrjsdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView shown as a circle: the image is centre-cropped and everything outside the largest
 * centred circle is cleared. Works with any drawable the image loaders set.
 */
public class CircularImage extends ImageView {

    private Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Path outside = new Path();

    public CircularImage(Context context) {
        this(context, null);
    }

    public CircularImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        // The inverse fill makes drawing the path cover the area outside the circle. DST_OUT then
        // erases the destination wherever the mask paints.
        outside.setFillType(Path.FillType.INVERSE_WINDING);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        outside.reset();
        outside.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The separate layer limits the erase to the image's own pixels; drawn straight onto the
        // canvas, DST_OUT would also clear whatever lies beneath the view. For example, a 100×60
        // view gets a circle centred at (50,30) with radius 30.
        int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
        super.onDraw(canvas);
        canvas.drawPath(outside, maskPaint);
        canvas.restoreToCount(layer);
    }
}
