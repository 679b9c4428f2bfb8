package com.syvabex.lockscreen.wallpaper;

import android.graphics.Bitmap;
import android.view.View;

import com.syvabex.lockscreen.LockerPrefs;
import com.syvabex.lockscreen.wallpaper.requester.ListResponseData.WallpaperInfo;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.List;

/**
 * The wallpaper carousel: each call puts the next picture of the store's first list on the lock
 * screen. The last picture used is kept in LockerPrefs' carousel key.
 */
public class WallpaperLoader {
    /**
     * The one store list key, used for both getWallpapers and load, so the carousel reads only
     * this list.
     */
    private static final int STORE_TYPE = 1;
    private static WallpaperLoader instance;
    /**
     * Written by stop() and read in the asynchronous load callbacks; volatile so those reads see
     * the latest write.
     */
    private volatile boolean stopped;

    public interface WallpaperSetListener {
        void onWallpaperSet();
    }

    public static synchronized WallpaperLoader getInstance() {
        if (instance == null) {
            instance = new WallpaperLoader();
        }
        return instance;
    }

    public void loadWallpaper(final WallpaperSetListener listener) {
        // Each call clears the flag, so a stop() from before this call holds back nothing.
        stopped = false;
        final com.syvabex.lockscreen.wallpaper.requester.WallpaperLoader store =
                com.syvabex.lockscreen.wallpaper.requester.WallpaperLoader.getInstance();
        List<WallpaperInfo> list = store.getWallpapers(STORE_TYPE);
        // The loop keeps the last match, so a URL listed twice resumes after its later copy. With
        // no match, last stays -1 and next is 0, the first picture.
        int last = -1;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getImg().equals(LockerPrefs.getWallpaperCarousel())) {
                last = i;
            }
        }
        // Example: the last picture used is index 4 of a 5-item list, so next is 5, equal to the
        // size, and a page load is asked for.
        final int next = last + 1;
        if (next < list.size()) {
            apply(list.get(next), listener);
            return;
        }
        // Past the pictures known so far: fetch the next page, or start over when there is none.
        store.load(STORE_TYPE, new com.syvabex.lockscreen.wallpaper.requester.WallpaperLoader.LoadCallback() {
            @Override
            public void onStatus(int result) {
                List<WallpaperInfo> more = store.getWallpapers(STORE_TYPE);
                if (result != com.syvabex.lockscreen.wallpaper.requester.WallpaperLoader.WALLPAPER_LOAD_FAIL && !more.isEmpty() && !stopped) {
                    // The load brought nothing beyond next, so the carousel wraps to index 0.
                    apply(more.get(next < more.size() ? next : 0), listener);
                }
            }
        });
    }

    private void apply(final WallpaperInfo info, final WallpaperSetListener listener) {
        WallpaperUtils.getImageLoader().loadImage(info.getImg(), new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // A stopped run or an undecoded image writes nothing and never calls the listener.
                if (stopped || loadedImage == null) {
                    return;
                }
                // One file for the carousel, so its pictures do not fill the user's wallpapers.
                File file = new File(WallpaperUtils.getUserDir().getParentFile(), "carousel.jpg");
                if (WallpaperUtils.writeJpeg(loadedImage, file)) {
                    // The prefs change only after the JPEG is written. A failed write keeps the
                    // old position, so the same picture is tried next time.
                    LockerPrefs.setWallpaperCarousel(info.getImg());
                    LockerPrefs.setWallpaperFilePath(file.getAbsolutePath());
                    LockerPrefs.setWallpaperOrigenPath(info.getImg() + file.getAbsolutePath());
                    if (listener != null) {
                        listener.onWallpaperSet();
                    }
                }
            }
        });
    }

    /** The screen came on: a picture still loading is not applied. */
    public void stop() {
        stopped = true;
    }
}
