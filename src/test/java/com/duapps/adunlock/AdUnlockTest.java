package com.duapps.adunlock;

import static com.syvabex.lockscreen.ad.notification.NotificationAdTest.ICON;
import static com.syvabex.lockscreen.ad.notification.NotificationAdTest.count;
import static com.syvabex.lockscreen.ad.notification.NotificationAdTest.network;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.duapps.ad.DuNativeAd;
import com.duapps.ad.entity.strategy.NativeAd;
import com.duapps.scene.AdUnlockConfig;
import com.duapps.scene.R;
import com.syvabex.lockscreen.AppConfig;
import com.syvabex.lockscreen.MultiCardActivity;
import com.syvabex.lockscreen.OnPackageChangeReceiver;
import com.syvabex.lockscreen.SingleCardActivity;
import com.syvabex.lockscreen.TestAdUnlockActivity;
import com.syvabex.lockscreen.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Result pages with the ad card and the ad-unlock card; unlock when the clicked ad's app gets installed. */
@RunWith(RobolectricTestRunner.class)
public class AdUnlockTest {
    /**
     * Builds a fresh page every time, so each visibility check sees state taken at creation.
     */
    private static Activity open(Class<? extends Activity> page) {
        Activity a = Robolectric.buildActivity(page).setup().get();
        TestSupport.idle(2000); // the unlock card's entrance animation
        return a;
    }

    private static void installed(String pkg) {
        // as the system delivers it to the manifest receiver
        new OnPackageChangeReceiver().onReceive(TestSupport.app(), new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
    }

    @Test
    public void resultPagesShowAdsAndUnlockOnInstall() {
        // no ad: the page shows, with neither the ad card nor the unlock card
        Activity page = open(SingleCardActivity.class);
        assertEquals(0, ((ViewGroup) page.findViewById(R.id.ad_layout)).getChildCount());
        assertEquals(View.GONE, page.findViewById(R.id.adunlock_content).getVisibility());
        // At least one ds_adunlockshfl is logged when no unlock ad is there.
        int noAd = count("ds_adunlockshfl", null);
        assertTrue(noAd > 0);

        DuNativeAd.placeAd(AppConfig.SCENE_CODE_12, "Card ad", "Card text", "Go", ICON, ICON, "dap");
        NativeAd unlockAd = DuNativeAd.placeAd(AppConfig.SCENE_CODE_9, "Unlock ad", "Unlock text", "Install", ICON, ICON, "dap");
        // Only an install of this package may unlock the feature.
        unlockAd.pkgName = "com.adv.app";
        network(false);
        // network comes from NotificationAdTest and switches the reported connectivity.
        page = open(SingleCardActivity.class); // offline: no unlock card
        assertEquals(View.GONE, page.findViewById(R.id.adunlock_content).getVisibility());
        network(true);
        // With the switch off, the card stays hidden even online with an ad placed.
        AdUnlockConfig.settings.switchOn = false;
        page = open(SingleCardActivity.class);
        assertEquals(View.GONE, page.findViewById(R.id.adunlock_content).getVisibility());
        AdUnlockConfig.settings.switchOn = true;

        page = open(SingleCardActivity.class);
        assertEquals(1, ((ViewGroup) page.findViewById(R.id.ad_layout)).getChildCount());
        assertEquals(View.VISIBLE, page.findViewById(R.id.adunlock_content).getVisibility());
        page.findViewById(R.id.adunlock_enable_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(1, count("ds_unlockadcl", null));
        TestSupport.idle(100);
        page.findViewById(R.id.adunlock_enable_btn).performClick(); // again: a live ad, not the destroyed one
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(unlockAd.owner);
        ShadowDialog.getLatestDialog().dismiss();

        // the interval since the last unlock-ad show holds the next unlock card back
        AdUnlockConfig.settings.intervalMinutes = 60;
        page = open(MultiCardActivity.class);
        assertEquals(View.GONE, page.findViewById(R.id.adunlock_content).getVisibility());
        AdUnlockConfig.settings.intervalMinutes = 0;

        installed("com.other.app"); // not the clicked ad's app
        assertFalse(AdUnlockType.AUTO_KILL_APP.isUnlocked());
        installed("com.adv.app");
        assertTrue(AdUnlockType.AUTO_KILL_APP.isUnlocked());
        // Logged once, only for the matching install.
        assertEquals(1, count("ds_unlockadins", null));

        // unlocked: the pages show the feature's switch, which turns it off and on
        page = open(TestAdUnlockActivity.class);
        assertEquals(View.VISIBLE, page.findViewById(R.id.adunlock_switch).getVisibility());
        // Once unlocked, the switch replaces the ad's action button.
        assertEquals(View.GONE, page.findViewById(R.id.ad_card_action_btn).getVisibility());
        page.findViewById(R.id.adunlock_switch).performClick();
        assertFalse(AdUnlockType.AUTO_KILL_APP.isSwitchOn());
        page = open(MultiCardActivity.class);
        assertEquals(View.VISIBLE, page.findViewById(R.id.adunlock_switch).getVisibility());
    }
}
