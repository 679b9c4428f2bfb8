package com.duapps.ad.services;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.syvabex.lockscreen.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Keep-alive: started with the ad network, heart beats over the bound HeartBitService, hourly alarm. */
@RunWith(RobolectricTestRunner.class)
public class KeepAliveTest {
    /**
     * The scheduled alarm whose PendingIntent targets KeepAliveReceiver, or null when there is
     * none.
     */
    private static ShadowAlarmManager.ScheduledAlarm alarm() {
        AlarmManager am = (AlarmManager) TestSupport.app().getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
            Intent i = a.operation == null ? null : shadowOf(a.operation).getSavedIntent();
            if (i != null && i.getComponent() != null && i.getComponent().getClassName().equals(KeepAliveReceiver.class.getName())) {
                return a;
            }
        }
        return null;
    }

    @Test
    public void heartBeatsReachListenerAndAlarmKeepsThemComing() {
        Application app = (Application) TestSupport.app();
        Intent started = null;
        // The last matching start is kept and reused below to start the service.
        for (Intent i : shadowOf(app).getAllStartedServices()) {
            if (i.getComponent().getClassName().equals(KeepAliveService.class.getName())) {
                started = i;
            }
        }
        assertNotNull(started); // the ad network's init started it

        List<Integer> beats = new CopyOnWriteArrayList<>();
        KeepAlive.setListener(beats::add);
        // a bind the system refuses loses that beat only (the next beat binds again)
        shadowOf(app).setThrowInBindService(new SecurityException("refused"));
        app.sendBroadcast(new Intent(app, KeepAliveReceiver.class));
        // The alarm appearing shows that beat 4 was handled to the end despite the refused bind.
        assertTrue(TestSupport.waitFor(() -> alarm() != null, 5000)); // beat 4 done
        // Binding works again before the service starts, so its beats can reach the listener.
        shadowOf(app).setThrowInBindService(null);
        // what the system does on bind: connect to the main process's HeartBitService
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, HeartBitService.class),
                Robolectric.buildService(HeartBitService.class).create().get().onBind(null));
        Robolectric.buildService(KeepAliveService.class, started).create().startCommand(0, 1);
        // 2.9 s is just under the 3 s start delay, so beat 0 must not have arrived yet.
        TestSupport.idle(2900);
        assertTrue(beats.isEmpty()); // the start beat comes 3 s later
        assertTrue(TestSupport.waitFor(() -> beats.contains(0), 5000));
        ShadowAlarmManager.ScheduledAlarm first = alarm();
        // RTC fires on wall-clock time and does not wake the device.
        assertEquals(AlarmManager.RTC, first.getType());

        // the hourly alarm: beat 4, which arms the next one
        app.sendBroadcast(shadowOf(first.operation).getSavedIntent());
        assertTrue(TestSupport.waitFor(() -> beats.contains(4), 5000));
        // A later trigger time than the first alarm's shows that beat 4 armed a new alarm.
        assertTrue(TestSupport.waitFor(() -> alarm().getTriggerAtMs() > first.getTriggerAtMs(), 2000));
        assertFalse(KeepAlive.isKAProcess(app)); // the test runs in the main process
    }
}
