/*
 * A blank view that records its own width and height on each draw and then tells a single
 * listener. Both sizes read -1 until the first draw.
 */
package com.syvabex.lockscreen.wallpaper.clip;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

public class ClipView extends View {

    private OnDrawnListener listener;
    private int clipWidth = -1;
    private int clipHeight = -1;

    public interface OnDrawnListener {
        public void onDrawn();
    }

    public ClipView(Context context) {
        super(context);
    }

    public ClipView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClipView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Stored before the listener runs, so onDrawn reads the size just drawn.
        clipWidth = getWidth();
        clipHeight = getHeight();
        if (listener != null) {
            listener.onDrawn();
        }
    }

    public int getClipWidth() {
        return clipWidth;
    }

    public int getClipHeight() {
        return clipHeight;
    }

    public void setOnDrawnListener(OnDrawnListener l) {
        // Only one listener is kept; setting another replaces it.
        listener = l;
    }

    public void clearListener() {
        listener = null;
    }

}
