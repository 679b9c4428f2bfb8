package com.daldato.outerads.ad.notification;

import static com.syvabex.lockscreen.ad.notification.NotificationAdTest.attempt;
import static com.syvabex.lockscreen.ad.notification.NotificationAdTest.count;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.ViewGroup;

import com.daldato.library.notify.DataPipe;
import com.duapps.ad.DuNativeAd;
import com.locker.lockscreen.security.R;
import com.syvabex.lockscreen.AppConfig;
import com.syvabex.lockscreen.LockerPrefs;
import com.syvabex.lockscreen.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

/** The outer-ads notification ad: started by the outer-ads init LockerApp calls, same config and limits. */
@RunWith(RobolectricTestRunner.class)
public class NotificationAdSchedulerTest {
    @Test
    public void outerAdsNotificationAd() {
        // Polls up to 5 s. The app's own start must log at least two noasf1 tries before any
        // config is pushed.
        assertTrue(TestSupport.waitFor(() -> count("nac", "noasf1") >= 2, 5000)); // both loops ran at start
        ShadowNotificationManager nm = shadowOf((NotificationManager) TestSupport.app()
                .getSystemService(Context.NOTIFICATION_SERVICE));
        Runnable tryNow = () -> NotificationAdScheduler.getInstance().start(TestSupport.app());
        // The interval is in hours: the show time is set back 6 h plus 1 s below to pass it.
        DataPipe.push(AppConfig.NOTIFY_AD_CONFIG, "{\"org_switch\":true,\"org_protect_time\":1,\"org_show_limit\":2,"
                + "\"org_interval_time\":6}");
        assertEquals("noasf2", attempt(tryNow)); // protect time runs from the library's first start
        DataPipe.push(AppConfig.NOTIFY_AD_CONFIG, "{\"org_protect_time\":0}");
        // With the protect time lifted and no ad placed, the try reports noasf5 and posts nothing.
        assertEquals("noasf5", attempt(tryNow)); // empty inventory
        assertNull(nm.getNotification(null, 1));

        // The empty image URLs lead to the default-icon path.
        DuNativeAd.placeAd(AppConfig.SCENE_CODE_3, "Outer title", "Outer text", "Open", "", "", "dap");
        assertEquals("nans", attempt(tryNow)); // no image URLs: the default icon
        // Notification id 1 with a null tag; posting is asynchronous, so this waits up to 2 s.
        assertTrue(TestSupport.waitFor(() -> nm.getNotification(null, 1) != null, 2000));
        Notification n = nm.getNotification(null, 1);
        assertNotNull(n.bigContentView);
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(NotificationAdActivity.class.getName(), tap.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(NotificationAdActivity.class, tap).setup().get();
        assertEquals(1, ((ViewGroup) page.findViewById(R.id.fragment)).getChildCount());
        // The "homekey" reason in this broadcast is what the page reacts to.
        page.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        TestSupport.idle(100);
        assertTrue(page.isFinishing()); // Home closes it

        page = Robolectric.buildActivity(NotificationAdActivity.class, tap).setup().get();
        ((ViewGroup) page.findViewById(R.id.fragment)).getChildAt(0).performClick();
        // One tap on the ad view logs exactly one nbac event and closes the page.
        assertEquals(1, count("nbac", null));
        assertTrue(page.isFinishing());

        assertNull(attempt(tryNow, 1000)); // the next try waits for the interval since the show

        // after the interval, the next ad is posted and counted once
        SharedPreferences lazy = TestSupport.app().getSharedPreferences("lazy_global_config", Context.MODE_PRIVATE);
        // Backdates the stored show time past the 6 h interval instead of waiting it out.
        lazy.edit().putLong("notify_ad_show_time", System.currentTimeMillis() - 6 * 3600000L - 1000).commit();
        assertEquals("nans", attempt(tryNow));
        TestSupport.idle(100);
        // Two shows so far, which is the configured show limit of 2.
        assertEquals(2, LockerPrefs.getNotifyAdShowCount());

        // started twice before a show or a first start is stored: one loop, one try an interval
        lazy.edit().remove("notify_ad_show_time").commit();
        // Clearing both stored times makes the next starts see no earlier show and no first start.
        TestSupport.app().getSharedPreferences("global_config", Context.MODE_PRIVATE).edit().remove("first_start_time").commit();
        DataPipe.push(AppConfig.NOTIFY_AD_CONFIG, "{\"org_protect_time\":10000}"); // its tries: noasf2
        int before = count("nac", "noasf2");
        tryNow.run();
        tryNow.run();
        assertTrue(TestSupport.waitFor(() -> count("nac", "noasf2") > before, 2000));
        // A condition that is never true turns waitFor into a plain 300 ms wait for queued tries.
        TestSupport.waitFor(() -> false, 300);
        int tries = count("nac", "noasf2");
        // Exactly one more try after the interval shows that the two start() calls run a single
        // loop.
        SystemClock.sleep(6 * 3600000L + 1000); // the clock moves on an interval
        TestSupport.waitFor(() -> false, 1000);
        assertEquals(tries + 1, count("nac", "noasf2"));
    }
}
