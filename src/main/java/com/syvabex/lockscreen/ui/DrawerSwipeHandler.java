/*
 * Turns raw touch events on the lock screen drawer into either a vertical drag of its top margin
 * or a horizontal open or close request. A touch sequence calls onTouchDown, then onTouchMove for
 * each move, then onTouchUp, which clears the per-gesture state. Size-based values are computed
 * lazily on the first touch once the drawer has a width. The drawer is moved by rewriting its
 * MarginLayoutParams and refreshing its cards, and decisions go to a DrawerListener when one is
 * set.
 */
package com.syvabex.lockscreen.ui;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class DrawerSwipeHandler {

    /**
     * These tuning values are static and mutable, so a change applies to every handler;
     * dragThreshold is the pixel travel on either axis that fixes a gesture's direction.
     */
    public static int dragThreshold = 20;

    /**
     * Fraction of the drawer width that a leftward horizontal release must pass to request
     * opening.
     */
    public static float primarySwipeRatio = 0.3f;

    /**
     * Fraction of the width used for a rightward close and stored as verticalSwipeThreshold.
     */
    public static float secondarySwipeRatio = 0.2f;

    /**
     * Fraction of the vertical travel range stored as bounceMargin.
     */
    public static float bounceRatio = 0.05f;

    public static int settleDuration = 150;
    private LockScreenDrawerView drawerView;
    private int leftSwipeThreshold;
    private int rightSwipeThreshold;
    private int verticalSwipeThreshold;
    ViewGroup.MarginLayoutParams layoutParams;
    private int viewWidth;
    private int originalLeftMargin;
    private int originalRightMargin;
    private int maxTopMargin;
    private int minTopMargin;
    private int startTopMargin;
    private int travelRange;
    private int bounceMargin;

    private int downRawX = 0;
    private int downRawY = 0;
    private int deltaY = 0;

    private boolean gestureDecided = false;     // 已经决定手势方向
    private boolean horizontalGesture = false;  // 水平手势
    private boolean verticalGesture = false;    // 垂直手势
    private boolean gestureLocked = false;      // 手势锁定, 不在响应滑动事件
    private boolean atBoundary = false;

    private boolean initialized = false;

    private DrawerListener listener;

    /**
     * ready reports whether the layout values were computed; initialized stays false while the
     * width is still 0, so that case is retried on the next touch.
     */
    private boolean ready = false;

    public DrawerSwipeHandler(LockScreenDrawerView drawer) {
        drawerView = drawer;
    }

    /**
     * Returns at once once an outcome is final; a missing drawer or non-margin params fail for
     * good. Example: width 1000 gives left and right thresholds of 300 and a vertical one of 200.
     */
    public boolean initialize() {
        if (initialized) {
            return ready;
        }
        if (drawerView == null) {
            initialized = true;
            ready = false;
            return ready;
        }
        ViewGroup.LayoutParams params = drawerView.getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            layoutParams = (ViewGroup.MarginLayoutParams) params;
        } else {
            initialized = true;
            ready = false;
            return ready;
        }
        viewWidth = drawerView.getWidth();
        if (viewWidth == 0) {
            ready = false;
            return ready;
        }
        leftSwipeThreshold = (int) (primarySwipeRatio * viewWidth);
        rightSwipeThreshold = (int) (primarySwipeRatio * viewWidth);
        verticalSwipeThreshold = (int) (secondarySwipeRatio * viewWidth);
        originalLeftMargin = layoutParams.leftMargin;
        originalRightMargin = layoutParams.rightMargin;
        // The drawer starts 400 px above the parent's bottom edge; that margin is its lowest
        // position and 0 its highest.
        maxTopMargin = ((View) drawerView.getParent()).getHeight() - 400;
        layoutParams.topMargin = maxTopMargin;
        drawerView.setLayoutParams(layoutParams);
        Log.v("swipe", "parent y = " + maxTopMargin);
        minTopMargin = 0;
        travelRange = maxTopMargin - minTopMargin;
        // Example: parent height 2000 gives maxTopMargin 1600, travelRange 1600 and bounceMargin
        // 80.
        bounceMargin = (int) (travelRange * bounceRatio);
        initialized = true;
        ready = true;
        return ready;
    }

    private boolean ensureInitialized() {
        return initialize();
    }

    public void setListener(DrawerListener listener) {
        this.listener = listener;
    }

    public boolean onTouchDown(MotionEvent event) {
        // Returns true even when not ready, so the touch stream keeps arriving and later events
        // can retry.
        if (!ensureInitialized()) {
            return true;
        }
        downRawX = (int) event.getRawX();
        downRawY = (int) event.getRawY();
        // Drag offsets are applied to the margin as it was at touch-down.
        startTopMargin = layoutParams.topMargin;
        return true;
    }

    public boolean onTouchMove(MotionEvent event) {
        if (!ensureInitialized()) {
            return false;
        }
        // Both deltas are positive when the finger has moved left or up from the down point.
        int deltaX = (int) (downRawX - event.getRawX());
        int deltaY = (int) (downRawY - event.getRawY());

        if (!gestureDecided) {
            // The direction is fixed once either axis reaches dragThreshold. The larger axis wins,
            // a tie counts as vertical, and the choice holds until onTouchUp.
            if (!isWithinThreshold(deltaX) || !isWithinThreshold(deltaY)) {
                gestureDecided = true;
                if (Math.abs(deltaX) > Math.abs(deltaY)) {
                    horizontalGesture = true;
                    if (listener != null) {
                        // A finger moving right (negative deltaX) reports a right swipe; otherwise
                        // a left swipe.
                        if (deltaX < 0) {
                            listener.onSwipeRight();
                        } else {
                            listener.onSwipeLeft();
                        }
                    }
                } else {
                    verticalGesture = true;
                    if (listener != null) {
                        listener.onDragStarted();
                    }
                }
            }
        }

        // 只有已确定的垂直手势才移动抽屉
        if (gestureDecided && !horizontalGesture && verticalGesture && !gestureLocked) {
            this.deltaY = deltaY;
            moveDrawer(deltaY);
            return true;
        }

        return false;
    }

    private void moveDrawer(int vertical) {
        // Moving the finger up 100 px lowers the top margin by 100 and raises the drawer; the
        // result is clamped to the range minTopMargin to maxTopMargin.
        int top = startTopMargin - vertical;
        if (top >= maxTopMargin) {
            top = maxTopMargin;
            atBoundary = true;
        } else if (top <= minTopMargin) {
            top = minTopMargin;
            atBoundary = true;
        } else {
            atBoundary = false;
        }
        if (listener != null) {
            // Position is 1 at the lowest point and 0 at the top, so top 800 of a 1600 range
            // reports 0.5. The listener gets this on every move, even when the margin does not
            // change.
            listener.onPositionChanged((float) (top - minTopMargin) / travelRange);
        }
        Log.v("swipe", "top margin = " + top);
        // Layout and card refresh are skipped when the clamped margin is unchanged, as while the
        // finger keeps pulling past a bound.
        if (layoutParams.topMargin != top) {
            layoutParams.topMargin = top;
            drawerView.setLayoutParams(layoutParams);
            drawerView.refreshCards();
        }

    }


    public boolean onTouchUp(MotionEvent event) {
        // Read before the reset so the caller learns whether this touch was a decided gesture.
        boolean decided = gestureDecided;

        if (!ensureInitialized()) {
            return decided;
        }

        if (horizontalGesture) {    // 水平手势
            // The horizontal travel at release, positive when the finger moved left.
            int deltaX = (int) (downRawX - event.getRawX());
            // With width 1000, moving left more than 300 px requests opening and moving right more
            // than 200 px requests closing; shorter moves request nothing, but the margins are
            // restored either way.
            if (deltaX > 0) {
                if (listener != null && deltaX > rightSwipeThreshold) {
                    listener.onOpenRequested();
                }
            } else {
                if (listener != null && -deltaX > verticalSwipeThreshold) {
                    listener.onCloseRequested();
                }
            }
            restoreMargins();
        } else if (verticalGesture) {   // 垂直手势
            // No op
        }
        // A vertical drag leaves the drawer where it was released; only the gesture state is
        // cleared for the next touch.
        resetGestureState();
        return decided;
    }

    /**
     * Puts back the horizontal margins saved in initialize and tells the listener.
     */
    private void restoreMargins() {
        layoutParams.leftMargin = originalLeftMargin;
        layoutParams.rightMargin = originalRightMargin;
        drawerView.setLayoutParams(layoutParams);
        if (listener != null) {
            listener.onReset();
        }
    }

    private void resetGestureState() {
        downRawX = 0;
        downRawY = 0;
        deltaY = 0;
        startTopMargin = 0;
        gestureDecided = false;
        horizontalGesture = false;
        verticalGesture = false;
        gestureLocked = false;
        atBoundary = false;
    }

    /**
     * Only distances strictly below the threshold count as within, so exactly 20 px decides the
     * direction.
     */
    private boolean isWithinThreshold(int distance) {
        return Math.abs(distance) < dragThreshold;
    }

    public interface DrawerListener {

        void onOpenRequested();

        void onCloseRequested();

        void onReset();

        void onPositionChanged(float position);

        void onSwipeLeft();

        void onSwipeRight();

        void onDragStarted();
    }

}
