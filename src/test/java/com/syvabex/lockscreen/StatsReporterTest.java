package com.syvabex.lockscreen;

import static com.syvabex.lockscreen.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;

import com.daldato.dxservice.core.b;

import org.json.JSONObject;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/** The reports the first start and the hours after it send (this test runs first, on the JVM's first start), then the keep-alive alarm. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StatsReporterTest {
    /**
     * Gives the value of the last matching event in list order, or null if there is none.
     */
    static Object last(String id) {
        Object value = null;
        // Holds the list's monitor while iterating, since the app's threads run alongside these
        // checks.
        synchronized (b.events) {
            for (b.Event e : b.events) {
                if (id.equals(e.id)) {
                    value = e.value;
                }
            }
        }
        return value;
    }

    static int count(String id) {
        int n = 0;
        synchronized (b.events) {
            for (b.Event e : b.events) {
                n += id.equals(e.id) ? 1 : 0;
            }
        }
        return n;
    }

    @Test
    public void a_statusMemoryInstallAndDailyReportsReachTheStats() throws Exception {
        // The first start sends the status report at once; the notification listener state follows 3 s later.
        assertEquals("1", last("lssc"));
        assertEquals("0", last("lsen"));
        assertEquals("0", last("lwusc"));
        assertNull(last("lnen"));
        idle(3000);
        assertEquals("0", last("lnen"));
        // Reported as whole MB with integer division: 536870912 bytes gives 512.
        assertEquals(Runtime.getRuntime().maxMemory() / 1024 / 1024, ((JSONObject) last("aml")).getLong("mem"));
        assertEquals(1, count("aml"));
        // No referrer: the install info waits 67 s.
        assertNull(last("install_info"));
        // 68 s clears the 67 s wait with a second to spare.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(68));
        idle(10);
        JSONObject info = (JSONObject) last("install_info");
        assertEquals(LockerPrefs.getInstallTime(), info.getLong("install_time"));
        // With no referrer, the field is sent as "".
        assertEquals("", info.getString("referrer"));

        // One lock shown (screen off) and one screen-on; 12 h on, the status report comes again.
        screen(false);
        screen(true);
        // The status report's 12 h period produces the second "lssc".
        ShadowSystemClock.advanceBy(Duration.ofHours(12));
        idle(10);
        assertEquals(2, count("lssc"));
        assertNull(last("l24sc"));
        // A day after the first start (the app reads the wall clock: the start is moved back) the next screen
        // event sends the counts, once.
        app().getSharedPreferences("global_config", Context.MODE_PRIVATE).edit()
                .putLong("KEY_LOCKER_24_TIME", System.currentTimeMillis() - 24 * 3600000L - 1000).commit();
        // The start is moved back 24 h plus 1 s, so the day has passed by the wall clock.
        screen(false);
        screen(true);
        JSONObject daily = (JSONObject) last("l24sc");
        assertEquals(1, daily.getInt("l24ls"));
        assertEquals(1, daily.getInt("l24so"));
        // A further screen-on within the new day must not send the counts again.
        screen(true);
        assertEquals(1, count("l24sc"));
    }

    @Test
    public void b_keepAliveAlarmStartsTheServiceAndIsSetAgain() throws Exception {
        // A fresh start is what schedules the alarm.
        LockerApp.instance = null;
        ((LockerApp) app()).onCreate();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = aliveAlarm(alarms);
        ShadowSystemClock.advanceBy(Duration.ofHours(12));
        // Cleared so the service checked next is the one the alarm starts.
        shadowOf((Application) app()).clearStartedServices();
        alarm.operation.send(); // the system fires it
        idle(10);
        assertEquals(LockerService.class.getName(),
                shadowOf((Application) app()).getNextStartedService().getComponent().getClassName());
        // Re-armed 12 h after firing, within 1 s.
        assertEquals(System.currentTimeMillis() + 12 * 3600000L, aliveAlarm(alarms).triggerAtTime, 1000);
    }

    private static ShadowAlarmManager.ScheduledAlarm aliveAlarm(ShadowAlarmManager alarms) {
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            // Finds the keep-alive alarm by its PendingIntent's action; gives null when none is
            // scheduled.
            if ("alarm_receiver".equals(shadowOf(a.operation).getSavedIntent().getAction())) {
                return a;
            }
        }
        return null;
    }
}
