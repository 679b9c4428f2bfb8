package com.syvabex.lockscreen.ad;

import android.text.TextUtils;

import com.syvabex.lockscreen.AppConfig;
import com.syvabex.lockscreen.ad.transfer.TransferManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The ad slots (sids) the app and its SDKs load, and the ad network config built from them. The
 * lock-screen slot takes the transferred screen id, the others their own transferred ids.
 */
public class Sids {
    /**
     * The order here is the order of the "native" array in getConfig.
     */
    private static final int[] SIDS = {AppConfig.SCENE_CODE_1, AppConfig.SCENE_CODE_2, AppConfig.SCENE_CODE_3,
            AppConfig.SCENE_CODE_4, AppConfig.SCENE_CODE_5, AppConfig.SCENE_CODE_6, AppConfig.SCENE_CODE_7,
            AppConfig.SCENE_CODE_8, AppConfig.SCENE_CODE_9, AppConfig.SCENE_CODE_10, AppConfig.SCENE_CODE_11,
            AppConfig.SCENE_CODE_12, AppConfig.SCENE_CODE_15};

    public static int[] all() {
        // A copy, so callers cannot change the table.
        return SIDS.clone();
    }

    public static boolean contains(int sid) {
        for (int s : SIDS) {
            if (s == sid) {
                return true;
            }
        }
        return false;
    }

    /**
     * {"native":[{"pid":sid,"fbids":[fbId]},...]}; a slot without a stored id keeps the local one.
     */
    public static String getConfig() {
        TransferManager tm = TransferManager.getInstance();
        JSONArray array = new JSONArray();
        try {
            for (int sid : SIDS) {
                String local = "FACEBOOK_APP_ID_" + sid;
                // SCENE_CODE_1 is the lock-screen slot and reads the screen id. Both lookups are
                // given the local name.
                String fbId = sid == AppConfig.SCENE_CODE_1 ? tm.getScreenFbId(local) : tm.getFbId(sid, local);
                // An empty result falls back to the local name, "FACEBOOK_APP_ID_" followed by the
                // sid.
                if (TextUtils.isEmpty(fbId)) {
                    fbId = local;
                }
                JSONObject o = new JSONObject();
                o.put("pid", sid);
                o.put("fbids", new JSONArray().put(fbId));
                array.put(o);
            }
            return new JSONObject().put("native", array).toString();
        } catch (JSONException e) {
            // On a JSON error the config is an empty object with no slots.
            return "{}";
        }
    }
}
