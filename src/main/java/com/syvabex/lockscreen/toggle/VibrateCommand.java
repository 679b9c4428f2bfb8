/*
 * Vibrate toggle layered on RingerModeManager's four modes: switching vibrate keeps the sound or
 * silent choice and flips only vibration. refresh copies the ringer mode into mode and derives
 * state (VIBRATE_SETTING_ON or OFF), from which enabled follows. setState re-reads the mode, asks
 * for the partner mode and updates state. A receiver for vibrate-setting and ringer-mode
 * broadcasts refreshes and notifies the listener, except for a broadcast that matches
 * expectedIntent while a change is awaited.
 */
package com.syvabex.lockscreen.toggle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.locker.lockscreen.security.R;

import java.util.ArrayList;

/**
 * 抽象震动模式开关，整合了震动和静音的切换
 */
public class VibrateCommand extends ToggleCommand {


    private int state = AudioManager.VIBRATE_SETTING_OFF;
    /**
     * Ringer mode 1..4 as reported by RingerModeManager.
     */
    private int mode;

    private boolean awaitingChange = true;
    private Intent expectedIntent;

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        // 系统震动开关发生变化的受信
        @Override
        public void onReceive(Context context, Intent intent) {
            // While a change is awaited and expectedIntent is set, a broadcast whose extras match
            // it ends the wait without notifying. Any other broadcast falls through below.
            if (awaitingChange && expectedIntent != null) {
                if (intent.getAction().equals(AudioManager.VIBRATE_SETTING_CHANGED_ACTION)) {
                    if (intent.getIntExtra(AudioManager.EXTRA_VIBRATE_SETTING, 0) ==
                            expectedIntent.getIntExtra(AudioManager.EXTRA_VIBRATE_SETTING, 0) &&
                            intent.getIntExtra(AudioManager.EXTRA_VIBRATE_TYPE, 0) ==
                                    expectedIntent.getIntExtra(AudioManager.EXTRA_VIBRATE_TYPE, 0)) {
                        // The mode we expected was actually set.
                        awaitingChange = false;
                        expectedIntent = null;
                        return;
                    }
                } else if (intent.getAction().equals(AudioManager.RINGER_MODE_CHANGED_ACTION)) {
                    if (intent.getIntExtra(AudioManager.EXTRA_RINGER_MODE, 0) ==
                            expectedIntent.getIntExtra(AudioManager.EXTRA_RINGER_MODE, 0)) {
                        awaitingChange = false;
                        expectedIntent = null;
                        return;
                    }
                }
            }

            // From here the wait is over whatever arrived. Without a listener, the cached state is
            // not refreshed.
            awaitingChange = false;
            expectedIntent = null;
            // 继续更新状态
            if (stateListener != null) {
                refresh();
                // The listener gets state (0 or 1) as current state and the ringer mode (1..4) as
                // target.
                stateListener.onStateChanged(VibrateCommand.this, state, mode);
            }
        }
    };

    public VibrateCommand(Context context) {
        super(context);

        labels.add(appContext.getString(R.string.mode_status_off));
        labels.add(appContext.getString(R.string.mode_status_on));

        ringerManager = RingerModeManager.getInstance(appContext);

        // Refreshed before following broadcasts so isEnabled is correct from the start.
        refresh();
        follow(receiver, AudioManager.VIBRATE_SETTING_CHANGED_ACTION, AudioManager.RINGER_MODE_CHANGED_ACTION);
    }

    @Override
    public void setEnabled(boolean enable) {
        // 忽略参数，切换当前状态
        if (this.enabled) {
            setState(AudioManager.VIBRATE_SETTING_OFF);
        } else {
            setState(AudioManager.VIBRATE_SETTING_ON);
        }
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    public void refresh() {
        // Modes 2 and 4 vibrate; 1 and 3 do not. An unexpected mode leaves mode and state
        // unchanged.
        int mode = ringerManager.getMode();
        if (mode == 1) {
            this.mode = 1;
            this.state = AudioManager.VIBRATE_SETTING_OFF;
        } else if (mode == 2) {
            this.mode = 2;
            this.state = AudioManager.VIBRATE_SETTING_ON;
        } else if (mode == 3) {
            this.mode = 3;
            this.state = AudioManager.VIBRATE_SETTING_OFF;
        } else if (mode == 4) {
            this.mode = 4;
            this.state = AudioManager.VIBRATE_SETTING_ON;
        }
        updateEnabled();
    }


    @Override
    public void setState(int state) {
        // use specified ringer mode

        refresh();
        // For example, silent (mode 3) with VIBRATE_SETTING_ON calls setMode(4), vibrate only, and
        // mode 2 with OFF calls setMode(1). If the mode already matches, no ringer call is made,
        // but state is still set. Other state values only re-derive enabled.
        switch (state) {
            case AudioManager.VIBRATE_SETTING_OFF:
                if (this.mode == 2) {
                    ringerManager.setMode(1);
                } else if (this.mode == 4) {
                    ringerManager.setMode(3);
                }
                this.state = AudioManager.VIBRATE_SETTING_OFF;
                break;
            case AudioManager.VIBRATE_SETTING_ON:
            case AudioManager.VIBRATE_SETTING_ONLY_SILENT:
                if (this.mode == 1) {
                    ringerManager.setMode(2);
                } else if (this.mode == 3) {
                    ringerManager.setMode(4);
                }

                this.state = AudioManager.VIBRATE_SETTING_ON;
                break;
        }
        updateEnabled();
    }

    private void updateEnabled() {
        this.enabled = (state != AudioManager.VIBRATE_SETTING_OFF);
    }

    @Override
    public String toString() {
        return "VibrateCommand";
    }

    private static final int[] levels = {
            1,
            2,
            2,
    };

    private final ArrayList<String> labels = new ArrayList<String>();
    private RingerModeManager ringerManager;
}
