package com.syvabex.lockscreen.ad.notification;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;

import com.daldato.dxservice.core.b;
import com.daldato.library.notify.DataPipe;
import com.duapps.ad.DuNativeAd;
import com.locker.lockscreen.security.R;
import com.syvabex.lockscreen.AppConfig;
import com.syvabex.lockscreen.LockerPrefs;
import com.syvabex.lockscreen.TestSupport;
import com.syvabex.lockscreen.ad.view.BaseCardView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

/** The app's notification-bar ad: NotificationAdManager's loop under the notify-ad config. */
@RunWith(RobolectricTestRunner.class)
public class NotificationAdTest {
    /**
     * A drawable URI pointing at the app's default notification icon resource.
     */
    public static final String ICON = "drawable://" + R.drawable.defualt_notification_icon;
    /** Ads without image URLs: the image loader answers at once and the notification takes the default icon. */
    static final String NO_IMAGE = "";
    /**
     * The "nac" keys: "nans" is posted; noasf1 to noasf5 are, as asserted below, switch off,
     * new-user protection, daily limit, no network and no ad.
     */
    private static final String[] KEYS = {"nans", "noasf1", "noasf2", "noasf3", "noasf4", "noasf5"};

    /**
     * A null key counts every event with the id.
     */
    public static int count(String id, String key) {
        int n = 0;
        synchronized (b.events) {
            for (b.Event e : b.events) {
                if (id.equals(e.id) && (key == null || key.equals(e.key))) {
                    n++;
                }
            }
        }
        return n;
    }

    /** Runs start and returns the first "nac" key it reports (null if none within the wait). */
    public static String attempt(Runnable start) {
        return attempt(start, 10000);
    }

    public static String attempt(Runnable start, long ms) {
        // Counts are taken before start runs, so only a key reported after it counts.
        int[] before = new int[KEYS.length];
        for (int i = 0; i < KEYS.length; i++) {
            before[i] = count("nac", KEYS[i]);
        }
        start.run();
        String[] got = new String[1];
        TestSupport.waitFor(() -> {
            // Keys are checked in array order, so if several rise at once, "nans" wins.
            for (int i = 0; i < KEYS.length; i++) {
                if (count("nac", KEYS[i]) > before[i]) {
                    got[0] = KEYS[i];
                    return true;
                }
            }
            return false;
        }, ms);
        // On timeout the wait's result is ignored and got stays null.
        return got[0];
    }

    /**
     * Kept when the network goes off, so that switching on restores the same network; switching on
     * without a prior off sets null.
     */
    private static NetworkInfo active;

    public static void network(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) TestSupport.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (!on) {
            active = cm.getActiveNetworkInfo();
        }
        shadowOf(cm).setActiveNetworkInfo(on ? active : null);
    }

    @Test
    public void adNotificationUnderConfigLimits() {
        // the start-up tries of both notification loops (switch off by default) are over first
        assertTrue(TestSupport.waitFor(() -> count("nac", "noasf1") >= 2, 5000));
        ShadowNotificationManager nm = shadowOf((NotificationManager) TestSupport.app()
                .getSystemService(Context.NOTIFICATION_SERVICE));
        Runnable tryNow = NotificationAdManager::scheduleNextRefresh;
        DataPipe.push(AppConfig.NOTIFY_AD_CONFIG, "{\"org_switch\":true,\"org_protect_time\":0,\"org_show_limit\":2,"
                + "\"org_interval_time\":6,\"big_ad_switch\":true}");
        assertEquals("noasf5", attempt(tryNow)); // empty inventory: nothing posted
        assertNull(nm.getNotification("NotificationAdManager", 1));
        DataPipe.push(AppConfig.NOTIFY_AD_CONFIG, "{\"org_protect_time\":1}");
        // With a 1 h protect time, the first start is too recent.
        assertEquals("noasf2", attempt(tryNow)); // within an hour of the first start
        DataPipe.push(AppConfig.NOTIFY_AD_CONFIG, "{\"org_protect_time\":0}");
        network(false);
        assertEquals("noasf4", attempt(tryNow));
        network(true);
        // Marks today's start, so a count of 2 meets the limit of 2.
        LockerPrefs.markNotifyAdBegin();
        LockerPrefs.setNotifyAdShowCount(2);
        assertEquals("noasf3", attempt(tryNow)); // daily limit reached
        // Back to 1, so exactly one more show fits under 2.
        LockerPrefs.setNotifyAdShowCount(1);
        DataPipe.push(AppConfig.NOTIFY_AD_CONFIG, "{\"org_switch\":false}");
        assertEquals("noasf1", attempt(tryNow));
        DataPipe.push(AppConfig.NOTIFY_AD_CONFIG, "{\"org_switch\":true}");

        // an ad placed: the next try posts it with the big image, the tap shows its card, a card click reports
        DuNativeAd.placeAd(AppConfig.SCENE_CODE_3, "Ad title", "Ad text", "Install", NO_IMAGE, NO_IMAGE, "dap");
        assertEquals("nans", attempt(tryNow));
        Notification n = nm.getNotification("NotificationAdManager", 1);
        assertNotNull(n.bigContentView);
        // The earlier count of 1 plus this show.
        assertEquals(2, LockerPrefs.getNotifyAdShowCount());
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(NotifyAdActivity.class.getName(), tap.getComponent().getClassName());
        assertTrue(tap.getBooleanExtra("ad_style", false));
        Activity page = Robolectric.buildActivity(NotifyAdActivity.class, tap).setup().get();
        View card = ((ViewGroup) page.findViewById(R.id.fragment)).getChildAt(0);
        assertTrue(card instanceof BaseCardView);
        card.performClick();
        assertEquals(1, count("nabac", null));
        assertTrue(page.isFinishing());

        // the next try waits for the interval since the last show; after it, big image off gives the small one
        assertNull(attempt(tryNow, 1000));
        // Moves the last show 6 h plus 1 s back, so the interval has passed.
        TestSupport.app().getSharedPreferences("lazy_global_config", Context.MODE_PRIVATE).edit()
                .putLong("notify_ad_show_time", System.currentTimeMillis() - 6 * 3600000L - 1000).commit();
        // The limit is raised to 3, since the count is already 2.
        DataPipe.push(AppConfig.NOTIFY_AD_CONFIG, "{\"org_show_limit\":3,\"big_ad_switch\":false}");
        ((NotificationManager) TestSupport.app().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        assertEquals("nans", attempt(tryNow));
        // The post may land after the "nans" report.
        assertTrue(TestSupport.waitFor(() -> nm.getNotification("NotificationAdManager", 1) != null, 2000));
        n = nm.getNotification("NotificationAdManager", 1);
        assertNull(n.bigContentView);
        assertFalse(shadowOf(n.contentIntent).getSavedIntent().getBooleanExtra("ad_style", true));

        // big image on again: the next ad is posted and counted once
        TestSupport.app().getSharedPreferences("lazy_global_config", Context.MODE_PRIVATE).edit()
                .putLong("notify_ad_show_time", System.currentTimeMillis() - 6 * 3600000L - 1000).commit();
        DataPipe.push(AppConfig.NOTIFY_AD_CONFIG, "{\"org_show_limit\":5,\"big_ad_switch\":true}");
        assertEquals("nans", attempt(tryNow));
        TestSupport.idle(100);
        // The count was 3 after the previous show, so 4 means this ad was counted once.
        assertEquals(4, LockerPrefs.getNotifyAdShowCount());
    }
}
