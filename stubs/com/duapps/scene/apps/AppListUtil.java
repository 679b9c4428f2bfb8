// Stand-in for the scene SDK's app lists: the installed launcher apps (other than this one),
// as PackageManager reports them.
package com.duapps.scene.apps;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.duapps.scene.AppListKey;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class AppListUtil {
    public static List<AppItem> getAppList(AppListKey key) {
        ArrayList<AppItem> list = new ArrayList<>();
        Context context = AppListKey.getContext();
        if (context == null) {
            return list;
        }
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Set<String> pkgs = new LinkedHashSet<>();
        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(launcher, 0)) {
            pkgs.add(info.activityInfo.packageName);
        }
        pkgs.remove(context.getPackageName());
        for (String pkg : pkgs) {
            list.add(new AppItem(pkg));
        }
        return list;
    }
}
