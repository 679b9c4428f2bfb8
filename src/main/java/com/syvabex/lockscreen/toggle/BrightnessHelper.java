/*
 * Reads and writes the system screen-brightness setting and can switch brightness to manual mode.
 * setBrightness clamps a value before writeBrightness stores it and notifies observers of that
 * setting's URI.
 */
package com.syvabex.lockscreen.toggle;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.provider.Settings;

/**
 * 亮度调节 及
 * 自动调节
 */
public class BrightnessHelper {

    public static int getBrightness(Context context) {
        // Stays 0 when the setting cannot be read; the exception is only printed.
        int brightness = 0;
        ContentResolver resolver = context.getContentResolver();
        try {
            brightness = Settings.System.getInt(
                    resolver, Settings.System.SCREEN_BRIGHTNESS);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return brightness;
    }

    public static void setBrightness(Context context, int value) {
        // Clamps to 1..255; for example, 0 becomes 1 and 300 becomes 255.
        if (value < 1) {
            value = 1;
        } else if (value > 255) {
            value = 255;
        }
        writeBrightness(context, value);
    }

    /**
     * Disable auto brightness
     */
    public static void disableAutoBrightness(Context context) {
        // Any exception while switching to manual mode is ignored.
        try {
            Settings.System.putInt(context.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS_MODE,
                    Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        } catch (Exception ignore) {
        }
    }

    /**
     * Write brightness and notify the change
     */
    public static void writeBrightness(Context context, int brightness) {

        // No clamping happens here. The URI is notified after the write so observers of the
        // brightness setting see the new value.
        Uri brightnessUri = Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS);
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, brightness);
        context.getContentResolver().notifyChange(brightnessUri, null);

    }
}
