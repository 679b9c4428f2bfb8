/*
 * Activity base that lays its window out under the system bars and hides them, choosing the
 * visibility flags by API level.
 */
package com.syvabex.lockscreen.base;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

public class BaseSetSystemUiHideActivity extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		
		// Stays 0 below Jelly Bean, so older devices get only the window layout flags.
		int visibility = 0;
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			visibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_FULLSCREEN;
		
		// From KitKat the navigation bar is hidden as well, in sticky immersive mode.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			visibility |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_IMMERSIVE;
		}
		getWindow().getDecorView().setSystemUiVisibility(visibility);
	}
}
