package com.syvabex.lockscreen.wallpaper;

import static com.syvabex.lockscreen.TestSupport.screen;
import static com.syvabex.lockscreen.TestSupport.waitFor;
import static com.syvabex.lockscreen.wallpaper.WallpaperPreviewTest.assertColor;
import static com.syvabex.lockscreen.wallpaper.WallpaperPreviewTest.lockWallpaper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.daldato.library.notify.DataPipe;
import com.syvabex.lockscreen.AppConfig;
import com.syvabex.lockscreen.LockerPrefs;
import com.syvabex.lockscreen.TestSupport;

import example.wallpaper.WallpaperListServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperCarouselTest {

    /**
     * Turning the screen on and then off gives one screen-off event. The wait lasts up to 10 s for
     * the stored carousel image to become img, and a failure reports the image actually stored.
     * The 500 ms idle lets the lock page draw it before callers read its pixels.
     */
    private static void screenOffUntilCarouselShows(String img) {
        screen(true);
        screen(false);
        assertTrue(LockerPrefs.getWallpaperCarousel(), waitFor(() -> img.equals(LockerPrefs.getWallpaperCarousel()), 10000));
        TestSupport.idle(500);
    }

    @Test
    public void screenOffOnWifiPutsTheNextStoreWallpaperOnTheLockPage() throws Exception {
        WallpaperListServer server = new WallpaperListServer(WallpaperListServer.PICTURES, 0).start();
        System.setProperty("lockscreen.wallpaper.base", server.getBase());
        Context app = TestSupport.app();
        // The shadow reports a connected Wi-Fi network, which is the condition this test covers.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        LockerPrefs.markInnerDialogShowCompleted();
        // Carousel on, desktop off: the first pictures must change only the lock page.
        DataPipe.push(AppConfig.WALLPAPER_CONFIG, "{\"wallpaper_carousel_switch\":true,\"wallpaper_desktop_set_switch\":false}");
        // the store's first list starts with the two asset pictures, then the server's type 1036
        screenOffUntilCarouselShows("assets://wallpaper/1.jpg");
        Bitmap first = BitmapFactory.decodeStream(app.getAssets().open("wallpaper/1.jpg"));
        assertEquals(first.getWidth(), lockWallpaper().getWidth());
        screenOffUntilCarouselShows("assets://wallpaper/6.jpg");
        WallpaperManager wpm = WallpaperManager.getInstance(app);
        // With the desktop switch off, nothing has been set as the system wallpaper.
        assertNull(shadowOf(wpm).getBitmap(WallpaperManager.FLAG_SYSTEM));
        // past the known pictures the next page is fetched; the remote switch now has the desktop follow
        DataPipe.push(AppConfig.WALLPAPER_CONFIG, "{\"wallpaper_carousel_switch\":true,\"wallpaper_desktop_set_switch\":true}");
        screenOffUntilCarouselShows(server.getBase() + "/pictures/1036/01.png");
        // The centre pixel is compared with a tolerance of 12 per channel, on both the lock page
        // and the system wallpaper.
        assertColor(0xF80000, lockWallpaper());
        assertColor(0xF80000, shadowOf(wpm).getBitmap(WallpaperManager.FLAG_SYSTEM));
        server.stop();
    }
}
