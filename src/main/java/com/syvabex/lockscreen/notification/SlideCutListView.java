/*
 * A ListView whose rows can be swiped sideways to dismiss them. On down, dispatchTouchEvent
 * records the touched row with its move_content, open and remove views, and on move it decides
 * whether the gesture is a horizontal slide. onTouchEvent then scrolls the row content and fades
 * in the open or remove label; on release it flings the content off screen, settles it by
 * distance, or snaps it back. computeScroll drives the Scroller animation and reports the finished
 * slide to the RemoveListener with its direction and position; contentView and touchedPosition
 * carry one gesture across these calls.
 */
package com.syvabex.lockscreen.notification;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.Scroller;

import com.nineoldandroids.view.ViewHelper;
import com.locker.lockscreen.security.R;

public class SlideCutListView extends ListView {

    /**
     * RIGHT means the content moved right, leaving a negative scrollX; LEFT is the opposite.
     */
    public enum SlideDirection { RIGHT, LEFT }
    public interface RemoveListener {
        public void onRemove(SlideDirection slideDirection, int position);
    }

    private int screenWidth;
    /**
     * One fifth of the screen width: the drag distance that dismisses on release and at which an
     * action label reaches full opacity, e.g. 216 px on a 1080 px screen.
     */
    private int slideThreshold;

    private Scroller scroller;
    private VelocityTracker velocityTracker;
    private int touchSlop;

    private int touchedPosition;
    private View contentView;
    private View openActionView, removeActionView;

    private int downX, downY;
    private int lastX;
    private boolean isSliding = false;

    private RemoveListener removeListener;
    /**
     * Set when an out-slide starts and passed to onRemove when it ends.
     */
    private SlideDirection slideDirection;

