package com.syvabex.lockscreen.ad.transfer;

import static com.syvabex.lockscreen.ad.notification.NotificationAdTest.count;
import static org.junit.Assert.*;

import android.os.Process;

import com.daldato.library.notify.DataPipe;
import com.duapps.ad.base.DuAdNetwork;
import com.syvabex.lockscreen.AppConfig;
import com.syvabex.lockscreen.LockerApp;
import com.syvabex.lockscreen.TestSupport;
import com.syvabex.lockscreen.ad.Sids;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;

/** Ad identity transfer: the pushed config stored, handed to the ad network, and the idle process ended. */
@RunWith(RobolectricTestRunner.class)
public class TransferManagerTest {
    /** A config naming pkg as target, with an id for every slot but the lock screen's, plus the screen entry. */
    private static String config(String pkg, String prefix, int slots) {
        // Builds the "facebook" array. Each id is the prefix followed by the sid, so prefix
        // "OTHER_" with sid 2 gives "OTHER_2".
        StringBuilder fb = new StringBuilder();
        int n = 0;
        for (int sid : Sids.all()) {
            // The lock screen's sid is skipped before n counts, so slots caps only the other sids,
            // in Sids.all() order. The tests treat 12 as every slot and 11 as one short.
            if (sid != AppConfig.SCENE_CODE_1 && n++ < slots) {
                fb.append(fb.length() == 0 ? "" : ",").append("{\"sid\":").append(sid).append(",\"fbid\":\"").append(prefix).append(sid).append("\"}");
            }
        }
        return "{\"fa\":{\"pkg\":\"" + pkg + "\",\"app\":\"Other\",\"vc\":7,\"vn\":\"1.7\",\"sign\":\"30820122\"},"
                + "\"facebook\":[" + fb + "],\"screen\":{\"strategy\":4,\"fbid\":\"" + prefix + "screen\"}}";
    }

    @Test
    public void transferConfigReachesAdNetworkAndEndsIdleProcess() {
        TransferManager tm = TransferManager.getInstance();
        // Each assertion follows its push directly, with no idling, so the pushed config takes
        // effect during the push.
        DataPipe.push(AppConfig.PLACEMENT_ID_F, config("com.other.app", "OTHER_", 12));
        assertEquals("com.other.app", tm.getTransTarget());
        assertEquals("OTHER_2", tm.getFbId(AppConfig.SCENE_CODE_2, "x"));
        assertTrue(tm.getScreenStrategy().allowsAction(1));
        assertFalse(tm.getScreenStrategy().allowsAction(2)); // strategy 4
        assertEquals(1, count("adtranss", "com.other.app"));
        // The ad network reads the stored transfer only when it is set up, so this has to come
        // after the push.
        LockerApp.instance.initAdNetwork();
        assertEquals("com.other.app", DuAdNetwork.target.pkg);
        assertEquals(7, DuAdNetwork.target.versionCode);
        assertTrue(DuAdNetwork.config.contains("OTHER_screen"));
        // an activity in front keeps the process; once none is, it ends a second after the lock hides
        ActivityController<android.app.Activity> a = Robolectric.buildActivity(android.app.Activity.class).setup();
        tm.terminateIfIdle();
        TestSupport.idle(1100);
        // 1100 ms runs past the one-second delay, so only the activity in front can have kept the
        // process alive.
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        a.pause();
        tm.terminateIfIdle();
        TestSupport.idle(1100);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        // Once the process is ended, the manager no longer reports itself as terminator.
        assertFalse(tm.isTerminator());
    }

    @Test
    public void badConfigsAreReportedAndSelfTargetClearsTransfer() {
        TransferManager tm = TransferManager.getInstance();
        String self = TestSupport.app().getPackageName();
        DataPipe.push(AppConfig.PLACEMENT_ID_F, "{\"fa\":{\"pkg\":\"" + self + "\"}}"); // no transfer, whatever ran before
        // The reports keep counting across tests, so this baseline is taken after the reset push.
        int errors = count("adtranse", null);
        DataPipe.push(AppConfig.PLACEMENT_ID_F, config("com.other.app", "OTHER_", 11)); // one slot short
        DataPipe.push(AppConfig.PLACEMENT_ID_F, config("com.other.app", "FACEBOOK_APP_ID_", 12)); // our own ids
        assertEquals("", tm.getTransTarget());
        // Each rejected config is reported once. The target stays "" from the self push because
        // neither config was taken.
        assertEquals(errors + 2, count("adtranse", null));
        DataPipe.push(AppConfig.PLACEMENT_ID_F, config("com.other.app", "OTHER_", 12));
        assertEquals("com.other.app", tm.getTransTarget());

        // this app as target: the transfer is wiped, our prefixed ids kept; no signature needed in the config
        tm.setTerminator(false, true);
        DataPipe.push(AppConfig.PLACEMENT_ID_F, "{\"fa\":{\"pkg\":\"" + self + "\"},\"facebook\":[{\"sid\":2,\"fbid\":\"FACEBOOK_APP_ID_x\"},"
                + "{\"sid\":3,\"fbid\":\"OTHER_3\"}]}");
        assertEquals("", tm.getTransTarget());
        // The second argument is the fallback. Sid 2 keeps its id because the id carries our
        // prefix.
        assertEquals("FACEBOOK_APP_ID_x", tm.getFbId(AppConfig.SCENE_CODE_2, "x"));
        // Sid 3's "OTHER_3" is dropped, so the fallback comes back.
        assertEquals("x", tm.getFbId(AppConfig.SCENE_CODE_3, "x"));
        assertEquals(errors + 3, count("adtranse", null)); // the unprefixed id
        assertTrue(tm.isTerminator());
    }
}
