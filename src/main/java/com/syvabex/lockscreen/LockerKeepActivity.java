/*
 * Keeps a full-screen activity that dismisses the keyguard and uses it as a starting point for
 * other intents. launch either starts the target from the live instance and finishes it, or starts
 * this activity in a new task and parks the target in pendingLaunchIntent. onCreate or onNewIntent
 * then take the parked intent and start it. onResume and onPause report visibility to
 * LockScreenWindow's screen state tracker, and the static instance field is cleared by onDestroy
 * or closeKeepActivity.
 */
package com.syvabex.lockscreen;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

public class LockerKeepActivity extends Activity {

    public static LockerKeepActivity instance;
    /**
     * Holds at most one intent; a second launch before it is taken replaces the first.
     */
    private static Intent pendingLaunchIntent;
    /**
     * Fetched when the class is initialised, so LockScreenWindow.getInstance() must work by then.
     */
    private static final LockScreenWindow.ScreenStateTracker lifecycleListener = LockScreenWindow.getInstance().getScreenState();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passing 0, 0 turns off the enter animation.
        overridePendingTransition(0, 0);

        Window window = this.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) { // 11
            window.addFlags(WindowManager.LayoutParams.FLAG_SPLIT_TOUCH);
            window.addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { //19
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        instance = this;

        // If a parked intent exists, it is started and this activity finishes right away; with
        // none, the activity stays open.
        Intent pendingIntent = takePendingLaunchIntent();
        if (pendingIntent != null) {
            startActivity(pendingIntent);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        lifecycleListener.onScreenChanged(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        lifecycleListener.onScreenChanged(false);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Unlike onCreate, this path starts the parked intent without finishing the activity.
        Intent pendingIntent = takePendingLaunchIntent();
        if (pendingIntent != null) {
            startActivity(pendingIntent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        overridePendingTransition(0, 0);
        // Clears the static only if it still points here, so a newer instance created before this
        // one is destroyed stays referenced.
        if (instance == this) {
            instance = null;
        }
    }


    public static void launch(Intent intent) {
        // With a live, non-finishing instance the target starts at once; otherwise it waits in
        // pendingLaunchIntent until the new activity takes it.
        if (instance != null && !instance.isFinishing()) {
            instance.startActivity(intent);
            instance.finish();
        } else {
            startKeeperActivity(intent);
        }
    }

    public static void startKeepActivity() {
        startKeeperActivity(null);
    }

    private static void startKeeperActivity(Intent intent) {
        // The start uses the application context, which is why FLAG_ACTIVITY_NEW_TASK is needed to
        // start an activity.
        Intent startIntent = new Intent(LockerApp.instance, LockerKeepActivity.class);
        startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A null intent leaves any earlier parked intent in place.
        if (intent != null) {
            pendingLaunchIntent = intent;
        }
        LockerApp.instance.startActivity(startIntent);
    }

    /**
     * Reads and clears the parked intent in one step, so each one is started at most once.
     */
    private static Intent takePendingLaunchIntent() {
        Intent intent = pendingLaunchIntent;
        pendingLaunchIntent = null;
        return intent;
    }

    public static void closeKeepActivity() {
        if (instance != null) {
            instance.finish();
            instance = null;
        }
    }

}
