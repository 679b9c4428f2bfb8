/*
 * ViewPager whose paging can be switched off and which shares touches with a
 * ControlPanelSwipeHandler. While the handler is dragging, the pager intercepts the gesture; on
 * page 1 the handler gets each touch first. The handler is created lazily from the pager's height
 * at the first call to getDragCtlr.
 */
package com.syvabex.lockscreen.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.syvabex.lockscreen.controlpanel.ControlPanelSwipeHandler;

public class LockViewPager extends ViewPager {

  private boolean scrollable = true;
  private ControlPanelSwipeHandler dragController;

  public LockViewPager(Context context) {
    super(context);
  }

  public LockViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setScrollable(boolean scrolling) {
    scrollable = scrolling;
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    boolean intercept = false;
    // With scrolling off the pager never intercepts, so children keep every touch.
    if (scrollable) {
      if (getDragCtlr().isDragging()) {
        intercept = true;
      } else {
        try {
          intercept = super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
          intercept = false;
        }
      }
    }
    return intercept;
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    boolean handle = true;
    // On page 1 the drag controller handles the touch first; the pager scrolls only when the
    // controller declines it and scrolling is not locked.
    if (getCurrentItem() != 1 || !getDragCtlr().onTouch(true, ev)) {
      handle = false;
      try {
        // scrollable is checked first, so a locked pager does not call ViewPager's touch handling.
        handle = scrollable && super.onTouchEvent(ev);
      } catch (IllegalArgumentException e) {
        handle = false;
      }
    }
    return handle;
  }

  public ControlPanelSwipeHandler getDragCtlr() {
    if (dragController == null) {
      // The height is captured once; a controller made before layout gets whatever getHeight
      // returns then.
      dragController = new ControlPanelSwipeHandler(getHeight(), this);
    }
    return dragController;
  }

  public void resetDrag() {
    // Expects getDragCtlr to have run first, since only that creates the controller.
    dragController.show();
  }
}
