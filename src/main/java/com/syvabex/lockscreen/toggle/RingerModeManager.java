/*
 * Maps the system ringer mode plus the vibrate-when-ringing flag onto four modes and can set them
 * back. getMode re-reads the system on every call through refreshMode. setMode writes both the
 * ringer mode and the vibrate flag, using the settings provider on Jelly Bean and later and
 * AudioManager's ringer vibrate setting before that. A single instance per process holds the
 * application context.
 */
package com.syvabex.lockscreen.toggle;

import android.content.ContentResolver;
import android.content.Context;
import android.media.AudioManager;
import android.provider.Settings;

import com.syvabex.lockscreen.util.DeviceInfo;

public class RingerModeManager {

    private Context appContext;

    private ContentResolver resolver;

    private AudioManager audioManager;

    // 1 普通, 2 普通+震动, 3 静音, 4 仅震动
    private int mode;

    private static RingerModeManager instance;

    private RingerModeManager(Context context) {
        appContext = context.getApplicationContext();
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        resolver = context.getContentResolver();
    }

    public static RingerModeManager getInstance(Context context) {
        // Created on the first call from that context's application context; contexts passed later
        // are ignored.
        if (instance == null) {
            synchronized (RingerModeManager.class) {
                if (instance == null) {
                    instance = new RingerModeManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public void refreshMode() {
        // For example, RINGER_MODE_NORMAL with vibrate-when-ringing on gives 2 and with it off
        // gives 1. Any ringer value not matched below leaves the previous mode.
        int mode = audioManager.getRingerMode();
        boolean vibrateEnabled = isVibrateOnRinging();

        if (mode == AudioManager.RINGER_MODE_NORMAL) {
            if (vibrateEnabled) {
                this.mode = 2;
            } else {
                this.mode = 1;
            }

        } else if (mode == AudioManager.RINGER_MODE_SILENT) {
            this.mode = 3;
        } else if (mode == AudioManager.RINGER_MODE_VIBRATE) {
            this.mode = 4;
        }
    }

    public int getMode() {
        refreshMode();
        return mode;
    }

    /**
     * 普通---震动----静音
     */
    public void setMode(int currentMode) {
        // Values outside 1..4 change nothing. Each case sets the ringer mode before the vibrate
        // flag.
        switch (currentMode) {
            case 1:
                // 普通
                audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                setVibrate(false);
                break;
            case 2:
                // 标准 震动
                audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                setVibrate(true);
                break;
            case 3:
                // 静音
                audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                setVibrate(false);
                break;
            case 4:
                // 震动
                audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                setVibrate(true);
                break;
        }
    }

    private boolean isVibrateOnRinging() {
        boolean vibrating = true;
        // On Jelly Bean and later, a missing setting counts as not vibrating. Earlier versions ask
        // AudioManager for the ringer vibrate setting instead.
        if (DeviceInfo.isJellyBeanOrLater()) {
            try {
                vibrating = Settings.System.getInt(
                        resolver, Settings.System.VIBRATE_WHEN_RINGING) == 1;
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                vibrating = false;
            }
        } else {
            vibrating = audioManager.getVibrateSetting(
                    AudioManager.VIBRATE_TYPE_RINGER) == AudioManager.VIBRATE_SETTING_ON;
        }
        return vibrating;
    }

    private void setVibrate(boolean vibrating) {
        // Any exception is dropped, and setMode continues without reporting it.
        try {
            // Written where isVibrateOnRinging reads it.
            if (DeviceInfo.isJellyBeanOrLater()) {
                Settings.System.putInt(resolver, Settings.System.VIBRATE_WHEN_RINGING, vibrating ? 1 : 0);
            } else {
                audioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER,
                        vibrating ? AudioManager.VIBRATE_SETTING_ON : AudioManager.VIBRATE_SETTING_OFF);
            }

        } catch (Exception e) {
        }
    }
}
