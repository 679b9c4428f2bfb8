/*
 * Custom view that, once start() is called, animates a stroked circle that grows, dips and
 * settles, then draws a check mark inside it stroke by stroke and keeps showing the finished
 * figure. Each phase is timed against the clock in onDraw: a frame that isn't done calls
 * invalidate so the next frame comes. setState switches phase, and firstFrame restarts the clock.
 * Sizes come from dimension resources in initPaints, while onSizeChanged fixes the centre and the
 * check's end point, which both strokes rotate about. The listener hears onFinished once, on the
 * last check-mark frame.
 */
package com.syvabex.lockscreen.notification.guide;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.locker.lockscreen.security.R;

public class CheckMarkView extends View {

	private enum AnimState {
		IDLE, CIRCLE, CHECK_MARK, FINISHED,
	}

	public interface AnimListener {

		public void onFinished();
	}

	private AnimState state;
	private Resources resources;
	private long startTime;
	/**
	 * Set by resetTimer; the next frame only records startTime and redraws, so each phase's clock
	 * begins there.
	 */
	private boolean firstFrame = true;
	/**
	 * Until start() is called, onDraw draws nothing, so the IDLE state never reaches the switch.
	 */
	private boolean running = false;
	private Paint strokePaint, fillPaint;
	private long elapsedTime;

	private int radius; // final radius for big circle
	private int centerX, centerY;
	private int offsetX, offsetY;
	private int checkWidth;
	private int leftHeight, rightHeight;
	private int cornerRadius;
	private int leftStrokeTime, rightStrokeTime;
	private int leftProgress = 0, rightProgress = 0;
	private RectF leftRect = new RectF();
	private RectF rightRect = new RectF();
	private int endX;
	private int endY;
	private int currentRadius;
	private int alpha;
	private AnimListener animListener;

	public CheckMarkView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints();

