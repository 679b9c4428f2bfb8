/*
 * Keeps a process-wide map from package name to AppInfo and tells registered listeners about
 * package installs, removals, changes and restarts. The map is filled either all at once from the
 * installed-package list or one package at a time on demand. appCache is guarded by lock and
 * listeners by its own monitor; loaded is volatile so getOrLoadApp can read it without the lock.
 * Package events arrive through the onPackage methods, which update the cache before notifying.
 * The Context and PackageManager are taken from LockerApp.appContext when the class initializes,
 * so that context must already be set.
 */
package com.syvabex.lockscreen.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.syvabex.lockscreen.LockerApp;
import com.syvabex.lockscreen.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class AppManager {

    private final static Context context = LockerApp.appContext;


    static final PackageManager packageManager = context.getPackageManager();


    private final static HashMap<String, AppInfo> appCache = new HashMap<>();
    private static final Object lock = new Object();
    private final static ArrayList<AppChangeListener> listeners = new ArrayList<>();
    private static volatile boolean loaded;

    /**
     * The check and fill both run under lock, so two concurrent callers cannot both fill the map;
     * clearing first drops entries that were added one at a time before the full load.
     */
    private static void loadInstalledApps() {
        synchronized (lock) {
            if (!loaded) {
                List<PackageInfo> packageInfoList =
                        packageManager.getInstalledPackages(PackageManager.GET_DISABLED_COMPONENTS);
                appCache.clear();
                for (PackageInfo packageInfo : packageInfoList) {
                    AppInfo app = new AppInfo(packageInfo);
                    appCache.put(app.packageName, app);
                }
                loaded = true;
            }
        }
    }

    public static void addListener(AppChangeListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public static void removeListener(AppChangeListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    static PackageInfo queryPackageInfo(String packageName) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_DISABLED_COMPONENTS);
        } catch (PackageManager.NameNotFoundException ignore) {
        }
        return packageInfo;
    }

    /**
     * When refresh is false, or after a full load, only the current map is copied; a copy lets
     * callers iterate while package events change the map.
     */
    public static ArrayList<AppInfo> getApps(boolean refresh) {
        if (refresh) {
            // even if refresh is true, won't reload unless loaded is false.
            loadInstalledApps();
        }
        synchronized (lock) {
            return new ArrayList<>(appCache.values());
        }
    }

    public static AppInfo getApp(String packageName) {
        // A null or empty name returns null without touching the cache.
        return TextUtils.isEmpty(packageName) ? null : getOrLoadApp(packageName);
    }

    public static Drawable getDefaultIcon() {
        return context.getResources().getDrawable(android.R.drawable.sym_def_app_icon);
    }

    public static void onPackageAdded(String packageName, boolean isReplacing) {
        // Replacements are skipped here, and onPackageRemoved skips them too, so the existing
        // AppInfo entry survives a reinstall or update.
        if (isReplacing) {
            return;
        }

        Logger.logInfo("AppManager", "onPackageAdd " + packageName);
        PackageInfo packageInfo = queryPackageInfo(packageName);

        // A package that is gone by the time of this query is neither cached nor reported.
        if (packageInfo == null) {
            return;
        }

        AppInfo app;
        synchronized (lock) {
            app = new AppInfo(packageInfo);
            appCache.put(app.packageName, app);
        }

        // Listeners run on the caller's thread while the listeners monitor is held; app is the
        // entry just cached.
        synchronized (listeners) {
            for (AppChangeListener listener : listeners) {
                listener.onAppChanged(AppChangeListener.APP_ADDED, packageName, app);
            }
        }
    }

    public static void onPackageRemoved(String packageName, boolean isReplacing) {
        if (isReplacing) {
            return;
        }

        AppInfo app;
        synchronized (lock) {
            // app is null if the package was never cached, and listeners still receive APP_REMOVED
            // with that null.
            app = appCache.remove(packageName);
        }

        synchronized (listeners) {
            for (AppChangeListener listener : listeners) {
                listener.onAppChanged(AppChangeListener.APP_REMOVED, packageName, app);
            }
        }
    }

    public static void onPackageChanged(String packageName) {
        // Changes and restarts leave the cache untouched, and listeners get a null AppInfo.
        synchronized (listeners) {
            for (AppChangeListener listener : listeners) {
                listener.onAppChanged(AppChangeListener.APP_CHANGED, packageName, null);
            }
        }
    }

    public static void onPackageRestarted(String packageName) {
        synchronized (listeners) {
            for (AppChangeListener listener : listeners) {
                listener.onAppChanged(AppChangeListener.APP_RESTARTED, packageName, null);
            }
        }
    }

    private static AppInfo getOrLoadApp(String packageName) {
        AppInfo app = null;
        // After the full load only the map is consulted, so a name missing from it yields null
        // without a package-manager query.
        if (loaded) {
            synchronized (lock) {
                app = appCache.get(packageName);
            }
        } else {
            // Before the full load, every call queries the package manager and replaces any
            // earlier entry for that name with a fresh AppInfo.
            PackageInfo packageInfo = queryPackageInfo(packageName);
            if (packageInfo == null) {
                app =  null;
            } else {
                synchronized (lock) {
                    app = new AppInfo(packageInfo);
                    appCache.put(packageName, app);
                }
            }
        }

        return app;
    }

    public interface AppChangeListener {
        public static final int APP_ADDED = 1;
        public static final int APP_REMOVED = 2;
        public static final int APP_CHANGED = 3;
        public static final int APP_RESTARTED = 4;

        void onAppChanged(int op, String packageName, AppInfo app);
    }
}