    public SlideCutListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideCutListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        screenWidth = manager.getDefaultDisplay().getWidth();
        slideThreshold = screenWidth / 5;

        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    public void setRemoveListener(RemoveListener removeListener) {
        this.removeListener = removeListener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                // The down event goes into the tracker even while an animation runs, so later
                // velocity readings have a starting point.
                trackVelocity(ev);
                // While a previous out-slide is still animating, the new touch passes through
                // without re-targeting, so contentView keeps pointing at the animating row.
                if (!scroller.isFinished()) {
                    return super.dispatchTouchEvent(ev);
                }
                downX = lastX = (int) ev.getX();
                downY = (int) ev.getY();
                touchedPosition = pointToPosition(lastX, downY);
                // A touch outside every row leaves the row views from before in place;
                // onTouchEvent checks touchedPosition before sliding.
                if (touchedPosition == ListView.INVALID_POSITION) {
                    return super.dispatchTouchEvent(ev);
                }
                // pointToPosition returns an adapter position, and subtracting the first visible
                // position turns it into a child index, e.g. position 7 with first visible 5 is
                // child 2. Every row layout must contain move_content, notifi_item_open_tv and
                // notifi_item_remove_tv.
                View itemView = getChildAt(touchedPosition - getFirstVisiblePosition());
                contentView = itemView.findViewById(R.id.move_content);
                openActionView = itemView.findViewById(R.id.notifi_item_open_tv);
                removeActionView = itemView.findViewById(R.id.notifi_item_remove_tv);
                // Labels start transparent but visible, so they can fade in as the row moves.
                ViewHelper.setAlpha(openActionView, 0);
                ViewHelper.setAlpha(removeActionView, 0);
                openActionView.setVisibility(VISIBLE);
                removeActionView.setVisibility(VISIBLE);

                break;
            }
            case MotionEvent.ACTION_MOVE:
                // A move counts as a slide when horizontal speed exceeds 600 px/s, or when it
                // moves more than touchSlop horizontally from lastX while staying within touchSlop
                // vertically of the down point. Once set, isSliding stays true until onTouchEvent
                // handles the up event.
                if ((Math.abs(getScrollVelocity()) > 600)
                        || ((Math.abs(ev.getX() - lastX) > touchSlop) && (Math
                        .abs(ev.getY() - downY) < touchSlop))) {
                    isSliding = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                // Recycled only after onTouchEvent has read the fling velocity.
                boolean handled = super.dispatchTouchEvent(ev);
                recycleVelocityTracker();
                return handled;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void slideOutRight() {
        slideDirection = SlideDirection.RIGHT;
        // Scrolls from the current scrollX to -screenWidth over 300 ms; e.g. from scrollX -300 on
        // a 1080 px screen the distance is 780, so dx is -780 and the end is -1080.
        int slideDistance = screenWidth + contentView.getScrollX();
        scroller.startScroll(contentView.getScrollX(), 0, -slideDistance, 0, 300);
        postInvalidate();
    }

    private void slideOutLeft() {
        slideDirection = SlideDirection.LEFT;
        // Ends at scrollX equal to screenWidth; e.g. from 300 on a 1080 px screen it moves 780
        // further.
        int slideDistance = screenWidth - contentView.getScrollX();
        scroller.startScroll(contentView.getScrollX(), 0, slideDistance, 0, 300);
        postInvalidate();
    }

    /**
     * Without a fling, distance decides: a scrollX at or beyond the threshold in either direction
     * slides out that way, and anything smaller snaps back without animation. A positive scrollX
     * means the content was dragged left.
     */
    private void settleContent() {
        if (contentView.getScrollX() >= slideThreshold) {
            slideOutLeft();
        } else if (contentView.getScrollX() <= -slideThreshold) {
            slideOutRight();
        } else {
            contentView.scrollTo(0, 0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = true;
        // Only slides that began on a row are handled here; everything else, including ordinary
        // list scrolling, goes to ListView.
        if (isSliding && touchedPosition != INVALID_POSITION) {
            trackVelocity(ev);
            int action = ev.getAction();
            int x = (int) ev.getX();
            switch (action) {
                case MotionEvent.ACTION_UP: {
                    // Hides both labels before the release animation starts.
                    fadeActionsByDelta(0);
                    int velocityX = getScrollVelocity();
                    // A fling faster than 600 px/s decides the direction whatever the distance;
                    // positive velocity is rightward, and the row follows it.
                    if (velocityX > 600) {
                        slideOutRight();
                    } else if (velocityX < -600) {
                        slideOutLeft();
                    } else {
                        settleContent();
                    }
                    recycleVelocityTracker();
                    isSliding = false;
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    // deltaX is the last x minus the current x, so dragging right gives a negative
                    // scrollBy that moves the content right; the labels fade by the total distance
                    // from the down point instead.
                    int deltaX = lastX - x;
                    lastX = x;
                    fadeActionsByDelta(x - downX);
                    contentView.scrollBy(deltaX, 0);
                    break;
                }
                default:
                    break;
            }
        } else {
            handled = super.onTouchEvent(ev);
        }
        return handled;
    }

    /**
     * Alpha is |deltaX| / slideThreshold clamped to 0..1, e.g. 108 px on a 216 px threshold gives
     * 0.5. A rightward drag shows the open label, a leftward one the remove label, and zero hides
     * both.
     */
    private void fadeActionsByDelta(int deltaX) {
        float alpha = 1;
        if (slideThreshold != 0) {
            float srcAlpha = (float) Math.abs(deltaX) / slideThreshold;
            if (srcAlpha < 0) {
                alpha = 0;
            } else if (srcAlpha > 1) {
                alpha = 1;
            } else {
                alpha = srcAlpha;
            }
            Log.i("SlideCutListView", "SlideCutListView:changeTVAlphaByDeltaX:deltaX = " + deltaX
                    + "--alpha = " + alpha);
            if (deltaX > 0) {
                ViewHelper.setAlpha(openActionView, alpha);
                ViewHelper.setAlpha(removeActionView, 0);
            } else if (deltaX < 0) {
                ViewHelper.setAlpha(openActionView, 0);
                ViewHelper.setAlpha(removeActionView, alpha);
            } else {
                ViewHelper.setAlpha(openActionView, 0);
                ViewHelper.setAlpha(removeActionView, 0);
            }
        }
    }

    @Override
    public void computeScroll() {
        // Each frame moves the content to the scroller position and requests another frame. When
        // the animation ends the content is reset to 0 before onRemove, so the row view is not
        // left scrolled. setRemoveListener must be called before the first out-slide finishes, or
        // this throws.
        if (scroller.computeScrollOffset()) {
            contentView.scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
            if (scroller.isFinished()) {
                if (removeListener != null) {
                    contentView.scrollTo(0, 0);
                    removeListener.onRemove(slideDirection, touchedPosition);
                } else {
                    throw new NullPointerException("RemoveListener is null, we should called "
                            + "setRemoveListener()");
                }

            }
        }
    }

    /**
     * Creates the tracker lazily on the first event after a recycle.
     */
    private void trackVelocity(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
    }

    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /**
     * Returns x velocity in pixels per second; it needs a tracker created by trackVelocity since
     * the last recycle.
     */
    private int getScrollVelocity() {
        velocityTracker.computeCurrentVelocity(1000);
        return (int) velocityTracker.getXVelocity();
    }
}
