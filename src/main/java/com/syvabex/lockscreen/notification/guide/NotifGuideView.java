/*
 * Card that invites the user to grant notification access. It shows icons of up to four installed
 * apps from a fixed list and exposes its later and open buttons to the caller. It can also swap to
 * a success panel that plays CheckMarkView's animation. shouldShowGuide decides whether to show
 * the card at all, from screen size, NotificationRepository's state and the stored show count and
 * time.
 */
package com.syvabex.lockscreen.notification.guide;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.syvabex.lockscreen.LockerPrefs;
import com.syvabex.lockscreen.notification.NotificationRepository;
import com.locker.lockscreen.security.R;

import java.util.Calendar;
import java.util.concurrent.atomic.AtomicBoolean;

public class NotifGuideView extends FrameLayout {

	/**
	 * The screen check is done once per process and reused, so later calls skip the display query.
	 */
	private static AtomicBoolean largeScreen;

	/**
	 * Holds the same packages NotificationRepository filters by; this copy isn't sorted, and its
	 * order sets which icons come first.
	 */
	public static final String[] SUPPORTED_PACKAGES = new String[] {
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

	public NotifGuideView(Context context) {
		super(context);
		setupViews();
	}

	public NotifGuideView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupViews();
	}

	private void setupViews() {
		inflate(getContext(), R.layout.view_notif_guide, this);
		loadAppIcons();
	}

	private void loadAppIcons() {
		PackageManager pm = getContext().getPackageManager();
		int loadedIcons = 0;

		for (String packageName : SUPPORTED_PACKAGES) {
			// Stops once all four icon slots are filled.
			if (loadedIcons >= iconIds.length) {
				break;
			}
			try {
				// Packages that aren't installed throw NameNotFoundException and are skipped
				// without taking a slot.
				Drawable icon = pm.getApplicationIcon(packageName);
				if (icon != null) {
					ImageView ivIcon = (ImageView) findViewById(iconIds[loadedIcons]);
					ivIcon.setImageDrawable(icon);
					// Slots left unfilled keep whatever visibility the layout gives them.
					ivIcon.setVisibility(View.VISIBLE);
					loadedIcons++;
					if (loadedIcons >= SUPPORTED_PACKAGES.length) {
						break;
					}
				}
			} catch (PackageManager.NameNotFoundException e) {
			}
		}
	}

	private static final int[] iconIds = new int[] { R.id.iv_icon1, R.id.iv_icon2, R.id.iv_icon3,
			R.id.iv_icon4 };

	public void setOnCloseBtClickListener(OnClickListener listener) {
		View btLater = findViewById(R.id.bt_later);
		btLater.setOnClickListener(listener);
	}

	public void setOnOpenBtClickListener(OnClickListener listener) {
		View btOpen = findViewById(R.id.bt_open);
		btOpen.setOnClickListener(listener);
	}

	public void showSuccess() {
		findViewById(R.id.view_guide).setVisibility(View.INVISIBLE);
		findViewById(R.id.view_success).setVisibility(View.VISIBLE);
		// find view
		CheckMarkView viewCheckMark = (CheckMarkView) findViewById(R.id.view_check_mark);
		viewCheckMark.start();
	}

	public static boolean shouldShowGuide(Context context) {
		if (largeScreen == null) {
			DisplayMetrics metrics = new DisplayMetrics();
			WindowManager windowManager = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			windowManager.getDefaultDisplay().getMetrics(metrics);
			// Either dimension is enough: 720 x 1280 pixels qualifies, while 320 x 480 doesn't.
			largeScreen = new AtomicBoolean(metrics.widthPixels >= 480
					|| metrics.heightPixels >= 800);
		}
		// Passes only when the takeover could work on this device but isn't fully on yet.
		if (largeScreen.get()
				&& NotificationRepository.getInstance(context)
						.isSupportedOnDevice()
				&& !NotificationRepository.getInstance(context).isAvailable()) {
			int count = LockerPrefs.getNotificationGuideViewShowCount();
			// Allows at most three showings; this method reads the count and last show time but
			// doesn't update them.
			if (count < 3) {
				long showTime = LockerPrefs.getNotifGuideCardShowTime();
				long now = System.currentTimeMillis();
				long difference = now - showTime;
				// Shows again only once 24 hours have passed since the last time, or when the
				// stored time isn't in the past.
				if (difference <= 0 || difference >= 24 * 60 * 60 * 1000) {
					int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
					// Covers hours 7 through 21: at 21:59 it passes, and at 22:00 it doesn't.
					if (hour >= 7 && hour < 22) {
						return true;
					}
				}
			}
		}
		return false;
	}

}
