/*
 * Holds the process-wide heartbeat listener, starts KeepAliveService, and tells whether the
 * current process is the one named with a "ka" suffix. getCurrentProcessName matches this pid
 * against ActivityManager's running-process list. isKAProcess keeps only the text after the last
 * colon of that name before comparing.
 */
package com.duapps.ad.services;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import java.util.Iterator;
import java.util.List;

public class KeepAlive{
    static KeepAliveListener listener=null;
    public static void setListener(KeepAliveListener l){
        listener=l;
    }
    public static KeepAliveListener getListener(){
        return listener;
    }

    public static void start(Context context){
        try {
            // Any exception from startService, such as the platform refusing a background start,
            // is swallowed, and start returns normally.
            context.startService(new Intent(context, KeepAliveService.class));
        } catch (Exception ex) {
        }
    }


    private static String getCurrentProcessName(Context context) {
        int pid = Process.myPid();
        String processName = null;
        ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return null;
        }
        List<ActivityManager.RunningAppProcessInfo> l = am.getRunningAppProcesses();
        // A null list or an unmatched pid gives null, and isKAProcess then returns false.
        if (l == null) return null;
        Iterator<ActivityManager.RunningAppProcessInfo> i = l.iterator();
        while (i.hasNext()) {
            ActivityManager.RunningAppProcessInfo info = i.next();
            if(info.pid == pid){
                processName = info.processName;
                break;
            }
        }
        return processName;
    }


    public static boolean isKAProcess(Context context){
        String pn = getCurrentProcessName(context);
        if (pn != null) {
            int index=pn.lastIndexOf(":");
            if(index!=-1){
                // For example "app.pkg:ka" becomes "ka" and matches; a name without a colon is
                // compared whole, so the main process never matches.
                pn=pn.substring(index+1);
            }
        }
        return "ka".equals(pn);
    }

    public interface KeepAliveListener {
        void onHeartBeat(int type);
    }
}
