/*
 * Inflates the open-lock guide layout into itself and lets callers hook its main button and close
 * button. A null listener is ignored, so any listener set earlier stays attached.
 */
package com.syvabex.lockscreen.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.locker.lockscreen.security.R;

public class LockOpenGuideView extends LinearLayout {

  public LockOpenGuideView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initViews();
  }

  public LockOpenGuideView(Context context) {
    super(context);
    initViews();
  }

  private void initViews() {
    // Both setters depend on this inflation, since they find their buttons inside this layout.
    inflate(getContext(), R.layout.lk_open_lock_guide_layout, this);
  }

  public void setBtnOnClickListener(View.OnClickListener listener) {
    if (listener != null) {
      findViewById(R.id.lk_open_lock_btn).setOnClickListener(listener);
    }
  }

  public void setCloseBtnOnClickListener(View.OnClickListener listener) {
    if (listener != null) {
      findViewById(R.id.lk_open_lock_close_btn).setOnClickListener(listener);
    }
  }
}
