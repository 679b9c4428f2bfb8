package com.syvabex.lockscreen.base;

import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

/**
 * Full-screen base: lays out under system bars and hides them, with immersive flags from KitKat.
 */
public class BaseSetSystemUiHideActivity extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		
		int visibility = 0;
		
		// Raw flag values are used in place of named constants; each comment names the matching
		// constant.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			visibility = 0x0400 /*SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN*/
					| 0x0100 /*SYSTEM_UI_FLAG_LAYOUT_STABLE*/
					| 0x0004 /*SYSTEM_UI_FLAG_FULLSCREEN*/;
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			visibility |= 0x0200 /* SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION */
					| 0x1000 /* SYSTEM_UI_FLAG_IMMERSIVE_STICKY */
					| 0x0002 /* SYSTEM_UI_FLAG_HIDE_NAVIGATION */
					| 0x0800 /* SYSTEM_UI_FLAG_IMMERSIVE */;
		}
		getWindow().getDecorView().setSystemUiVisibility(visibility);
	}
}
