package com.syvabex.lockscreen.notification.guide;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import com.locker.lockscreen.security.R;
import com.syvabex.lockscreen.LockerApp;
import com.syvabex.lockscreen.LockerPrefs;
import com.syvabex.lockscreen.TestSupport;
import com.syvabex.lockscreen.card.BoostCardTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;

/** The lock page's card asking for notification access, under its rules, and what its button opens. */
@RunWith(RobolectricTestRunner.class)
@Config(application = NotifGuideTest.Phone.class, qualifiers = "w480dp-h800dp")
public class NotifGuideTest {

    /** The app started on a phone whose settings offer the notification-listener page. */
    public static class Phone extends LockerApp {
        @Override
        public void onCreate() {
            // Registered before super.onCreate, so the listener settings action resolves from the
            // start.
            ComponentName page = new ComponentName("com.android.settings", "com.android.settings.NotificationAccessSettings");
            ShadowPackageManager pm = shadowOf(getPackageManager());
            pm.addActivityIfNotPresent(page);
            IntentFilter filter = new IntentFilter("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            pm.addIntentFilterForActivity(page, filter);
            super.onCreate();
        }
    }

    @Test
    public void guideOpensListenerSettingsWithTips() {
        BoostCardTest.hour(12);
        TestSupport.battery(80, 0);
        TestSupport.screen(false);
        TestSupport.screen(true);
        // At hour 12 the guide card shows on the lock page.
        View open = TestSupport.lockWindow().findViewById(R.id.bt_open);
        assertTrue(open.isShown());
        open.performClick();
        TestSupport.idle(1000);
        Intent next;
        // Skips other launches until the listener settings action. If it never comes, next becomes
        // null and the test throws.
        do {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (!"android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS".equals(next.getAction()));
        assertTrue(LockerPrefs.isNotificationTakeOver());
        boolean tips = false;
        // The tips window is recognised by its tv_app_name view.
        for (View w : TestSupport.windows()) {
            tips |= w.findViewById(R.id.tv_app_name) != null;
        }
        assertTrue(tips);

        // Once a day, by day, three times at most.
        assertFalse(shown());
        // 25 hours ago is more than a day since the last show.
        LockerPrefs.setNotifGuideCardShowTime(System.currentTimeMillis() - 25 * 3600 * 1000L);
        // A day has passed, but at hour 23 it still does not show.
        BoostCardTest.hour(23);
        assertFalse(shown());
        BoostCardTest.hour(12);
        assertTrue(shown());
        LockerPrefs.setNotifGuideCardShowTime(System.currentTimeMillis() - 25 * 3600 * 1000L);
        // Three shows is the limit, so even a day later it stays hidden.
        LockerPrefs.setNotificationGuideViewShowCount(3);
        assertFalse(shown());
    }

    /** Whether the guide is on the lock page after the screen goes off and on. */
    private static boolean shown() {
        TestSupport.screen(false);
        TestSupport.screen(true);
        View open = TestSupport.lockWindow().findViewById(R.id.bt_open);
        // bt_open is absent when the guide is not laid out, hence the null check.
        return open != null && open.isShown();
    }
}
