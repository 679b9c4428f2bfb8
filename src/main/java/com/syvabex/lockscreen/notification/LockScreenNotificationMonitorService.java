/*
 * Notification listener service that also acts as a media remote-control client. Binding marks the
 * service connected, creates a fresh MediaInfo and registers a RemoteController whose metadata
 * callbacks fill in track, album and artist; unbinding clears that state and unregisters the
 * controller. Posted and removed notifications go to NotificationRepository only while
 * notification takeover is on. openListenerSettings and onBind share the static showMainOnBind
 * flag: opening the settings page arms it, and a bind within the next 60 seconds opens
 * MainActivity.
 */
package com.syvabex.lockscreen.notification;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.RemoteController;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.syvabex.lockscreen.LockerApp;
import com.syvabex.lockscreen.LockerPrefs;
import com.syvabex.lockscreen.controlpanel.media.MediaInfo;
import com.syvabex.lockscreen.controlpanel.media.MediaInfoMonitor;
import com.syvabex.lockscreen.main.MainActivity;

@TargetApi(Build.VERSION_CODES.KITKAT)
public class LockScreenNotificationMonitorService extends NotificationListenerService implements
        RemoteController.OnClientUpdateListener {
    /**
     * Null while unbound; getMediaInfo substitutes an empty MediaInfo instead of returning null.
     */
    public static MediaInfo mediaInfo;
    private static boolean showMainOnBind = false, connected = false;

    public static boolean isConnected() {
        return connected;
    }

    /**
     * Set from the result of registerRemoteController on bind and not cleared on unbind, so
     * isConnectedAndRegistered relies on connected to report the unbound state.
     */
    private static boolean remoteControlRegistered = false;

    public static boolean isConnectedAndRegistered() {
        return connected && remoteControlRegistered;
    }

    private RemoteController remoteController;

    /**
     * Disarms showMainOnBind when the 60-second window passes without a bind.
     */
    private static Runnable clearShowMainTask = new Runnable() {
        @Override
        public void run() {
            showMainOnBind = false;
        }
    };

    /**
     * Opens listener settings; if showMain, MainActivity opens on the next bind within 60 s.
     */
    public static void openListenerSettings(Context context, boolean showMain) {
        Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        showMainOnBind = showMain;
        // Any pending disarm is cancelled first, so the 60-second window restarts from this call;
        // with showMain false the flag is cleared at once and nothing is scheduled.
        LockerApp.removeCallbacks(clearShowMainTask);
        if (showMain) {
            LockerApp.postDelayed(clearShowMainTask, 60000L);
        }
    }

    /**
     * While unbound each call returns a new empty MediaInfo, so writes to it are not kept.
     */
    public static MediaInfo getMediaInfo() {
        if (mediaInfo == null) {
            return new MediaInfo();
        } else {
            return mediaInfo;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        connected = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            remoteController = new RemoteController(LockerApp.appContext, this);
            mediaInfo = new MediaInfo();
        }
        // A failed registration is ignored, and remoteControlRegistered keeps its previous value.
        try {
            AudioManager manager = (AudioManager) LockerApp.appContext.getSystemService(Context.AUDIO_SERVICE);
            remoteControlRegistered = manager.registerRemoteController(remoteController);
        } catch (Exception e){
            // ignore
        }

        // Called once the new mediaInfo and controller are in place, and again in onUnbind after
        // they are cleared.
        MediaInfoMonitor.getInstance().refreshSource();
        if (showMainOnBind) {
            Intent mainIntent = new Intent(LockerApp.appContext, MainActivity.class);
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Started from the service with NEW_TASK because a service has no activity task;
            // clearing the flag afterwards means only one bind opens the screen.
            startActivity(mainIntent);
            showMainOnBind = false;
        }
        return super.onBind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        connected = false;
        mediaInfo = null;
        MediaInfoMonitor.getInstance().refreshSource();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            AudioManager manager = (AudioManager) LockerApp.appContext
                    .getSystemService(Context.AUDIO_SERVICE);
            manager.unregisterRemoteController(remoteController);
        }
        return super.onUnbind(intent);
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        // Checked for each notification, so turning takeover off stops forwarding at once without
        // rebinding.
        if (LockerPrefs.isNotificationTakeOver()) {
            NotificationRepository.getInstance(getApplicationContext()).onNotificationPosted(sbn);
        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        if (LockerPrefs.isNotificationTakeOver()) {
            NotificationRepository.getInstance(getApplicationContext()).onNotificationRemoved(sbn);
        }
    }

    @Override
    public void onClientChange(boolean clearing) {
    }

    @Override
    public void onClientPlaybackStateUpdate(int state) {
    }

    @Override
    public void onClientPlaybackStateUpdate(int state, long stateChangeTimeMs, long currentPosMs,
            float speed) {
    }

    @Override
    public void onClientTransportControlUpdate(int transportControlFlags) {
    }

    /**
     * Fills the shared mediaInfo in place; updates that arrive while it is null are dropped, and a
     * key missing from the metadata becomes null.
     */
    @Override
    public void onClientMetadataUpdate(RemoteController.MetadataEditor metadataEditor) {
        if (metadataEditor != null) {
            if (mediaInfo != null) {
                mediaInfo.track = metadataEditor.getString(MediaMetadataRetriever.METADATA_KEY_TITLE,
                        null);
                mediaInfo.album = metadataEditor.getString(
                        MediaMetadataRetriever.METADATA_KEY_ALBUM, null);
                mediaInfo.artist = metadataEditor.getString(
                        MediaMetadataRetriever.METADATA_KEY_ARTIST, null);
            }
        }
    }

    public void onClientSessionEvent(String event, Bundle extras) {
    }

    public void onClientNowPlayingContentChange() {
    }
}
