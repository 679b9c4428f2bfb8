package com.syvabex.lockscreen.card;

import static com.syvabex.lockscreen.notification.NotificationTakeoverTest.cards;
import static com.syvabex.lockscreen.notification.NotificationTakeoverTest.install;
import static com.syvabex.lockscreen.notification.NotificationTakeoverTest.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;
import android.view.View;

import com.locker.lockscreen.security.R;
import com.syvabex.lockscreen.LockerApp;
import com.syvabex.lockscreen.LockerPrefs;
import com.syvabex.lockscreen.TestSupport;
import com.syvabex.lockscreen.util.MemoryUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import java.util.Collections;
import java.util.TimeZone;

/** A screen-off of 5 s cleans background apps and, by day and when enough was freed, shows the boost card. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BoostCardTest.ProcessMemory.class)
public class BoostCardTest {

    /** Stands in for the system's per-process memory report (the one value the stand-in ActivityManager lacks). */
    @Implements(ActivityManager.class)
    public static class ProcessMemory extends ShadowActivityManager {
        /**
         * Set by the test before the screen-off. It is reported as otherPss, in KB, for whatever
         * pids are asked.
         */
        static int pssKb;

        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo info = new Debug.MemoryInfo();
            info.otherPss = pssKb;
            return new Debug.MemoryInfo[]{info};
        }
    }

    @Test
    public void boostCardAfterScreenOffOpensResult() {
        install("com.whatsapp");
        ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo("com.whatsapp", 4242,
                new String[]{"com.whatsapp"});
        ActivityManager am = (ActivityManager) TestSupport.app().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(Collections.singletonList(p));
        // A quarter of the figure at index 1 of MemoryUtils.getMemoryKb(), enough freed for the
        // card to show.
        ProcessMemory.pssKb = MemoryUtils.getMemoryKb()[1] / 4;
        hour(12);
        LockerPrefs.setQsSettingSeen(true); // no quick-start guide over the cards
        TestSupport.screen(false);
        // The 5 s screen-off wait runs on a real thread, hence the long real-time wait.
        assertTrue(TestSupport.waitFor(() -> LockerPrefs.getLastBgBoostTime() > 0, 20000));
        // Lets the card be posted before the screen comes back on.
        sleep(300);
        TestSupport.screen(true);
        assertEquals(1, cards().size());
        long boosted = LockerPrefs.getLastBgBoostTime();
        cards().get(0).performClick();
        TestSupport.idle(500);
        // The size is shown in GB with two decimals. Locale.ENGLISH keeps the dot whatever the
        // default locale. For example, 1572864 KB gives "1.50G".
        String freed = String.format(java.util.Locale.ENGLISH, "%.2fG", ProcessMemory.pssKb / 1024f / 1024f);
        assertEquals(freed, text(root(), R.id.tv_free_size));
        assertTrue(text(root(), R.id.tv_save_time).endsWith("min"));
        root().findViewById(R.id.bt_close).performClick();

        // Within 4 h of the last boost a screen-off does nothing.
        TestSupport.screen(false);
        sleep(6000);
        assertEquals(boosted, LockerPrefs.getLastBgBoostTime());

        // Clean-background switch off: no boost; back on: boosts again, but at night without a card.
        TestSupport.screen(true);
        LockerPrefs.setCleanBackgroundEnabled(false);
        // Backdates the last boost by 5 h, past the 4 h window.
        fourHoursAgo();
        TestSupport.screen(false);
        sleep(6000);
        // With the switch off nothing boosts, so the backdated time stays below the earlier boost
        // time.
        assertTrue(LockerPrefs.getLastBgBoostTime() < boosted);
        TestSupport.screen(true);
        LockerPrefs.setCleanBackgroundEnabled(true);
        // Hour 2 is night: the boost still runs, but no card is made.
        hour(2);
        TestSupport.screen(false);
        // Compared with >= because the stored time was backdated below boosted.
        assertTrue(TestSupport.waitFor(() -> LockerPrefs.getLastBgBoostTime() >= boosted, 20000));
        sleep(300);
        TestSupport.screen(true);
        assertEquals(0, cards().size());

        // The test card of the lock menu is 50 MB, given in KB.
        CardManagerRegistry.getInstance(LockerApp.appContext).refreshBoostCard();
        TestSupport.idle(1000);
        cards().get(0).performClick();
        TestSupport.idle(500);
        // 50 MB given as 51200 KB shows as "50.00M".
        assertEquals("50.00M", text(root(), R.id.tv_free_size));
    }

    /** Real time passes for the app's own 5 s thread, then the main looper catches up. */
    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        // The real sleep lets the app's thread run. The idle then runs what it posted to the main
        // looper.
        TestSupport.idle(1000);
    }

    private static View root() {
        // The window added last is the page the card just opened.
        return TestSupport.windows().get(TestSupport.windows().size() - 1);
    }

    private static void fourHoursAgo() {
        // The file and key must be the ones the app reads, because the value is written straight
        // past LockerPrefs.
        TestSupport.app().getSharedPreferences("lazy_global_config", Context.MODE_PRIVATE).edit()
                .putLong("key_last_bg_boost_time", System.currentTimeMillis() - 5 * 3600 * 1000L).commit();
    }

    /** Puts the device in a time zone where the local hour is h. */
    public static void hour(int h) {
        // The current UTC hour, taken from epoch millis.
        int utc = (int) (System.currentTimeMillis() / 3600000L % 24);
        // Brings the offset into 0..23, then into -11..12 so it is a valid GMT offset. For
        // example, h=12 with UTC hour 20 gives 16, then -8, then "GMT-08:00".
        int off = ((h - utc) % 24 + 24) % 24;
        if (off > 12) {
            off -= 24;
        }
        // %+03d writes a sign and two digits, as in "+05" or "-08".
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", off)));
    }
}
