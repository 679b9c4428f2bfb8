package com.syvabex.lockscreen;

import static com.syvabex.lockscreen.TestSupport.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.os.BatteryManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.locker.lockscreen.security.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/** The lock screen shown on screen-off/on and its page (one method: the lock window is a singleton of the app). */
@RunWith(RobolectricTestRunner.class)
public class LockScreenWindowTest {

    static String text(int id) {
        return ((TextView) lockWindow().findViewById(id)).getText().toString();
    }

    static String now() {
        Calendar c = Calendar.getInstance();
        return String.format(Locale.getDefault(), "%02d:%02d", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
    }

    @Test
    public void lockShowsOnScreenOffWithTimeDateBatteryCharging() {
        // Two battery events: the page shows the latest level, 57.
        battery(56, 0);
        battery(57, 0);
        screen(false);
        screen(true);
        assertNotNull(lockWindow());
        assertTrue(LockScreenWindow.getInstance().isLockShowing());
        assertTrue(reported("lwsc"));
        assertTrue(text(R.id.lock_screen_current_time).matches("\\d\\d:\\d\\d"));
        assertFalse(text(R.id.lock_screen_week_day).isEmpty());
        assertEquals("57%", text(R.id.view_status_battery_percent));
        assertTrue(lockWindow().findViewById(R.id.lock_screen_bottom_slide).isShown());
        // The clock moves (here: 90 min, by time zone): the time follows at the next minute tick.
        String shown = text(R.id.lock_screen_current_time);
        // Shifting against the sign of the current offset moves the clock at least 90 min and less
        // than 24 h, so the shown time must change.
        TimeZone.setDefault(TimeZone.getTimeZone(TimeZone.getDefault().getRawOffset() >= 0 ? "GMT-01:30" : "GMT+01:30"));
        // Times read before and after the tick, so a minute turning over during the test still
        // passes.
        String before = now();
        app().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        idle(10);
        String after = now(), time = text(R.id.lock_screen_current_time);
        assertNotEquals(shown, time);
        assertTrue(time, time.equals(before) || time.equals(after));
        // Plugged in while shown: the charging animation comes and runs its course.
        battery(58, BatteryManager.BATTERY_PLUGGED_AC);
        // Five seconds let the charging animation run its course.
        idle(5000);
        ViewGroup charging = lockWindow().findViewById(R.id.view_charging_container);
        assertEquals(1, charging.getChildCount());
        // Unplugged: the charging animation goes and no longer follows the battery.
        TextView level = charging.getChildAt(0).findViewById(R.id.ftv_battery_level);
        battery(58, 0);
        idle(5000);
        assertEquals(0, charging.getChildCount());
        battery(59, 0);
        // The removed view keeps the last level it was given, 58, and ignores the 59.
        assertEquals("58", level.getText().toString());
    }
}
