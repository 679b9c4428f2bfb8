/*
 * Caches what the lock screen needs about one installed package: its uid, whether it is a system
 * app, its icon and its label. The constructor and getPackageInfo both pass a PackageInfo through
 * updateFrom, so uid and system are refreshed whenever the info is fetched again from AppManager.
 * The PackageInfo and the icon are held only through weak references, so the garbage collector may
 * drop them and the getters then reload them. The label string is kept once it has been computed.
 */
package com.syvabex.lockscreen.util;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import java.lang.ref.WeakReference;

public class AppInfo {

    public final String packageName;
    public boolean system;
    public int uid = -1;

    private WeakReference<PackageInfo> packageInfoRef;
    private WeakReference<Drawable> iconRef;
    private String label;

    AppInfo(PackageInfo packageInfo) {
        packageName = packageInfo.packageName;
        updateFrom(packageInfo);
    }

    private synchronized void updateFrom(PackageInfo packageInfo) {
        packageInfoRef = new WeakReference<>(packageInfo);
        int flags = packageInfo.applicationInfo.flags;
        uid = packageInfo.applicationInfo.uid;
        // An updated system app, meaning a preinstalled package that has since been updated, also
        // counts as system, so both flags are tested.
        system = (((flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM)
                || ((flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == ApplicationInfo.FLAG_UPDATED_SYSTEM_APP));
    }

    public synchronized PackageInfo getPackageInfo() {
        if (packageInfoRef != null) {
            PackageInfo packageInfo = packageInfoRef.get();
            if (packageInfo != null) {
                return packageInfo;
            }
        }

        // Reached when the weak reference was never set or its referent was collected; a null
        // result means the package can no longer be found.
        PackageInfo packageInfo = AppManager.queryPackageInfo(packageName);
        if (packageInfo == null) {
            packageInfo = null;
        } else {
            updateFrom(packageInfo);
        }

        return packageInfo;
    }

    public Drawable getIcon() {
        if (iconRef != null) {
            Drawable drawable = iconRef.get();
            if (drawable != null) {
                return drawable;
            }
        }

        try {
            Drawable icon = AppManager.packageManager.getApplicationIcon(packageName);
            iconRef = new WeakReference<>(icon);
            return icon;
        } catch (PackageManager.NameNotFoundException | OutOfMemoryError nnfex) {
        }

        // uninstalled package or OOM
        return AppManager.getDefaultIcon();
    }

    public String getLabel() {
        if (label == null) {
            PackageInfo packageInfo = getPackageInfo();
            if (packageInfo == null) {
                // Without package info the package name is returned and label stays null, so a
                // later call tries again.
                return packageName;
            }
            label = trimLeading(packageInfo.applicationInfo.loadLabel(AppManager.packageManager)
                    .toString());
        }
        return label;
    }

    private static String trimLeading(String s) {
        int length = s.length();
        int offset = 0;
        for (; offset < length; offset++) {
            char c = s.charAt(offset);
            if (c > ' ' && c != '\u00A0') {
                break;
            }
        }
        if (offset > 0) {
            return s.substring(offset);
        }
        return s;
    }
}
