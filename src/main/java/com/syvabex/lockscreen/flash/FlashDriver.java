/*
 * Declares the flashlight operations every driver implements: state query, switching, support
 * check and release.
 */
package com.syvabex.lockscreen.flash;

import android.view.SurfaceView;

abstract class FlashDriver {

	abstract boolean isOn();

	abstract boolean turnOn(SurfaceView preview);
	abstract boolean turnOff();
	abstract boolean isSupported();

	abstract void release();
}
