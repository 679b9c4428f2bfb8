package com.syvabex.lockscreen.ad.transfer;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Process;
import android.text.TextUtils;

import com.daldato.library.notify.NotifyConfigManager;
import com.daldato.library.notify.task.TaskExecutor;
import com.syvabex.lockscreen.AppConfig;
import com.syvabex.lockscreen.LockScreenWindow;
import com.syvabex.lockscreen.LockerApp;
import com.syvabex.lockscreen.StatsReporter;
import com.syvabex.lockscreen.ad.Sids;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Applies a remotely delivered transfer config, persists the resulting ad ids and target app in
 * preferences, and can end the process once it is idle.
 */
public class TransferManager {
    final String errorReportKey = "adtranse";
    final String successReportKey = "adtranss";
    final int sizeMismatchCode = 1;
    final int fbIdErrorCode = 2;
    final int badPrefixCode = 3;

    /**
     * Counts resumed minus paused activities. terminateIfIdle treats 0 or less as no activity in
     * the foreground.
     */
    private AtomicInteger resumedCount;

    private static TransferManager instance;

    private TransferManager() {
    }

    public static synchronized TransferManager getInstance() {
        if (instance == null) {
            instance = new TransferManager();
        }
        return instance;
    }

    /**
     * Must run before terminateIfIdle, because resumedCount is only created here.
     */
    public void start() {
        resumedCount = new AtomicInteger(0);
        NotifyConfigManager.registerListener(
                AppConfig.PLACEMENT_ID_F, new NotifyConfigManager.ConfigListener() {
                    @Override
                    public void onConfigChanged(String placementId, String config) {
                        log("New Config arrived : " + config);
                        // Marks the config as new before processing it, so reportError,
                        // reportSuccess and the terminator flag only act on freshly arrived
                        // configs.
                        // Both steps hold the lock that processConfig takes, so the cached
                        // replay cannot clear the flag in between.
                        synchronized (TransferManager.this) {
                            setConfigChanged(true);
                            processConfig(config);
                        }
                    }
                }
        );

        // Replays the cached config off the calling thread. A null or empty cache is ignored by
        // TransferConfig.parse.
        TaskExecutor.execute(
                new Runnable() {
                    @Override
                    public void run() {
                        String cache = NotifyConfigManager.getCachedConfig(AppConfig.PLACEMENT_ID_F);
                        log("Get Cached Config  : " + cache);
                        processConfig(cache);
                    }
                }
        );

        LockerApp.instance.registerActivityLifecycleCallbacks(
                new ActivityLifecycleAdapter() {
                    @Override
                    public void onActivityResumed(Activity activity) {
                        resumedCount.incrementAndGet();
                    }

                    @Override
                    public void onActivityPaused(Activity activity) {
                        resumedCount.decrementAndGet();
                    }
                }
        );

    }

