// Stand-in for the scene SDK's prefs helper: the named SharedPreferences of the Context.
package com.duapps.scene;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper {
    public static SharedPreferences getPrefs(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
