package com.syvabex.lockscreen.controlpanel.media;

import android.os.Build;
import android.os.Handler;

import com.syvabex.lockscreen.LockerApp;

import java.util.LinkedList;
import java.util.List;

/**
 * Process-wide singleton that polls playback state and metadata every 500ms while at least one
 * listener is registered.
 */
public class MediaInfoMonitor {
    private static MediaInfoMonitor instance;

    private boolean playing;

    public interface MediaInfoListener {
        void onPlayingChanged(boolean playing);

        void onInfoChanged(String track, String artist, String album);
    }

    private MediaInfoSource source;

    private String track;

    private String album;

    private String artist;

    private MediaKeyController keyController;

    private List<MediaInfoListener> listeners;

    private Handler handler;

    private Runnable pollTask;

    private MediaInfoMonitor() {
        // The Handler is bound to the thread that first calls getInstance(), which must have a
        // Looper. Callbacks run on that thread.
        handler = new Handler();
        listeners = new LinkedList<MediaInfoListener>();
        pollTask = new Runnable() {
            
            @Override
            public void run() {

                boolean playing = isMusicActive();
                // Play-state listeners fire only on a change. Info listeners fire on every poll,
                // even when nothing changed.
                if (playing != MediaInfoMonitor.this.playing) {
                    MediaInfoMonitor.this.playing = playing;
                    // play state changed
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            for (MediaInfoListener listener : listeners) {
                                listener.onPlayingChanged(MediaInfoMonitor.this.playing);
                            }
                        }
                    });
                }

                track = source.getTrack();
                album = source.getAlbum();
                artist = source.getArtist();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (MediaInfoListener listener : listeners) {
                            listener.onInfoChanged(track, artist, album);
                        }
                    }
                });
                
                // Removing first keeps a single pending poll, even if the task was also posted by
                // addListener.
                handler.removeCallbacks(this);
                handler.postDelayed(this, 500);
            }
        };

        keyController = new MediaKeyController(LockerApp.appContext);

        refreshSource();
    }

    /**
     * instance is not volatile.
     */
    public static MediaInfoMonitor getInstance() {
        if (instance == null) {
            synchronized (MediaInfoMonitor.class) {
                if (instance == null) {
                    instance = new MediaInfoMonitor();
                }
            }
        }
        return instance;
    }

    /**
     * Releases the old source before choosing a new one. From KitKat on, the notification source
     * is preferred and broadcasts are the fallback.
     */
    public void refreshSource() {
        if (source != null) {
            source.release();
            source = null;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            source = new MusicInfoProvider();
        } else {
            source = new NotificationInfoSource();
            if (!source.isAvailable()) {
                source.release();
                source = new MusicInfoProvider();
            }
        }
    }

    /**
     * A null listener is ignored and a duplicate is not added twice, but a duplicate still
     * receives the current state at once.
     */
    public void addListener(MediaInfoListener listener) {
        if (listener == null) {
            return;
        }

        if (!listeners.contains(listener)) {
            listeners.add(listener);
            // The first listener takes a fresh snapshot and starts polling.
            if (listeners.size() == 1) {
                playing = isMusicActive();
                artist = source.getArtist();
                track = source.getTrack();
                album = source.getAlbum();
                handler.removeCallbacks(pollTask);
                handler.post(pollTask);
            }
        }

        listener.onPlayingChanged(playing);
        listener.onInfoChanged(track, artist, album);
    }

    public void removeListener(MediaInfoListener listener) {
        if (listener == null || !listeners.contains(listener)) {
            return;
        }
        listeners.remove(listener);
        // Polling stops when the last listener leaves; the source itself stays registered.
        if (listeners.size() == 0) {
            handler.removeCallbacks(pollTask);
        }
    }

    public boolean isMusicActive() {
        return keyController.isMusicActive();
    }

    public void play() {
        keyController.play();
    }

    public void pause() {
        keyController.pause();
    }

    public void previous() {
        keyController.previous();
    }

    public void next() {
        keyController.next();
    }
}
