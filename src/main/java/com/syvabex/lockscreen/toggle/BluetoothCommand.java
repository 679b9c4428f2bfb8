/*
 * Bluetooth toggle that turns the default adapter on or off, reads its state on demand, and
 * forwards settled changes from the state-changed broadcast to the listener. Without a default
 * adapter it is unavailable: setEnabled does nothing and isEnabled returns false.
 */
package com.syvabex.lockscreen.toggle;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BluetoothCommand extends ToggleCommand {

    private BluetoothAdapter adapter;
    private int state;

    public BluetoothCommand(Context context) {
        super(context);
        adapter = BluetoothAdapter.getDefaultAdapter();
        available = adapter != null;
        follow(receiver, BluetoothAdapter.ACTION_STATE_CHANGED);
    }

    @Override
    public void setEnabled(boolean enable) {
        if (available) {
            if (enable) {
                adapter.enable();
            } else {
                adapter.disable();
            }
        }
    }

    @Override
    public boolean isEnabled() {
        if (!available) {
            return false;
        }

        // STATE_TURNING_ON already counts as on. The raw state is cached for the receiver below.
        state = adapter.getState();
        if (state == BluetoothAdapter.STATE_ON ||
                state == BluetoothAdapter.STATE_TURNING_ON) {
            enabled = true;
        } else {
            enabled = false;
        }

        return enabled;
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (stateListener != null) {
                // isEnabled runs first so state is fresh. Only a settled on or off reaches the
                // listener, which gets the same 1 or 0 as current and target state.
                int value = (isEnabled() ? 1 : 0);
                if (state == BluetoothAdapter.STATE_TURNING_OFF
                        || state == BluetoothAdapter.STATE_TURNING_ON) {
                    // Intermediate states are not reported to the UI
                } else {
                    stateListener.onStateChanged(BluetoothCommand.this, value, value);
                }
            }
        }
    };

    @Override
    public String toString() {
        return "BluetoothCommand ";
    }

}
