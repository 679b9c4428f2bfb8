/*
 * Shows a full-screen overlay window above other apps that asks the user to grant notification
 * access, filled with this app's icon and name. The static show creates one shared instance and
 * posts showView to the main thread after 500 ms. The static dismiss removes the window and clears
 * the instance, so the next show builds a fresh one. Once shown, the overlay closes on a tap or
 * the close icon, after 8 seconds, or, on API 20 and lower, when a home activity comes to the
 * front; the back key only calls removeView. The hidden flag makes each add and remove happen at
 * most once per showing.
 */
package com.syvabex.lockscreen.notification.guide;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvabex.lockscreen.util.SystemSignatureChecker;
import com.locker.lockscreen.security.R;

import java.util.LinkedList;
import java.util.List;

public class NotificationAccessTips {
    private Handler handler;
    /**
     * True means no view is attached: showView adds the window only while it is true, and
     * removeView removes it only while it is false.
     */
    private boolean hidden = true;
    private Context context;
    private WindowManager.LayoutParams layoutParams;
    private WindowManager windowManager;
    private View tipsView;
    private LayoutInflater inflater;

    /**
     * Shared by the static show and dismiss; null when no tips are pending or on screen.
     */
    private static NotificationAccessTips instance;

    public NotificationAccessTips(Context context) {
        handler = new Handler(Looper.getMainLooper());
        // The application context is kept, so neither the overlay nor the static instance holds on
        // to the caller's activity.
        this.context = context.getApplicationContext();
        windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        if (SystemSignatureChecker.isPlatformSigned(this.context)) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * A second call before dismiss reuses the same instance, and the hidden check turns its
     * showView into a no-op. The null check inside run covers a dismiss that arrives during the
     * 500 ms delay.
     */
    public static void show(final Context context) {
        if (instance == null) {
            instance = new NotificationAccessTips(context);
        }
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if(instance != null) {
                    instance.showView();
                }
            }
        }, 500);
    }

    public static void dismiss() {
        if (instance != null) {
            instance.removeView();
        }
        // The instance is cleared even if no view was attached, so a later show starts from a new
        // object.
        instance = null;
    }

    @TargetApi(Build.VERSION_CODES.DONUT)
    public void showView() {
        if (hidden) {
            // The layout is inflated again for each showing, so listeners and texts belong only to
            // the current view.
            tipsView = inflater.inflate(R.layout.lock_screen_tips_notification_access, null);
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            };
            tipsView.findViewById(R.id.iv_close).setOnClickListener(clickListener);
            tipsView.setOnClickListener(clickListener);
            PackageManager pm = context.getPackageManager();
            String packageName = context.getPackageName();
            // If the package lookup throws, the icon, name and title keep whatever the layout
            // defines.
            try {
                Drawable drawable = pm.getApplicationIcon(packageName);
                CharSequence label = pm.getApplicationLabel(context.getApplicationInfo());
                ((ImageView) tipsView.findViewById(R.id.iv_icon)).setImageDrawable(drawable);
                ((TextView) tipsView.findViewById(R.id.tv_app_name)).setText(label);
                ((TextView) tipsView.findViewById(R.id.tv_title)).setText(context.getString(R.string.lock_screen_notif_access_title, label));
            } catch (PackageManager.NameNotFoundException e) {
            }

            // The view has to be focusable in touch mode to receive key events, and the back-key
            // listener depends on that.
            tipsView.setFocusableInTouchMode(true);
            tipsView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        removeView();
                    }
                    // Returning false leaves the back key unconsumed, so other handlers still get
                    // it.
                    return false;
                }
            });
            windowManager.addView(tipsView, layoutParams);
            hidden = false;
            // Closes automatically after 8000 ms; removeView cancels this if the tips close
            // earlier.
            handler.postDelayed(dismissRunnable, 8000);
            // Before API 21 the running task list can be read, so close the tips once the launcher is shown
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH) {
                handler.post(homeCheckRunnable);
            }
        }
    }

    private Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    // Polls every 500 ms until a home activity is in the foreground, then closes the tips
    private Runnable homeCheckRunnable = new Runnable() {
        // Filled lazily on the first tick as "package/class" strings, then reused on every later
        // tick.
        private List<String> homePackages;
        private ActivityManager activityManager;

        @Override
        public void run() {
            if (null == homePackages) {
                activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                homePackages = queryHomePackages();
            }
            // When no home activity resolves, polling stops for good, and only a tap or the
            // timeout closes the tips.
            if (null == homePackages || homePackages.size() == 0) {
                return;
            }
            if (isHomeInForeground()) {
                dismiss();
            } else {
                handler.postDelayed(this, 500);
            }
        }

        private List<String> queryHomePackages() {
            final Intent main = new Intent(Intent.ACTION_MAIN);
            main.addCategory(Intent.CATEGORY_HOME);
            List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentActivities(main, 0);
            if (null == resolveInfos) {
                return null;
            }
            List<String> homePackages = new LinkedList<>();
            for (ResolveInfo resolveInfo : resolveInfos) {
                homePackages.add(resolveInfo.activityInfo.packageName + "/" + resolveInfo.activityInfo.name);
            }
            return homePackages;
        }

        private boolean isHomeInForeground() {
            List<ActivityManager.RunningTaskInfo> runningTasks = null;
            try {
                // Asks for at most one task, the top one. Any exception counts as "not home", so
                // polling goes on.
                runningTasks = activityManager.getRunningTasks(1);
            } catch (Exception e) {
                return false;
            }
            String task = null;
            if (runningTasks != null && runningTasks.size() > 0) {
                ComponentName componentName = runningTasks.get(0).topActivity;
                // Uses the same "package/class" form as queryHomePackages, so the match is on the
                // exact activity and not just the package.
                task = componentName.getPackageName() + "/" + componentName.getClassName();
            }
            if (task != null && homePackages.contains(task)) {
                return true;
            }
            return false;
        }

    };

    /**
     * Both pending runnables are cancelled before the window is removed, so a timer or poll left
     * over from this showing cannot call dismiss later.
     */
    public void removeView() {
        if (!hidden) {
            handler.removeCallbacks(dismissRunnable);
            handler.removeCallbacks(homeCheckRunnable);
            windowManager.removeView(tipsView);
            hidden = true;
        }
    }

}
