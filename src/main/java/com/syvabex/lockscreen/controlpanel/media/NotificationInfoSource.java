package com.syvabex.lockscreen.controlpanel.media;

import android.annotation.TargetApi;
import android.os.Build;

import com.syvabex.lockscreen.notification.LockScreenNotificationMonitorService;

/**
 * Reads media info gathered by the notification listener service, which is only usable from API
 * 19.
 */
@TargetApi(Build.VERSION_CODES.KITKAT)
public class NotificationInfoSource implements MediaInfoSource {

    NotificationInfoSource() {

    }

    @Override
    public boolean isAvailable() {
        // Needs the listener service to be connected; otherwise the monitor falls back to
        // broadcasts.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && 
                LockScreenNotificationMonitorService.isConnectedAndRegistered());
    }

    @Override
    public String getTrack() {
        return LockScreenNotificationMonitorService.getMediaInfo().track;
    }

    @Override
    public String getArtist() {
        return LockScreenNotificationMonitorService.getMediaInfo().artist;
    }

    @Override
    public String getAlbum() {
        return LockScreenNotificationMonitorService.getMediaInfo().album;
    }

    @Override
    public void release() {
        // Nothing
    }

}
