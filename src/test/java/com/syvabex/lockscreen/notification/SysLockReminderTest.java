package com.syvabex.lockscreen.notification;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.syvabex.lockscreen.LockerApp;
import com.syvabex.lockscreen.LockerPrefs;
import com.syvabex.lockscreen.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

/** With a secure system lock, a daily alarm reminds (at most 5 times) to close it, leading to the lock settings. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SysLockReminderTest.SecureLockPhone.class)
public class SysLockReminderTest {

    /** The app started on a phone whose system lock is secure and whose settings offer ChooseLockGeneric. */
    public static class SecureLockPhone extends LockerApp {
        /**
         * The secure keyguard and the settings package are set up before super.onCreate, so the
         * app sees them during its setup.
         */
        @Override
        public void onCreate() {
            shadowOf((KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE)).setIsKeyguardSecure(true);
            PackageInfo settings = new PackageInfo();
            settings.packageName = "com.android.settings";
            settings.applicationInfo = new ApplicationInfo();
            settings.applicationInfo.packageName = settings.packageName;
            ActivityInfo lock = new ActivityInfo();
            lock.packageName = settings.packageName;
            lock.name = "com.android.settings.ChooseLockGeneric";
            // Exported, so the app can start it from another package.
            lock.exported = true;
            lock.applicationInfo = settings.applicationInfo;
            settings.activities = new ActivityInfo[]{lock};
            shadowOf(getPackageManager()).installPackage(settings);
            super.onCreate();
        }
    }

    @Test
    public void dailyReminderOpensLockSettingsAtMostFiveTimes() throws Exception {
        NotificationManager nm = (NotificationManager) TestSupport.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The first alarm is set about one day ahead. Up to a minute of drift is accepted.
        long day = System.currentTimeMillis() + 24 * 3600 * 1000L;
        assertTrue(Math.abs(alarm().triggerAtTime - day) < 60000);
        fire();
        // The reminder is posted with id 9.
        Notification n = shadowOf(nm).getNotification(9);
        assertNotNull(n);
        assertEquals(LockerCloseSysLockBlankActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

        n.contentIntent.send();
        Activity blank = TestSupport.startNext();
        assertEquals("com.android.settings.ChooseLockGeneric",
                shadowOf(blank).getNextStartedActivity().getComponent().getClassName());
        // Tapping it cancels the reminder. The blank page opens the lock settings and finishes.
        assertNull(shadowOf(nm).getNotification(9));
        assertTrue(blank.isFinishing());

        // Not secure any more: no reminder, but the alarm goes on; secure again: four more, then no alarm.
        shadowOf((KeyguardManager) TestSupport.app().getSystemService(Context.KEYGUARD_SERVICE)).setIsKeyguardSecure(false);
        fire();
        // Not secure: no reminder, and the show count stays where it was.
        assertNull(shadowOf(nm).getNotification(9));
        shadowOf((KeyguardManager) TestSupport.app().getSystemService(Context.KEYGUARD_SERVICE)).setIsKeyguardSecure(true);
        // One earlier show plus these four makes the maximum of 5. After the fifth, no alarm is
        // scheduled again.
        for (int i = 0; i < 4; i++) {
            fire();
        }
        assertEquals(5, LockerPrefs.getNotifiShowCount());
        assertNull(alarm());
    }

    private static AlarmManager alarms() {
        return (AlarmManager) TestSupport.app().getSystemService(Context.ALARM_SERVICE);
    }

    /** The reminder's alarm among the app's alarms, or null. */
    private static ShadowAlarmManager.ScheduledAlarm alarm() {
        // Picks the alarm whose saved intent targets the reminder receiver.
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(alarms()).getScheduledAlarms()) {
            if (CloseSysLockNotiAlarmBroadcastReceiver.class.getName().equals(
                    shadowOf(a.operation).getSavedIntent().getComponent().getClassName())) {
                return a;
            }
        }
        return null;
    }

    /** The system delivers the reminder alarm once its time has come. */
    private static void fire() throws PendingIntent.CanceledException {
        PendingIntent operation = alarm().operation;
        // The alarm is cancelled before sending, so any alarm found afterwards was newly scheduled
        // by the receiver.
        alarms().cancel(operation);
        operation.send();
        TestSupport.idle(100);
    }
}
