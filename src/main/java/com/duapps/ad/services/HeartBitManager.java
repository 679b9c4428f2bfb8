/*
 * Delivers heartbeat events to HeartBitService through a bound binder and keeps an hourly
 * keep-alive alarm armed. scheduleHeartBeat wraps a type in a HeartBeatTask and runs it now or
 * after a main-looper delay. On its worker thread the task calls getService, which binds on first
 * use and waits on the HeartBitManager.class monitor until onServiceConnected stores the interface
 * and wakes it. The service and connecting fields are read and written under that same lock by
 * getService and by both connection callbacks.
 */
package com.duapps.ad.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

public class HeartBitManager {
    /**
     * Cached binder interface. It is null until the first connect and null again after a
     * disconnect, which makes the next getService bind afresh.
     */
    static IHeartBitService service=null;
    /**
     * True from a successful bindService until onServiceConnected. While it is true, concurrent
     * callers wait instead of issuing a second bind.
     */
    static boolean connecting=false;
    static Handler handler=null;
    private static ServiceConnection connection =new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            synchronized (HeartBitManager.class){
                connecting=false;
                service = IHeartBitService.Stub.asInterface(iBinder);
                try {
                    // Wakes every thread blocked in getService; the enclosing synchronized block
                    // supplies the monitor that notifyAll requires.
                    HeartBitManager.class.notifyAll();
                }catch (Exception e){
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            synchronized (HeartBitManager.class) {
                service = null;
            }
        }
    };

    /**
     * Must run off the main thread. The platform delivers the connection callback on the main
     * thread, so waiting there would block it until the timeout.
     */
    private static IHeartBitService getService(final Context context) {
        synchronized (HeartBitManager.class) {
            if (service == null) {
                if (!connecting) {
                    final Intent intent = new Intent();
                    intent.setClass(context, HeartBitService.class);
                    // A refused or failed bind leaves connecting false, so the next beat binds again.
                    connecting = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
                }
                // wait releases the class lock, which lets onServiceConnected enter its
                // synchronized block and set service before notifying.
                try {
                    // Waits at most 10 s for the bind; a bind that never connects, or a spurious
                    // wakeup, returns null.
                    HeartBitManager.class.wait(10000);
                }catch (Exception e){}
            }
            return service;
        }
    }
    /**
     * Types 0 and 6 go through a Handler on the main looper.
     */
    static void scheduleHeartBeat(final Context context,final int type){
        // Built before branching, so the delayed runnable executes this same instance; an
        // AsyncTask can be executed only once.
        final HeartBeatTask task=new HeartBeatTask(context,type);
        // types 0 and 6 are sent after a 3 second delay
        if(type!=0 && type!=6) {
            task.execute();
        }else{
            // Double-checked creation: one main-looper Handler, reused by later callers.
            if(null==handler){
                synchronized (HeartBitManager.class){
                    if(null==handler){
                        handler=new Handler(Looper.getMainLooper());
                    }
                }
            }
            // Posting to the main looper also keeps execute on the UI thread, where AsyncTask
            // requires it to be called.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    task.execute();
                }
            },3*1000);
        }
    }
    static void scheduleAlarm(Context context){
        AlarmManager mgr=(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        Intent intent=new Intent(context,KeepAliveReceiver.class);
        // Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent on every call, so
        // each set replaces the pending alarm instead of adding another.
        PendingIntent op=PendingIntent.getBroadcast(context,0,intent,PendingIntent.FLAG_UPDATE_CURRENT);
        // RTC does not wake the device; 3600000 ms is one hour from now.
        mgr.set(AlarmManager.RTC,System.currentTimeMillis()+3600000L,op);

    }

    static class HeartBeatTask extends AsyncTask<Void,Void,Void>{
        Context context=null;
        int type=0;
        HeartBeatTask(Context context, int type){
            this.context=context;
            this.type=type;
        }

        protected Void doInBackground(Void... params) {
            try {
                // The binding is never unbound here, so it is made on the application context
                // rather than on the caller's component.
                IHeartBitService service = HeartBitManager.getService(context.getApplicationContext());
                if (null != service) {
                    // A timed-out bind leaves service null and the beat is skipped; a dead remote
                    // throws RemoteException, caught below.
                    service.heartBeat(type);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            // type 4 re-arms the hourly alarm
            if(type==4){
                // Outside the try, so the alarm is re-armed even when the beat could not be
                // delivered.
                scheduleAlarm(context);
            }
            return null;
        }
    }

}
