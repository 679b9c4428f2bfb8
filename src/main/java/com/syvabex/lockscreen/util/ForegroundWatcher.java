/*
 * Polls the top task once a second on the main looper and tells listeners when the foreground
 * package changes. Polling starts when a listener is added and stops when the last one is removed.
 * A screen receiver also stops polling when the screen goes off and restarts it when the screen
 * comes on, but only while listeners remain. watchedPackage holds the last package seen, and each
 * poll is compared with it, so listeners hear transitions rather than every poll.
 */
package com.syvabex.lockscreen.util;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.syvabex.lockscreen.Logger;

import java.util.ArrayList;
import java.util.List;

public class ForegroundWatcher {
    private static ForegroundWatcher instance;
    private final ActivityManager activityManager;
    private final List<ForegroundListener> listeners = new ArrayList<>();
    private final List<ForegroundListener> pendingNotify = new ArrayList<>();
    private final TopActivityPoller poller;

    private String watchedPackage;

    private ForegroundWatcher(Context context) {
        Context appContext = context.getApplicationContext();
        this.poller = new TopActivityPoller();
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        // Registered once, in the singleton's constructor, on the application context.
        appContext.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                    ForegroundWatcher.this.poller.stop();
                } else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                    // The screen-on restart is gated on listeners, so an idle watcher does not
                    // start polling.
                    if (ForegroundWatcher.this.hasListeners()) {
                        ForegroundWatcher.this.poller.start();
                    }
                }
            }
        }, intentFilter);
        this.activityManager = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
    }

    /**
     * Lazy single instance, created under double-checked locking on the class.
     */
    public static ForegroundWatcher getInstance(Context context) {
        if (instance == null) {
            synchronized (ForegroundWatcher.class) {
                if (instance == null) {
                    instance = new ForegroundWatcher(context);
                }
            }
        }

        return instance;
    }

    public static boolean isPreLollipop() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    }

    public void addListener(ForegroundListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Null arg is not acceptable.");
        }

        synchronized (this.listeners) {
            this.listeners.add(listener);
            // Each add posts a run one second later; if start is called twice, two runs are
            // queued, but the first run removes the other before reposting, so a single loop
            // continues.
            this.poller.start();
        }
    }

    public void removeListener(ForegroundListener listener) {
        if (listener != null) {
            synchronized (this.listeners) {
                // Polling stops only if the listener was actually present and the list is empty
                // afterwards.
                if (this.listeners.remove(listener)) {
                    if (!hasListeners()) {
                        this.poller.stop();
                    }
                }
            }
        }
    }

    private boolean hasListeners() {
        return !this.listeners.isEmpty();
    }

    private void onTopActivityChanged(ComponentName componentName) {
        // Null components or package names are ignored and leave watchedPackage unchanged.
        if (componentName == null) {
            return;
        }

        String pkg = componentName.getPackageName();
        Logger.logFormatted("OpenCameraController", "onComponentName pkg:%s", pkg);
        if (pkg == null) {
            return;
        }

        // The first package ever seen is reported as foreground, with no matching left call.
        if (this.watchedPackage == null) {
            watchedPackage = pkg;
            synchronized (listeners) {
                pendingNotify.clear();
                // Listeners are copied into pendingNotify under the listeners lock, so the calls
                // iterate over a snapshot; the copy is cleared again before the lock is released.
                pendingNotify.addAll(listeners);
                for (ForegroundListener listener : pendingNotify) {
                    listener.onAppForeground(pkg);
                }
                pendingNotify.clear();
            }
        } else {
            if (!watchedPackage.equals(pkg)) {
                synchronized (listeners) {
                    pendingNotify.clear();
                    pendingNotify.addAll(listeners);
                    for (ForegroundListener listener : pendingNotify) {
                        // Each listener hears the new package before the old one; moving from A to
                        // B calls onAppForeground(B) and then onAppLeft(A).
                        listener.onAppForeground(pkg);
                        listener.onAppLeft(watchedPackage);
                    }
                    pendingNotify.clear();
                }

                watchedPackage = pkg;
            }
        }
    }

    public interface ForegroundListener {
        public void onAppForeground(String packageName);
        public void onAppLeft(String packageName);
    }

    private class TopActivityPoller implements Runnable {
        private final Handler handler;
        private boolean running;

        private TopActivityPoller() {
            this.handler = new Handler(Looper.getMainLooper());
        }

        void start() {
            this.running = true;
            this.handler.postDelayed(this, 1000L);
        }

        void stop() {
            this.running = false;
            this.handler.removeCallbacks(this);
        }

        @Override
        public void run() {
            // Clearing pending callbacks first keeps a single chain of posts even after repeated
            // start calls.
            this.handler.removeCallbacks(this);
            if (this.running) {
                List<ActivityManager.RunningTaskInfo> infoList =
                        ForegroundWatcher.this.activityManager.getRunningTasks(1);

                // With no task or a null entry the poll notifies nobody but still reschedules
                // itself.
                if (infoList != null && !infoList.isEmpty()) {
                    ActivityManager.RunningTaskInfo topTask = infoList.get(0);
                    ComponentName topActivity = null;
                    if (topTask != null) {
                        topActivity = topTask.topActivity;
                        ForegroundWatcher.this.onTopActivityChanged(topActivity);
                    }
                }

                this.handler.postDelayed(this, 1000L);
            }
        }
    }
}
