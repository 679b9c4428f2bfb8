package com.syvabex.lockscreen.landingpage.front;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.syvabex.lockscreen.Logger;
import com.locker.lockscreen.security.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

public class FrontCometView extends SurfaceView implements SurfaceHolder.Callback {
	private static final float[] xFactors = { 2, -0.8f, -2, 0.8f };
	private static final float[] yFactors = { 3, -0.8f, -1, 0.8f };
	private SurfaceHolder holder;
	private CometPool cometPool;
	private List<CircleComet> comets;
	private List<IconComet> icons;
	private float progress;
	private boolean running;
	private int animTop;
	private int width;
	private static int bubbleRadius;

	private class CometThread extends Thread {
		float lastProgress = -1;

		@Override
		public void run() {
			super.run();
			try {
				List<CircleComet> removeList = new LinkedList<CircleComet>();
				int iconIdx = 0;
				float showIconStep;
				try {
					// Icons are released during the first 30% of the fall from progress 1. With
					// three icons the step is 0.1, so icons appear once progress drops below 0.9,
					// 0.8 and 0.7. With no icons the division gives infinity, not an exception.
					showIconStep = 0.3f / icons.size();
				} catch (Exception e) {
					Logger.logException("cometview", e);
					showIconStep = 1.0f;
				}
				logMessage("showIconStep:" + showIconStep);
				// 进度低于该阈值时放出下一个图标
				float showIconTh = 1.0f - showIconStep;
				int frame = 0;
				// The thread runs until progress reaches 0 and every circle comet has finished.
				while (progress > 0 || comets.size() != 0) {
					long startTime = System.currentTimeMillis();
					frame++;
					Canvas canvas = holder.lockCanvas();
					canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
					// New comets spawn every frame below 30% progress and every 4th frame above
					// it, but only when progress has changed since the last spawn.
					if (frame % (progress < 0.3f ? 1 : 4) == 0 && lastProgress != progress) {
						lastProgress = progress;
						CircleComet item = cometPool.obtain();
						item.setPosition(new Point((int) (width * progress), animTop));
						item.xFactorIndex = new Random().nextInt(xFactors.length);
						comets.add(item);
					}
					for (CircleComet b : comets) {
						if (b.isFinished()) {
							removeList.add(b);
						} else {
							b.draw(canvas);
						}
					}
					// Finished comets are removed after the loop, because removing them during
					// iteration would throw ConcurrentModificationException.
					for (CircleComet b : removeList) {
						cometPool.recycle(b);
						comets.remove(b);
					}
					removeList.clear();
					// At most one icon is released per frame.
					if (icons != null && icons.size() > 0 && iconIdx < icons.size() && progress < showIconTh) {
						try {
							IconComet item = icons.get(iconIdx);
							iconIdx++;
							item.active = true;
							item.setPosition(new Point((int) (width * progress), animTop));
							item.xFactorIndex = iconIdx % xFactors.length;
						} catch (Exception e) {
							Logger.logException("cometview", e);
						}
						showIconTh -= showIconStep;
					}
					for (IconComet b : icons) {
						if (b.active && !b.isFinished()) {
							b.draw(canvas);
						}
					}
					holder.unlockCanvasAndPost(canvas);
					// 控制帧率
					Thread.sleep(Math.max(0, 40 - (System.currentTimeMillis() - startTime)));
				}
				running = false;
			} catch (Exception e) {
				Logger.logException("cometview", e);
				// e.g. no canvas before the surface is ready: the next updateProgress starts again
				running = false;
			}
		}
	}

