/*
 * Snapshots one posted status bar notification into plain fields (id, tag, key, package, title,
 * text, post time) and keeps the original so its content intent can be fired later. openContent
 * prefers that intent and falls back to AppLauncher. equals and hashCode use only id and package,
 * the same pair NotificationRepository uses to match removals.
 */
package com.syvabex.lockscreen.notification;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class NotificationEntry {

	public CharSequence title;

	public CharSequence text;

	public long postTime;

	public int id;

	public String tag;

	public String key;

	public String packageName;

	public StatusBarNotification statusBarNotification;

	@SuppressLint("NewApi")
	public NotificationEntry(Context context, StatusBarNotification sbn) {
		// Must be set before extractTitle runs, because that method reads this field rather than
		// the parameter.
		statusBarNotification = sbn;

		id = sbn.getId();
		tag = sbn.getTag();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// The key exists only from Lollipop on, so it stays null on older releases.
			key = sbn.getKey();
		}
		packageName = sbn.getPackageName();
		title = extractTitle(context);
		// Either value may be null when the extras lack that entry; the repository drops such
		// entries.
		text = extractText(context, sbn);

		postTime = sbn.getPostTime();
	}

	public void openContent(Context context) {
		if (statusBarNotification != null
				&& statusBarNotification.getNotification().contentIntent != null) {
			try {
				// NEW_TASK goes in both the mask and the values so the flag is actually set, which
				// is needed when the context isn't an activity.
				context.startIntentSender(
						statusBarNotification.getNotification().contentIntent
								.getIntentSender(),
						null,
						Intent.FLAG_ACTIVITY_NEW_TASK,
						Intent.FLAG_ACTIVITY_NEW_TASK,
						0);
			} catch (IntentSender.SendIntentException e) {
				// fallback to normal launch
				AppLauncher.launchApp(context, packageName);
			}
		} else {
			// With no stored content intent, the app's launcher activity is opened instead.
			AppLauncher.launchApp(context, packageName);
		}
	}

	@Override
	public String toString() {
		return "notification:" + packageName + ", " + text;
	}

	/**
	 * 提取通知的标题
	 */
	@SuppressLint("NewApi")
	public CharSequence extractTitle(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			Bundle extras = statusBarNotification.getNotification().extras;
			return extras.getCharSequence(Notification.EXTRA_TITLE);
		} else {
			return "";
		}
	}

	/**
	 * 提取通知的内容
	 */
	@SuppressLint("NewApi")
	private CharSequence extractText(Context context, StatusBarNotification sbn) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			Bundle extras = sbn.getNotification().extras;
			return extras.getCharSequence(Notification.EXTRA_TEXT);
		} else {
			return "";
		}
	}

	@Override
	public boolean equals(Object o) {
		// A null package makes an entry unequal to everything, itself included.
		if (o != null && o instanceof NotificationEntry) {
			NotificationEntry entry = (NotificationEntry) o;
			return id == entry.id && packageName != null
					&& packageName.equals(entry.packageName);
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		// Sums the same two fields that equals compares, so equal entries hash alike.
		return id + (packageName != null ? packageName.hashCode() : 0);
	}
}
