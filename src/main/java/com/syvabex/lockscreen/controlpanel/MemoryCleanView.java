/*
 * Draws two opposite spinning arcs while SystemHelper.killBackgroundApps runs on a worker thread,
 * then calls a CompletionListener. onDraw drives the animation itself: each frame advances
 * sweepProgress and, while running, schedules an invalidate 16 ms later. The worker only sets
 * finished. The listener fires from onDraw at the end of the next full sweep cycle, and stopSpin
 * then ends the loop.
 */
package com.syvabex.lockscreen.controlpanel;

import android.content.Context;
import android.content.res.Resources.Theme;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.syvabex.lockscreen.StyleableIds;
import com.syvabex.lockscreen.util.SystemHelper;

public class MemoryCleanView extends View {

	private Paint paint;
	private RectF arcBounds = new RectF();
	private int centerX;
	private int centerY;
	private float radius;
	private float strokeWidth;
	private float sweepProgress;
	private Handler handler = new Handler();
	
	private boolean running;
	private boolean finished;
	
	private CompletionListener listener;

	public MemoryCleanView(Context context, AttributeSet attrs) {
		super(context, attrs);
		loadAttributes(context, attrs);
		
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(0xfff43d3a);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(strokeWidth);
	}

	private void loadAttributes(Context context, AttributeSet attrs) {
		Theme theme = context.getTheme();
		TypedArray t = theme.obtainStyledAttributes(attrs, StyleableIds.Styleable.MemoryProgressView, 0, 0);
		
		// Index 0 of the MemoryProgressView styleable gives the stroke width, 10 px if absent.
		strokeWidth = t.getDimension(0, 10f);
		t.recycle();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		int min = Math.min(w, h);
		// Inset by the stroke width so the stroked arc stays inside the view.
		radius = min / 2 - strokeWidth;
		centerX = w / 2;
		centerY = h / 2;
		
		arcBounds.left = centerX - radius;
		arcBounds.top = centerY - radius;
		arcBounds.right = centerX - radius + 2 * radius;
		arcBounds.bottom = centerY - radius + 2 * radius;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The arc length rises from 0 to 120 degrees at mid-cycle and back. For example,
		// sweepProgress 0.5 gives 120 degrees centered at -90 + 360.
		float arcLeng = (float) (120. * Math.abs((Math.sin(sweepProgress * Math.PI))));
		// 720 degrees per cycle, so the pair makes two full turns each cycle.
		float startAngle = -90f + 720 * sweepProgress;
		canvas.drawArc(arcBounds, startAngle - arcLeng * 0.5f, 
				arcLeng, false, paint);
		canvas.drawArc(arcBounds, startAngle + 180 - arcLeng * 0.5f, 
				arcLeng, false, paint);
		
		// 0.02 per frame gives 50 frames per cycle, about 800 ms at 16 ms per frame.
		sweepProgress += 0.02f;
		if (sweepProgress >= 1f) {
			sweepProgress = 0f;
			if (finished && listener != null) {
				
				listener.onComplete();
				// stopSpin clears the listener and stops rescheduling, so onComplete fires once
				// per start.
				stopSpin();
			}
		}
		
		if (running) {
			scheduleRedraw(16);
		}
	}
	
	private void scheduleRedraw(int delay) {
		
		handler.removeCallbacks(redrawTask);
		handler.postDelayed(redrawTask, delay);
	}
	
	private Runnable redrawTask = new Runnable() {
		
		@Override
		public void run() {

			invalidate();
		}
	};
	
	public interface CompletionListener {
		
		public void onComplete();
	}
	
	public void start(CompletionListener listener) {
		this.listener = listener;
		
		running = true;
		sweepProgress = 0f;
		finished = false;
		// A zero delay makes the first invalidate run at once and begins the self-sustaining draw
		// loop.
		scheduleRedraw(0);
		
		// start to clean memory. 
		Thread t = new Thread() {
			
			@Override
			public void run() {

				super.run();
				SystemHelper.killBackgroundApps();
				finished = true;
			}
		};
		t.start();
	}
	
	public void stopSpin() {
		
		running = false;
		finished = false;
		listener = null;
	}
}
