/*
 * Holds one process-wide flashlight driver and forwards calls to it. The constructor picks the
 * hardware service driver for models in HARDWARE_DRIVER_MODELS when that driver reports support,
 * and the camera driver otherwise. turnOnAsync runs driver.turnOn on a new thread and posts the
 * outcome to the main thread through a FlashCallback. While one such thread is running, further
 * requests fail at once.
 */
package com.syvabex.lockscreen.flash;

import android.os.Build;
import android.view.SurfaceView;

import com.syvabex.lockscreen.LockerApp;

public class FlashManager {
    // Models that use the hardware service driver instead of the camera
    private static final String[] HARDWARE_DRIVER_MODELS = {
            "MB525",
            "ME525",
            "MB526",
            "ME526",
            "ME525+",
            "ME811",
    };
    private FlashDriver driver;
    private static FlashManager instance;
    /**
     * Is 1 while a turnOn thread runs and is reset to 0 after its result has been posted, whether
     * or not a callback was given.
     */
    private volatile int busy = 0;

    private FlashManager() {
        if (usesHardwareDriver()) {
            driver = new HardwareFlashDriver();
        }
        if (driver == null || !driver.isSupported()) {
            driver = new CameraFlashDriver();
        }
    }

    public static FlashManager getInstance() {
        if (instance == null) {
            instance = new FlashManager();
        }
        return instance;
    }

    public boolean isOn() {
        return driver.isOn();
    }

    public void turnOnAsync(final SurfaceView preview, final FlashCallback callback) {
        if (busy == 0) {
            busy = 1;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final boolean turnedOn = driver.turnOn(preview);
                    // A callback cancelled before the driver returns gets no result; the cancel
                    // flag is checked here only, not again when the posted runnable runs on the
                    // main thread.
                    if (callback != null && !callback.cancelled) {
                        LockerApp.postToMainThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResult(turnedOn);
                            }
                        });
                    }
                    busy = 0;
                }
            }).start();
        } else if (callback != null && !callback.cancelled) {
            // A busy rejection is delivered synchronously on the caller's thread rather than
            // posted.
            callback.onResult(false);
        }
    }

    public boolean turnOff() {
        return driver.turnOff();
    }

    public void release() {
        driver.release();
    }

    public static abstract class FlashCallback {
        boolean cancelled;

        public abstract void onResult(boolean success);

        public void cancel() {
            cancelled = true;
        }
    }

    private static boolean usesHardwareDriver() {
        String model = Build.MODEL;
        if (model != null) {
            for (String hardwareDriverModel : HARDWARE_DRIVER_MODELS) {
                if (model.equals(hardwareDriverModel)) {
                    return true;
                }
            }
        }
        return false;
    }
}
