/*
 * Base for on/off toggles. Subclasses implement setEnabled and isEnabled, maintain available and
 * enabled, and call follow to register a receiver for their system broadcasts until release.
 * Changes go to a StateListener together with the toggle and its current and target states.
 */
package com.syvabex.lockscreen.toggle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import com.syvabex.lockscreen.LockerApp;
import com.syvabex.lockscreen.util.DeviceInfo;

/**
 * 需要通过切换命令实现的开关接口
 */
public abstract class ToggleCommand {
    /**
     * Computed once when the class loads, from LockerApp.appContext: 6 and 7 when auto brightness
     * is available, otherwise 2 and 6.
     */
    public static final int onValue = DeviceInfo.isAutoBrightnessAvailable(LockerApp.appContext) ? 6 : 2;
    public static final int offValue = DeviceInfo.isAutoBrightnessAvailable(LockerApp.appContext) ? 7 : 6;

    protected Context appContext;

    protected boolean available = false;
    protected boolean enabled;

    protected StateListener stateListener;

    public boolean isAvailable() {
        return available;
    }

    public abstract void setEnabled(boolean enable);

    public abstract boolean isEnabled();

    public void setState(int state) {
        // Any nonzero state enables and 0 disables, unless a subclass overrides this.
        setEnabled(state != 0);
    }

    public interface StateListener {
        /**
         * 状态变化
         */
        public void onStateChanged(ToggleCommand command, int curState, int targetState);
    }

    public ToggleCommand(Context context) {
        appContext = context.getApplicationContext();
    }

    private BroadcastReceiver followed;

    /** Follows the system's broadcasts for this toggle until release(). */
    protected void follow(BroadcastReceiver receiver, String... actions) {
        // All actions share one filter. Only the latest receiver is kept in followed, and that is
        // the one release unregisters.
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        appContext.registerReceiver(receiver, filter);
        followed = receiver;
    }

    public void release() {
        // Repeat calls do nothing, because followed is cleared after unregistering.
        if (followed != null) {
            appContext.unregisterReceiver(followed);
            followed = null;
        }
    }

}
