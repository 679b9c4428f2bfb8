/*
 * Turns ACTION_BATTERY_CHANGED broadcasts into BatteryState snapshots and passes them to two kinds
 * of listener. State listeners get every snapshot, while level listeners hear only when the
 * charging state or the raw level differs from the previous snapshot. The receiver is registered
 * on the application context when the first listener of either kind is added. The sticky intent
 * returned by registration is handled at once, so current is filled straight away. Each broadcast
 * shifts current into previous, and change detection compares the two.
 */
package com.syvabex.lockscreen.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;

import com.syvabex.lockscreen.ad.BatteryEventReporter;

import java.util.LinkedList;
import java.util.List;

public class BatteryMonitor {
    private static BatteryMonitor instance = null;
    private BatteryState previous;
    private final List<BatteryStateListener> stateListeners = new LinkedList<>();
    private final List<BatteryLevelListener> levelListeners = new LinkedList<>();
    private BatteryState current;
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onBatteryChanged(intent);
        }
    };
    private Context context;

    private BatteryMonitor(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Lazily creates the one instance; only the application context is kept, so no activity is
     * held.
     */
    public static BatteryMonitor getInstance(Context context) {
        if (instance == null) {
            synchronized (BatteryMonitor.class) {
                if (instance == null) {
                    instance = new BatteryMonitor(context);
                }
            }
        }
        return instance;
    }

    private void registerReceiver() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);

        // For this sticky broadcast, registration returns the last battery intent, which is
        // processed at once instead of waiting for the next change.
        Intent intent = context.registerReceiver(receiver, intentFilter);
        if (intent != null) {
            handleIntent(intent);
        }
    }

    public void addStateListener(BatteryStateListener listener) {
        synchronized (stateListeners) {
            registerIfNeeded();
            if (!stateListeners.contains(listener)) {
                stateListeners.add(listener);
            }
        }

        // A new state listener is handed the latest snapshot immediately, outside the lock, even
        // if it was already in the list.
        if (current != null) {
            listener.onBatteryStateChanged(current);
        }
    }

    public void addLevelListener(BatteryLevelListener listener) {
        synchronized (levelListeners) {
            registerIfNeeded();
            if (!levelListeners.contains(listener)) {
                levelListeners.add(listener);
            }
        }
    }

    public void removeLevelListener(BatteryLevelListener listener) {
        synchronized (levelListeners) {
            levelListeners.remove(listener);
        }
    }

    private void registerIfNeeded() {
        // True only while both lists are empty, that is, when the first listener of either kind is
        // being added.
        if (stateListeners.size() == 0 && levelListeners.size() == 0) {
            registerReceiver();
        }
    }

    private void notifyStateListeners(BatteryState batteryState) {
        // Listeners are copied under the lock and called outside it, so a listener may add or
        // remove listeners while it is being notified.
        List<BatteryStateListener> l = new LinkedList<>();
        synchronized (stateListeners) {
            l.addAll(stateListeners);
        }
        for (BatteryStateListener listener : l) {
            if (listener != null) {
                listener.onBatteryStateChanged(batteryState);
            }
        }
    }

    public void onBatteryChanged(Intent intent) {
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        BatteryState batteryState = new BatteryState();
        batteryState.level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        batteryState.scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        batteryState.plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
        batteryState.status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
        // Scales level to a percentage with integer division: level 45 at scale 50 gives 90, level
        // 1 at scale 3 gives 33, and a scale below 1 uses level unchanged.
        batteryState.rawPercent = batteryState.scale < 1 ? batteryState.level
                : batteryState.level * 100 / batteryState.scale;
        // percent clamps rawPercent into 0..100, so 130 becomes 100 and -1 becomes 0.
        if (batteryState.rawPercent >= 0 && batteryState.rawPercent <= 100) {
            batteryState.percent = batteryState.rawPercent;
        } else if (batteryState.rawPercent < 0) {
            batteryState.percent = 0;
        } else if (batteryState.rawPercent > 100) {
            batteryState.percent = 100;
        }

        // On the first intent previous is still null, so dispatchChanges returns early and level
        // listeners hear nothing until a second intent arrives.
        previous = current;
        current = batteryState;
        dispatchChanges();
        notifyStateListeners(batteryState);
    }

    public BatteryState getCurrent() {
        return current;
    }

    private void dispatchChanges() {
        if (current == null || previous == null) {
            return;
        }
        if (previous.isCharging() != current.isCharging()) {
            synchronized (levelListeners) {
                // The reported code is chosen by the new charging state; listeners are called
                // while the levelListeners lock is held.
                BatteryEventReporter.report(current.isCharging() ? 2 : 1);
                for (BatteryLevelListener listener : levelListeners) {
                    listener.onChargingChanged(current.isCharging());
                }
            }
        }
        if (previous.level != current.level) {
            synchronized (levelListeners) {
                // Reaching level 100 also reports an event and briefly turns the screen on through
                // SystemHelper.acquireWakeLock.
                if (current.level == 100) {
                    BatteryEventReporter.report(0);
                    SystemHelper.acquireWakeLock();
                }
                for (BatteryLevelListener listener : levelListeners) {
                    listener.onLevelChanged(current.level);
                }
            }
        }
    }

    public interface BatteryLevelListener {
        void onLevelChanged(int level);

        void onChargingChanged(boolean isCharging);
    }

    public interface BatteryStateListener {
        void onBatteryStateChanged(BatteryState info);
    }

    public static class BatteryState {
        public int level;
        public int scale;
        public int plugged;
        public int status;
        public int percent;

        private int rawPercent;

        /**
         * AC and USB count as charging on every version, while wireless is checked only from API
         * 17, where that constant exists; a plugged value of 0 means not charging.
         */
        public boolean isCharging() {
            boolean charging = plugged == BatteryManager.BATTERY_PLUGGED_AC
                    || plugged == BatteryManager.BATTERY_PLUGGED_USB;
            if (!charging && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                charging = plugged == BatteryManager.BATTERY_PLUGGED_WIRELESS;
            }
            return charging;
        }
    }
}
