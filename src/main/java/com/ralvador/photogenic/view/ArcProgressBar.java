/*
 * Draws progress as a filled sector. onMeasure asks for a 48 dp square unless the parent limits
 * it. onDraw centres a disc in the smaller side, shrinks the box by a tenth of the diameter on
 * each side and fills a sector of progress/max of the circle. Each setter clamps progress into
 * 0..max and uses postInvalidate to request a redraw.
 */
package com.ralvador.photogenic.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Upload progress drawn as a pie: a translucent disc with a white sector growing clockwise from
 * the top. The setters may be called from any thread.
 */
public class ArcProgressBar extends View {

    private static final int DEFAULT_SIZE_DP = 48;

    private int max = 100;
    private int progress;
    private Paint discPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF oval = new RectF();

    public ArcProgressBar(Context context) {
        this(context, null);
    }

    public ArcProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // ARGB colours: black at alpha 0x66 for the disc and white at alpha 0xCC for the sector.
        discPaint.setColor(0x66000000);
        arcPaint.setColor(0xCCFFFFFF);
    }

    public void setMax(int max) {
        this.max = max;
        // Lowering max pulls progress down with it, so the sweep never passes 360 degrees.
        if (progress > max) {
            progress = max;
        }
        postInvalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        // Clamps into 0..max. With max 100, setProgress(150) stores 100 and setProgress(-5) stores
        // 0.
        this.progress = Math.max(0, Math.min(progress, max));
        postInvalidate();
    }

    public void incrementProgressBy(int diff) {
        // Goes through setProgress, so the same clamp and redraw apply.
        setProgress(progress + diff);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 48 dp in pixels, truncated by the cast. At density 2.0 that is 96 px.
        int size = (int) (DEFAULT_SIZE_DP * getResources().getDisplayMetrics().density);
        // resolveSize keeps the default unless the spec is EXACTLY, or AT_MOST with a smaller
        // limit.
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float diameter = Math.min(getWidth(), getHeight());
        float left = (getWidth() - diameter) / 2;
        float top = (getHeight() - diameter) / 2;
        oval.set(left, top, left + diameter, top + diameter);
        canvas.drawOval(oval, discPaint);
        float inset = diameter / 10;
        // A 100 px disc gives an 80 px sector box, leaving a 10 px band of disc around the sector.
        oval.inset(inset, inset);
        // -90 degrees is twelve o'clock and the sweep runs clockwise. Progress 25 of 100 sweeps 90
        // degrees, and true draws a wedge to the centre.
        canvas.drawArc(oval, -90, 360f * progress / max, true, arcPaint);
    }
}
