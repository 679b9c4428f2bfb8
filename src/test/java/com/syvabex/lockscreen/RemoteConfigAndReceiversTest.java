package com.syvabex.lockscreen;

import static com.syvabex.lockscreen.StatsReporterTest.count;
import static com.syvabex.lockscreen.StatsReporterTest.last;
import static com.syvabex.lockscreen.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.daldato.library.notify.DataPipe;
import com.daldato.outerads.OuterAdsManager;
import com.daldato.outerads.OuterAdsSettings;
import com.duapps.adunlock.AdUnlockManager;
import com.duapps.adunlock.AdUnlockType;
import com.syvabex.lockscreen.quickstart.QuickStartConfig;
import com.syvabex.lockscreen.util.AppManager;

import org.json.JSONObject;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/** Remote config pushed through the pipe (first, on the JVM's first start), the install referrer, package changes. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RemoteConfigAndReceiversTest {
    /**
     * The ad config every check expects: 24 h new-user protection, 3 h after a close, net switch
     * 1, 5 shows, interval 30. "24" occurs once in it, so replacing it below changes only
     * protect_new.
     */
    private static final String AD = "{\"protect_new\":24,\"protect_close\":3,\"net_switch\":1,\"show_times_max\":5,\"show_internal_times\":30}";

    @Test
    public void a_pushedConfigIsKeptRejectedAsEachParserSaysAndReplayedAfterAnUpgrade() {
        // Defaults before any push: 72 h for the lock-screen ads and 12 h for the weather ad. This
        // only holds because the test runs first by name, before anything is pushed.
        assertEquals(72 * 3600000L, DataCallbackManager.getNewUserProtectMillis());
        assertEquals(12 * 3600000L, WeatherAdConfigStore.getNewUserProtectedMillis());
        DataPipe.push(AppConfig.AD_CONFIG, AD);
        DataPipe.push(AppConfig.FRONT_LP_CONFIG, "{\"front_switch\":true,\"front_interval\":5}");
        DataPipe.push(AppConfig.NOTIFY_AD_CONFIG, "{\"show_limit\":9,\"org_switch\":true}");
        DataPipe.push(AppConfig.WALLPAPER_CONFIG, "{\"wallpaper_carousel_switch\":true,\"wallpaper_desktop_set_switch\":true}");
        // This placement feeds WeatherAdConfigStore. Its protect_new is in hours: 3 gives 3 h.
        DataPipe.push(AppConfig.PLACEMENT_ID_E, "{\"protect_new\":3,\"show_times_max\":2}");
        DataPipe.push(AppConfig.OUTER_ADS_CONFIG, "{\"outer\":1}");
        assertConfigApplied();
        // Six pushes leave exactly one "kwcc" event.
        assertEquals(1, count("kwcc"));

        // Invalid JSON, a negative value or a missing required field leave the stored values; partial front and
        // notify payloads change only what they carry (front_switch falls back to off).
        DataPipe.push(AppConfig.AD_CONFIG, "{protect_new:");
        DataPipe.push(AppConfig.AD_CONFIG, AD.replace("24", "-1"));
        DataPipe.push(AppConfig.AD_CONFIG, "{\"protect_new\":1}");
        // The negative protect_new rejects the whole payload, so show_times_max stays 2, not 7.
        DataPipe.push(AppConfig.PLACEMENT_ID_E, "{\"protect_new\":-1,\"show_times_max\":7}");
        // This payload lacks the desktop field, so it is rejected and the carousel stays on.
        DataPipe.push(AppConfig.WALLPAPER_CONFIG, "{\"wallpaper_carousel_switch\":false}");
        // The negative threshold is dropped, the interval is kept at 5, and front_switch falls
        // back to off.
        DataPipe.push(AppConfig.FRONT_LP_CONFIG, "{\"front_threshold\":-3}");
        // Only the interval changes to 8; show_limit keeps its 9.
        DataPipe.push(AppConfig.NOTIFY_AD_CONFIG, "{\"interval_time\":8}");
        assertEquals(24 * 3600000L, DataCallbackManager.getNewUserProtectMillis());
        assertEquals(3 * 3600000L, WeatherAdConfigStore.getNewUserProtectedMillis());
        assertTrue(WallpaperDataCallback.isCarouselSwitch());
        assertFalse(DataCallbackManager.isFrontSwitch());
        assertEquals(5, DataCallbackManager.getFrontInterval());
        // 70 was never pushed; it is the threshold's default.
        assertEquals(70, DataCallbackManager.getFrontThreshold());
        assertEquals(9, DataCallbackManager.getNotifyShowLimit(false));
        assertEquals(8, DataCallbackManager.getNotifyIntervalTime(false));
        // The full payloads are pushed again so they are the last ones the pipe got before the
        // upgrade replay.
        DataPipe.push(AppConfig.FRONT_LP_CONFIG, "{\"front_switch\":true,\"front_interval\":5}");
        DataPipe.push(AppConfig.WALLPAPER_CONFIG, "{\"wallpaper_carousel_switch\":true,\"wallpaper_desktop_set_switch\":true}");
        DataPipe.push(AppConfig.AD_CONFIG, AD);
        DataPipe.push(AppConfig.NOTIFY_AD_CONFIG, "{\"show_limit\":9,\"org_switch\":true}");
        DataPipe.push(AppConfig.PLACEMENT_ID_E, "{\"protect_new\":3,\"show_times_max\":2}");

        // The app's own stores lost (an older version kept none): a plain restart keeps the defaults, the first
        // start after an upgrade takes the pipe's config again.
        for (String file : new String[] {"data_callback", "wallpaper_data_callback", "weather_ad_data_callback"}) {
            app().getSharedPreferences(file, Context.MODE_PRIVATE).edit().clear().commit();
        }
        // The outer-ads config is cleared too, so the check at the end proves it is re-applied.
        OuterAdsSettings.getInstance().updateConfig(null);
        // With no instance, onCreate runs as a fresh start of the app.
        LockerApp.instance = null;
        ((LockerApp) app()).onCreate();
        // A plain restart leaves the stores at their defaults.
        assertEquals(72 * 3600000L, DataCallbackManager.getNewUserProtectMillis());
        assertFalse(WallpaperDataCallback.isCarouselSwitch());
        // Recording 125 as the last seen version makes the next start the first after an upgrade.
        app().getSharedPreferences("global_config", Context.MODE_PRIVATE).edit().putInt("key_cur_pkg_ver", 125).commit();
        LockerApp.instance = null;
        ((LockerApp) app()).onCreate();
        assertConfigApplied();
    }

    private static void assertConfigApplied() {
        assertEquals(24 * 3600000L, DataCallbackManager.getNewUserProtectMillis());
        assertEquals(3 * 3600000L, DataCallbackManager.getCloseProtectMillis());
        assertEquals(1, DataCallbackManager.getNetSwitch());
        assertEquals(5, DataCallbackManager.getShowTimesMax());
        assertEquals(30, DataCallbackManager.getShowInternalTimes());
        assertTrue(DataCallbackManager.isFrontSwitch());
        assertEquals(5, DataCallbackManager.getFrontInterval());
        assertEquals(70, DataCallbackManager.getFrontThreshold());
        assertEquals(9, DataCallbackManager.getNotifyShowLimit(false));
        assertTrue(DataCallbackManager.isNotifyAdSwitch(true));
        // A notify protect time of 2 was never pushed; it is a default.
        assertEquals(2, DataCallbackManager.getNotifyProtectTime(false));
        assertTrue(WallpaperDataCallback.isCarouselSwitch());
        assertTrue(WallpaperDataCallback.isDesktopSetSwitch());
        assertEquals(3 * 3600000L, WeatherAdConfigStore.getNewUserProtectedMillis());
        assertEquals(2, WeatherAdConfigStore.getShowTimesMax());
        // The outer-ads payload is kept as the raw string.
        assertEquals("{\"outer\":1}", OuterAdsSettings.getInstance().config);
    }

    @Test
    public void b_installReferrerIsKeptReportedAndMarksNonOrganicInstalls() throws Exception {
        String organic = "utm_source=google-play&utm_medium=organic";
        app().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", organic));
        idle(10);
        assertEquals(organic, LockerPrefs.getReferrer());
        assertEquals(organic, ((JSONObject) last("install_referrer")).getString("r"));
        assertTrue(LockerPrefs.isOrganicUser());
        // An organic referrer leaves the outer ads on.
        assertTrue(OuterAdsManager.getInstance().enabled);
        // Without a referrer nothing changes.
        app().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER"));
        idle(10);
        // Still one report, and the stored referrer is unchanged.
        assertEquals(1, count("install_referrer"));

        String paid = "utm_source=ads&utm_medium=cpc";
        app().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", paid));
        idle(10);
        assertEquals(paid, LockerPrefs.getReferrer());
        assertEquals(paid, ((JSONObject) last("install_referrer")).getString("r"));
        // A later referrer replaces the earlier one; a non-organic one turns the outer ads off.
        assertFalse(LockerPrefs.isOrganicUser());
        assertFalse(OuterAdsManager.getInstance().enabled);
    }

    @Test
    public void c_packageChangesReachTheAppListQuickStartAndAdUnlock() {
        // Waits up to 10 s, since the list loads on the app's own threads.
        assertTrue(waitFor(() -> !AppManager.getApps(false).isEmpty(), 10000)); // the start's full load
        String pkg = "com.whatsapp"; // one the quick start offers by default
        // An ad click on this package before it is installed; the install then unlocks
        // AUTO_KILL_APP and reports "ds_unlockadins".
        AdUnlockManager.setAdClickPkg(app(), AdUnlockType.AUTO_KILL_APP, pkg);
        AdUnlockManager.setAdClickTime(app(), AdUnlockType.AUTO_KILL_APP);
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(app().getPackageManager()).installPackage(info);
        // The package manager has it, but the list changes only on the broadcast.
        assertNull(AppManager.getApp(pkg));
        app().sendBroadcast(packageIntent(Intent.ACTION_PACKAGE_ADDED, pkg));
        idle(10);
        assertNotNull(AppManager.getApp(pkg));
        assertTrue(QuickStartConfig.pickDefaultPackages().contains(pkg));
        assertTrue(AdUnlockManager.isUnlocked(app(), AdUnlockType.AUTO_KILL_APP));
        assertNotNull(last("ds_unlockadins"));

        // An update's removal keeps the entry; a real removal drops it; an intent without data is ignored.
        app().sendBroadcast(packageIntent(Intent.ACTION_PACKAGE_REMOVED, pkg).putExtra(Intent.EXTRA_REPLACING, true));
        idle(10);
        assertNotNull(AppManager.getApp(pkg));
        // Saving pkg together with the app's own package shows that the removal drops exactly pkg.
        QuickStartConfig.saveAndBroadcast(new ArrayList<>(Arrays.asList(pkg, app().getPackageName())));
        shadowOf(app().getPackageManager()).deletePackage(pkg);
        app().sendBroadcast(packageIntent(Intent.ACTION_PACKAGE_REMOVED, pkg));
        idle(10);
        assertNull(AppManager.getApp(pkg));
        assertFalse(QuickStartConfig.pickDefaultPackages().contains(pkg));
        assertEquals(Arrays.asList(app().getPackageName()), LockerPrefs.getQsAppPkgs()); // the saved quick-start apps
        // A restart reaches the app list's listeners as a restart.
        int[] told = new int[1];
        // Only the last operation is kept.
        AppManager.addListener((op, name, a) -> told[0] = op);
        app().sendBroadcast(packageIntent(Intent.ACTION_PACKAGE_RESTARTED, pkg));
        idle(10);
        assertEquals(AppManager.AppChangeListener.APP_RESTARTED, told[0]);
        // An intent without data must be ignored without a crash; nothing else is checked.
        app().sendBroadcast(packageIntent(Intent.ACTION_PACKAGE_REMOVED, null));
        idle(10);
    }

    /** The system's package broadcast, addressed to the manifest receiver (Robolectric drops the filter's data scheme). */
    private static Intent packageIntent(String action, String pkg) {
        return new Intent(action, pkg == null ? null : Uri.parse("package:" + pkg)).setClass(app(), OnPackageChangeReceiver.class);
    }
}
