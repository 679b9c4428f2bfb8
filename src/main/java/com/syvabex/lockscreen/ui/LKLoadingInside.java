/*
 * Wraps a loading layout and lets callers swap the text shown below it by string resource id.
 */
package com.syvabex.lockscreen.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.locker.lockscreen.security.R;

public class LKLoadingInside extends LinearLayout {

	private TextView mMessageBelow;

	public LKLoadingInside(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LKLoadingInside(Context context) {
		super(context);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The message view is only looked up here, so setMessage works only on an instance
		// inflated from XML whose layout contains msg_below.
		mMessageBelow = (TextView) findViewById(R.id.msg_below);
	}

	public void setMessage(int resId) {
		mMessageBelow.setText(resId);
	}
}
