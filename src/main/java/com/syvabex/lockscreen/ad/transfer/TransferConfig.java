package com.syvabex.lockscreen.ad.transfer;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransferConfig {

    public TargetApp target;

    public List<FbEntry> sidFbIds;

    public ScreenEntry screenEntry;

    /**
     * Returns null for null or empty input, malformed JSON, or a missing "fa" or "pkg".
     */
    public static TransferConfig parse(Context ctx, String json) {
        TransferConfig config = null;

        if (!TextUtils.isEmpty(json)) {
            try {
                config = parseConfig(ctx, json);
            } catch (JSONException e) {
            }
        }

        return config;
    }

    private static TransferConfig parseConfig(Context ctx, String json) throws JSONException {
        JSONObject mainJson = new JSONObject(json);

        TransferConfig config = new TransferConfig();

        if (mainJson.has("fa")) {
            JSONObject faJson = mainJson.getJSONObject("fa");
            if (faJson.has("pkg")) {
                TargetApp target = new TargetApp();
                target.packageName = faJson.getString("pkg");

                // When the target is this app, the label, version and signature come from the
                // installed package rather than from the JSON.
                if (TextUtils.equals(ctx.getPackageName(), target.packageName)) {
                    // just fetch current pkg info
                    PackageInfo pi = getPackageInfo(ctx, ctx.getPackageName());
                    target.appName = pi.applicationInfo.loadLabel(ctx.getPackageManager()).toString();
                    target.versionCode = pi.versionCode;
                    target.versionName = pi.versionName;
                    // Only the first signature is kept; a package without one gets an empty one.
                    target.signature = pi.signatures != null && pi.signatures.length > 0 ? pi.signatures[0].toCharsString() : "";
                } else {
                    // Each of these keys is required here. A missing one throws, and parse then
                    // returns null.
                    target.appName = faJson.getString("app");
                    target.versionCode = faJson.getInt("vc");
                    target.versionName = faJson.getString("vn");
                    target.signature = faJson.getString("sign");
                }

                config.target = target;
            } else {
                return null;
            }
        } else {
            return null;
        }

        List<FbEntry> ids = new ArrayList<>();
        if (mainJson.has("facebook")) {
            JSONArray fbJson = mainJson.getJSONArray("facebook");
            int length = fbJson.length();

            for (int i = 0; i < length; i++) {
                JSONObject o = fbJson.getJSONObject(i);

                FbEntry entry = new FbEntry();

                entry.sid = o.getInt("sid");
                entry.fbId = o.getString("fbid");

                // Entries with an empty fbid are dropped, so sidFbIds never holds an empty id but
                // may be empty.
                if (!TextUtils.isEmpty(entry.fbId)) {
                    ids.add(entry);
                }
            }
        }

        config.sidFbIds = ids;

        if (mainJson.has("screen")) {
            JSONObject screenJson = mainJson.getJSONObject("screen");

            int strategy = screenJson.getInt("strategy");
            String fbId = screenJson.getString("fbid");

            // A screen object with an empty fbid leaves screenEntry null. Its "strategy" must
            // still be present, or the whole parse fails.
            if (!TextUtils.isEmpty(fbId)) {
                ScreenEntry screenEntry = new ScreenEntry();
                screenEntry.fbId = fbId;
                screenEntry.strategy = strategy;

                config.screenEntry = screenEntry;
            }
        }

        return config;
    }

    /**
     * Returns null when the package is not found.
     */
    private static PackageInfo getPackageInfo(Context context, String pkgName) {
        PackageInfo pi = null;
        try {
            pi = context.getPackageManager().getPackageInfo(pkgName, PackageManager.GET_DISABLED_COMPONENTS | PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return pi;
    }

    @Override
    public String toString() {

        return super.toString();
    }

    static class TargetApp {
        String packageName;
        String appName;
        int versionCode;
        String versionName;
        String signature;
    }

    static class FbEntry {
        int sid;
        String fbId;

        @Override
        public String toString() {
            return "[sid,fbID] is [" + sid + "," + fbId + "]";
        }
    }

    static class ScreenEntry {
        int strategy;
        String fbId;

        @Override
        public String toString() {
            return "[strategy,fbID] is [" + strategy + "," + fbId + "]";
        }
    }
}
