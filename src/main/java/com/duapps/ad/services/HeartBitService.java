/*
 * Hosts the binder that HeartBitManager binds to and forwards each heartBeat type to KeepAlive's
 * listener, if set, printing anything the listener throws.
 */
package com.duapps.ad.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class HeartBitService extends Service {
    IHeartBitService.Stub heartBeatStub = new IHeartBitService.Stub() {

        @Override
        public void heartBeat(int type) {
            // Read on every call from the static field in the process hosting this service, so the
            // listener must be set in that process.
            KeepAlive.KeepAliveListener listener=KeepAlive.getListener();
            if(null!=listener){
                try {
                    listener.onHeartBeat(type);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    };

    public HeartBitService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return this.heartBeatStub;
    }
}
