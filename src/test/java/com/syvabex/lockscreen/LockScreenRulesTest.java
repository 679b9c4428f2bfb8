package com.syvabex.lockscreen;

import static com.syvabex.lockscreen.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** When the lock stays away: locker switch off, a call, an alarm (one method: the lock window is a singleton). */
@RunWith(RobolectricTestRunner.class)
public class LockScreenRulesTest {
    @Test
    public void switchOffCallAndAlarmKeepTheLockAway() {
        // With the switch off no screen cycle shows the lock.
        LockerPrefs.setLockerSwitch(false);
        screen(false);
        screen(true);
        assertNull(lockWindow());

        LockerPrefs.setLockerSwitch(true);
        screen(false);
        screen(true);
        assertNotNull(lockWindow());
        TelephonyManager tm = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
        // A ringing call hides a lock already shown.
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
        idle(10);
        assertNull(lockWindow());
        screen(false);
        // While the call rings, a screen cycle does not bring the lock back.
        screen(true);
        assertNull(lockWindow());
        // The call ending brings the lock back by itself, with no screen cycle.
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
        idle(10);
        assertNotNull(lockWindow());

        // An alarm hides the lock, and screen events in the next 5 s don't bring it back.
        app().sendBroadcast(new Intent("com.android.deskclock.ALARM_ALERT"));
        idle(10);
        assertNull(lockWindow());
        screen(false);
        screen(true);
        assertNull(lockWindow());
        // Once 5 s have gone the alarm no longer holds the lock back.
        idle(5000);
        screen(false);
        screen(true);
        assertNotNull(lockWindow());
    }
}
