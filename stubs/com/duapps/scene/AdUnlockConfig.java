// Stand-in for the scene SDK's ad-unlock settings (normally pushed by its server): the defaults,
// switch on for every entrance and no interval; a test may change the fields.
package com.duapps.scene;

import android.content.Context;

import com.duapps.resultcard.EntranceType;

public class AdUnlockConfig {
    public static class UnlockSettings {
        public int intervalMinutes = 0;
        public boolean switchOn = true;

        public boolean isSwitchOn(EntranceType type) {
            return switchOn;
        }
    }

    public static final UnlockSettings settings = new UnlockSettings();

    public static UnlockSettings getSettings(Context context) {
        return settings;
    }
}
