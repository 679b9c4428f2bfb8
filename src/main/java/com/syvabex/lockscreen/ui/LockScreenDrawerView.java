/*
 * Passes every touch on this drawer to a DrawerSwipeHandler, both while deciding whether to steal
 * a gesture from child views and after it has. The helper is re-initialised on each size change,
 * and setCardListView must be called before refreshCards, which redraws that list.
 */
package com.syvabex.lockscreen.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class LockScreenDrawerView extends FrameLayout {
  private CardListView cardListView;
  private DrawerSwipeHandler gestureHelper;
  private boolean ready;

  public LockScreenDrawerView(Context context, AttributeSet attrs) {
    super(context, attrs);
    setupHelper();
  }

  private void setupHelper() {
    gestureHelper = new DrawerSwipeHandler(this);
  }

  public void setCardListView(CardListView cardListView) {
    this.cardListView = cardListView;
  }

  public void setListener(DrawerSwipeHandler.DrawerListener listener) {
    gestureHelper.setListener(listener);
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    // Runs on every size change, so the helper is set up again against the new dimensions.
    ready = gestureHelper.initialize();
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    // ACTION_DOWN leaves this false, so children still receive the start of a gesture; only the
    // helper's answer on move or up takes the stream over.
    boolean handle = false;
    switch (ev.getActionMasked()) {
      case MotionEvent.ACTION_MOVE : {
        handle = gestureHelper.onTouchMove(ev);
        break;
      }
      case MotionEvent.ACTION_DOWN : {
        gestureHelper.onTouchDown(ev);
        break;
      }
      // Cancel and outside are treated like a lift, so the helper closes out the gesture however
      // it ends.
      case MotionEvent.ACTION_CANCEL :
      case MotionEvent.ACTION_OUTSIDE :
      case MotionEvent.ACTION_UP : {
        handle = gestureHelper.onTouchUp(ev);
        break;
      }
    }
    return handle;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    switch (event.getActionMasked()) {
      case MotionEvent.ACTION_MOVE : {
        gestureHelper.onTouchMove(event);
        break;
      }
      case MotionEvent.ACTION_DOWN : {
        gestureHelper.onTouchDown(event);
        break;
      }
      case MotionEvent.ACTION_CANCEL :
      case MotionEvent.ACTION_OUTSIDE :
      case MotionEvent.ACTION_UP : {
        gestureHelper.onTouchUp(event);
        break;
      }
    }
    // Always true, so this view keeps receiving the rest of any gesture that reaches it.
    return true;
  }

  public void refreshCards() {
    cardListView.invalidateViews();
  }
}
