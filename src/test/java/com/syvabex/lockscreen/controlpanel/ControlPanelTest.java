package com.syvabex.lockscreen.controlpanel;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.daldato.dxservice.core.b;
import com.locker.lockscreen.security.R;
import com.syvabex.lockscreen.LockScreenWindow;
import com.syvabex.lockscreen.LockerKeepActivity;
import com.syvabex.lockscreen.LockerPrefs;
import com.syvabex.lockscreen.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The control panel pulled up from the lock page, its toggles and brightness. */
@RunWith(RobolectricTestRunner.class)
public class ControlPanelTest {

    /** Shows the lock screen as the system does (the first show's bounce has passed) and returns its window. */
    static View lock() {
        // Screen off then on shows the lock the way the system does. Idling 2.5 s lets the first
        // show's panel bounce finish.
        TestSupport.screen(false);
        TestSupport.screen(true);
        TestSupport.idle(2500);
        assertTrue(LockScreenWindow.getInstance().isLockShowing());
        // The lock window is taken to be the first window added.
        return TestSupport.windows().get(0);
    }

    /** A finger going down at the bottom strip, moving through each y, and lifting at the last. */
    static void drag(View window, float... ys) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < ys.length; i++) {
            // The first y goes down, the last lifts and the rest move. A single y would send only
            // a DOWN.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // All events share the down time t and are spaced 20 ms apart, matching the idles
            // between them.
            MotionEvent ev = MotionEvent.obtain(t, t + i * 20, action, window.getWidth() / 2f, ys[i], 0);
            window.dispatchTouchEvent(ev);
            ev.recycle();
            TestSupport.idle(20);
        }
        // Leaves time for the panel's open or fall-back animation to end.
        TestSupport.idle(1000);
    }

    /** Pulls the panel up from the bottom strip of the lock page; returns the panel. */
    static View open(View window) {
        int h = window.getHeight();
        // Ends 200 px above the bottom, past the 144 dp threshold in this display. The repeated
        // last y lifts the finger without moving it.
        drag(window, h - 10, h - 40, h - 200, h - 200);
        View panel = window.findViewById(R.id.panel_root_view);
        assertNotNull(panel);
        return panel;
    }

    /** What the app asked the system to start, through its keep activity as the system would create it. */
    static Intent launched() {
        Intent keep = null;
        // Drains every recorded start. The first one that isn't the keep activity is returned as
        // is.
        for (Intent i; (i = shadowOf((Application) TestSupport.app()).getNextStartedActivity()) != null; ) {
            if (!LockerKeepActivity.class.getName().equals(i.getComponent() == null ? null : i.getComponent().getClassName())) {
                return i;
            }
            keep = i;
        }
        return keep == null ? null
                : shadowOf(Robolectric.buildActivity(LockerKeepActivity.class, keep).create().get()).getNextStartedActivity();
    }

    static int panelsCreated() {
        int n = 0;
        for (b.Event e : b.events.toArray(new b.Event[0])) {
            // Counts events with id "cpc" and key "cps". The test reads each one as a panel
            // created.
            n += "cpc".equals(e.id) && "cps".equals(e.key) ? 1 : 0;
        }
        return n;
    }

    /** One test: the lock window and its singletons live once per class (LockerApp sets up once). */
    @Test
    public void panelFromTheLockPage() {
        ((WifiManager) TestSupport.app().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        View window = lock();
        // The order matters. The toggles step leaves the panel open, the brightness step closes
        // and reopens it, and the Wi-Fi step uses that open panel without pulling it up.
        pullUpOpensPastThresholdElseFallsBack(window);
        togglesSwitchTheDeviceAndToast(window);
        brightnessSliderSetsTheSystemBrightnessWithinBounds(window);
        refusedWifiToggleOpensTheSystemPanel(window);
    }

    private void pullUpOpensPastThresholdElseFallsBack(View window) {
        // The first show bounced the panel in once and it left again; the pref keeps it from coming back.
        assertEquals(1, panelsCreated());
        assertTrue(LockerPrefs.isCtrlPanelShown());
        assertNull(window.findViewById(R.id.panel_root_view));

        View panel = open(window);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertTrue(panel.getY() < window.getHeight());
        // A tap beside the panel lets it slide out.
        ((View) panel.getParent().getParent()).performClick();
        TestSupport.idle(500);
        assertNull(window.findViewById(R.id.panel_root_view));

        // Released short of the threshold (144 dp above the bottom) it falls back.
        int h = window.getHeight();
        drag(window, h - 10, h - 40, h - 60, h - 60);
        assertNull(window.findViewById(R.id.panel_root_view));
        // Three panels: the bounce, the open pull-up, and this short drag, which still built a
        // panel before it fell back.
        assertEquals(3, panelsCreated());

        // The next show doesn't bounce.
        assertSame(window, lock());
        // The same window comes back and no new panel is built.
        assertEquals(3, panelsCreated());
    }

    /** Waits (toasts queue, one each 3 s) until the lock screen's toast window shows this text. */
    static boolean toasted(String text) {
        // 8 s covers toasts queued behind earlier ones at 3 s each.
        return TestSupport.waitFor(() -> {
            for (View v : TestSupport.windows()) {
                // Toast windows are bare TextViews.
                if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
                    return true;
                }
            }
            return false;
        }, 8000);
    }

    static boolean filterShown() {
        for (View v : TestSupport.windows()) {
            // The filter is the one window that isn't a TextView and is of TYPE_SYSTEM_OVERLAY.
            // The cast expects every window to carry WindowManager.LayoutParams.
            if (!(v instanceof TextView) && ((WindowManager.LayoutParams) v.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY) {
                return true;
            }
        }
        return false;
    }

    private void togglesSwitchTheDeviceAndToast(View window) {
        Context app = TestSupport.app();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        View panel = open(window);
        String on = " : " + app.getString(R.string.mode_status_on);

        panel.findViewById(R.id.lk_wifi_switch).performClick();
        assertTrue(TestSupport.waitFor(wifi::isWifiEnabled, 3000));
        assertTrue(toasted(app.getString(R.string.lk_controlPanel_wifi_toast) + on));

        panel.findViewById(R.id.lk_bluethooth_switch).performClick();
        assertTrue(TestSupport.waitFor(() -> BluetoothAdapter.getDefaultAdapter().isEnabled(), 3000));
        assertTrue(toasted(app.getString(R.string.lk_controlPanel_bluethooth_toast) + on));

        panel.findViewById(R.id.lk_airplane_switch).performClick();
        // Read without waiting, so the airplane setting is written during the click.
        assertEquals(1, Settings.Global.getInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0));
        assertTrue(toasted(app.getString(R.string.lk_controlPanel_airplane_toast) + on));

        panel.findViewById(R.id.lk_ring_switch).performClick();
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        // Ring and protection toasts use the "on" toast string, not " : " with the status.
        assertTrue(toasted(app.getString(R.string.lk_controlPanel_vibrate_toast) + app.getString(R.string.lk_controlPanel_on_toast)));

        // The protection filter is a window of its own over the lock.
        panel.findViewById(R.id.lk_protect_switch).performClick();
        assertTrue(filterShown());
        assertTrue(toasted(app.getString(R.string.lk_controlPanel_protect_toast) + app.getString(R.string.lk_controlPanel_on_toast)));
        panel.findViewById(R.id.lk_protect_switch).performClick();
        assertFalse(filterShown());

        // A change made outside the panel shows too.
        wifi.setWifiEnabled(false);
        // The panel follows Wi-Fi changes made elsewhere and toasts them too.
        assertTrue(toasted(app.getString(R.string.lk_controlPanel_wifi_toast) + " : " + app.getString(R.string.mode_status_off)));

        // Back to ring: sound without vibration, in the setting the system reads.
        Settings.System.putInt(app.getContentResolver(), Settings.System.VIBRATE_WHEN_RINGING, 1);
        panel.findViewById(R.id.lk_ring_switch).performClick();
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        assertEquals(0, Settings.System.getInt(app.getContentResolver(), Settings.System.VIBRATE_WHEN_RINGING, -1));
    }

    private void refusedWifiToggleOpensTheSystemPanel(View window) {
        Context app = TestSupport.app();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(false);
        // Newer systems refuse apps the Wi-Fi switch.
        shadowOf(wifi).setWifiModifiable(false);
        Intent settings = new Intent(Settings.Panel.ACTION_WIFI);
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new android.content.pm.ActivityInfo();
        info.activityInfo.packageName = "com.android.settings";
        info.activityInfo.name = "WifiPanel";
        // Without a resolving activity the Wi-Fi panel intent could not be started.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(settings, info);
        View panel = window.findViewById(R.id.panel_root_view);

        panel.findViewById(R.id.lk_wifi_switch).performClick();
        // The condition is always false, so this only waits 600 ms of real time.
        TestSupport.waitFor(() -> false, 600);
        TestSupport.idle(1500);
        // The refused switch leaves Wi-Fi off.
        assertFalse(wifi.isWifiEnabled());
        // A second later it opens the system's Wi-Fi panel over the lock.
        assertEquals(Settings.Panel.ACTION_WIFI, launched().getAction());
    }

    private void brightnessSliderSetsTheSystemBrightnessWithinBounds(View window) {
        Context app = TestSupport.app();
        // Automatic mode and level 40 are set before opening, so the open panel shows the switch
        // to manual and the slider at 40.
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 40);
        ((View) window.findViewById(R.id.panel_root_view).getParent().getParent()).performClick();
        TestSupport.idle(500);
        View panel = open(window);
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL,
                Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, -1));
        SeekBar bar = (SeekBar) panel.findViewById(R.id.seekbar);
        assertEquals(40, bar.getProgress());
        assertEquals(255, bar.getMax());

        bar.setProgress(200);
        assertEquals(200, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1));
        // The bottom of the slider keeps the screen lit.
        bar.setProgress(0);
        // Progress 0 is written as 1.
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1));
        // SeekBar clamps progress to its max, so 300 arrives as 255.
        bar.setProgress(300);
        assertEquals(255, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1));
    }
}
