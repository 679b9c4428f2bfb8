/*
 * Base for the password flows a lock view delegates to. The view calls setupView, verifyInput and
 * resetView on it, and results or back presses go to an optional listener that is null-checked
 * before each call.
 */
package com.syvabex.lockscreen.security.keyguard;

import com.syvabex.lockscreen.LockerApp;

public abstract class LockStrategy {
	
	public interface LockStrategyListener {
		void onResult(boolean success);
		void onBackPressed();
	}
	
	protected LockStrategyListener listener;

	public LockStrategy(LockStrategyListener l) {
		listener = l;
	}
	
	abstract void setupView(ALockView view);
	abstract void verifyInput(ALockView view, String input);
	abstract void resetView(ALockView view);
	
	void onBack() {
		if (listener != null) {
			listener.onBackPressed();
		}
	}
	
	protected String getString(int resId) {
		return LockerApp.instance.getString(resId);
	}
}
