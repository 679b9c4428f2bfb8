/*
 * Draws a battery gauge with a percentage label, either as an outlined battery (body, tip,
 * gradient fill, a moving shimmer and digits that change color over the fill) or as plain text.
 * setPowerPercent clamps the level, picks one of two color sets and recomputes geometry through
 * updateLayout once the view has a size. onSizeChanged runs updateLayout only while layoutDone is
 * still false. onDraw shifts the canvas by contentOffsetX and hands off to one of two draw
 * methods. The outlined drawing calls invalidate itself, so it redraws every frame and moves the
 * shimmer by the time elapsed since startCharging.
 */
package com.syvabex.lockscreen.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.syvabex.lockscreen.StyleableIds;
import com.locker.lockscreen.security.R;

public class BatteryPercentView extends View {

    /**
     * updateLayout reads index 1 of each array: for a 400 px wide view the body is 0.9113 * 400 ≈
     * 364.5 px and the tip 0.0345 * 400 ≈ 13.8 px.
     */
    private static final float[] BODY_WIDTH_RATIOS = new float[] {0.9536f, 0.9113f};
    private static final float[] TIP_WIDTH_RATIOS = new float[] {0.0361f, 0.0345f};

    /**
     * Five colors in the commented order, used by setPowerPercent when the level is above 20.
     */
    private static final int[] HIGH_POWER_COLORS = new int[]{
        65520,// shimmer start color
        -1120736006,// shimmer end color
        -16729601,// fill start color
        -11343361,// fill end color
        -8847367,// fill paint color
    };

    /**
     * Same layout as HIGH_POWER_COLORS, used when the level is 20 or less.
     */
    private static final int[] LOW_POWER_COLORS = new int[] {
        16751510,// shimmer start color
        -39821,// shimmer end color
        -419479975,// fill start color
        -419477406,// fill end color
        -1,// fill paint color
    };
    
    private Path tipPath;
    private RectF tipRect;
    private RectF outlineRect;
    private RectF fillRect;
    private Path fillPath;
    private LinearGradient fillShader;
    private RectF shimmerRect;
    private Matrix shimmerMatrix;
    private Paint outlinePaint;
    private Paint textPaint;
    private Paint fillPaint;
    private float cornerRadius;
    private Paint shimmerPaint;
    /**
     * Left inset that centers the body horizontally; onDraw translates the canvas by it before any
     * drawing.
     */
    private float contentOffsetX;
    private float halfStrokeWidth;
    private float strokeWidth;
    private float smallCornerRadius;
    private float animRange;
    private Bitmap shimmerBitmap;
    /**
     * Origin of the shimmer phase; it stays 0 until startCharging is called, so until then the
     * phase follows wall-clock time.
     */
    private long chargeStartTime;
    private String percentText;
    private boolean outlineStyle;
    private float textX;
    private float textY;
    private boolean charging;
    private float textSize;
    private float smallTextSize;
    private PorterDuffXfermode xferModeXor;
    /**
     * Always within 1..100 after setPowerPercent.
     */
    private int powerPercent;
    private int shimmerStartColor;
    private int shimmerEndColor;
    private int fillEndColor;
    /**
     * X of the half-size "%" sign, placed just right of the digits.
     */
    private float percentX;
    /**
     * Set by updateLayout; once true, onSizeChanged stops recomputing and only setPowerPercent
     * triggers a new layout.
     */
    private boolean layoutDone;
    private int textAlpha;
    private int fillStartColor;