    /**
     * Checks one second later, and kills the process only if no activity is resumed, the
     * terminator flag is set and the lock screen is not showing.
     */
    public void terminateIfIdle() {
        LockerApp.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        if (resumedCount.get() <= 0 && TransferManager.getInstance().isTerminator() && !LockScreenWindow.getInstance().isShowing()) {
                            TransferManager.getInstance().log("Suicide Performed! ");
                            // Commits synchronously, so the cleared flag is stored before the
                            // process dies.
                            TransferManager.getInstance().setTerminator(false, true);
                            Process.killProcess(Process.myPid());
                        }
                    }
                }, 1000L
        );
    }

    public void log(String log) {
    }

    /**
     * Reports only while the current config is marked as changed, so replaying a cached config
     * sends nothing.
     */
    private void reportError(int code) {
        if (isConfigChanged()) {
            try {
                JSONObject json = new JSONObject();
                json.put("error", code);

                StatsReporter.reportJson(this.errorReportKey, json);

                log("report Error: " + this.errorReportKey + "," + json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void reportSuccess(String targetPkg) {
        if (isConfigChanged()) {
            StatsReporter.reportEventNumber(this.successReportKey, targetPkg, 1);

            log("report Success : " + this.successReportKey + "," + targetPkg);
        }
    }

    public synchronized void processConfig(String json) {
        Context ctx = LockerApp.instance;
        TransferConfig cfg = TransferConfig.parse(ctx, json);

        if (cfg != null) {
            String targetPkg = cfg.target.packageName;
            // An empty target package leaves the changed flag set.
            if (TextUtils.isEmpty(targetPkg)) {
                log("target pkg empty!");
            } else {
                if (TextUtils.equals(ctx.getPackageName(), targetPkg)) {
                    processTargetSelf(cfg);
                } else {
                    processTargetOther(cfg);
                }

                // Cleared after either branch, even when processing reported an error.
                setConfigChanged(false);
            }
        }
    }

    /**
     * Handles a config whose target is this app: clears any earlier transfer, then stores the ids
     * that carry the expected prefix.
     */
    private void processTargetSelf(TransferConfig cfg) {
        log("processTargetSelf");
        // only reload when no earlier transfer target had to be cleared
        boolean consume = true;

        // A stored transfer target means ids from another app were in use. All of them are wiped,
        // and a new config also marks the process for termination.
        if (!TextUtils.isEmpty(getTransTarget())) {
            setTransTarget("");
            setTransApp("");
            setTransVersionCode(-1);
            setTransVersionName("");
            setTransSign("");

            int[] sidSet = Sids.all();
            for (int sid : sidSet) {
                setFbId(sid, "");
            }
            setScreenFbId("");
            setScreenStrategy(-1);

            if (isConfigChanged()) {
                setTerminator(true, false);
            }
            consume = false;
        }

        // Ids without the prefix are skipped individually, while the rest of the config is still
        // applied.
        for (TransferConfig.FbEntry fbEntry : cfg.sidFbIds) {
            if (fbEntry.fbId.startsWith("FACEBOOK_APP_ID")) {
                setFbId(fbEntry.sid, fbEntry.fbId);
            } else {
                reportError(badPrefixCode);
            }
        }

        if (cfg.screenEntry != null) {
            if(cfg.screenEntry.fbId.startsWith("FACEBOOK_APP_ID")) {
                setScreenFbId(cfg.screenEntry.fbId);
                setScreenStrategy(cfg.screenEntry.strategy);
            }else{
                reportError(badPrefixCode);
            }
        }

        // Reload happens only when nothing had to be cleared. A cleared transfer relies on the
        // terminator restart instead.
        if (consume) {
            LockerApp.instance.reloadAdConfig();
        }

        reportSuccess(LockerApp.instance.getPackageName());
    }

    /**
     * Handles a config targeting another app. It stores the config only when no id carries the
     * local prefix and the number of entries matches the local slot set.
     */
    private void processTargetOther(TransferConfig cfg) {
        log("processTargetOther");
        int newConfigCount = 0;

        for (TransferConfig.FbEntry entry : cfg.sidFbIds) {
            // check facebook placement id;
            if (entry.fbId.startsWith("FACEBOOK_APP_ID")) {
                log("fbId Error : " + entry + ",LocalPrefix : FACEBOOK_APP_ID");
                reportError(fbIdErrorCode);
                return;
            }

            // Only sids known to Sids count, though every entry is stored later.
            if (Sids.contains(entry.sid)) {
                newConfigCount++;
            }
        }

        if (cfg.screenEntry != null) {
            if (cfg.screenEntry.fbId.startsWith("FACEBOOK_APP_ID")) {
                log("fbId Error : " + cfg.screenEntry + ",LocalPrefix : FACEBOOK_APP_ID");
                reportError(fbIdErrorCode);
                return;
            }
            // The screen entry counts as one slot, so the sids plus one screen entry must add up
            // to Sids.all().length.
            newConfigCount++;
        }

        // check the comparable local config with transfer config
        if (Sids.all().length != newConfigCount) {
            log("fbId size Error, sidSet.size() = " + Sids.all().length + ", count = " + newConfigCount + "," + cfg.sidFbIds);
            reportError(sizeMismatchCode);
        } else {
            setTransTarget(cfg.target.packageName);
            setTransApp(cfg.target.appName);
            setTransVersionName(cfg.target.versionName);
            setTransVersionCode(cfg.target.versionCode);
            setTransSign(cfg.target.signature);

            for (TransferConfig.FbEntry entry : cfg.sidFbIds) {
                setFbId(entry.sid, entry.fbId);
            }

            if (cfg.screenEntry != null) {
                setScreenFbId(cfg.screenEntry.fbId);
                setScreenStrategy(cfg.screenEntry.strategy);
            }

            if (isConfigChanged()) {
                setTerminator(true, false);
            }

            reportSuccess(cfg.target.packageName);
        }


    }

    private static SharedPreferences prefs;

    /**
     * Lazily opens the preference file. It is cached statically and shared by every caller.
     */
    private SharedPreferences getPrefs() {
        if (prefs == null) {
            prefs = LockerApp.instance.getSharedPreferences("ad_trans_sp", Context.MODE_PRIVATE);
        }

        return prefs;
    }

    /**
     * A stored non-empty id wins. Otherwise bakFbId is returned as given, even when empty.
     */
    public String getFbId(int sid, String bakFbId) {
        String key = "fbid_" + sid;

        String fbId = getPrefs().getString(key, "");

        if (!TextUtils.isEmpty(fbId)) {
            bakFbId = fbId;
        }

        if (TextUtils.isEmpty(bakFbId)) {
        }

        return bakFbId;
    }

    private void setFbId(int sid, String fbId) {
        String key = "fbid_" + sid;
        getPrefs().edit().putString(key, fbId).apply();
    }

    /**
     * An id stored as empty is returned as empty and does not fall back to bakScreenFbId.
     */
    public String getScreenFbId(String bakScreenFbId) {
        return getPrefs().getString("screen_fbid", bakScreenFbId);
    }

    private void setScreenFbId(String fbId) {
        getPrefs().edit().putString("screen_fbid", fbId).apply();
    }

    public StrategyFlags getScreenStrategy() {
        // Defaults to strategy 3 when nothing is stored. A stored -1 (cleared) yields no flags.
        int code = getPrefs().getInt("screen_strategy", 3);
        return new StrategyFlags(code);
    }

    public StrategyFlags getDefaultStrategy() {
        return new StrategyFlags(2);
    }

    private void setScreenStrategy(int strategy) {
        getPrefs().edit().putInt("screen_strategy", strategy).apply();
    }

    private void setTransTarget(String targetPkg) {
        getPrefs().edit().putString("trans_target", targetPkg).apply();
    }

    public String getTransTarget() {
        return getPrefs().getString("trans_target", "");
    }

    private void setTransApp(String appName) {
        getPrefs().edit().putString("trans_app", appName).apply();
    }

    public String getTransApp() {
        return getPrefs().getString("trans_app", "");
    }

    private void setTransVersionCode(int versionCode) {
        getPrefs().edit().putInt("trans_vc", versionCode).apply();
    }

    /**
     * Returns 0 when unset, while clearing stores -1.
     */
    public int getTransVersionCode() {
        return getPrefs().getInt("trans_vc", 0);
    }

    private void setTransVersionName(String versionName) {
        getPrefs().edit().putString("trans_vn", versionName).apply();
    }

    public String getTransVersionName() {
        return getPrefs().getString("trans_vn", "");
    }

    private void setTransSign(String sign) {
        getPrefs().edit().putString("trans_sign", sign).apply();
    }

    public String getTransSign() {
        return getPrefs().getString("trans_sign", "");
    }

    /**
     * sync chooses commit (blocking, written before return) over apply (asynchronous).
     */
    public void setTerminator(boolean terminator, boolean sync) {
        SharedPreferences.Editor editor = getPrefs().edit().putBoolean("terminator", terminator);
        if (sync) {
            editor.commit();
        } else {
            editor.apply();
        }
    }

    public boolean isTerminator() {
        return getPrefs().getBoolean("terminator", false);
    }

    public void setConfigChanged(boolean changed) {
        getPrefs().edit().putBoolean("config_change", changed).apply();
    }

    public boolean isConfigChanged() {
        return getPrefs().getBoolean("config_change", false);
    }
}
