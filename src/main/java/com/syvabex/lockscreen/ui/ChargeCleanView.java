package com.syvabex.lockscreen.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ValueAnimator;
import com.syvabex.lockscreen.util.UiUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The clean run of the charging screen: the icons of the apps being cleaned sit on a ring and are
 * swept, one after another, into its centre.
 */
public class ChargeCleanView extends View {
    private static final int ICON_DURATION = 300;

    /**
     * CLEANING is set internally once INIT starts the sweep. Callers pass only INIT or DONE.
     */
    public enum CleanState {
        INIT, CLEANING, DONE
    }

    public interface CleanListener {
        void onCleanFinished(boolean killAll);
    }

    private final List<Drawable> drawables = new ArrayList<>();
    private final int iconSize;
    private CleanListener cleanListener;
    /**
     * Starts as DONE, so nothing is drawn until a sweep begins.
     */
    private CleanState state = CleanState.DONE;
    private ValueAnimator animator;
    private float progress;

    public ChargeCleanView(Context context) {
        super(context);
        iconSize = UiUtils.dpToPx(context, 40);
    }

    public void setDrawables(List<Drawable> icons) {
        drawables.clear();
        if (icons != null) {
            drawables.addAll(icons);
        }
        invalidate();
    }

    public void setCleanListener(CleanListener listener) {
        cleanListener = listener;
    }

    /** INIT starts the sweep; the listener hears when every icon is gone. DONE stops it. */
    public void setCleanState(CleanState newState) {
        // The new state is stored before the old animator is cancelled. Cancelling fires
        // onAnimationEnd, which then sees a state other than CLEANING and does not report a
        // finish.
        state = newState;
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        if (newState != CleanState.INIT) {
            return;
        }
        progress = 0;
        state = CleanState.CLEANING;
        // Icon i moves while progress goes from i to i + 1. With 5 icons, the animator runs 0 to 5
        // over 1500 ms.
        animator = ValueAnimator.ofFloat(0f, drawables.size());
        // With no icons the run still lasts 300 ms, and the listener is then called.
        animator.setDuration(Math.max(1, drawables.size()) * ICON_DURATION);
        // Accelerating, so later icons are swept faster than the first ones.
        animator.setInterpolator(new AccelerateInterpolator(0.5f));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (state == CleanState.CLEANING) {
                    state = CleanState.DONE;
                    if (cleanListener != null) {
                        cleanListener.onCleanFinished(true);
                    }
                }
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = drawables.size();
        if (count == 0 || state == CleanState.DONE) {
            return;
        }
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        // The ring is inset by half an icon so the icons at the edge stay inside the view.
        float radius = Math.min(cx, cy) - iconSize / 2f;
        for (int i = 0; i < count; i++) {
            // 0 while waiting on the ring, 1 once swept into the centre.
            float t = Math.max(0f, Math.min(1f, progress - i));
            if (t >= 1f) {
                continue;
            }
            // Icon 0 sits at the top. The others follow clockwise at equal angles.
            double angle = 2 * Math.PI * i / count - Math.PI / 2;
            // The icon shrinks, fades and moves toward the centre as t goes from 0 to 1.
            float x = cx + (float) (Math.cos(angle) * radius) * (1 - t);
            float y = cy + (float) (Math.sin(angle) * radius) * (1 - t);
            int half = (int) (iconSize * (1 - t) / 2);
            Drawable d = drawables.get(i);
            d.setBounds((int) x - half, (int) y - half, (int) x + half, (int) y + half);
            d.setAlpha((int) (255 * (1 - t)));
            d.draw(canvas);
        }
    }
}
