package com.syvabex.lockscreen.wallpaper;

import static com.syvabex.lockscreen.TestSupport.idle;
import static com.syvabex.lockscreen.TestSupport.swipe;
import static com.syvabex.lockscreen.TestSupport.waitFor;
import static com.syvabex.lockscreen.TestSupport.windows;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.locker.lockscreen.security.R;
import com.syvabex.lockscreen.LockerPrefs;
import com.syvabex.lockscreen.TestSupport;
import com.syvabex.lockscreen.main.MainActivity;
import com.syvabex.lockscreen.ui.WallpaperView;

import example.wallpaper.WallpaperListServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperPreviewTest {

    /**
     * Only the centre pixel is compared, one channel at a time: blue at shift 0, then green, then
     * red at 16. Alpha is ignored. Each channel may differ by up to 12, so an expected 0xF8 passes
     * for anything from 0xEC upward. The failure message is the pixel in hex.
     */
    public static void assertColor(int rgb, Bitmap b) {
        int p = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
        for (int shift = 0; shift < 24; shift += 8) {
            assertEquals(Integer.toHexString(p), (rgb >> shift) & 0xFF, (p >> shift) & 0xFF, 12);
        }
    }

    /**
     * The drawable must be a BitmapDrawable, or the cast throws ClassCastException. A null
     * drawable throws NullPointerException.
     */
    static Bitmap shown(ImageView v) {
        return ((BitmapDrawable) v.getDrawable()).getBitmap();
    }

    /** The picture the lock page shows. */
    public static Bitmap lockWallpaper() {
        // The first window whose lock_screen_layout is a WallpaperView wins. If there is none, the
        // error lists every window.
        for (View w : windows()) {
            View v = w.findViewById(R.id.lock_screen_layout);
            if (v instanceof WallpaperView) {
                return shown(((WallpaperView) v).getImageView());
            }
        }
        throw new AssertionError("no lock page in " + windows());
    }

    @Test
    public void storeTileOpensPreviewThatDownloadsAndSets() throws Exception {
        WallpaperListServer server = new WallpaperListServer(WallpaperListServer.PICTURES, 0).start();
        System.setProperty("lockscreen.wallpaper.base", server.getBase());
        FragmentActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // tab "Nature" lists type 1012: yellow, cyan, magenta
        main.findViewById(R.id.wp_tab_nature).performClick();
        // FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>".
        // Position 1 is the Nature tab.
        View page = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.wallpaper_pager + ":1").getView();
        GridView grid = (GridView) page.findViewById(R.id.gv_wallpaper);
        assertTrue(waitFor(() -> grid.getCount() == 3, 10000));
        // The idle lets the grid lay out its children before getChildAt(0) is used.
        idle(500);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(WallPagerPreViewActivity.class.getName(), started.getComponent().getClassName());
        Activity preview = Robolectric.buildActivity(WallPagerPreViewActivity.class, started).setup().get();
        ViewPager pager = (ViewPager) preview.findViewById(R.id.viewPager);
        View set = preview.findViewById(R.id.set_btn);
        // Each step waits for the set button to be enabled before acting on the shown picture.
        assertTrue(waitFor(set::isEnabled, 10000));
        // swipe to the cyan one and download it into my wallpapers
        swipe(pager, pager.getWidth() * 0.9f, 100, -pager.getWidth() * 0.8f, 0);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(waitFor(set::isEnabled, 10000));
        preview.findViewById(R.id.lk_right_layout).performClick();
        String cyan = server.getBase() + "/pictures/1012/02.png";
        assertTrue(LockerPrefs.getWallpaperOrigenPathForDownload().contains(cyan));
        // After the download, exactly one picture is saved.
        assertEquals(1, WallpaperUtils.listWallpapers().size());
        assertColor(0x00FCF8, android.graphics.BitmapFactory.decodeFile((String) WallpaperUtils.listWallpapers().get(0).get("fPath")));
        // swipe on to the magenta one and set it: the lock page shows it
        swipe(pager, pager.getWidth() * 0.9f, 100, -pager.getWidth() * 0.8f, 0);
        assertEquals(2, pager.getCurrentItem());
        assertTrue(waitFor(set::isEnabled, 10000));
        set.performClick();
        // Setting a picture closes the preview.
        assertTrue(preview.isFinishing());
        // Turning the screen off brings up the lock page, so its bitmap can be read.
        TestSupport.screen(false);
        assertColor(0xF800F8, lockWallpaper());
        // Setting the magenta picture also saved it, so there are now two saved pictures.
        assertEquals(2, WallpaperUtils.listWallpapers().size());
        server.stop();
    }
}
