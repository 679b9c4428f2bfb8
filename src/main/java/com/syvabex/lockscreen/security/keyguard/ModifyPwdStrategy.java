/*
 * Verifies the current password as CancelPwdStrategy does; setupView then overwrites the parent's
 * title with the modify title.
 */
package com.syvabex.lockscreen.security.keyguard;

import com.locker.lockscreen.security.R;

public class ModifyPwdStrategy extends CancelPwdStrategy {

	public ModifyPwdStrategy(LockStrategyListener l) {
		super(l);
	}

	@Override
	void setupView(ALockView view) {
		super.setupView(view);
		view.setTitle(getString(R.string.lk_security_modify_title));
	}
	
}