		state = AnimState.IDLE;
	}

	public void setAnimListener(AnimListener listener) {
		this.animListener = listener;
	}

	private void initPaints() {
		resources = getResources();
		leftRect = new RectF();
		rightRect = new RectF();

		fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		fillPaint.setColor(0xFF3CCD96);

		strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		strokePaint.setColor(0xFF3CCD96);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(resources
				.getDimensionPixelSize(R.dimen.lock_screen_landing_page_circle_stoke_size));

		cornerRadius = resources
				.getDimensionPixelSize(R.dimen.lock_screen_check_mark_round_angle);
		checkWidth = resources
				.getDimensionPixelSize(R.dimen.lock_screen_check_mark_round_width);
		leftHeight = resources
				.getDimensionPixelSize(R.dimen.lock_screen_check_mark_round_left_height);
		rightHeight = resources
				.getDimensionPixelSize(R.dimen.lock_screen_check_mark_round_right_height);
		offsetX = resources.getDimensionPixelSize(R.dimen.lock_screen_check_mark_offset_x);
		offsetY = resources.getDimensionPixelSize(R.dimen.lock_screen_check_mark_offset_y);
		radius = resources
				.getDimensionPixelSize(R.dimen.lock_screen_landing_page_circle_view_size) / 2;

		// Splits the 200 ms check stroke by stroke length: with heights 10 and 30, the left stroke
		// gets 50 ms and the right gets 150 ms.
		leftStrokeTime = (int) (leftHeight * 1.0 / (leftHeight + rightHeight) * 200.0);
		rightStrokeTime = 200 - leftStrokeTime;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		centerX = w >> 1;
		centerY = h >> 1;

		// Both rectangles end at the check's end point (endX, endY); leftRect's bottom and
		// rightRect's top are set each frame in onDraw.
		leftRect.left = centerX + offsetX - checkWidth;
		leftRect.right = centerX + offsetX;
		leftRect.top = centerY + offsetY - leftHeight;

		rightRect.left = centerX + offsetX - checkWidth;
		rightRect.right = centerX + offsetX;
		rightRect.bottom = centerY + offsetY;

		endX = centerX + offsetX;
		endY = centerY + offsetY;
	}

	public void start() {
		running = true;

		setState(AnimState.CIRCLE);
	}

	private void setState(AnimState animState) {
		state = animState;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (!running) {
			return;
		}
		super.onDraw(canvas);
		switch (state) {
		case CIRCLE:
			elapsedTime = SystemClock.elapsedRealtime() - startTime;

			if (firstFrame) {
				startTime = SystemClock.elapsedRealtime();
				firstFrame = false;
				invalidate();
			} else if (elapsedTime <= 150) {
				// extend
				currentRadius = (int) (elapsedTime * 1.0 / 150 * radius);
				// Opacity rises with the radius: at 75 ms both are at half, giving alpha 127 and
				// half the radius.
				alpha = (int) (elapsedTime * 1.0 / 150 * 255);
				strokePaint.setAlpha(alpha);
				canvas.drawCircle(centerX, centerY, currentRadius, strokePaint);

				invalidate();
			} else if (elapsedTime <= 275) {
				// shrink little
				strokePaint.setAlpha(255);
				// From 150 to 275 ms the radius falls linearly to 70%; at 212.5 ms pr is 0.15,
				// giving 85% of the radius.
				double pr = (elapsedTime - 150) * 0.3 / 125; // percentage
				currentRadius = (int) (radius * (1 - pr));
				canvas.drawCircle(centerX, centerY, currentRadius, strokePaint);

				invalidate();
			} else if (elapsedTime <= 400) {
				// extend little
				double pr = (elapsedTime - 150 - 125) * 0.3 / 125; // percentage
				// Grows back from 70% to the full radius by 400 ms, so the circle ends at the size
				// that CHECK_MARK and FINISHED draw.
				currentRadius = (int) (radius * (0.7 + pr));
				canvas.drawCircle(centerX, centerY, currentRadius, strokePaint);

				invalidate();
			} else {
				// Past 400 ms the clock resets, so the check-mark phase starts from its own first
				// frame.
				resetTimer();

				setState(AnimState.CHECK_MARK);
			}
			break;

		case CHECK_MARK:

			canvas.drawCircle(centerX, centerY, radius, strokePaint);

			canvas.save();
			canvas.rotate(-45, endX, endY);
			// Uses leftProgress from the previous frame, since it is updated below; the rotation
			// about the end point turns the upright bar into the check's short arm.
			leftRect.bottom = centerY + offsetY - leftHeight + leftProgress;
			canvas.drawRect(leftRect, fillPaint);
			canvas.restore();

			elapsedTime = SystemClock.elapsedRealtime() - startTime;

			if (firstFrame) {
				startTime = SystemClock.elapsedRealtime();
				firstFrame = false;
				invalidate();
			} else if (elapsedTime <= leftStrokeTime) {
				// The short arm grows linearly: halfway through leftStrokeTime it is half of
				// leftHeight.
				leftProgress = (int) ((SystemClock.elapsedRealtime() - startTime) * 1.0
						/ leftStrokeTime * leftHeight);

				invalidate();
			} else if (elapsedTime <= 200) {
				leftProgress = leftHeight;
				rightProgress = (int) ((elapsedTime - leftStrokeTime) * 1.0
						/ rightStrokeTime * rightHeight);

				canvas.save();
				canvas.translate(-cornerRadius, cornerRadius);
				canvas.rotate(45, endX, endY);
				// The long arm rises from the end point: its top moves up by rightProgress and
				// reaches rightHeight at 200 ms.
				rightRect.top = centerY + offsetY - rightProgress;
				canvas.drawRoundRect(rightRect, cornerRadius, cornerRadius, fillPaint);
				canvas.restore();

				invalidate();
			} else if (elapsedTime >= 200) {
				canvas.save();
				canvas.translate(-cornerRadius, cornerRadius);
				canvas.rotate(45, endX, endY);
				rightRect.top = centerY + offsetY - rightHeight;
				canvas.drawRoundRect(rightRect, cornerRadius, cornerRadius, fillPaint);
				canvas.restore();

				// Fires once, on the frame that first reaches 200 ms, before FINISHED is drawn.
				if (animListener != null)
					animListener.onFinished();

				setState(AnimState.FINISHED);
			}
			break;
		case FINISHED:
			// Static final figure; nothing here calls invalidate, so redrawing stops.
			canvas.drawCircle(centerX, centerY, radius, strokePaint);

			canvas.save();
			canvas.rotate(-45, endX, endY);
			leftRect.bottom = centerY + offsetY;
			canvas.drawRect(leftRect, fillPaint);
			canvas.restore();

			canvas.save();
			canvas.translate(-cornerRadius, cornerRadius);
			canvas.rotate(45, endX, endY);
			rightRect.top = centerY + offsetY - rightHeight;
			canvas.drawRoundRect(rightRect, cornerRadius, cornerRadius, fillPaint);
			canvas.restore();
			break;
		default:
			// Only IDLE could reach this, and running is never true in IDLE.
			throw new RuntimeException("wrong status");
		}
	}

	private void resetTimer() {
		firstFrame = true;
		startTime = 0;
	}
}
