package com.syvabex.lockscreen.controlpanel.media;

/**
 * Plain holder for metadata. Any field may be null.
 */
public class MediaInfo {
    public String artist;
    public String track;
    public String album;
}
