package com.syvabex.lockscreen.controlpanel.media;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.syvabex.lockscreen.LockerApp;

/**
 * Collects track info from the stock music player's broadcasts. Values stay null until the first
 * broadcast arrives.
 */
class MusicInfoProvider implements MediaInfoSource {
    private String track;

    private String artist;

    private String album;

    private BroadcastReceiver receiver;

    /**
     * The receiver is registered on the application context, so it lives until release() is
     * called.
     */
    MusicInfoProvider() {
        receiver = new MusicInfoReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.android.music.metachanged");
        filter.addAction("com.android.music.queuechanged");
        filter.addAction("com.android.music.playbackcomplete");
        filter.addAction("com.android.music.playstatechanged");
        LockerApp.appContext.registerReceiver(receiver, filter);
    }

    @Override
    public boolean isAvailable() {
        // Always reports available, because it only waits for broadcasts.
        return true;
    }

    @Override
    public String getTrack() {
        return track;
    }

    @Override
    public String getArtist() {
        return artist;
    }

    @Override
    public String getAlbum() {
        return album;
    }

    /**
     * Must be called at most once, since unregistering a receiver twice throws.
     */
    @Override
    public void release() {
        LockerApp.appContext.unregisterReceiver(receiver);
    }

    private class MusicInfoReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                artist = intent.getStringExtra("artist");
            } catch (Exception e) {
                artist = null;
            } catch (Error e) {
                artist = null;
            }

            try {
                album = intent.getStringExtra("album");
            } catch (Exception e) {
                album = null;
            } catch (Error e) {
                album = null;
            }

            try {
                track = intent.getStringExtra("track");
            } catch (Exception e) {
                track = null;
            } catch (Error e) {
                track = null;
            }
        }

    }
}
