package com.syvabex.lockscreen.controlpanel;

import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

import com.syvabex.lockscreen.LockerApp;
import com.syvabex.lockscreen.util.UiUtils;
import com.locker.lockscreen.security.R;

/**
 * Turns vertical touch drags into opening, moving and settling the control panel, and ignores
 * touches while the pager is scrolling.
 */
public class ControlPanelSwipeHandler implements ViewPager.OnPageChangeListener {
    /**
     * Minimum vertical travel from the touch-down point before a press becomes a panel drag.
     */
    private static final int slideOffset = LockerApp.appContext.getResources().getDimensionPixelSize(
      R.dimen.lk_control_panel_slide_offset);

    /**
     * Travel beyond this, about 5dp, is needed before the drag direction is recorded, so small
     * jitter does not flip it.
     */
    private static final int swipeThreshold = UiUtils.dpToPx(LockerApp.appContext, 5);

    private ControlPanel panel;

    private boolean draggingUp; // The moving direction-up

    private float downY;

    private float lastY;

    private int screenHeight;

    private int bottomBoundary; // when release, if y below it, will not show

    /**
     * Height of the strip at the bottom of the screen where a drag may start, including the
     * navigation bar.
     */
    private static final int peekHeight = LockerApp.appContext.getResources().getDimensionPixelSize(
      R.dimen.lk_control_panel_slide_height) + UiUtils.getNavigationBarHeight();

    /**
     * Releasing below the point this far above the bottom edge (144dp) always dismisses the panel.
     */
    private static final int collapseLimit = UiUtils.dpToPx(LockerApp.appContext, 72 * 2);

    private int scrollState;

    private int topBoundary;

    private enum DragState {
        IDEL, PRE_DRAG, DRAGGING
    }

    private DragState state = DragState.IDEL;

    /**
     * Registers itself on the pager so touches are ignored while a page scroll is in progress.
     */
    public ControlPanelSwipeHandler(int screenHeight, ViewPager viewPager) {
        this.screenHeight = screenHeight;
        viewPager.addOnPageChangeListener(this);
        // For example, with screenHeight 1920 and peekHeight 200, drags from the strip may start
        // only at y 1720 or lower when onlyUnderTop is set.
        topBoundary = this.screenHeight - peekHeight;
        bottomBoundary = this.screenHeight - collapseLimit;
    }

    public boolean isDragging() {
        return state == DragState.DRAGGING;
    }

    /**
     * Returns true only while a drag is in progress, so the caller can consume the event. Every
     * event is ignored unless the pager is idle.
     */
    public boolean onTouch(boolean onlyUnderTop, MotionEvent ev) {
        boolean ret = false;
        if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
            float y = ev.getRawY();
            touchAction:
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (state == DragState.IDEL) {
                        // A press above the bottom strip never arms a drag, so later moves fall
                        // through to the default branch and do nothing.
                        if (onlyUnderTop && y < topBoundary) {
                            break;
                        }
                        downY = y;
                        lastY = y;
                        setState(DragState.PRE_DRAG);
                    }
                    break;

                case MotionEvent.ACTION_MOVE:
                    float deltaY = y - downY;
                    if (Math.abs(deltaY) > swipeThreshold) {
                        // detect moving direction
                        draggingUp = (y - lastY) < 0;
                        lastY = y;
                    }

                    switch (state) {
                        case PRE_DRAG:
                            final float adjustedY = Math.abs(deltaY);
                            if (adjustedY > slideOffset) {
                                setState(DragState.DRAGGING);
                                // The panel is created only once per gesture. It clears itself
                                // through the dismiss listener, so the next gesture can create a
                                // new one.
                                if (panel == null) {
                                    openPanel(false);
                                }
                            }
                            break;
                        case DRAGGING:
                            break;
                        default:
                            // Leaves the outer switch so an idle state never moves the panel.
                            break touchAction;
                    }

                    // The panel follows the raw screen y of the finger.
                    movePanel(y);
                    break;
                case MotionEvent.ACTION_UP:
                    setState(DragState.IDEL);

                    if (panel != null) {
                        // Above the limit, the last drag direction decides: upward keeps the panel
                        // peeking, downward dismisses it. Below the limit it is always dismissed.
                        if (y < bottomBoundary) {
                            if (draggingUp) {
                                panel.peekPanel();
                            } else {
                                panel.slideOut();
                            }
                        } else {
                            panel.slideOut();
                        }
                    }
                    downY = 0;
                    lastY = 0;
                    draggingUp = false;
                    break;
                default:
                    break;
            }
            ret = state == DragState.DRAGGING;
        }
        return ret;
    }

    private void setState(DragState state) {
        this.state = state;
    }

    private void movePanel(float y) {
        if (panel != null) {
            panel.setPanelTranslation((int) y);
        }
    }

    /**
     * showPeeking is false while dragging, so the panel starts hidden and follows the finger.
     * show() passes true.
     */
    private void openPanel(boolean showPeeking) {
        panel = new ControlPanel();
        panel.setDismissListener(new ControlPanel.PanelDismissListener() {
            @Override
            public void onDismiss() {
                panel = null;
            }
        });
        panel.setPanelHeight(screenHeight);
        panel.setShowOnStart(showPeeking);
        panel.show();
    }

    public void show() {
        openPanel(true);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Any state other than SCROLL_STATE_IDLE blocks onTouch.
        scrollState = state;
    }
}
