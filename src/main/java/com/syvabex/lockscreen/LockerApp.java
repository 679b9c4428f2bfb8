/*
 * Sets up process-wide state for the lock screen app when Android creates the Application object.
 * onCreate stores static references to the application context, a main-thread Handler and several
 * system services, and the static getters and post helpers read them later, so those helpers work
 * only after onCreate has run. In the main process only, it then runs these in order:
 * first-install setup, SDK and service setup, feature callbacks, a 12-hour wake alarm, a battery
 * receiver and a deferred deep-link lookup. Other processes keep the static references and skip
 * the rest.
 */
package com.syvabex.lockscreen;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.WindowManager;

import com.a.a.b;
import com.daldato.library.notify.c_2;
import com.syvabex.lockscreen.ad.Sids;
import com.syvabex.lockscreen.ad.notification.NotificationAdManager;
import com.syvabex.lockscreen.ad.transfer.TransferManager;
import com.syvabex.lockscreen.landingpage.FrontNotifyHelper;
import com.syvabex.lockscreen.notification.SysLockNotifier;
import com.syvabex.lockscreen.util.AppManager;
import com.syvabex.lockscreen.util.BatteryMonitor;
import com.syvabex.lockscreen.util.DeviceInfo;
import com.syvabex.lockscreen.card.CardManagerRegistry;
import com.syvabex.lockscreen.weather.WeatherLoader;
import com.duapps.ad.base.DuAdNetwork;
import com.duapps.ad.base.LogHelper;
import com.duapps.ad.d_2;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LockerApp extends Application {

	/**
	 * Set by the first onCreate call. getLayoutInflater, getWindowManager and the screen-size
	 * getters dereference it, so they need onCreate to have run.
	 */
	public static LockerApp instance;
	/**
	 * Both hold the same application context, assigned on every onCreate call before the instance
	 * check.
	 */
	public static Context appContext, context;

	//system services
	private static PowerManager powerManager;
	private static KeyguardManager keyguardManager;
	private static KeyguardManager.KeyguardLock keyguardLock;
	private static LocationManager locationManager;
	/**
	 * Created in onCreate on the thread running it, so posted Runnables run on that thread. The
	 * post helpers below must not be called before onCreate has assigned this field.
	 */
	private static Handler mainHandler;


	public static void postToMainThread(Runnable r) {
		mainHandler.post(r);
	}

	public static void postDelayedToMainThread(Runnable r, long delay) {
		mainHandler.postDelayed(r, delay);
	}

	public static void removeFromMainThread(Runnable r) {
		mainHandler.removeCallbacks(r);
	}

	/**
	 * Short aliases that only delegate to the three main-thread helpers above.
	 */
	public static void post(Runnable r) { postToMainThread(r); }

	public static void postDelayed(Runnable r, long delay) { postDelayedToMainThread(r, delay); }

	public static void removeCallbacks(Runnable r) { removeFromMainThread(r); }

	@Override
	public void onCreate() {
		super.onCreate();
		appContext = context = getApplicationContext();

		// Skips the whole setup if instance is already set in this process. The contexts above are
		// still reassigned each time.
		if (instance == null) {
			instance = this;
			mainHandler = new Handler();
			powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
			keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
			// The lock is created in every process, but only initServices disables it, and only
			// when the locker switch is on.
			keyguardLock = keyguardManager.newKeyguardLock(Context.KEYGUARD_SERVICE);
			locationManager = (LocationManager) instance.getSystemService(Context.LOCATION_SERVICE);


			// Service handles exist in every process. Everything below runs only when the process
			// name equals the package name.
			if (!isMainProcess()) {
				return;
			}

			// A stored install time of 0 is treated as a first run, which turns the locker switch
			// on by default.
			boolean newInstall = (LockerPrefs.getInstallTime() == 0);
			if (newInstall) {
				// 默认开启
				LockerPrefs.setLockerSwitch(true);

				StatsReporter.flushPending(); // 上报所有PENDING记录
				StatsReporter.flushQueue(); // 上报所有统计事件
			}

			// The result goes to initFeatures, where true makes it reload the cached configs.
			boolean upgrade = LockerPrefs.checkPackageVersion();

			initSdks();
			initServices();
			initFeatures(upgrade);
			scheduleAlarm();
			registerBatteryReceiver();


			fetchDeferredDeepLink();
			// Recorded once; a positive stored value is kept on later launches.
			if (LockerPrefs.getFirstStartTime() <= 0) {
				LockerPrefs.markFirstStartTime();
			}

			Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
				// Captured when the handler is built, so it chains to the default handler
				// installed before this one. If there was none, the crash is not passed on.
				private Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

				// 收到意外的异常，隐藏锁屏
				@Override
				public void uncaughtException(Thread thread, Throwable ex) {
					LockScreenWindow.getInstance().hideLockScreen();

					if (defaultHandler != null) {
						defaultHandler.uncaughtException(thread, ex);
					}
				}
			});

			// 启动刷新通知广告
			NotificationAdManager.scheduleNextRefresh();

			// Loads the app list on a separate thread so onCreate does not wait for it.
			new Thread() {
				@Override
				public void run() {
					AppManager.getApps(true);
				}
			}.start();

			com.ftes.emergency.b_2.a().a(this, null, AppConfig.PLACEMENT_ID_K, false);
		}
	}

	/**
	 * Compares this process's name, looked up by pid, with the package name. An empty result
	 * counts as not the main process.
	 */
	private boolean isMainProcess() {
		String processName = this.getProcessNameByPid(this, android.os.Process.myPid());
		if (!TextUtils.isEmpty(processName) &&
				processName.equals(this.getPackageName())) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Scans the running processes for the pid. Any Throwable during the lookup is swallowed, and
	 * the empty string is returned.
	 */
	private String getProcessNameByPid(Context context, int pid) {
		String procName = "";
		try {
			ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningAppProcessInfo> processInfoList = manager.getRunningAppProcesses();
			for (ActivityManager.RunningAppProcessInfo process : processInfoList) {
				if (process.pid == pid) {
					return process.processName;
				}
			}
		} catch (Throwable e) {
		}
		return procName;
	}

	/**
	 * Configures the bundled SDKs with the prod environment, endpoint map and notification config.
	 * It then starts statistics tracking and report scheduling, starts LockerService and passes
	 * the install age to b.
	 */
	void initSdks() {
		com.daldato.dxservice.core.d.a("prod");

		Map<String, String> map = new HashMap<>();
		map.put("feedback", "http://service.example/feedback");
		map.put("token", "http://service.example/api/tokens");
		map.put("data", "http://service.example/api/data");
		map.put("appInfo", "http://service.example/api/tokens");
		com.daldato.dxservice.core.d.a(map);

		c_2.d cfg = new c_2.d();
		cfg.a = getApplicationContext();
		cfg.b = false;
		cfg.e = "others";
		c_2.a(cfg);

		//初始化统计
		com.daldato.dxservice.stat.h mEasyTracker = com.daldato.dxservice.stat.h.a(instance);
		mEasyTracker.a(true, getPackageName() + ".*|com.duapps.*");
		mEasyTracker.a();
		StatsReporter.flushReport(0); // 上报报表
		StatsReporter.scheduleDailyReport(); // 定时检测报表与收集日志
		startService(new Intent(this, LockerService.class));

		StatsReporter.reportMemoryOnce();
		LockDailyReporter.init();

		b.a().a(this, false);
		// The argument is the elapsed time since the stored install time, in milliseconds.
		b.a().a(System.currentTimeMillis() - LockerPrefs.getInstallTime());
	}


	/**
	 * Same as initAdNetwork; calling it again re-initialises DuAdNetwork with the current Sids
	 * config.
	 */
	public void reloadAdConfig() {
		initAdNetwork();
	}

	/**
	 * Registers transfer data with DuAdNetwork only when TransferManager has a non-empty target.
	 * It then initialises the network with Sids.getConfig(), the prod environment and logging off.
	 */
	public void initAdNetwork() {
		TransferManager transferManager = TransferManager.getInstance();

		if (!TextUtils.isEmpty(transferManager.getTransTarget())) {
			DuAdNetwork.a(new d_2(transferManager.getTransTarget(),
					transferManager.getTransApp(),
					transferManager.getTransVersionName(),
					transferManager.getTransVersionCode(), new Signature[]{new Signature(transferManager.getTransSign())}));
		}

		//初始化上下文
		DuAdNetwork.init(this, Sids.getConfig());
		DuAdNetwork.setEnvironment("prod");
		LogHelper.setLogEnabled(false);
	}

	void initServices() {
		initAdNetwork();
		LockScreenWindow.getInstance();
		WeatherLoader.refresh();
		// Reports a battery event only while the state has a non-zero plugged value. A null state
		// counts as unplugged and reports nothing.
		BatteryMonitor.getInstance(this).addStateListener(new BatteryMonitor.BatteryStateListener() {
			private boolean plugged = false;

			@Override
			public void onBatteryStateChanged(BatteryMonitor.BatteryState state) {
				plugged = state != null && state.plugged != 0;
				if (plugged) {
					DataReporter dataReporter = DataReporter.getInstance(LockerApp.this);
					// elapsedRealtime counts time since boot, including deep sleep, and is sent
					// along with the battery values.
					long systemRuntime = SystemClock.elapsedRealtime();
					dataReporter.reportBattery(state.plugged, state.level, state.scale, systemRuntime, false);
				}
			}
		});

		CardManagerRegistry.getInstance(this).onStart();

		// The system keyguard is disabled only while the locker switch is on; a first install
		// turns it on in onCreate.
		if (LockerPrefs.isLockerSwitchOn()) {
			keyguardLock.disableKeyguard();
		}

		SysLockNotifier.scheduleReminderIfSecure();
		if (DeviceInfo.isIcsMr1OrLaterNonMeizu()) {
			com.facebook.j.a(this);
		}

		// Filled field by field from AppConfig constants before being handed to
		// com.duapps.scene.a_2.a.
		com.duapps.scene.a_2.a_3 sceneBuilder = new com.duapps.scene.a_2.a_3(this);
		sceneBuilder.b = false;
		sceneBuilder.d = AppConfig.SCENE_CODE_5;
		sceneBuilder.e = AppConfig.SCENE_CODE_7;
		sceneBuilder.f = AppConfig.SCENE_CODE_4;
		sceneBuilder.g_3 = AppConfig.SCENE_CODE_6;
		sceneBuilder.h = AppConfig.SCENE_CODE_9;
		sceneBuilder.i = AppConfig.SCENE_CODE_10;
		sceneBuilder.j = AppConfig.SCENE_CODE_11;
		sceneBuilder.k = AppConfig.SCENE_CODE_12;
		sceneBuilder.l = AppConfig.SCENE_CODE_4;
		sceneBuilder.c = AppConfig.PLACEMENT_ID_B;
		com.duapps.scene.a_2.a(sceneBuilder);

		com.daldato.outerads.d.a().a(this);
		com.daldato.outerads.d.a().a(AppConfig.SCENE_CODE_8);


		com.duapps.ad.e.a.a_2.a(this).a(LockerPrefs.isNewInstall());


		com.dl.shell.scenerydispatcher.f.a_2 sdBuilder = new com.dl.shell.scenerydispatcher.f.a_2(this);
		sdBuilder.d = false;
		sdBuilder.b = AppConfig.PLACEMENT_ID_I;
		sdBuilder.e = AppConfig.SCENE_CODE_15;
		sdBuilder.c = "prod";
		com.dl.shell.scenerydispatcher.f.a(sdBuilder);

	}

	/**
	 * Registers the config callbacks on every launch. Only after an upgrade does it also reload
	 * the cached configs, before starting TransferManager.
	 */
	void initFeatures(boolean upgrade) {
		DataCallbackManager.registerCallbacks();
		WeatherAdConfigStore.registerWeatherAdCallback();
		OuterAdsConfig.registerOuterAdsCallback();
		WallpaperDataCallback.registerCallback();
		if (upgrade) {
			DataCallbackManager.loadCachedConfigs();
			WeatherAdConfigStore.loadWeatherAdConfig();
			OuterAdsConfig.loadOuterAds();
			WallpaperDataCallback.loadWallpaperConfig();
		}

		TransferManager.getInstance().start();
	}

	/**
	 * Schedules one wake-up broadcast to AliveBroadcastReceiver 12 hours ahead (1000*60*60*12 =
	 * 43,200,000 ms), but only if no matching PendingIntent exists yet.
	 */
	private void scheduleAlarm() {
		// 启动本地唤醒闹钟
		Intent intent = new Intent(getApplicationContext(), AliveBroadcastReceiver.class);
		intent.setAction("alarm_receiver");
		// FLAG_NO_CREATE returns null when no matching PendingIntent exists, so an alarm that is
		// already pending is not rescheduled on each launch.
		PendingIntent sender = PendingIntent.getBroadcast(getApplicationContext(), 0, intent, PendingIntent.FLAG_NO_CREATE);
		if (sender == null) {
			sender = PendingIntent.getBroadcast(getApplicationContext(), 0, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager alarmManager = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
			try {
				// Schedule the alarm!
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { // 19
					// From API 19, set may be batched and delivered late; setExact keeps the exact
					// time. NoSuchMethodError falls back to set.
					try {
						alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (1000 * 60 * 60 * 12), sender);
					} catch (NoSuchMethodError e) {
						alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (1000 * 60 * 60 * 12), sender);
					}
				} else {
					alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (1000 * 60 * 60 * 12), sender);
				}
			} catch (SecurityException e) {
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Only the main process refreshes the weather location and the lock screen cards on a
		// configuration change.
		if (!isMainProcess()) {
			return;
		}

		WeatherLoader.relocate();

		LockScreenWindow lockScreenWindow = LockScreenWindow.getInstance();
		lockScreenWindow.onCardsChanged();
	}

	/**
	 * Registered by registerBatteryReceiver; forwards each broadcast to onBatteryChanged.
	 */
	private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			onBatteryChanged(intent);
		}
	};

	private void registerBatteryReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_BATTERY_CHANGED);
		// ACTION_BATTERY_CHANGED is sticky, so registerReceiver returns the last battery intent at
		// once, and it is handled now rather than at the next change.
		Intent batteryStateIntent = registerReceiver(batteryReceiver, filter);
		onBatteryChanged(batteryStateIntent);
	}

	/**
	 * Ignores null intents and other actions. For a battery change it reads the temperature in
	 * tenths of a degree (375 gives 37) and shows the front notification.
	 */
	private void onBatteryChanged(Intent batteryStateIntent) {
		if (batteryStateIntent == null) {
			return;
		}

		if (!Intent.ACTION_BATTERY_CHANGED.equals(batteryStateIntent.getAction())) {
			return;
		}

		int temperature = batteryStateIntent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
		int degreeTemperature = temperature / 10;
		FrontNotifyHelper.show();
	}

	public static PowerManager getPowerManager() {
		return powerManager;
	}

	public static KeyguardManager getKeyguardManager() {
		return keyguardManager;
	}

	public static KeyguardManager.KeyguardLock getKeyguardLock() {
		return keyguardLock;
	}

	public static LocationManager getLocationManager() {
		return locationManager;
	}

	/**
	 * Built from instance, so it requires onCreate to have run.
	 */
	public static LayoutInflater getLayoutInflater() {
		return LayoutInflater.from(instance);
	}

	public static LayoutInflater getInflater() {
		return getLayoutInflater();
	}

	/** x offset of the full-width settings popup dropped from the action bar's button: none. */
	public static int getPopupOffsetX() {
		return 0;
	}

	public static WindowManager getWindowManager() {
		return (WindowManager) instance.getSystemService(Context.WINDOW_SERVICE);
	}

	public static int getScreenWidth() {
		return getWindowManager().getDefaultDisplay().getWidth();
	}

	public static int getScreenHeight() {
		return getWindowManager().getDefaultDisplay().getHeight();
	}

	/**
	 * Returns LockScreenMaster under external storage, creating it if missing. If mkdirs fails, it
	 * returns the relative path sdcard/LockScreenMaster instead.
	 */
	public static File getAppDirectory() {
		File dir = new File(Environment.getExternalStorageDirectory(), "LockScreenMaster");
		if (!dir.exists()) {
			if (!dir.mkdirs()) {
				dir = new File("sdcard", "LockScreenMaster");
			}
		}

		return dir;
	}


	/**
	 * For new installs with a network, tries up to three deep-link fetches, counted in
	 * LockerPrefs. It reports install info when a link arrives, after the third failure, or
	 * directly when the device check fails or a link is already stored.
	 */
	private void fetchDeferredDeepLink() {
		if (LockerPrefs.isNewInstall()) {//新安装用户
			final int reportCount = LockerPrefs.getReportDeepLinkCount();
			boolean isNetworkConnected = com.syvabex.lockscreen.util.NetworkUtils.isNetworkAvailable(this);
			if (reportCount < 3 && isNetworkConnected) {//网络已连接的情况下再来上报
				if (DeviceInfo.isIcsMr1OrLaterNonMeizu()
						&& LockerPrefs.getDeepLinkString().isEmpty()) // 尝试获取Facebook深度链接
				{
					com.facebook.b.a_2.a(LockerApp.this, "YOUR_FACEBOOK_APP_ID", new com.facebook.b.a_2.a_3() {
						@Override
						public void a(com.facebook.b.a_2 data) {
							// Counts the attempt before reading data, so the recursive call below
							// sees the new count. Example: starting at 0, failures store 1, 2 and
							// 3; the first two retry and the third reports.
							LockerPrefs.setReportDeepLinkCount(reportCount + 1);
							try {
								// A null data, or a null result from data.a(), throws
								// NullPointerException and ends up in the same catch as an empty
								// link.
								String deepLinkString = data.a()
										.toString();

								if (!deepLinkString.isEmpty()) {
									LockerPrefs.onNonOrganicUser();
									LockerPrefs.setDeepLinkString(deepLinkString);
									LockerPrefs.markDeepLinkTime();
									StatsReporter.reportInstallInfo(instance);
								} else {
									throw new NullPointerException();
								}
							} catch (NullPointerException e) {
								if (reportCount < 2) {//未上报三次以前，不上传源
									fetchDeferredDeepLink();
								} else {
									StatsReporter.reportInstallInfo(instance);
								}
							}
						}
					});
				} else {//设备不支持或者已经有deeplink了，直接上报来源信息
					StatsReporter.reportInstallInfo(instance);
				}
			} else if (reportCount == 3 && isNetworkConnected) {//已达三次，且网络连接，直接上报来源信息
				StatsReporter.reportInstallInfo(instance);
			}
		}
	}

}
