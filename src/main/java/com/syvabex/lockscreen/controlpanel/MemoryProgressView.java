/*
 * Draws a filled disc in a caller-chosen color, plus a ring arc starting at the top and the
 * progress number centered on it. onSizeChanged computes the geometry and text size, and onDraw
 * uses them. setProgress stores the value and color and requests a redraw through postInvalidate,
 * which works off the UI thread.
 */
package com.syvabex.lockscreen.controlpanel;

import android.content.Context;
import android.content.res.Resources.Theme;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.syvabex.lockscreen.StyleableIds;

public class MemoryProgressView extends View {

	private RectF ringBounds = new RectF();
	
	private Paint fillPaint;
	private Paint ringPaint;
	private Paint textPaint;
	
	private float strokeWidth;
	
	private int centerX;
	private int centerY;
	
	private float radius;
	private float ringRadius;
	
	private int ringColor = 0xffffffff;
	
	private float textHeight;

	private int maxProgress = 100;
	private int progress;

	public MemoryProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);

		loadAttributes(context, attrs);
		initPaints();
	}

	private void loadAttributes(Context context, AttributeSet attrs) {
		Theme theme = context.getTheme();
		TypedArray t = theme.obtainStyledAttributes(attrs, StyleableIds.Styleable.MemoryProgressView, 0, 0);
		
		// Index 0 of the styleable gives the stroke width, 10 px if absent.
		strokeWidth = t.getDimension(0, 10f);
	}

	private void initPaints() {
		fillPaint = new Paint();
		fillPaint.setAntiAlias(true);
		fillPaint.setStyle(Paint.Style.FILL);
		
		ringPaint = new Paint();
		ringPaint.setAntiAlias(true);
		ringPaint.setColor(ringColor);
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setStrokeWidth(strokeWidth);
		
		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setARGB(0xff, 0xff, 0xff, 0xff);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		int min = Math.min(w, h);
		radius = min / 2;
		centerX = w / 2;
		centerY = h / 2;
		
		// The ring sits two stroke widths inside the disc's edge.
		ringRadius = radius - 2 * strokeWidth;
		ringBounds.left = centerX - ringRadius;
		ringBounds.top = centerY - ringRadius;
		ringBounds.right = centerX - ringRadius + 2 * ringRadius;
		ringBounds.bottom = centerY - ringRadius + 2 * ringRadius;
		
		textPaint.setTextSize(radius / 2);
		final Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
		// Rounded up to a whole pixel and used below to place the text baseline.
		textHeight = (int) Math.ceil(fontMetrics.descent - fontMetrics.ascent);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawCircle(centerX, centerY, radius, fillPaint);
		// At zero or negative progress only the disc is drawn, with no ring or number.
		if (progress > 0) {
			// Sweep is progress / max * 360 clockwise from the top. For example, 75 of 100 gives
			// 270 degrees.
			canvas.drawArc(ringBounds, -90f, (float)progress / maxProgress * 360f, false, ringPaint);
			String progressText = String.valueOf(progress);
			float textLen = textPaint.measureText(progressText, 0, progressText.length());
			// Adding a quarter of the text height to the center places the baseline so the digits
			// look roughly centered vertically.
			canvas.drawText(progressText, centerX - textLen / 2, centerY + textHeight / 4, textPaint);
		}
	}

	public void setProgress(int progress, int bkColor) {
		this.progress = progress;
		fillPaint.setColor(bkColor);
		postInvalidate();
	}
	
	public int getProgress() {
		return progress;
	}
}
