/*
 * Shows a full-screen overlay window with the syslock guide layout and later takes it down,
 * keeping one shared instance behind static show and dismiss. show creates the instance if needed
 * and attaches the overlay after a 500 ms delay, provided dismiss has not cleared the instance by
 * then. A tap, a 15 second timer, or, up to API 20, a home activity coming to the top ends the
 * guide. The removed flag makes attach and detach happen at most once each per cycle.
 */
package com.syvabex.lockscreen.guide;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.syvabex.lockscreen.util.SystemSignatureChecker;
import com.locker.lockscreen.security.R;

import java.util.LinkedList;
import java.util.List;

public class SyslockGuide {

    /**
     * Cleared by dismiss, which is how a dismiss issued during the 500 ms delay prevents the
     * overlay from appearing.
     */
    private static SyslockGuide instance;

    private Context context;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private LayoutInflater inflater;
    /**
     * Starts true. The add runs only while it is true and the remove only while it is false, so
     * each view is attached once and detached once.
     */
    private boolean removed = true;
    private View guideView;

    /**
     * Both delayed callbacks go through this handler, so both can be cancelled together on
     * removal.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());


    /**
     * A later call reuses the existing instance and its first context. The delayed add checks the
     * field again when it runs.
     */
    public static void show(final Context context){
        if ( instance == null ){
            instance = new SyslockGuide(context);
        }
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {

                if ( instance != null ) {
                    instance.addGuideView();
                }
            }
        }, 500);
    }

    public static void dismiss(){
        if ( instance != null ){
            instance.removeGuideView();
        }
        // With the instance gone, the next show starts over with a new window setup and a new
        // home-activity lookup.
        instance = null;
    }

    public SyslockGuide(Context context) {
        // The application context keeps the overlay from holding on to the calling activity.
        this.context = context.getApplicationContext();

        this.windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);

        this.layoutParams = new WindowManager.LayoutParams();
        // The toast window type is used when the build is platform-signed; otherwise the overlay
        // is a system alert window.
        if ( SystemSignatureChecker.isPlatformSigned(this.context) ) {
            this.layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        }else {
            this.layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        this.layoutParams.format = PixelFormat.RGBA_8888;
        // Full-screen size lets the root view catch any tap on the screen.
        this.layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        this.layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;

        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    @TargetApi(Build.VERSION_CODES.DONUT)
    public void addGuideView() {
        if (removed) {
            guideView = inflater.inflate(R.layout.lock_screen_close_syslock_guide, null);
            final View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SyslockGuide.dismiss();
                }
            };
            guideView.findViewById(R.id.iv_close).setOnClickListener(clickListener);
            // Every tap, on the icon or elsewhere, goes through dismiss, so the shared instance is
            // cleared as well as the view.
            guideView.setOnClickListener(clickListener);

            // Needed so the root view receives key events and the Back handler can run.
            guideView.setFocusableInTouchMode(true);
            guideView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        removeGuideView();
                    }
                    // Back is not consumed here.
                    return false;
                }
            });

            // Attaching shows the overlay straight away. The flag is set right after, so a
            // repeated add is ignored.
            windowManager.addView(guideView, layoutParams);

            removed = false;


            // The timeout calls dismiss, so the instance is cleared along with the view.
            mainHandler.postDelayed(dismissRunnable, 15 * 1000); //auto close after 15s
            // Home polling starts only up to KITKAT_WATCH (API 20).
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH) {
                mainHandler.post(homeCheckRunnable);
            }
        }
    }

    public void removeGuideView() {
        if ( !removed ) {
            // Pending callbacks are cancelled before detaching, so none of them runs against a
            // view that is no longer attached.
            mainHandler.removeCallbacks(dismissRunnable);
            mainHandler.removeCallbacks(homeCheckRunnable);
            windowManager.removeView(guideView);
            removed = true;
        }
    }

    private Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            SyslockGuide.dismiss();
        }
    };

    // polls the top task and dismisses the guide once a launcher activity is in front
    private Runnable homeCheckRunnable = new Runnable() {
        ActivityManager activityManager;
        // Null until the first run fills it with package/class strings for every home activity. It
        // is kept for each later poll of this instance.
        List<String> homePackages;

        @Override
        public void run() {
            if ( this.homePackages == null ){
                this.activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                this.homePackages = queryHomeActivities();
            }
            // An empty or missing list ends polling, leaving the tap or the timeout to close the
            // guide.
            if ( this.homePackages == null || homePackages.size() == 0 ){
                return;
            }
            if ( isHomeActivityOnTop() ){
                SyslockGuide.dismiss();
            }else {
                // Re-posts itself every 500 ms until a home activity is on top or the callbacks
                // are removed.
                mainHandler.postDelayed(this, 500);
            }
        }

        private List<String> queryHomeActivities(){
            List<String> result = null;
            final Intent mainIntent = new Intent(Intent.ACTION_MAIN);
            mainIntent.addCategory(Intent.CATEGORY_HOME);
            final List<ResolveInfo> appPackages = context.getPackageManager().queryIntentActivities(mainIntent, 0);
            if ( appPackages != null ){
                result = new LinkedList<>();
                for ( ResolveInfo resolveInfo: appPackages){
                    // Built in the same package/class form as the top-activity string, so the two
                    // can be compared directly.
                    result.add(resolveInfo.activityInfo.packageName+"/"+ resolveInfo.activityInfo.name);
                }
            }
            return result;
        }

        private boolean isHomeActivityOnTop(){
            boolean  result = false;
            List<ActivityManager.RunningTaskInfo> tasks = null;
            try {
                // Asks only for the top task. An exception counts as not home, and polling
                // continues.
                tasks = this.activityManager.getRunningTasks(1);
            }catch (Exception e){
                return result;

            }
            String topActivity = null;
            if ( tasks != null && tasks.size() > 0 ){
                ActivityManager.RunningTaskInfo taskInfo = tasks.get(0);
                ComponentName topActivityComp = taskInfo.topActivity;
                topActivity = topActivityComp.getPackageName() +"/"+ topActivityComp.getClassName();
            }
            // True only when the top task's package/class string is one of the cached home
            // entries, which triggers dismiss.
            result = (topActivity != null && this.homePackages.contains(topActivity));
            return result;
        }
    };
}