	public FrontCometView(Context context, AttributeSet attrs) {
		super(context, attrs);
		bubbleRadius = getResources().getDimensionPixelOffset(R.dimen.front_optimize_bubble_radius);
		holder = getHolder();
		setZOrderOnTop(true);
		holder.setFormat(PixelFormat.TRANSLUCENT);
		holder.addCallback(this);
		cometPool = new CometPool();
		comets = new LinkedList<FrontCometView.CircleComet>();
		icons = new ArrayList<FrontCometView.IconComet>();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {

	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		this.width = width;
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

	}

	/**
	 * Starts the animation thread the first time progress drops below 1. Later calls only update
	 * the value the thread reads.
	 */
	public void updateProgress(float percent) {
		progress = percent;
		if (!running && progress < 1) {
			running = true;
			new CometThread().start();
			logMessage("Animation thread start");
		}
	}

	private void logMessage(String msg) {
		Logger.logDebug("cometview", msg);
	}

	public void setAnimTop(int top) {
		animTop = top;
	}

	public void setAppList(List<FrontLandingPageGuideActivity.AppItem> appList) {
		if (appList == null) {
			return;
		}
		int count = appList.size();
		if (count == 0) {
			return;
		}
		// At most five icons are used. Each drawable is drawn into a bitmap of its own size.
		if (count > 5)
			count = 5;
		icons.clear();
		for (int i = 1; i <= count; i++) {
			IconComet cc = new IconComet();
			Drawable d = appList.get(i - 1).drawable;
			cc.icon = Bitmap.createBitmap(Math.max(1, d.getIntrinsicWidth()), Math.max(1, d.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
			d.setBounds(0, 0, cc.icon.getWidth(), cc.icon.getHeight());
			d.draw(new Canvas(cc.icon));
			icons.add(cc);
		}
	}

	private class Comet {
		protected Point position;
		protected float progress;
		protected float speed;
		protected Paint paint;
		protected int xFactorIndex;

		public Comet() {
			reset();
		}

		/**
		 * Each draw advances the comet by its speed, capped at 1.
		 */
		void draw(Canvas canvas) {
			progress += speed;
			if (progress > 1) {
				progress = 1;
			}
		}

		void reset() {
			progress = 0;
		}

		void setPosition(Point point) {
			this.position = point;
		}

		boolean isFinished() {
			return progress >= 1;
		}
	}

	private class CircleComet extends Comet {

		CircleComet() {
			// 0.2 per frame means a circle comet lives 5 frames, about 200 ms.
			speed = 0.2f;
		}

		@Override
		void reset() {
			super.reset();
			paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(getResources().getColor(R.color.front_theme_blue));
			paint.setStyle(Style.FILL);
		}

		@Override
		void draw(Canvas canvas) {
			super.draw(canvas);
			float x = position.x - 35 * progress;
			float y = position.y + 30 / xFactors[xFactorIndex] * progress;
			if (progress >= 0.7f) {
				// Opaque until progress 0.7, then fading to 0 at the end.
				paint.setAlpha((int) ((1 - progress) / (1 - 0.7f) * 255));
			}
			canvas.drawCircle(x, y, bubbleRadius * progress, paint);
		}
	}

	private class CometPool {
		LinkedList<CircleComet> pool = new LinkedList<CircleComet>();

		CircleComet obtain() {
			return pool.size() > 0 ? pool.poll() : new CircleComet();
		}

		void recycle(CircleComet comet) {
			comet.reset();
			pool.add(comet);
		}
	}

	private class IconComet extends Comet {
		private Bitmap icon;
		private boolean active;
		private Matrix matrix = new Matrix();

		private IconComet() {
			super();
		}

		@Override
		void reset() {
			super.reset();
			paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setStyle(Style.FILL);
			// 1/15 per frame means an icon takes about 15 frames, about 600 ms, spinning 90
			// degrees and growing to 0.6 of its size.
			speed = 1.0f / 15;
		}

		@Override
		void draw(Canvas canvas) {
			super.draw(canvas);
			float x = position.x - 25 * progress;
			float y = position.y + 50 / yFactors[xFactorIndex] * progress;
			if (progress >= 0.7f) {
				paint.setAlpha((int) ((1 - progress) / (1 - 0.7f) * 255));
			}
			matrix = new Matrix();
			matrix.postRotate(progress * 90, icon.getWidth() / 2, icon.getHeight() / 2);
			matrix.postScale(progress * 0.6f, progress * 0.6f);
			matrix.postTranslate(x, y);
			canvas.drawBitmap(icon, matrix, paint);
		}
	}
}
