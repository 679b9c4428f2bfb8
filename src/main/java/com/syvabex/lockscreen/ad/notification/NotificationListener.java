package com.syvabex.lockscreen.ad.notification;

import android.app.Notification;

/**
 * 创建通知栏callback
 * 
 */
public interface NotificationListener {
	/**
	 * isBigImage is true only when a big content view was attached.
	 */
	void onSuccess(Notification notification, boolean isBigImage);

	void onError(int errorCode);
}
