/*
 * Wi-Fi toggle that switches Wi-Fi through WifiManager, reads its state on demand, and tells the
 * listener about settled changes from the state-changed broadcast. A SecurityException while
 * switching marks it unavailable, after which setEnabled does nothing.
 */
package com.syvabex.lockscreen.toggle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

public class WifiCommand extends ToggleCommand {
    private WifiManager wifiManager;
    private int wifiState;

    private boolean awaitingChange = true;
    private Intent expectedIntent;

    // wifi状态变化
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // While a change is awaited, a broadcast whose EXTRA_WIFI_STATE matches expectedIntent
            // ends the wait silently. Any other broadcast ends the wait and is processed.
            if (awaitingChange && expectedIntent != null) {
                if (intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0) ==
                        expectedIntent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0)) {
                    awaitingChange = false;
                    expectedIntent = null;
                    return;
                }
            }
            awaitingChange = false;
            expectedIntent = null;
            if (stateListener != null) {
                // 已经成功转换时，状态一致
                // 未转换完成时，状态不确定
                int value = isEnabled() ? 1 : 0;
                if (wifiState == WifiManager.WIFI_STATE_DISABLING
                        || wifiState == WifiManager.WIFI_STATE_ENABLING) {
                    // Intermediate states are not reported to the UI
                } else {
                    stateListener.onStateChanged(WifiCommand.this, value, value);
                }
            }
        }
    };

    public WifiCommand(Context context) {
        super(context);
        available = true;
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        follow(receiver, WifiManager.WIFI_STATE_CHANGED_ACTION);
    }

    @Override
    public void setEnabled(boolean enable) {
        if (available) {
            try {
                wifiManager.setWifiEnabled(enable);
                // enabled is set as soon as the request returns, before any broadcast confirms the
                // change.
                enabled = enable;
            } catch (SecurityException e) {
                available = false;
            }
        }
    }

    @Override
    public boolean isEnabled() {
        wifiState = wifiManager.getWifiState();

        // ENABLING counts as on, and every other state as off. The result is cached in enabled.
        if (wifiState == WifiManager.WIFI_STATE_ENABLED ||
                wifiState == WifiManager.WIFI_STATE_ENABLING) {
            return (enabled = true);
        } else {
            return (enabled = false);
        }
    }

    @Override
    public String toString() {
        return "WifiCommand";
    }
}
