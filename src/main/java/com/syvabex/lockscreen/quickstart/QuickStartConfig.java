/*
 * Static helpers for the quick-start package list stored in LockerPrefs: picking defaults,
 * loading, saving with a local broadcast, and deciding whether the guide should show. When the
 * class is first loaded, a static initializer registers an AppManager listener. On change codes 1
 * and 2 that listener drops saved packages AppManager no longer knows, then saves the list and
 * broadcasts.
 */
package com.syvabex.lockscreen.quickstart;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;

import com.syvabex.lockscreen.LockerApp;
import com.syvabex.lockscreen.LockerPrefs;
import com.syvabex.lockscreen.notification.guide.NotifGuideView;
import com.syvabex.lockscreen.util.AppInfo;
import com.syvabex.lockscreen.util.AppManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class QuickStartConfig {
	private static AppManager.AppChangeListener cacheListener = new AppManager.AppChangeListener() {
		@Override
		public void onAppChanged(int change, String packageName, AppInfo app) {
			if ((change == 1)
					|| (change == 2)) {
				List<String> pkgs = LockerPrefs.getQsAppPkgs();
				// A null list means nothing was saved, so there is nothing to prune.
				if (pkgs != null) {
					boolean changed = false;
					for (Iterator<String> it = pkgs.iterator(); it.hasNext();) {
						String pkg = it.next();
						AppInfo installedApp = AppManager.getApp(pkg);
						if (installedApp == null) {
							it.remove();
							changed = true;
						}
					}
					if (changed) {
						saveAndBroadcast(pkgs);
					}
				}
			}
		}
	};

	static {
		AppManager.addListener(cacheListener);
	}

	// Shown at most three times, and not again within a day of the last time
	public static boolean shouldShowQuickStart() {
		// Example, not yet seen and shown once: last shown 23 hours ago gives false, 25 hours ago
		// gives true; a last time of 0 gives true at once.
		boolean result = false;
		if (!LockerPrefs.isQsSettingSeen()
				&& LockerPrefs.getQsGuideShownCount() < 3) {
			long last = LockerPrefs.getQsGuideLastShownTime();
			if (last > 0) {
				long interval = System.currentTimeMillis() - last;
				if (interval >= DateUtils.DAY_IN_MILLIS) {
					result = true;
				}
			} else {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Takes the first two installed packages in SUPPORTED_PACKAGES order; the result may be empty,
	 * never null.
	 */
	public static List<String> pickDefaultPackages() {
		List<String> result = new ArrayList<String>();
		String[] defaultPkgs = NotifGuideView.SUPPORTED_PACKAGES;
		for (String pkg : defaultPkgs) {
			if (AppManager.getApp(pkg) != null) {
				result.add(pkg);
				if (result.size() == 2) {
					break;
				}
			}
		}
		return result;
	}

	public static List<String> loadSavedPackages() {
		return LockerPrefs.getQsAppPkgs();
	}

	public static void saveAndBroadcast(List<String> pkgs) {
		LockerPrefs.setQsAppPkgs(pkgs);
		// The broadcast is sent through LocalBroadcastManager, so only receivers in this process
		// get it, matched on this action string.
		LocalBroadcastManager.getInstance(LockerApp.appContext).sendBroadcast(
				new Intent("ACTION_QUICK_START_CONFIG_CHANGED"));
	}
}