    public BatteryPercentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        outlineStyle = true;
        percentText = "";
        textAlpha = 255;
        // Charging starts as true, so the shimmer moves from the first frame.
        charging = true;
        layoutDone = false;
        readAttributes(attrs);
    }

    private void readAttributes(AttributeSet attrs) {
        TypedArray array = getContext().obtainStyledAttributes(attrs, StyleableIds.Styleable.BatteryPercentView);
        // Outlined style is the default when the attribute is absent; the value is never changed
        // afterwards.
        outlineStyle = array.getBoolean(StyleableIds.Styleable.BatteryPercentView_isNormalStyle, true);
        array.recycle();
        strokeWidth = getResources().getDimension(R.dimen.lock_screen_battery_view_outline_stroke_width);
        cornerRadius = getResources().getDimension(R.dimen.lock_screen_battery_view_outline_power_corner);
        halfStrokeWidth = strokeWidth / 2.0f;
        smallCornerRadius = getResources().getDimension(R.dimen.lock_screen_battery_view_outline_small_part_corner);
        outlineRect = new RectF();
        tipRect = new RectF();
        tipPath = new Path();
        // Used when drawing the text over the fill so that overlapping pixels cancel out.
        xferModeXor = new PorterDuffXfermode(PorterDuff.Mode.XOR);
        outlinePaint = new Paint();
        outlinePaint.setDither(true);
        outlinePaint.setAntiAlias(true);
        outlinePaint.setColor(0xBDFFFFFF);// semi transparent white
        outlinePaint.setStrokeWidth(strokeWidth);
        outlinePaint.setStyle(Paint.Style.STROKE);
        textPaint = new Paint();
        textPaint.setDither(true);
        textPaint.setAntiAlias(true);
        textPaint.setColor(0xFF0085B9);
        textPaint.setTextAlign(Paint.Align.LEFT);
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setDither(true);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setTextAlign(Paint.Align.LEFT);
        fillRect = new RectF();
        fillPath = new Path();
        shimmerMatrix = new Matrix();
        shimmerPaint = new Paint();
        shimmerPaint.setDither(true);
        shimmerPaint.setAntiAlias(true);
        shimmerPaint.setStyle(Paint.Style.FILL);
        shimmerRect = new RectF();
    }

    public void setPowerPercent(int powerPercent) {
        // Clamps the level, e.g. 150 becomes 100 and 0 or -5 become 1.
        if (powerPercent > 100) {
            powerPercent = 100;
        } else if (powerPercent < 1) {
            powerPercent = 1;
        }
        percentText = String.valueOf(powerPercent);
        this.powerPercent = powerPercent;
        // Exactly 20 still counts as low power.
        if (powerPercent <= 20) {
            shimmerStartColor = LOW_POWER_COLORS[0];
            shimmerEndColor = LOW_POWER_COLORS[1];
            fillStartColor = LOW_POWER_COLORS[2];
            fillEndColor = LOW_POWER_COLORS[3];
            fillPaint.setColor(LOW_POWER_COLORS[4]);
        } else {
            shimmerStartColor = HIGH_POWER_COLORS[0];
            shimmerEndColor = HIGH_POWER_COLORS[1];
            fillStartColor = HIGH_POWER_COLORS[2];
            fillEndColor = HIGH_POWER_COLORS[3];
            fillPaint.setColor(HIGH_POWER_COLORS[4]);
        }
        // Before the first layout the size is 0, so the geometry is left to onSizeChanged.
        if (getWidth() > 0 && getHeight() > 0) {
            updateLayout();
        }
    }

    /**
     * Shimmer offset in pixels, sweeping from -animRange to 2 * animRange once every 2000 ms. With
     * animRange 100 and 500 ms into the cycle: 0.25 * (200 - (-100)) - 100 = -25.
     */
    private float getCutChargingAnimMovingDistance() {
        long passedTime = (System.currentTimeMillis() - chargeStartTime) % 2000;
        float percent = passedTime / 2000f;
        float end = animRange * 2;
        float start = -animRange;
        return percent * (end - start) + start;
    }
    
    private void updateLayout() {
        layoutDone = true;
        float h = getHeight();
        float tipH = h * 0.2556f;
        float w = getWidth() * BODY_WIDTH_RATIOS[1];
        float tipW = getWidth() * TIP_WIDTH_RATIOS[1];
        // E.g. width 400: (1 - 0.9113) * 400 / 2 ≈ 17.7 px on each side.
        contentOffsetX = (1 - BODY_WIDTH_RATIOS[1]) * getWidth() / 2f;
        tipRect.left = contentOffsetX + w - tipW + halfStrokeWidth;
        textSize = h * 0.5f;
        smallTextSize = textSize * 0.5f;
        fillPaint.setTextSize(h * 0.5f);
        Paint.FontMetrics fm = fillPaint.getFontMetrics();
        textX = w / 2.0f - fillPaint.measureText(percentText) / 2.0f;
        // Baseline that centers the glyph box vertically: half the height plus half of descent
        // minus ascent, less the bottom metric.
        textY = h / 2.0f + (fm.descent - fm.ascent) * 0.5f - fm.bottom;
        // The gap between the digits and "%" is 2.16% of the body width.
        percentX = textX + fillPaint.measureText(percentText) + w * 0.0216f;
        // Plain text style needs only the text positions, so the fill, tip and shimmer are not
        // built.
        if (!outlineStyle) {
            invalidate();
            return;
        }
        tipRect.top = h / 2.0f - tipH / 2f + halfStrokeWidth;
        tipRect.right = tipRect.left + tipW - strokeWidth;
        tipRect.bottom = tipRect.top + tipH - strokeWidth;
        tipPath.reset();
        tipPath.addRoundRect(tipRect, new float[] {
                // top-left, top-right, bottom-right, bottom-left
                0, 0,
                smallCornerRadius, smallCornerRadius,
                smallCornerRadius, smallCornerRadius,
                0, 0}, Path.Direction.CCW);
        fillPath.reset();
        int percentToBeFilled = powerPercent;
        // A level of 1..4 still draws a 5% fill.
        if (percentToBeFilled < 5) {
            percentToBeFilled = 5;// keep a minimum fill of 5%
        }
        float percent = percentToBeFilled / 100.0f;
        float fillWidth = w * percent;
        float fillHeight = h;
        // X where the body outline's right corner arc begins.
        float fillRightRadiusLeftPosition = w - cornerRadius;
        fillRect.set(strokeWidth, strokeWidth, fillWidth - strokeWidth, getHeight() - strokeWidth);
        fillShader = new LinearGradient(fillRect.left, 0, fillRect.right, 0, fillStartColor, fillEndColor, Shader.TileMode.CLAMP);
        fillPaint.setShader(fillShader);
        // When the fill reaches into the right corner arc, its right corners are rounded to follow
        // the arc. cornerDepth never exceeds cornerRadius because fillWidth is at most w, so the
        // square root stays real. E.g. radius 10, depth 6: 10 - sqrt(100 - 36) = 2.
        if (fillWidth > fillRightRadiusLeftPosition) {
            float cornerDepth = (fillWidth - fillRightRadiusLeftPosition);
            float offset = cornerRadius - (float) Math.sqrt(cornerRadius * cornerRadius - cornerDepth * cornerDepth);
            fillPath.addRoundRect(fillRect, new float[] {
                    // top-left, top-right, bottom-right, bottom-left
                    cornerRadius, cornerRadius,
                    cornerDepth, offset,
                    cornerDepth, offset,
                    cornerRadius, cornerRadius}, Path.Direction.CCW);
        } else {
            fillPath.addRoundRect(fillRect, new float[] {
                    // top-left, top-right, bottom-right, bottom-left
                    cornerRadius, cornerRadius,
                    0, 0,
                    0, 0,
                    cornerRadius, cornerRadius}, Path.Direction.CCW);
        }
        // The shimmer gradient spans the fill width and repeats every animRange pixels.
        animRange = w * percent;
        shimmerRect.set(0, 0, animRange, fillHeight);
        LinearGradient shimmerShader = new LinearGradient(0, 0, animRange, 0, shimmerStartColor, shimmerEndColor, Shader.TileMode.REPEAT);
        shimmerPaint.setShader(shimmerShader);
        // The shimmer is rendered once into a bitmap half the body wide; drawOutlineStyle only
        // moves it with shimmerMatrix.
        shimmerBitmap = Bitmap.createBitmap((int) (w / 2f), (int) fillHeight, Bitmap.Config.ARGB_8888);
        Canvas bitmapCanvas = new Canvas(shimmerBitmap);
        bitmapCanvas.drawRect(shimmerRect, shimmerPaint);
        textPaint.setTextSize(h * 0.5f);
        outlineRect.set(strokeWidth, strokeWidth,
                w - strokeWidth, fillHeight - strokeWidth);
        invalidate();
    }

    /**
     * Paint order matters. First the translucent body and tip, then the digits in textPaint.
     * Inside a separate layer come the fill, the shimmer and the digits again with XOR, so where
     * the digits overlap the fill both are cleared and the earlier textPaint digits show through.
     * The stroke outline is drawn last, on top.
     */
    private void drawOutlineStyle(Canvas canvas) {
        // draw outline
        outlinePaint.setStyle(Paint.Style.FILL);

        // draw outline background
        outlinePaint.setColor(0x1AFFFFFF);
        canvas.drawRoundRect(outlineRect, cornerRadius, cornerRadius, outlinePaint);

        // draw outline tip background
        outlinePaint.setColor(0x66FFFFFF);
        canvas.drawRoundRect(tipRect, smallCornerRadius, smallCornerRadius, outlinePaint);
        textPaint.setAlpha(textAlpha);
        canvas.drawText(percentText, textX, textY, textPaint);
        // "%" is drawn at half size, and the size is then restored for the next frame.
        textPaint.setTextSize(fillPaint.getTextSize() * 0.5f);
        canvas.drawText("%", percentX, textY, textPaint);
        textPaint.setTextSize(fillPaint.getTextSize());
        int sc = canvas.saveLayer(0, 0, getWidth(), getHeight(), null,
                Canvas.MATRIX_SAVE_FLAG
                        | Canvas.CLIP_SAVE_FLAG
                        | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
                        | Canvas.FULL_COLOR_LAYER_SAVE_FLAG
                        | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
        canvas.drawPath(fillPath, fillPaint);
        // A full battery shows no shimmer. SRC_ATOP keeps the shimmer only where fill pixels
        // already exist in the layer.
        if (powerPercent < 100) {
            fillPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
            canvas.drawBitmap(shimmerBitmap, shimmerMatrix, fillPaint);
        }
        // fillPaint is shared with updateLayout and the next frame, so its shader, xfermode, alpha
        // and text size are put back afterwards.
        fillPaint.setShader(null);
        fillPaint.setXfermode(xferModeXor);
        fillPaint.setAlpha(textAlpha);
        canvas.drawText(percentText, textX, textY, fillPaint);
        fillPaint.setTextSize(textPaint.getTextSize() * 0.5f);
        canvas.drawText("%", percentX, textY, fillPaint);
        fillPaint.setAlpha(0xff);
        fillPaint.setXfermode(null);
        fillPaint.setShader(fillShader);
        fillPaint.setTextSize(textPaint.getTextSize());
        canvas.restoreToCount(sc);
        if (charging) {
            // do anim
            fillPaint.setAlpha(0xff);
            // The translation is set after the shimmer was drawn, so it takes effect on the next
            // frame.
            shimmerMatrix.setTranslate(getCutChargingAnimMovingDistance(), 0);
        } else {
            fillPaint.setAlpha(0);
        }
        // draw outline
        fillPaint.setAlpha(0xff);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setColor(0xBDFFFFFF);// semi transparent white
        canvas.drawRoundRect(outlineRect, cornerRadius, cornerRadius, outlinePaint);
        canvas.drawPath(tipPath, outlinePaint);
        // Requests another frame on every draw, which keeps the shimmer animation running.
        invalidate();
    }

    /**
     * updateLayout returns before giving fillPaint a shader in this style, so the text uses the
     * color chosen by setPowerPercent.
     */
    private void drawSimpleStyle(Canvas canvas) {
        canvas.drawText(percentText, textX, textY, fillPaint);
        fillPaint.setTextSize(smallTextSize);
        canvas.drawText("%", percentX, textY, fillPaint);
        fillPaint.setTextSize(textSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.translate(contentOffsetX, 0);
        if (outlineStyle) {
            drawOutlineStyle(canvas);
        } else {
            drawSimpleStyle(canvas);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (!layoutDone) {
            updateLayout();
        }
    }

    /**
     * Restarts the shimmer cycle from offset -animRange.
     */
    public void startCharging() {
        charging = true;
        chargeStartTime = System.currentTimeMillis();
        invalidate();
    }

    /**
     * onDraw no longer updates shimmerMatrix, so the shimmer freezes at its last offset.
     */
    public void stopCharging() {
        charging = false;
        invalidate();
    }

    /**
     * Expects 0..255 and applies it to both text passes of the outlined style.
     */
    public void setPowerPercentTextAlpha(int alpha) {
        textAlpha = alpha;
        invalidate();
    }
}
