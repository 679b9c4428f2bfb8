package com.syvabex.lockscreen.landingpage.front;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.locker.lockscreen.security.R;

import java.util.LinkedList;
import java.util.List;

/**
 * 前贴页面上的气泡动画
 * 
 */
public class FrontBubbleView extends SurfaceView implements SurfaceHolder.Callback {
	private SurfaceHolder holder;
	private static int bubbleRadius;
	private List<Bubble> bubbles;

	private int width, height;
	private float scale;
	private long elapsed, duration;

	private class BubbleThread extends Thread {
		@Override
		public void run() {
			super.run();
			try {
				// Time advances by a fixed 40 ms per frame, about 25 fps, whatever the real
				// drawing time was. The animation therefore lasts at least the given duration.
				while (elapsed <= duration && !Thread.interrupted()) {
					long startTime = System.currentTimeMillis();// 记录开始绘制的时间
					Canvas canvas = holder.lockCanvas();
					// No canvas while the surface is not ready or is going away: that frame is
					// skipped, and the bubbles show from the frame the surface is there.
					if (canvas != null) {
						// The surface is translucent and on top, so every frame clears to transparent
						// before the bubbles are redrawn.
						canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
						for (Bubble b : bubbles) {
							b.draw(canvas, elapsed);
						}
						holder.unlockCanvasAndPost(canvas);
					}
					elapsed += 40;
					Thread.sleep(Math.max(0, 40 - (System.currentTimeMillis() - startTime)));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private class Bubble {
		private Point start, end;
		private long startTime;
		private long lifetime;
		private Paint paint;

		Bubble(Point start, Point end, long startTime, long endTime) {
			this.start = start;
			this.end = end;
			this.startTime = startTime;
			this.lifetime = endTime - startTime;
			paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(Color.WHITE);
			paint.setStyle(Style.FILL);
		}

		void draw(Canvas canvas, long time) {
			if (time >= startTime) {
				// Progress runs from 0 when the bubble appears to 1 at the end of the whole
				// duration, since every bubble ends at duration.
				float progress = (float) (time - startTime) / lifetime;
				float x = start.x + (end.x - start.x) * progress;
				float y = start.y + (end.y - start.y) * progress;
				if (progress >= 0.2f) {
					// Fully opaque until progress 0.2, then fading linearly to 0. For example,
					// progress 0.6 gives alpha 127.
					paint.setAlpha((int) ((1 - progress) / (1 - 0.2f) * 255));
				}
				canvas.drawCircle(x, y, progress * bubbleRadius, paint);
			}
		}
	}

	public FrontBubbleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		holder = getHolder();
		setZOrderOnTop(true);
		holder.setFormat(PixelFormat.TRANSLUCENT);
		holder.addCallback(this);
		bubbleRadius = getResources().getDimensionPixelOffset(R.dimen.front_optimize_bubble_radius);
	}

	/**
	 * Relies on surfaceChanged having already set the width, height and scale. Before that, every
	 * bubble's path starts at the corner offset by one radius.
	 */
	public void start(long duration) {
		setVisibility(VISIBLE);
		this.duration = duration;
		elapsed = 0;
		createBubbles();
		new BubbleThread().start();
	}

	private void createBubbles() {
		bubbles = new LinkedList<FrontBubbleView.Bubble>();

		Bubble b1 = new Bubble(scaledPoint(width * 0.2f, height), scaledPoint(0, 0), 0, duration);
		bubbles.add(b1);

		// Bubbles start at 0%, 10%, 50% and 30% of the duration, so later bubbles travel for a
		// shorter time.
		Bubble b2 = new Bubble(scaledPoint(width * 0.6f, height), scaledPoint(width * 0.5f, 0), toInt(duration * 0.1f), duration);
		bubbles.add(b2);

		Bubble b3 = new Bubble(scaledPoint(width * 0.6f, height), scaledPoint(width * 0.7f, 0), toInt(duration * 0.5f), duration);
		bubbles.add(b3);

		Bubble b4 = new Bubble(scaledPoint(width * 0.6f, height), scaledPoint(width * 0.9f, 0), toInt(duration * 0.3f), duration);
		bubbles.add(b4);
	}

	private Point scaledPoint(float x, float y) {
		// Points are shifted by one radius so a full-size circle is never clipped at the left or
		// top edge.
		return new Point((int) (bubbleRadius + x * scale), (int) (bubbleRadius + y * scale));
	}

	private int toInt(float f) {
		return (int) f;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {

	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// Keeps a margin of one radius on each side. For example, a width of 1080 with radius 20
		// gives a drawable width of 1040 and a scale of about 0.963.
		scale = (float) (width - 2 * bubbleRadius) / width;
		this.width = width - 2 * bubbleRadius;
		this.height = height - 2 * bubbleRadius;
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

	}
}
