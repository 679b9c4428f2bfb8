/*
 * Groups static device helpers used around the lock screen; their main flow is process handling.
 * getRunningProcesses gathers entries from ActivityManager or from ProcessManagerHelper, then
 * filters them through AppManager and a sorted package list. getRunningPackageNames and
 * killBackgroundApps both build on that result. The remaining helpers are one-shot queries or
 * actions on package, power, keyguard and WebView services. The static package list reads
 * LockerApp.appContext during class loading, so that context must be set first.
 */
package com.syvabex.lockscreen.util;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.text.TextUtils;
import android.webkit.WebView;

import com.daldato.process.ProcessEntry;
import com.daldato.process.ProcessManagerHelper;
import com.syvabex.lockscreen.LockerApp;
import com.syvabex.lockscreen.main.MainActivity;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class SystemHelper {
    // 这些包不计入运行进程列表
    private static final String[] protectedPackages = new String[] { LockerApp.appContext.getPackageName(),
            "cn.opda.a.phonoalbumshoushou",
            "com.baidu.browser.inter",
            "cn.jingling.motu.photowonder",
            "com.luckyshoppingdeal.dxls",
            "com.estrongs.android.pop",
            "com.szipcs.duprivacylock",
            "com.hiclub.global.mimic",
            "com.baidu.baiducamera",
            "com.whosthat.phone",
            "com.trustgo.mobile.security",
            "com.baidu.Funnypopularvideos",
            "com.daldato.dxbs",
            "com.duapps.coolermaster.cpucooler",
            "com.daldato.optimizer.duplay"
    };

    static {
        // Must be sorted because the filter below uses Arrays.binarySearch, whose results are
        // undefined on an unsorted array.
        Arrays.sort(protectedPackages);
    }

    public static List<RunningProcess> getRunningProcesses() {
        final List<RunningProcess> result = new ArrayList<>();
        final Context context = LockerApp.appContext;
        final ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        final List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager
                .getRunningAppProcesses();

        // When the ActivityManager list is null or holds no process of another package,
        // ProcessManagerHelper supplies the entries instead.
        if (!hasForeignProcess(runningAppProcesses)) {
            // 仅当系统无外部进程，才尝试使用ProcessManagerHelper查询
            final List<ProcessEntry> processes = ProcessManagerHelper.getRunningProcesses(context);
            for (ProcessEntry p : processes) {
                RunningProcess rp = new RunningProcess();
                rp.pid = p.pid;
                rp.uid = p.uid;
                rp.packageName = p.getPackageName();
                result.add(rp);
            }
        } else {
            for (ActivityManager.RunningAppProcessInfo appProcess : runningAppProcesses) {
                // Processes without a package list are skipped, and only the first package of each
                // process is kept.
                if (appProcess.pkgList == null || appProcess.pkgList.length <= 0) {
                    continue;
                }
                RunningProcess p = new RunningProcess();
                p.pid = appProcess.pid;
                p.uid = appProcess.uid;
                p.packageName = appProcess.pkgList[0];
                result.add(p);
            }
        }

        // 删除运行中的自身进程和系统进程
        Iterator<RunningProcess> it = result.iterator();
        while (it.hasNext()) {
            RunningProcess process = it.next();
            AppInfo app = AppManager.getApp(process.packageName);
            // An entry is dropped when its package is in protectedPackages (which includes this
            // app), when AppManager returns null for it (which also covers null or empty names),
            // or when the app is flagged system.
            if ((!TextUtils.isEmpty(process.packageName) && Arrays.binarySearch(
                    SystemHelper.protectedPackages, process.packageName) >= 0)
                    || app == null || app.system) {
                it.remove();
            }
        }

        return result;
    }

    private static boolean hasForeignProcess(
            List<ActivityManager.RunningAppProcessInfo> runningAppProcesses) {
        // A null list counts as having no foreign process, which sends the caller to
        // ProcessManagerHelper.
        if (runningAppProcesses == null) {
            return false;
        }

        for (ActivityManager.RunningAppProcessInfo process : runningAppProcesses) {
            if (process == null || process.pkgList == null || process.pkgList.length == 0)
                continue;

            String pkg = process.pkgList[0];
            // Only each process's first package is compared, and the first process of another
            // package ends the scan.
            if (!LockerApp.appContext.getPackageName().equals(pkg)) {
                return true;
            }
        }

        return false;
    }

    /**
     * 获取当前正在运行的进程的包名列表
     * 
     * @return 列表。无重复。
     */
    public static List<String> getRunningPackageNames() {
        // Duplicates collapse here, so two processes of one app give one name; the list order
        // follows the HashSet and is not fixed.
        final Set<String> nameSet = new HashSet<>();
        final List<RunningProcess> processes = getRunningProcesses();
        for (RunningProcess process : processes) {
            nameSet.add(process.packageName);
        }
        return new ArrayList<>(nameSet);
    }

    /**
     * 判断当前设备是否拥有虚拟的Navigation bar
     * 
     * @param context
     *            .
     * @return Navigation Bar存在的 返回TRUE.
     */
    public static boolean hasNavigationBar(Context context) {
        final Resources resources = context.getResources();
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        boolean hasNavBar = false;
        // getIdentifier returns 0 when the framework lacks the resource, which leaves the default
        // of false.
        if (id > 0) {
            hasNavBar = resources.getBoolean(id);
        }
        try {
            // The qemu.hw.mainkeys property overrides the resource: "1" means no navigation bar
            // and "0" forces one. Any other value, or a reflection failure, keeps the resource
            // result.
            Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            if ("1".equals(navBarOverride)) {
                hasNavBar = false;
            } else if ("0".equals(navBarOverride)) {
                hasNavBar = true;
            }
        } catch (Exception e) {
        }

        return hasNavBar;
    }

    /**
     * 点亮屏幕
     */
    @SuppressWarnings("deprecation")
    public static void acquireWakeLock() {
        Context context = LockerApp.appContext;
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // Turns the screen on at full brightness; the two-second timeout releases the lock without
        // an explicit release call.
        PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP, "syvabex");
        wakeLock.acquire(2000);
    }

    /**
     * 打开Google Play 商店软件
     */
    public static void openStorePage() {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" +
                        LockerApp.appContext.getPackageName()));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The intent is pinned to the store package only when that package is installed; otherwise
        // any handler for the https URI may open it.
        if (isPackageInstalled("com.android.vending")) {
            intent.setPackage("com.android.vending");
        }
        // resolveActivity skips the launch when no handler exists, and the catch covers a handler
        // that disappears before startActivity.
        if (LockerApp.appContext.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
            try {
                LockerApp.appContext.startActivity(intent);
            } catch (ActivityNotFoundException e) {
            }
        }
    }

    public static boolean isPackageInstalled(String packageName) {
        PackageManager pm = LockerApp.appContext.getPackageManager();
        boolean installed = false;
        try {
            // A NameNotFoundException leaves installed false.
            if (pm.getPackageInfo(packageName, 0) != null) {
                installed = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }

        return installed;
    }

    public static boolean isLockSettingHidden(Context context) {
        boolean hidden = true;

        // Below API 16 the setting is always reported hidden; from API 16 it becomes visible as
        // soon as any resolved activity is exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Intent intent = lockSettingIntent();
            List<ResolveInfo> resolveInfoList = context.getPackageManager()
                    .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            hidden = true;
            if (resolveInfoList != null) {
                for (ResolveInfo resolveInfo : resolveInfoList) {
                    if (resolveInfo != null && resolveInfo.activityInfo != null) {
                        if (resolveInfo.activityInfo.exported) {
                            hidden = false;
                            break;
                        }
                    }
                }
            }
        }

        return hidden;
    }

    public static Intent lockSettingIntent() {
        // The component set below, not the action string, decides which activity the intent
        // targets.
        Intent intent = new Intent("/");
        ComponentName componentName = new ComponentName("com.android.settings",
                "com.android.settings.ChooseLockGeneric");
        intent.setComponent(componentName);
        return intent;
    }

    /**
     * 移除WebView中有风险的JavaScript接口，并禁止保存密码
     */
    public static void clearWebViewBridges(WebView webView) {
        if (webView == null) {
            return;
        }
        // Removes three interface names that the platform's own WebView registers on some older
        // versions, so page script cannot call them.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        webView.getSettings().setSavePassword(false);
    }

    /**
     * 清理后台
     * 
     * @return 清理的进程数
     */
    public static int killBackgroundApps() {
        final List<RunningProcess> processes = SystemHelper.getRunningProcesses();
        // A null or empty list returns 0 before the permission is checked.
        if (processes == null || processes.isEmpty()) {
            return 0;
        }
        PackageManager pm = LockerApp.appContext.getPackageManager();
        int permission = pm
                .checkPermission(Manifest.permission.KILL_BACKGROUND_PROCESSES, LockerApp.appContext.getPackageName());
        // Without the kill permission, none is killed.
        if (permission != PackageManager.PERMISSION_GRANTED) {
            return 0;
        }

        // To kill background processes
        final ActivityManager activityManager = (ActivityManager) LockerApp.appContext
                .getSystemService(Context.ACTIVITY_SERVICE);
        int count = 0;
        for (RunningProcess process : processes) {
            try {
                // count is the number of calls that returned without throwing, not the number of
                // processes that ended; a package listed twice is counted twice.
                activityManager.killBackgroundProcesses(process.packageName);
                count++;
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

        return count;
    }

    /**
     * 返回主界面
     */
    public static void backToMain(Activity context) {
        // Starts MainActivity, then finishes the calling activity so it leaves the back stack.
        context.startActivity(new Intent(context, MainActivity.class));
        context.finish();
    }

    /**
     * 用来判断是否有可用的浏览器
     *
     * @param context 上下文
     */
    public static boolean hasBrowser(Context context) {
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        // A bare http URI with the browsable category matches apps that act as web browsers; the
        // result is true when at least one such activity resolves.
        intent.setData(Uri.parse("http://"));
        List<ResolveInfo> activityList = pm.queryIntentActivities(intent, PackageManager.GET_INTENT_FILTERS);
        return (activityList == null ? 0 : activityList.size()) > 0;
    }

    public static boolean isKeyguardSecure() {
        final KeyguardManager keyguardManager = (KeyguardManager) LockerApp.appContext
                .getSystemService(Context.KEYGUARD_SERVICE);
        // Below API 16 the result is false whatever lock is set up.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? keyguardManager.isKeyguardSecure() : false;
    }
}
