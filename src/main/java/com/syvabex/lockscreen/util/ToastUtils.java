/*
 * Shows text messages one at a time and queues the rest by text together with their display
 * length. While the lock screen window is up, each message is added straight to the WindowManager
 * as a system overlay; otherwise a Toast with a custom layout is used. Every shown message
 * schedules a runnable for one second after its length. That runnable shows the next queued
 * message or clears the showing flag.
 */
package com.syvabex.lockscreen.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.syvabex.lockscreen.LockScreenWindow;
import com.syvabex.lockscreen.LockerApp;
import com.locker.lockscreen.security.R;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.atomic.AtomicBoolean;

public class ToastUtils {

    public static void showToast(Context context, int resId) {
        showToast(context, context.getString(resId), Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, CharSequence text) {
        showToast(context, text, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, CharSequence text, int duration) {
        showToast(context, text, duration, false);
    }

    /**
     * True from the moment a message is shown until a scheduled runnable finds the queue empty.
     */
    private static AtomicBoolean showing = new AtomicBoolean(false);

    /**
     * Keyed by text, so queuing the same text twice keeps one entry, at its first position,
     * holding the later length.
     */
    private static final Map<CharSequence, Integer> pendingToasts = new LinkedHashMap<CharSequence, Integer>();

    /**
     * Toast 一次仅显示一个，其余排队
     * {@link Toast#LENGTH_SHORT} 2000
     * {@link Toast#LENGTH_LONG} 3500
     */
    public static void showToast(final Context context, final CharSequence text, int duration, boolean flag) {
        // Only LENGTH_LONG maps to 3500 ms; every other duration value becomes 2000 ms.
        final int length = duration == Toast.LENGTH_LONG ? 3500 : 2000;
        // flag forces display even while a message is showing; the queue runnable passes true so
        // that its message is not queued again.
        if (showing.get() && !flag) {
            pendingToasts.put(text, length);
        } else {
            showing.set(true);
            if (LockScreenWindow.getInstance().isShowing()) {
                showSystemToast(context, text, length);
            } else {
                // The Toast gets the caller's duration, while length only controls when the next
                // message appears.
                final Toast toast = createToast(context, text, duration);
                toast.show();
            }
            final Runnable showNextRunnable = new Runnable() {
                @Override
                public void run() {
                    if (pendingToasts.isEmpty()) {
                        showing.set(false);
                    } else {
                        final Iterator<Entry<CharSequence, Integer>> iterator = pendingToasts.entrySet().iterator();
                        Entry<CharSequence, Integer> entry = iterator.next();
                        if (entry != null) {
                            showToast(LockerApp.appContext, entry.getKey(), entry.getValue() == 3500 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT, true);
                            // The entry is removed after its message is shown, and showing it
                            // schedules the runnable again, so the queue drains one message per
                            // cycle.
                            iterator.remove();
                        }
                    }
                }
            };
            // E.g. a short message lets the next one appear 3000 ms later.
            LockerApp.postDelayed(showNextRunnable, length + 1000);
        }
    }

    private static Toast createToast(Context context, CharSequence text, int duration) {
        Toast t = new Toast(context);
        t.setDuration(duration);
        TextView v = (TextView) LayoutInflater.from(context).inflate(
                R.layout.lk_toast_custom_layout, null);
        v.setText(text);
        t.setView(v);
        t.setMargin(0, 0.1f);
        return t;
    }

    /**
     * Receives a length in milliseconds, not a Toast constant, and removes the added view after
     * that many milliseconds.
     */
    @SuppressLint("InlinedApi")
    private static void showSystemToast(Context context, CharSequence text, int duration) {
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // Fullscreen flags need Jelly Bean and immersive sticky needs KitKat; on older versions
        // each group is 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            final int fullscreenFlags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
                    ? View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN : 0;
            final int immersiveFlags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                    ? View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY : 0;
            params.systemUiVisibility = fullscreenFlags | immersiveFlags;
        }
        params.type = LayoutParams.TYPE_SYSTEM_OVERLAY;

        params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

        params.flags = LayoutParams.FLAG_FULLSCREEN | LayoutParams.FLAG_LAYOUT_NO_LIMITS | LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | LayoutParams.FLAG_DISMISS_KEYGUARD;
        params.flags |= LayoutParams.FLAG_NOT_FOCUSABLE;
        // Not focusable and not touchable, so the message never takes input from the window
        // beneath it.
        params.flags |= LayoutParams.FLAG_NOT_TOUCHABLE;
        params.flags |= LayoutParams.FLAG_NOT_TOUCH_MODAL;
        params.flags |= LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        params.flags |= LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        params.flags |= LayoutParams.FLAG_HARDWARE_ACCELERATED;

        params.gravity = Gravity.BOTTOM | Gravity.CENTER;
        params.verticalMargin = 0.1f;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.format = PixelFormat.TRANSLUCENT;
        params.windowAnimations = R.style.CompatToast;
        // Lifts the message 64 dp from the bottom edge, on top of the 10% vertical margin.
        params.y = UiUtils.dpToPx(LockerApp.appContext, 64);
        final TextView textView = (TextView) LayoutInflater.from(context).inflate(R.layout.lk_toast_custom_layout, null);
        textView.setText(text);
        final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.addView(textView, params);
        LockerApp.postDelayed(new Runnable() {
            public void run() {
                windowManager.removeView(textView);
            }
        }, duration);
    }
}
