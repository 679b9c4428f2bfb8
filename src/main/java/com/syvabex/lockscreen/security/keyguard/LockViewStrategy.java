/*
 * Verifies input the same way as CancelPwdStrategy. When the view is a PatternLockView, it also
 * listens for pattern gestures, so the lock screen pager stops scrolling while a pattern is drawn
 * and scrolls again once one is detected.
 */
package com.syvabex.lockscreen.security.keyguard;

import com.syvabex.lockscreen.LockScreenWindow;

import java.util.List;

public class LockViewStrategy extends CancelPwdStrategy implements PatternView.PatternListener {

	public LockViewStrategy(LockStrategyListener l) {
		super(l);
	}
	
	@Override
	void setupView(ALockView view) {
		super.setupView(view);
		if (view instanceof PatternLockView) {
			((PatternLockView) view).setPatternListener(this);
		}
	}

	@Override
	public void onPatternStart() {
        LockScreenWindow.getInstance().setPagerScrollable(false);
	}

	@Override
	public void onPatternDetected(List<PatternView.PatternCell> pattern) {
        LockScreenWindow.getInstance().setPagerScrollable(true);
	}

}
