/*
 * Process-wide store of the newest whitelisted, clearable message notification. The listener
 * service feeds it through onNotificationPosted and onNotificationRemoved, and it is pruned when a
 * package is uninstalled. Each of these paths calls scheduleNotify, which debounces by one second
 * and then hands each registered listener its own copy of the list. The entries list is the lock
 * for all reads and writes, including the listener callbacks. The class also answers whether the
 * takeover can work here: OS level, a settings screen for granting access, the listener's
 * connection and the stored preference.
 */
package com.syvabex.lockscreen.notification;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import com.syvabex.lockscreen.LockerApp;
import com.syvabex.lockscreen.LockerPrefs;
import com.syvabex.lockscreen.ad.BatteryEventReporter;
import com.syvabex.lockscreen.notification.guide.NotificationAccessTips;
import com.syvabex.lockscreen.util.BatteryMonitor;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NotificationRepository {

	/**
	 * Sorted in the constructor so onNotificationPosted can binary-search it.
	 */
	private static final String[] SUPPORTED_PACKAGES = {
		 "com.whatsapp", // whatsapp
		 "com.facebook.katana", // facebook
		 "com.facebook.orca", // messenger
		 "com.tencent.mm", // wechat
		 "jp.naver.line.android", // line
		 "com.android.mms", // mms
		 "com.twitter.android", // twitter
		 "com.skype.raider", // skype
		 "com.instagram.android", // instagram
		 "com.kakao.talk", // kakaotalk
		 "com.tencent.mobileqqi", // QQ international
		 "com.tencent.mobileqq", // QQ
		 "com.renren.xiaonei.android", // renren
		 "com.sonyericsson.androidapp.microblog", // microblog
	};

	private static NotificationRepository instance;

	private final Context appContext;

	private final List<NotificationEntry> entries = new ArrayList<NotificationEntry>();

	private final List<NotificationListener> listeners = new ArrayList<NotificationListener>();

	/**
	 * True when some activity answers the notification-listener settings action, so the user can
	 * be sent there to grant access.
	 */
	private boolean settingsAvailable = false;

	private Handler handler;

	private NotificationRepository(Context context) {
		appContext = context.getApplicationContext();
		// Debounced callbacks run on the looper of the thread that first calls getInstance.
		handler = new Handler(Looper.myLooper());
		Intent intent = new Intent(
				"android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
		ResolveInfo resolveInfo = appContext.getPackageManager()
				.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
		settingsAvailable = resolveInfo != null;

		// Sorts the shared static array in place; the binarySearch in onNotificationPosted needs
		// this order.
		Arrays.sort(SUPPORTED_PACKAGES);

		IntentFilter filter = new IntentFilter();
		filter.addDataScheme("package");
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
		context.registerReceiver(new BroadcastReceiver() {
			@SuppressWarnings("deprecation")
			@Override
			public void onReceive(Context context, Intent intent) {
				// For data such as "package:com.example.app", the scheme-specific part is the bare
				// package name.
				URI uri = URI.create(intent.getDataString());
				String packageName = uri.getSchemeSpecificPart();
				// Only a real uninstall counts; a removal that is part of an update carries
				// EXTRA_REPLACING, and the entries are kept.
				boolean replacing = intent.getBooleanExtra(
						Intent.EXTRA_REPLACING, false);

				if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())
						&& !replacing) {
					removeEntriesOfPackage(packageName);
				}
			}

			private void removeEntriesOfPackage(String packageName) {
				if (TextUtils.isEmpty(packageName)) {
					return;
				}

				synchronized (entries) {
					// Stops after the first match; breaking right after the removal also keeps the
					// for-each iterator from seeing a changed list.
					for (NotificationEntry entry : entries) {
						if (TextUtils.equals(packageName, entry.packageName)) {
							removeEntry(entry);
							break;
						}
					}
				}
				scheduleNotify();

			}
		}, filter);
	}

	public static NotificationRepository getInstance(Context context) {
		if (instance == null) {
			synchronized (NotificationRepository.class) {
				// The first caller's context is kept; contexts passed on later calls are ignored.
				if (instance == null) {
					instance = new NotificationRepository(context);
				}
			}
		}
		return instance;
	}

	/**
	 * Check if the service is supported and the locker is enabled
	 */
	public boolean isAvailable() {
		return isSupportedOnDevice() && isListenerEnabled()
				&& isLockerEnabled();
	}

	/**
	 * Check if the service is supported on this device
	 */
	public boolean isSupportedOnDevice() {
		// Strictly above JELLY_BEAN_MR2, so KitKat (API 19) and later.
		return Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2 && settingsAvailable;
	}

	/**
	 * Check if the service is enabled for this App. This means that the user
	 * has enabled it in the system settings.
	 */
	public boolean isListenerEnabled() {
		return LockScreenNotificationMonitorService.isConnected();
	}

	/**
	 * Check if the app itself has enabled the notification locker.
	 */
	public boolean isLockerEnabled() {
		return LockerPrefs.isNotificationTakeOver();
	}

	/**
	 * Enable or disable the notification locker.
	 */
	public void setEnabled(boolean enabled) {
		enableNotificationService(appContext, enabled, false);
	}
	
	/**
	 * Enable or disable the notification locker. Optional you can pass an
	 * Activity if the user is asked for to enable the listener in the settings.
	 */
	public void enableNotificationService(Context activity, boolean enabled, boolean activityDismissWhenFinished) {
		// The preference is stored first, so disabling only clears it and leaves the system grant
		// as it is.
		LockerPrefs.setNotificationTakeOver(enabled);
		if (enabled && !LockScreenNotificationMonitorService.isConnected()) {
			LockScreenNotificationMonitorService.openListenerSettings(activity,
					activityDismissWhenFinished);
			
			NotificationAccessTips.show(appContext);
		}
	}
	
	@SuppressLint("NewApi")
	public void onNotificationPosted(StatusBarNotification sbn) {
		if (!sbn.isClearable()) {
			// just clearable
			return;
		}
		// A negative index means the package isn't in the whitelist.
		if (Arrays
				.binarySearch(SUPPORTED_PACKAGES, sbn.getPackageName()) < 0) {
			// not in whitelist
			return;
		}
		NotificationEntry entry = new NotificationEntry(appContext, sbn);
		// An entry needs both a title and a text; if either is null or empty, the notification is
		// dropped.
		if (TextUtils.isEmpty(entry.title) || TextUtils.isEmpty(entry.text)) {
			return;
		}

		synchronized (entries) {
			for (NotificationEntry oldEntry : entries) {
				if (TextUtils.equals(entry.packageName, oldEntry.packageName)) {
					removeEntry(oldEntry);
					break;
				}
			}
			// After the same-package removal, this empties whatever is left, so the list only ever
			// holds the newest entry.
			while (entries.size() >= 1) {
				removeEntry(entries.get(0));
			}
			entries.add(entry);
		}
		scheduleNotify();

		BatteryEventReporter.report(BatteryMonitor
				.getInstance(LockerApp.appContext).getCurrent().isCharging() ? 3 : 4);
	}

	@SuppressLint("NewApi")
	public void onNotificationRemoved(StatusBarNotification sbn) {
		if (!sbn.isClearable()) {
			// just clearable
			return;
		}

		synchronized (entries) {

			for (NotificationEntry oldEntry : entries) {
				// Matches by id and package, as NotificationEntry.equals does.
				if (oldEntry != null && oldEntry.id == sbn.getId()
						&& TextUtils.equals(oldEntry.packageName, sbn.getPackageName())) {
					removeEntry(oldEntry);
					break;
				}
			}
		}

		scheduleNotify();
	}

	/**
	 * Unlike the callbacks above, this method and removeEntry don't schedule a notify; listeners
	 * hear of the change only at the next scheduled one.
	 */
	public void clearEntries() {
		synchronized (entries) {
			entries.clear();
		}
	}

	public void removeEntry(NotificationEntry entry) {
		synchronized (entries) {
			entries.remove(entry);
		}
	}

	public void dismiss(NotificationEntry entry) {
		removeEntry(entry);
	}

	public void addListener(NotificationListener listener) {
		// Ignores null and any listener already added.
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public static interface NotificationListener {

		public void onNotificationsChanged(List<NotificationEntry> entries);
	}

	private void scheduleNotify() {
		// Removing the pending run first makes bursts collapse: a post at 0 ms and a removal at
		// 500 ms give one callback at 1500 ms.
		handler.removeCallbacks(notifyRunnable);
		handler.postDelayed(notifyRunnable, 1000);
	}

	private Runnable notifyRunnable = new Runnable() {

		public void run() {
			synchronized (entries) {
				for (NotificationListener listener : listeners) {
					// Each listener gets a fresh copy, so it can't alter the stored list; the
					// callbacks run while the entries lock is held.
					listener.onNotificationsChanged(new ArrayList<NotificationEntry>(
							entries));
				}
			}
		}
	};
}
