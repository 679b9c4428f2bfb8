package com.syvabex.lockscreen;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.concurrent.TimeUnit;

/** What the system does around the app in tests: screen broadcasts, time passing, the windows on screen. */
public final class TestSupport {
    private TestSupport() {
    }

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Advances the main looper's clock in one bounded step (the app re-posts endless chains). */
    public static void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    /**
     * Turns the screen off or on as the system does: power state first, then the broadcast. A phone has been up for
     * a while by then (Robolectric's clock starts 100 ms after boot; the lock ignores screen events 5 s after boot
     * time 0, taking it for an alarm).
     */
    public static void screen(boolean on) {
        // Brings elapsed time to 6 s, 1 s past the window in which screen events are ignored.
        if (SystemClock.elapsedRealtime() < 6000) {
            idle(6000 - SystemClock.elapsedRealtime());
        }
        PowerManager pm = (PowerManager) app().getSystemService(Context.POWER_SERVICE);
        // The power state is set before the broadcast, so receivers that read it see the new
        // state.
        shadowOf(pm).setIsInteractive(on);
        shadowOf(pm).setIsScreenOn(on);
        app().sendBroadcast(new Intent(on ? Intent.ACTION_SCREEN_ON : Intent.ACTION_SCREEN_OFF));
        // 500 ms for the receivers and the work they post.
        idle(500);
    }

    /** The views the app has added to the window manager, topmost last. */
    public static List<View> windows() {
        WindowManager wm = (WindowManager) app().getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    /** Idles the main looper in small steps while the app's own threads work, until done or ms pass. */
    public static boolean waitFor(BooleanSupplier done, long ms) {
        // Each round costs 10 ms idle plus 10 ms sleep, hence the step of 20: 10000 ms allows up
        // to 500 rounds, with one last check after the loop.
        for (long t = 0; t < ms; t += 20) {
            if (done.getAsBoolean()) {
                return true;
            }
            idle(10);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return done.getAsBoolean();
    }

    /** A finger goes down at (x, y) in the view, moves (dx, dy) in 10 steps over 200 ms and lifts; then 1 s passes. */
    public static void swipe(View v, float x, float y, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        // The down time is the current uptime; the later events carry times ahead of it, 20 ms
        // apart.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Step i lies i tenths along the drag: with dx = 100, step 5 is at x + 50 at t + 100.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        // The second lets flings and animations settle.
        idle(1000);
    }

    /** The lock screen's window on screen, or null. */
    public static View lockWindow() {
        for (View v : windows()) {
            // The first window holding the pager counts; with topmost last, that is the lowest
            // one.
            if (v.findViewById(com.locker.lockscreen.security.R.id.lock_viewpager) != null) {
                return v;
            }
        }
        return null;
    }

    /** Whether the analytics stand-in got an event with this id. */
    public static boolean reported(String id) {
        synchronized (com.daldato.dxservice.core.b.events) {
            for (com.daldato.dxservice.core.b.Event e : com.daldato.dxservice.core.b.events) {
                if (id.equals(e.id)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The system's sticky battery broadcast (plugged: 0 or a BatteryManager.BATTERY_PLUGGED_* value). */
    public static void battery(int level, int plugged) {
        // Scale 100 makes level a percentage; status 2 is charging and 3 is discharging.
        app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level).putExtra("scale", 100)
                .putExtra("plugged", plugged).putExtra("status", plugged != 0 ? 2 : 3));
        idle(100);
    }

    /** Creates, as the system would, the activity the app asked for last (null if none). */
    public static android.app.Activity startNext() throws ClassNotFoundException {
        Intent next = shadowOf((android.app.Application) app()).getNextStartedActivity();
        // setup drives the activity to resumed; the component's class must be loadable in the
        // test.
        return next == null ? null : org.robolectric.Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                .asSubclass(android.app.Activity.class), next).setup().get();
    }

    /** The activities asked for since the last call (class name, or action when implicit), oldest first. */
    public static List<String> started() {
        List<String> names = new java.util.ArrayList<>();
        // Newest comes out first, so inserting at the front yields oldest first.
        for (Intent i; (i = shadowOf((android.app.Application) app()).getNextStartedActivity()) != null; ) {
            names.add(0, i.getComponent() != null ? i.getComponent().getClassName() : i.getAction());
        }
        return names;
    }
}
