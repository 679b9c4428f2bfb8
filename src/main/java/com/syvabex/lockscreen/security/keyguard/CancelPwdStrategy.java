/*
 * Checks an entered password against the stored one through PasswordManager and reports the
 * outcome to the listener. On success the error is cleared and the title and tips are reset; on
 * failure the error and retry tips are shown.
 */
package com.syvabex.lockscreen.security.keyguard;

import com.syvabex.lockscreen.security.PasswordManager;
import com.locker.lockscreen.security.R;

public class CancelPwdStrategy extends LockStrategy {

	public CancelPwdStrategy(LockStrategyListener l) {
		super(l);
	}

	@Override
	void setupView(ALockView view) {
		view.setTitle(getString(R.string.lk_security_veryfy_password));

        view.setTips(null);
		view.setSetupMode(false);
	}

	@Override
	void resetView(ALockView view) {
	}

	@Override
	void verifyInput(ALockView view, String input) {
		boolean correct = PasswordManager.verifyPassword(input);
		if (correct) {
			view.showError(false);
			// Re-running setupView clears any retry tips left over from earlier failed attempts.
			setupView(view);
			if (listener != null) {
				listener.onResult(true);
			}
		} else {
			view.showError(true);
            view.setTips(getString(R.string.lk_security_password_error_input_again));
			if (listener != null) {
				listener.onResult(false);
			}
		}
	}

}
