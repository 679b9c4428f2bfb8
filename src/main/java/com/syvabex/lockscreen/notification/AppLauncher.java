/*
 * Starts an installed app's launcher activity and reports whether the start call was reached.
 */
package com.syvabex.lockscreen.notification;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class AppLauncher {
	public static boolean launchApp(Context context, String packageName) {
		try {
			PackageManager manager = context.getPackageManager();
			Intent i = manager.getLaunchIntentForPackage(packageName);
			// The intent is null when the package is missing or has no launcher entry; any
			// exception also ends in false.
			if (i != null) {
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				context.startActivity(i);
				return true;
			}
		} catch (Exception e) {
		}
		return false;
	}

}
