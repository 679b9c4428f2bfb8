package com.syvabex.lockscreen.toggle;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.syvabex.lockscreen.LockScreenWindow;
import com.syvabex.lockscreen.LockerApp;

/**
 * Airplane mode, read from Settings.Global. Only privileged apps may write it; for the others a
 * toggle opens the system's airplane-mode page instead.
 */
public class AirplaneState {
    private final Context context;

    public AirplaneState(Context context) {
        // The application context is kept, so an activity passed in is not held by this object.
        this.context = context.getApplicationContext();
    }

    public boolean isEnabled() {
        return isOn(context);
    }

    /**
     * A missing setting reads as 0, which means off.
     */
    private static boolean isOn(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    /** Switches airplane mode over and returns the state it had before. */
    public static boolean toggle() {
        Context context = LockerApp.appContext;
        boolean old = isOn(context);
        // Without permission the write throws SecurityException. The system page is then opened
        // and the state is left to the user, but the old value is still returned.
        try {
            Settings.Global.putInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, old ? 0 : 1);
        } catch (SecurityException e) {
            LockScreenWindow.getInstance().launchIntent(new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS));
        }
        return old;
    }
}
