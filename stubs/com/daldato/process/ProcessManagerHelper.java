// Stand-in for the process-list library: the running processes as ActivityManager reports them.
package com.daldato.process;

import android.app.ActivityManager;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class ProcessManagerHelper {
    public static List<ProcessEntry> getRunningProcesses(Context context) {
        List<ProcessEntry> result = new ArrayList<>();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> infos = am.getRunningAppProcesses();
        if (infos != null) {
            for (ActivityManager.RunningAppProcessInfo info : infos) {
                String pkg = info.pkgList != null && info.pkgList.length > 0 ? info.pkgList[0] : info.processName;
                result.add(new ProcessEntry(info.pid, info.uid, pkg));
            }
        }
        return result;
    }
}
