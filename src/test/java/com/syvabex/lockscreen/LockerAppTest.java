package com.syvabex.lockscreen;

import static com.syvabex.lockscreen.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/** The app's start as Android makes it (LockerApp from the manifest), then a restart after an upgrade. */
@RunWith(RobolectricTestRunner.class)
public class LockerAppTest {
    @Test
    public void firstStartSetsUpThenUpgradeKeepsTheUsersChoice() {
        SharedPreferences global = app().getSharedPreferences("global_config", Context.MODE_PRIVATE);
        // A fresh install has the locker switch on.
        assertTrue(app().getSharedPreferences("lazy_global_config", Context.MODE_PRIVATE).getBoolean("l_locker_switch", false));
        // The first start stores the current version, 126 here, and the install time.
        assertEquals(126, global.getInt("key_cur_pkg_ver", -1));
        assertTrue(global.getLong("key_install_time", 0) > 0);
        assertTrue(LockerPrefs.isNewInstall());
        Application sys = (Application) app();
        assertFalse(shadowOf(sys).getReceiversForIntent(new Intent(Intent.ACTION_SCREEN_OFF)).isEmpty());
        assertFalse(shadowOf(sys).getReceiversForIntent(new Intent(Intent.ACTION_BATTERY_CHANGED)).isEmpty());
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm();
        // The keep-alive alarm is set 12 h ahead (43,200,000 ms), within a minute.
        assertEquals(12 * 3600000L, alarm.triggerAtTime - System.currentTimeMillis(), 60000);
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("alarm_receiver", fired.getAction());
        assertEquals(new ComponentName(app(), AliveBroadcastReceiver.class), fired.getComponent());
        // The install report waits for 67 s without a referrer.
        assertFalse(reported("install_info"));
        // 68 s is one second past the 67 s wait.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(68));
        idle(10);
        assertTrue(reported("install_info"));

        // A crash hides the lock before the usual crash handling.
        screen(false);
        screen(true);
        assertNotNull(lockWindow());
        // The default handler is called directly, as on an uncaught crash.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new RuntimeException("crash"));
        assertNull(lockWindow());

        // The next start after an upgrade: the locker switch the user turned off stays off; the old version is kept.
        LockerPrefs.setLockerSwitch(false);
        // An older stored version makes the next start an upgrade.
        global.edit().putInt("key_cur_pkg_ver", 125).commit();
        // Cleared so onCreate runs again as a new start.
        LockerApp.instance = null;
        ((LockerApp) app()).onCreate();
        assertFalse(LockerPrefs.isLockerSwitchOn());
        // The upgrade keeps the previous version and stores the current one.
        assertEquals(125, global.getInt("key_old_pkg_ver", -1));
        assertEquals(126, global.getInt("key_cur_pkg_ver", -1));
        assertFalse(LockerPrefs.isNewInstall());
    }
}
