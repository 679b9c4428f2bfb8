package com.syvabex.lockscreen.accessibility;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.view.accessibility.AccessibilityEvent;

/**
 * The accessibility service the guide asks the user to turn on. When it connects while the guide
 * is running, the guide goes on to its next step.
 */
public class LockerAccessibilityService extends AccessibilityService {

    /**
     * Static, so both flags start false and last only as long as the process.
     */
    private static boolean running;
    /**
     * Set when the user is sent to the accessibility settings, cleared when the guide moves on.
     */
    private static boolean guideStarted;

    public static boolean isServiceRunning() {
        return running;
    }

    public static void markGuideStart() {
        guideStarted = true;
    }

    public static void cancelGuide() {
        guideStarted = false;
    }

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        // Set before the guide call, because showGuide(false) does nothing while running is false.
        running = true;
        if (guideStarted) {
            AccessibilityGuide.showGuide(false);
        }
    }

    /**
     * Events are ignored; only the connection state is used.
     */
    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
    }

    @Override
    public void onInterrupt() {
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Cleared here and in onDestroy, whichever comes first.
        running = false;
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        running = false;
        super.onDestroy();
    }
}
