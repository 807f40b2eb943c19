/*
 * Draws progress out of 100 as a stroked ring. onMeasure asks for a 40 dp square unless the parent
 * limits it. onDraw shrinks the circle by half the stroke so the 3 dp stroke stays inside the
 * view, then draws a faint full track and a round-capped white arc for the progress. setProgress
 * clamps into 0..100 and calls postInvalidate.
 */
package com.ralvador.photogenic.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Progress out of 100 drawn as a ring: a faint full circle with a white arc growing clockwise
 * from the top. setProgress may be called from any thread.
 */
public class CircleProgressBar extends View {

    private static final int MAX = 100;
    private static final int DEFAULT_SIZE_DP = 40;

    private int progress;
    private Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF oval = new RectF();

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 3 dp in pixels, computed once here. At density 3.0 that is 9 px. Both paints share it,
        // so the arc covers the track exactly.
        float stroke = 3 * getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setColor(0x66FFFFFF);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(stroke);
        // Round caps reach half the stroke past each end of the arc, so even small progress shows
        // a dot.
        ringPaint.setStrokeCap(Paint.Cap.ROUND);
        ringPaint.setColor(0xFFFFFFFF);
    }

    public void setProgress(int progress) {
        // Clamps into 0..100. setProgress(120) stores 100, a full ring.
        this.progress = Math.max(0, Math.min(progress, MAX));
        postInvalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (DEFAULT_SIZE_DP * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A stroke is centred on its path, so the oval is inset by half the stroke.
        float half = ringPaint.getStrokeWidth() / 2;
        // For a 120 px view and a 9 px stroke, the diameter is 111 px, left is 4.5 and the outer
        // stroke edge lands exactly at 0 and 120.
        float diameter = Math.min(getWidth(), getHeight()) - 2 * half;
        float left = (getWidth() - diameter) / 2;
        float top = (getHeight() - diameter) / 2;
        oval.set(left, top, left + diameter, top + diameter);
        canvas.drawOval(oval, trackPaint);
        // false draws only the arc, not a wedge to the centre. Progress 50 sweeps 180 degrees
        // clockwise from twelve o'clock.
        canvas.drawArc(oval, -90, 360f * progress / MAX, false, ringPaint);
    }
}
