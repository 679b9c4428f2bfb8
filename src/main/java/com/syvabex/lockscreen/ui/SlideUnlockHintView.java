/*
 * Draws three chevron arrows followed by a hint string and sweeps a gradient across them as a
 * slide prompt. A repeating ValueAnimator writes its progress into a translation matrix, and
 * drawArrows applies that matrix to the shader on each draw. onDraw always invalidates, so the
 * view redraws every frame. Sizes come from onMeasure, then onSizeChanged or refreshLayout turn
 * them into arrow paths, the gradient shader and the text position. One Paint serves both arrows
 * and text, switching between stroke and fill.
 */
package com.syvabex.lockscreen.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Shader;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;

import com.nineoldandroids.animation.ValueAnimator;
import com.syvabex.lockscreen.StyleableIds;
import com.syvabex.lockscreen.util.UiUtils;
import com.locker.lockscreen.security.R;

public class SlideUnlockHintView extends View {

    /**
     * These sizes are static, so all instances share them and each init recomputes them from its
     * own context.
     */
    private static int strokeWidth;
    private static int arrowStep;
    private static int arrowHeight;
    private static int arrowGap;
    private static int defaultTextSize;
    /**
     * Stop offsets along the gradient span, paired index by index with gradientColors.
     */
    private final static float[] gradientPositions = {0.0f, 0.3f, 1.0f};
    private final static int[] gradientColors = {0xE6FFFFFF, 0x30FFFFFF, 0x30FFFFFF};
    private Paint paint;
    private Shader shader;
    private Path[] arrowPaths;
    private Matrix gradientMatrix;
    private static int arrowPadding;
    private Rect textBounds;
    private Paint.FontMetrics fontMetrics;
    private String hintText;
    private Context mContext;
    private int hintAreaWidth;
    private int textX = 0;
    private int textY = 0;
    private int viewWidth;
    private int viewHeight;


    public SlideUnlockHintView(Context context) {
        super(context);
        // Without attributes no hint string is loaded, so this instance draws arrows only.
        init(context, null);
    }

