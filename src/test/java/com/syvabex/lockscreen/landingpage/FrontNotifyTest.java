package com.syvabex.lockscreen.landingpage;

import static com.syvabex.lockscreen.ad.notification.NotificationAdTest.ICON;
import static com.syvabex.lockscreen.ad.notification.NotificationAdTest.count;
import static com.syvabex.lockscreen.ad.notification.NotificationAdTest.network;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.view.ViewGroup;

import com.daldato.library.notify.DataPipe;
import com.duapps.ad.DuNativeAd;
import com.syvabex.lockscreen.AppConfig;
import com.syvabex.lockscreen.LockerPrefs;
import com.syvabex.lockscreen.TestSupport;
import com.syvabex.lockscreen.landingpage.front.FrontAd;
import com.syvabex.lockscreen.landingpage.front.FrontLandingPageGuideActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The front landing page: its reminder on a battery broadcast, within the front config, and the page it opens. */
@RunWith(RobolectricTestRunner.class)
public class FrontNotifyTest {
    /**
     * True only if the count for "flnc" and "flns" rose after one battery broadcast. Each call
     * also idles 100 ms.
     */
    private static boolean posted() {
        int before = count("flnc", "flns");
        TestSupport.app().sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED));
        TestSupport.idle(100);
        return count("flnc", "flns") > before;
    }

    /**
     * Depends on the page layout: the content root's first child holds the ad container as its
     * third child. Returns null when the container is empty.
     */
    private static FrontAd adOf(Activity page) {
        ViewGroup root = (ViewGroup) page.findViewById(android.R.id.content);
        ViewGroup frame = (ViewGroup) root.getChildAt(0);
        ViewGroup adContainer = (ViewGroup) frame.getChildAt(2);
        return adContainer.getChildCount() == 0 ? null : (FrontAd) adContainer.getChildAt(0);
    }

    @Test
    public void reminderWithinFrontConfigOpensLandingPage() {
        DataPipe.push(AppConfig.FRONT_LP_CONFIG, "{\"front_switch\":true,\"front_interval\":12,\"front_threshold\":0}");
        assertTrue(posted());
        NotificationManager manager = (NotificationManager) TestSupport.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The reminder is posted with tag "FrontLPNotification" and id 3.
        Notification n = shadowOf(manager).getNotification("FrontLPNotification", 3);
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(FrontLandingPageGuideActivity.class.getName(), tap.getComponent().getClassName());

        assertFalse(posted()); // interval since the last show not over
        // A front_interval of 12 hours is 12 × 3600000 = 43200000 ms. Going one more second back
        // makes the interval just over.
        LockerPrefs.setFrontLpNotifyLastShow(System.currentTimeMillis() - 12 * 3600000L - 1000);
        PowerManager pm = (PowerManager) TestSupport.app().getSystemService(Context.POWER_SERVICE);
        // Even with the interval over, the screen must be on and the network up.
        shadowOf(pm).setIsScreenOn(false);
        assertFalse(posted());
        shadowOf(pm).setIsScreenOn(true);
        network(false);
        assertFalse(posted());
        network(true);
        // Each push replaces the whole front config, so keys left out of a push count as absent.
        DataPipe.push(AppConfig.FRONT_LP_CONFIG, "{\"front_switch\":true,\"front_threshold\":101}");
        assertFalse(posted()); // memory use below the threshold
        DataPipe.push(AppConfig.FRONT_LP_CONFIG, "{\"front_threshold\":0}");
        assertFalse(posted()); // switch absent: off
        DataPipe.push(AppConfig.FRONT_LP_CONFIG, "{\"front_switch\":true}");
        // With only the switch set, neither an interval nor a threshold holds it back.
        assertTrue(posted());

        // the page without an ad closes after its cleaning animation; with one it shows the ad until clicked
        ActivityController<FrontLandingPageGuideActivity> c = Robolectric.buildActivity(FrontLandingPageGuideActivity.class, tap).setup();
        TestSupport.idle(4000);
        assertTrue(c.get().isFinishing());
        // The first page is destroyed before an ad is placed for the second.
        c.destroy();
        // The ad is placed under SCENE_CODE_4, so only the next page built shows it.
        DuNativeAd.placeAd(AppConfig.SCENE_CODE_4, "Front ad", "Front text", "Get", ICON, ICON, "dap");
        Activity page = Robolectric.buildActivity(FrontLandingPageGuideActivity.class, tap).setup().get();
        TestSupport.idle(4000);
        assertFalse(page.isFinishing());
        FrontAd ad = adOf(page);
        assertNotNull(ad);
        ad.performClick();
        assertTrue(page.isFinishing());
    }
}
