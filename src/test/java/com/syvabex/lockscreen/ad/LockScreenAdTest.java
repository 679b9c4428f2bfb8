package com.syvabex.lockscreen.ad;

import static com.syvabex.lockscreen.ad.notification.NotificationAdTest.ICON;
import static org.junit.Assert.*;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import com.daldato.library.notify.DataPipe;
import com.duapps.ad.DuNativeAd;
import com.locker.lockscreen.security.R;
import com.syvabex.lockscreen.AppConfig;
import com.syvabex.lockscreen.LockerPrefs;
import com.syvabex.lockscreen.TestSupport;
import com.syvabex.lockscreen.ad.toolbox.LockScreenView;
import com.syvabex.lockscreen.card.LockscreenCardView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The lock-screen ad card (preloaded on screen-off, added on show within the ad config's limits) and the weather-page ad. */
@RunWith(RobolectricTestRunner.class)
public class LockScreenAdTest {
    private static LockScreenView find(View v) {
        // Only a shown card counts, so hidden ones are skipped; the search is depth-first and
        // returns the first match.
        if (v instanceof LockScreenView && v.isShown()) {
            return (LockScreenView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                LockScreenView found = find(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Screen off and on again; the ad card on the lock screen then, or null. */
    private static LockScreenView relock() {
        TestSupport.screen(false);
        TestSupport.screen(true);
        // An extra second for the card that is added on show.
        TestSupport.idle(1000);
        assertNotNull(TestSupport.lockWindow());
        return find(TestSupport.lockWindow());
    }

    private static LockscreenCardView cardOf(View ad) {
        View v = ad;
        // Climbs the parents; the ad must sit inside a card, or the root's parent ends the walk
        // with an exception.
        while (!(v instanceof LockscreenCardView)) {
            v = (View) v.getParent();
        }
        return (LockscreenCardView) v;
    }

    @Test
    public void adCardWithinAdConfigLimits() {
        TestSupport.battery(56, 0); // the system's battery states the lock shows
        TestSupport.battery(57, 0);
        // No new-user wait, 6 h close protection, any network, 2 shows a day, interval 1.
        DataPipe.push(AppConfig.AD_CONFIG, "{\"protect_new\":0,\"protect_close\":6,\"net_switch\":0,\"show_times_max\":2,"
                + "\"show_internal_times\":1}");
        assertNull(relock()); // empty inventory: no ad card
        DuNativeAd.placeAd(AppConfig.SCENE_CODE_1, "Lock ad", "Lock text", "Free", ICON, ICON, "dap");
        LockScreenView ad = relock();
        assertNotNull(ad);
        // The show is counted at once.
        assertEquals(1, LockerPrefs.getAdShowTimes());
        assertTrue(cardOf(ad).getAdStrategy().allowsAction(4)); // default strategy: the card may be swiped away

        // a swipe dismisses it and starts the close protection
        Rect r = new Rect();
        cardOf(ad).getGlobalVisibleRect(r);
        TestSupport.swipe(TestSupport.lockWindow(), r.centerX(), r.centerY(), -r.width(), 0);
        // The close time is recorded within the last minute.
        assertTrue(System.currentTimeMillis() - LockerPrefs.getAdCloseTime() < 60000);
        assertNull(relock());
        // 6 h plus 1 s back: the close protection has just ended.
        LockerPrefs.setAdCloseTime(System.currentTimeMillis() - 6 * 3600000L - 1000);
        assertNotNull(relock());
        assertNull(relock()); // daily limit of 2 reached
        assertEquals(2, LockerPrefs.getAdShowTimes());

        // a transferred screen id brings its strategy: 3 lets no swipe take the card away
        LockerPrefs.setAdShowTimes(0);
        DataPipe.push(AppConfig.PLACEMENT_ID_F, "{\"fa\":{\"pkg\":\"" + TestSupport.app().getPackageName()
                + "\"},\"screen\":{\"strategy\":3,\"fbid\":\"FACEBOOK_APP_ID_screen\"}}");
        ad = relock();
        assertFalse(cardOf(ad).getAdStrategy().allowsAction(4));
        LockerPrefs.setAdShowTimes(0);
        DataPipe.push(AppConfig.AD_CONFIG, "{\"protect_new\":0,\"protect_close\":6,\"net_switch\":1,\"show_times_max\":2,"
                + "\"show_internal_times\":1}");
        assertNull(relock()); // Wi-Fi only, and the device is on mobile data

        // the weather page opened from the lock shows its ad within WeatherAdConfigStore's limits
        DataPipe.push(AppConfig.PLACEMENT_ID_E, "{\"protect_new\":0,\"show_times_max\":1}");
        DuNativeAd.placeAd(AppConfig.SCENE_CODE_2, "Weather ad", "Weather text", "Open", ICON, ICON, "dap");
        TestSupport.lockWindow().findViewById(R.id.lk_weather_area).performClick();
        // Up to 3 s, since the weather page's ad loads off the main looper.
        assertTrue(TestSupport.waitFor(() -> TestSupport.reported("wadssc"), 3000));
        assertEquals(1, LockerPrefs.getWeatherAdShowTimesOneDay());
    }
}
