package com.syvabex.lockscreen.controlpanel.media;

/**
 * Source of current media metadata. release() must be called before the source is dropped.
 */
interface MediaInfoSource {
    boolean isAvailable();

    String getTrack();

    String getArtist();

    String getAlbum();

    void release();
}