    public SlideUnlockHintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context ctx, AttributeSet attrs) {
        mContext = ctx;
        strokeWidth = UiUtils.dpToPx(mContext, 1);
        arrowStep = UiUtils.dpToPx(mContext, 10);
        arrowHeight = UiUtils.dpToPx(mContext, 18);
        arrowGap = UiUtils.dpToPx(mContext, 8);
        defaultTextSize = UiUtils.dpToPx(mContext, 22);
        arrowPadding = UiUtils.dpToPx(mContext, 14);

        // Must run before the animator is built, because its duration is read from totalDuration.
        setDurations(1000, 1500);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        gradientMatrix = new Matrix();

        arrowPaths = new Path[3];
        animator = ValueAnimator.ofFloat(0, 1);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setDuration(totalDuration);
        animator.setRepeatMode(ValueAnimator.RESTART);
        // sweeps during the first phase, then holds at the end for the rest of the cycle
        animator.setInterpolator(new Interpolator() {
            @Override
            public float getInterpolation(float input) {
                // With the default 1000 and 1500 ms, firstPhaseRatio is 0.4 and speedFactor is
                // 2.5, so input 0.2 maps to 0.5 and every input from 0.4 on maps to 1.
                return input < firstPhaseRatio ? speedFactor * input : 1.0f;
            }
        });
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // Progress is ignored until a size change or refreshLayout has created the shader.
                if (SlideUnlockHintView.this.shader != null) {
                    float progress = (Float) valueAnimator.getAnimatedValue();
                    setGradientPositionByProgress(progress);
                }
            }
        });

        textBounds = new Rect();
        // Text is measured in fill style; drawArrows later switches to stroke and drawHintText
        // switches back.
        paint.setStyle(Paint.Style.FILL);
        if (attrs != null) {
            TypedArray typeArray = ctx.obtainStyledAttributes(attrs, StyleableIds.Styleable.SlideUnlockHintView);
            // The hint string is loaded only on this branch, and from resources rather than from
            // an attribute.
            hintText = mContext.getResources().getString(R.string.charging_screen_slide_to_enter);
            float textSize = typeArray.getDimension(StyleableIds.Styleable.SlideUnlockHintView_hintTextSize, defaultTextSize);
            int color = typeArray.getColor(StyleableIds.Styleable.SlideUnlockHintView_hintTextColor, Color.WHITE);
            // recycle must come after the last read from the TypedArray.
            typeArray.recycle();
            paint.setTextSize(textSize);
            paint.setColor(color);
        } else {
            paint.setTextSize(UiUtils.dpToPxFloat(mContext, 20));
            paint.setColor(Color.WHITE);
        }
        // Font metrics are taken after the text size is set, because textY depends on them.
        fontMetrics = paint.getFontMetrics();
        if (!TextUtils.isEmpty(hintText)) {
            paint.getTextBounds(hintText, 0, hintText.length(), textBounds);
        }
    }

    private ValueAnimator animator;
    private long firstPhaseDuration;
    private long secondPhaseDuration;
    private long totalDuration;
    private float firstPhaseRatio;
    private float speedFactor;

    /**
     * Example: 1000 and 1500 give a total of 2500, a ratio of 0.4 and a speed factor of 2.5.
     */
    private void setDurations(long firstPhaseDuration, long secondPhaseDuration) {
        this.firstPhaseDuration = firstPhaseDuration;
        this.secondPhaseDuration = secondPhaseDuration;
        totalDuration = this.firstPhaseDuration + this.secondPhaseDuration;
        firstPhaseRatio = (float) this.firstPhaseDuration / totalDuration;
        speedFactor = 1.0f / firstPhaseRatio;
    }

    /**
     * Only the matrix changes here, and drawArrows applies it. Full progress shifts by three times
     * (hintAreaWidth + arrowPadding), so 120 plus 20 gives 420 px.
     */
    private void setGradientPositionByProgress(float progress) {
        float factor = progress * (hintAreaWidth + arrowPadding) * 3;
        gradientMatrix.setTranslate(factor, 0.0f);
    }

    private void layoutArrows(int w, int h) {
        // Skipped for a zero size; it reads viewWidth and viewHeight set by onMeasure rather than
        // w and h.
        if (w != 0 || h != 0) {
            int textWidth = textBounds.width();
            hintAreaWidth = arrowStep + strokeWidth * 3 + textWidth > 0 ? arrowGap + textWidth : 0;
            // The arrows start arrowPadding to the left of where a centered block hintAreaWidth
            // wide would begin: a 600 px view, hintAreaWidth 220 and padding 40 give 150.
            int arrowsStartX = (viewWidth - hintAreaWidth) / 2 - arrowPadding;
            int arrowsStartY = (viewHeight - arrowHeight) / 2;
            for (int i = 0; i < 3; i++) {
                final Path arrow = new Path();
                // Arrow i starts i arrowSteps further right. Each path runs from its top-left to a
                // point arrowStep to the right at half height, then back to its bottom-left,
                // forming a ">" shape.
                final int x = arrowsStartX + i * arrowStep;
                final int y = arrowsStartY;
                arrow.moveTo(x, y);
                arrow.lineTo(x + arrowStep, y + arrowHeight / 2);
                arrow.lineTo(x, y + arrowHeight);
                arrowPaths[i] = arrow;
            }

            // The gradient spans hintAreaWidth plus arrowPadding on each side of arrowsStartX, and
            // MIRROR repeats it reflected beyond that span as the matrix shifts it.
            final int gradientStartX = arrowsStartX - hintAreaWidth - arrowPadding;
            final int gradientEndX = arrowsStartX + hintAreaWidth + arrowPadding;
            shader = new LinearGradient(gradientStartX, 0.0f, gradientEndX, 0.0f, gradientColors, gradientPositions, Shader.TileMode.MIRROR);
            // Set on the shared paint, so the hint text is also drawn through this gradient.
            paint.setShader(shader);

            if (textBounds.width() > 0 && textBounds.height() > 0) {
                textX = arrowsStartX + arrowStep * 3 + arrowGap;
                // Centers the text between the font's top and bottom: height 100, top -40 and
                // bottom 10 place the baseline at 65.
                textY = (int) ((viewHeight - fontMetrics.bottom - fontMetrics.top) / 2.0f);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutArrows(w, h);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wMode = MeasureSpec.getMode(widthMeasureSpec);
        int hMode = MeasureSpec.getMode(heightMeasureSpec);
        // An exact spec is taken as given; at-most and unspecified specs get the wrap size below,
        // even when it exceeds the allowed size.
        if (wMode == MeasureSpec.EXACTLY) {
            viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        } else {
            int arrowsWidth = arrowStep * 3;
            int textWidth = textBounds.width();
            // The three arrows, then the gap and the text when there is text.
            viewWidth = arrowsWidth + (textWidth > 0 ? textWidth + arrowGap : 0);
        }
        if (hMode == MeasureSpec.EXACTLY) {
            viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        } else {
            // The height fits the taller of the arrows and the measured text.
            viewHeight = Math.max(arrowHeight, textBounds.height());
        }
        setMeasuredDimension(viewWidth, viewHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawArrows(canvas);
        drawHintText(canvas);
        // Invalidating from onDraw schedules another frame at once, so drawing goes on while the
        // view is shown, even with the animator stopped.
        invalidate();
    }

    private void drawArrows(Canvas canvas) {
        // Needs the shader from layoutArrows or refreshLayout, which a size change supplies before
        // the first draw.
        shader.setLocalMatrix(gradientMatrix);
        paint.setShader(shader);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(strokeWidth);
        for (Path arrow : arrowPaths) {
            if (arrow != null) {
                canvas.drawPath(arrow, paint);
            }
        }
    }

    private void drawHintText(Canvas canvas) {
        // textBounds stays empty when init loaded no hint string, so nothing is drawn then;
        // otherwise the string is reloaded and remeasured on every frame.
        if (textBounds.height() != 0) {
            hintText = mContext.getResources().getString(R.string.charging_screen_slide_to_enter);
            if (!TextUtils.isEmpty(hintText)) {
                paint.getTextBounds(hintText, 0, hintText.length(), textBounds);
            }
            paint.setStyle(Paint.Style.FILL);
            canvas.drawText(hintText, textX, textY, paint);
        }
    }

    public void startAnimation() {
        animator.start();
    }

    /**
     * Cancelling keeps the last translation, so it is reset to progress 0 and the next frame shows
     * the gradient at its start.
     */
    public void stopAnimation() {
        if (animator != null) {
            animator.cancel();
        }
        setGradientPositionByProgress(0);
    }

    /**
     * Repeats the layoutArrows computations without the zero-size guard, using the current
     * textBounds and measured size, to rebuild the paths, shader and text position on demand.
     */
    public void refreshLayout() {
        int textWidth = textBounds.width();
        hintAreaWidth = arrowStep + strokeWidth * 3 + textWidth > 0 ? arrowGap + textWidth : 0;
        int arrowsStartX = (viewWidth - hintAreaWidth) / 2 - arrowPadding;
        int arrowsStartY = (viewHeight - arrowHeight) / 2;
        for (int i = 0; i < 3; i++) {
            final Path arrow = new Path();
            final int x = arrowsStartX + i * arrowStep;
            final int y = arrowsStartY;
            arrow.moveTo(x, y);
            arrow.lineTo(x + arrowStep, y + arrowHeight / 2);
            arrow.lineTo(x, y + arrowHeight);
            arrowPaths[i] = arrow;
        }

        final int gradientStartX = arrowsStartX - hintAreaWidth - arrowPadding;
        final int gradientEndX = arrowsStartX + hintAreaWidth + arrowPadding;
        shader = new LinearGradient(gradientStartX, 0.0f, gradientEndX, 0.0f, gradientColors, gradientPositions, Shader.TileMode.MIRROR);
        paint.setShader(shader);

        if (textBounds.width() > 0 && textBounds.height() > 0) {
            textX = arrowsStartX + arrowStep * 3 + arrowGap;
            textY = (int) ((viewHeight - fontMetrics.bottom - fontMetrics.top) / 2.0f);
        }
    }
}
