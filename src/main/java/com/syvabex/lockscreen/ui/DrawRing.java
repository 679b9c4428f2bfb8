package com.syvabex.lockscreen.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.syvabex.lockscreen.util.UiUtils;

/**
 * A progress ring: a faint full circle with the done part drawn over it from the top, clockwise.
 */
public class DrawRing extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    /**
     * Volatile because setProgressNotInUiThread writes from another thread while onDraw reads on
     * the UI thread.
     */
    private volatile int maxProgress = 100;
    private volatile int progress;

    public DrawRing(Context context) {
        this(context, null);
    }

    public DrawRing(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(UiUtils.dpToPx(context, 4));
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setMaxProgress(int max) {
        maxProgress = max;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    /**
     * For calls made off the UI thread. postInvalidate schedules the redraw on the UI thread.
     */
    public void setProgressNotInUiThread(int progress) {
        this.progress = progress;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The oval is inset by half the stroke so the stroke is not clipped at the edges.
        float inset = paint.getStrokeWidth() / 2;
        oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
        paint.setColor(0x33FFFFFF);
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(Color.WHITE);
        // Progress is capped at max. For example, 25 of 100 sweeps 90°. A max of 0 or less draws
        // only the faint circle.
        float sweep = maxProgress > 0 ? 360f * Math.min(progress, maxProgress) / maxProgress : 0;
        canvas.drawArc(oval, -90, sweep, false, paint);
    }
}
