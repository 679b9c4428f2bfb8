package com.syvabex.lockscreen;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.syvabex.lockscreen.util.SystemHelper;
import com.syvabex.lockscreen.util.ThreadPoolManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Running background apps: their icons, and killing them.
 */
public class TaskManager {

    public interface IconsCallback {
        void onIconsLoaded(List<String> packageNames, List<Drawable> icons);
    }

    private static TaskManager instance;
    private final Context context;

    private TaskManager(Context context) {
        // Holds the application context, so the singleton keeps no activity alive.
        this.context = context.getApplicationContext();
    }

    public static synchronized TaskManager getInstance(Context context) {
        if (instance == null) {
            instance = new TaskManager(context);
        }
        return instance;
    }

    public void killBackgroundApps(List<String> packageNames) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (String packageName : packageNames) {
            try {
                // Only the package's background processes are ended. A failure for one package
                // doesn't stop the rest.
                am.killBackgroundProcesses(packageName);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /** Loads on a worker thread; the callback gets the packages that have an icon, in one order. */
    public void loadAppIcons(final IconsCallback callback) {
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                PackageManager pm = context.getPackageManager();
                List<String> names = new ArrayList<>();
                List<Drawable> icons = new ArrayList<>();
                for (String packageName : SystemHelper.getRunningPackageNames()) {
                    try {
                        // The icon is fetched first. A package without one throws before its name
                        // is added, so both lists stay the same length and index-aligned.
                        icons.add(pm.getApplicationIcon(packageName));
                        names.add(packageName);
                    } catch (PackageManager.NameNotFoundException e) {
                    }
                }
                // Called on the worker thread, so a callback that touches views must post to the
                // main thread.
                callback.onIconsLoaded(names, icons);
            }
        });
    }
}
