/*
 * Runs a two-entry password setup. The first input is held in firstInput. A matching second input
 * is saved together with the view's security type and reported as success. A mismatch shows an
 * error and waits for another confirmation.
 */
package com.syvabex.lockscreen.security.keyguard;

import android.text.TextUtils;

import com.syvabex.lockscreen.security.PasswordManager;
import com.locker.lockscreen.security.R;

public class SetupPwdStrategy extends LockStrategy {

	private String firstInput;
	
	public SetupPwdStrategy(LockStrategyListener l) {
		super(l);
	}
	
	@Override
	void setupView(ALockView view) {
		view.setTitle(getString(R.string.lk_security_set_password));
		int tipsRes = 0;
		// Types 1 and 2 pick the PIN and pattern tips; any other type leaves the current tips
		// unchanged.
		switch (view.getSecurityType()) {
		case 1:
			tipsRes = R.string.lk_security_set_password_tips;
			break;
		case 2:
			tipsRes = R.string.lk_security_pattern_at_leaset_4_dots;
			break;
		default:
			break;
		}
		if (tipsRes != 0) {
			view.setTips(getString(tipsRes));
		}
		view.setSetupMode(false);
	}
	
	@Override
	void resetView(ALockView view) {
		firstInput = null;
		view.showError(false);
		setupView(view);
	}
	
	@Override
	void verifyInput(ALockView view, String input) {
		if (TextUtils.isEmpty(input)) {
			throw new RuntimeException("The key will not be null!");
		}
		// An empty firstInput means this is the first entry. setSetupMode(true) then lets
		// PinLockView show its reset key, which leads to resetView.
		if (TextUtils.isEmpty(firstInput)) {
			firstInput = input;
			view.showError(false);
			view.setTips(getString(R.string.lk_security_set_password_tips2));
			view.setSetupMode(true);
		} else {
			if (firstInput.equals(input)) {
				PasswordManager.setSecurityType(view.getSecurityType());
				PasswordManager.savePassword(firstInput);
				if (listener != null) {
					listener.onResult(true);
				}
			} else {
				// firstInput is kept, so the next entry is compared with it again.
				view.setTips(getString(R.string.lk_security_password_not_equals));
				view.showError(true);
			}
		}
	}	

	public boolean isModified() {
		return !TextUtils.isEmpty(firstInput);
	}
}
