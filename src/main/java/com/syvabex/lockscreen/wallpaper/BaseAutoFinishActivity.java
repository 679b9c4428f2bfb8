/*
 * Base for wallpaper screens that close themselves when a local broadcast with action
 * MAIN_SHOW_ACTION arrives. The receiver is registered in onCreate and removed in onDestroy, so it
 * listens only while the activity exists.
 */
package com.syvabex.lockscreen.wallpaper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.syvabex.lockscreen.LockerApp;
import com.syvabex.lockscreen.base.BaseActivity;

/**
 * Description : 只要主界面显示了，就finish掉
 */
public abstract class BaseAutoFinishActivity extends BaseActivity {


    private BroadcastReceiver wallpaperReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered on the application context's LocalBroadcastManager; onDestroy must unregister
        // the same instance.
        LocalBroadcastManager.getInstance(LockerApp.appContext).registerReceiver(wallpaperReceiver, new IntentFilter("MAIN_SHOW_ACTION"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(LockerApp.appContext).unregisterReceiver(wallpaperReceiver);
    }
}
