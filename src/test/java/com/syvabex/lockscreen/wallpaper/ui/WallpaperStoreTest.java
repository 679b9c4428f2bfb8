package com.syvabex.lockscreen.wallpaper.ui;

import static com.syvabex.lockscreen.TestSupport.idle;
import static com.syvabex.lockscreen.TestSupport.swipe;
import static com.syvabex.lockscreen.TestSupport.waitFor;
import static org.junit.Assert.*;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.GridView;

import com.locker.lockscreen.security.R;
import com.syvabex.lockscreen.main.MainActivity;
import com.syvabex.lockscreen.wallpaper.requester.ListResponseData.WallpaperInfo;

import example.wallpaper.WallpaperListServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class WallpaperStoreTest {
    /**
     * One server per test, stopped after each test.
     */
    private WallpaperListServer server;

    /**
     * The store reads its base from this property, so serve() must run before MainActivity is
     * built.
     */
    private void serve(File root) throws Exception {
        server = new WallpaperListServer(root, 0).start();
        System.setProperty("lockscreen.wallpaper.base", server.getBase());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>". In these
     * tests 0 is the first tab, 1 Nature, 2 Fashion and 3 Life.
     */
    private static View page(FragmentActivity main, int index) {
        return main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.wallpaper_pager + ":" + index).getView();
    }

    @Test
    public void firstTabListsAssetsThenServerPagesUntilNoMore() throws Exception {
        serve(WallpaperListServer.PICTURES);
        FragmentActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View page = page(main, 0);
        final GridView grid = (GridView) page.findViewById(R.id.gv_wallpaper);
        // the 2 pictures of assets/wallpaper at once; scrolling to the end adds type 1036's page 0 from the server
        assertTrue(waitFor(() -> grid.getCount() == 2, 5000));
        assertEquals("assets://wallpaper/1.jpg", ((WallpaperInfo) grid.getItemAtPosition(0)).getThumbnail());
        // Dragging 400 px upward scrolls the grid to its end, which asks for the next page.
        swipe(grid, 50, 20, 0, -400);
        // 2 asset pictures plus 3 server pictures make 5.
        assertTrue("count " + grid.getCount(), waitFor(() -> grid.getCount() == 5, 10000));
        assertEquals(server.getBase() + "/pictures/1036/01.png", ((WallpaperInfo) grid.getItemAtPosition(2)).getThumbnail());
        assertEquals(server.getBase() + "/pictures/1036/03.jpg", ((WallpaperInfo) grid.getItemAtPosition(4)).getImg());
        // the next page is empty: the no-more tip shows, then hides after 2 s
        swipe(grid, 50, 20, 0, -400);
        View noMore = page.findViewById(R.id.tips_no_more);
        assertTrue(waitFor(() -> noMore.getVisibility() == View.VISIBLE, 10000));
        // The empty page adds no tiles.
        assertEquals(5, grid.getCount());
        // 2.5 s is more than the 2 s the tip stays visible.
        idle(2500);
        assertEquals(View.GONE, noMore.getVisibility());
    }

    @Test
    public void otherTabsPageThroughToTheLastPageOrShowNothing() throws Exception {
        // Folder 1012 gets 31 copies of one picture, named 10..40, and folder 1015 stays empty.
        File root = Files.createTempDirectory("wp").toFile();
        File many = new File(root, "1012");
        many.mkdirs();
        new File(root, "1015").mkdirs();
        for (int i = 10; i < 41; i++) {
            Files.copy(new File(WallpaperListServer.PICTURES, "1012/01.png").toPath(), new File(many, i + ".png").toPath());
        }
        serve(root);
        FragmentActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // tab "Nature" = type 1012: 31 pictures, so page 0 holds 30 and page 1 the last one
        main.findViewById(R.id.wp_tab_nature).performClick();
        View page = page(main, 1);
        final GridView grid = (GridView) page.findViewById(R.id.gv_wallpaper);
        assertTrue(waitFor(() -> grid.getCount() == 30, 10000));
        // The swipe is retried up to 10 times, each with a 3 s wait. The loop ends quietly, and
        // the assertion below reports a miss.
        for (int i = 0; i < 10 && grid.getCount() == 30; i++) {
            swipe(grid, 50, 20, 0, -400);
            waitFor(() -> grid.getCount() == 31, 3000);
        }
        assertEquals(31, grid.getCount());
        // The 31st tile, alone on page 1, is 40.png.
        assertTrue(((WallpaperInfo) grid.getItemAtPosition(30)).getImg().endsWith("/pictures/1012/40.png"));
        View noMore = page.findViewById(R.id.tips_no_more);
        for (int i = 0; i < 10 && noMore.getVisibility() != View.VISIBLE; i++) {
            swipe(grid, 50, 20, 0, -400);
            waitFor(() -> noMore.getVisibility() == View.VISIBLE, 3000);
        }
        assertEquals(View.VISIBLE, noMore.getVisibility());
        assertEquals(31, grid.getCount());
        // tab "Fashion" = type 1015, an empty folder: no tiles, no spinner left on, the no-more tip
        main.findViewById(R.id.wp_tab_fashion).performClick();
        View empty = page(main, 2);
        assertTrue(waitFor(() -> empty.findViewById(R.id.tips_no_more).getVisibility() == View.VISIBLE, 10000));
        assertEquals(0, ((GridView) empty.findViewById(R.id.gv_wallpaper)).getCount());
        // No loading spinner is left showing on the empty tab.
        assertEquals(View.GONE, empty.findViewById(R.id.empty_loading_view).getVisibility());
    }

    @Test
    @Config(qualifiers = "ar")
    public void arabicPhoneGetsTheServersPage() throws Exception {
        serve(WallpaperListServer.PICTURES);
        FragmentActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // tab "Life" = type 1001, its 3 pictures on page 0
        main.findViewById(R.id.wp_tab_life).performClick();
        final GridView grid = (GridView) page(main, 3).findViewById(R.id.gv_wallpaper);
        assertTrue("count " + grid.getCount(), waitFor(() -> grid.getCount() == 3, 10000));
    }
}
