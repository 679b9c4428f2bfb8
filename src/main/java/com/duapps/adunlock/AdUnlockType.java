package com.duapps.adunlock;

import com.duapps.scene.AppListKey;

/**
 * Features unlocked by installing an app from an ad. State lives in AdUnlockManager's prefs.
 */
public enum AdUnlockType {
    AUTO_KILL_APP("auto_kill_app");

    public final String key;

    AdUnlockType(String key) {
        this.key = key;
    }

    public boolean isUnlocked() {
        // Uses the context held by AppListKey, so callers need no context of their own.
        return AdUnlockManager.isUnlocked(AppListKey.getContext(), this);
    }

    /**
     * An unlocked feature counts as activated while the user keeps it switched on.
     */
    public boolean isActivated() {
        return isUnlocked() && isSwitchOn();
    }

    public boolean isSwitchOn() {
        return AdUnlockManager.isEnabled(AppListKey.getContext(), this);
    }
}
