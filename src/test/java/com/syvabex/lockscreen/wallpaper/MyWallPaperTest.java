package com.syvabex.lockscreen.wallpaper;

import static com.syvabex.lockscreen.TestSupport.idle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.locker.lockscreen.security.R;
import com.syvabex.lockscreen.LockerPrefs;
import com.syvabex.lockscreen.main.MainActivity;
import com.syvabex.lockscreen.wallpaper.clip.ClipPictureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

/**
 * My wallpapers: the list, preview, gallery pick and the editor's delete.
 */
@RunWith(RobolectricTestRunner.class)
public class MyWallPaperTest {

    /** Wallpapers downloaded earlier from the store: saved files, each listed in the download pref as url+path. */
    private static String[] download(int n) throws InterruptedException {
        // The entry is the URL followed by the path with no separator, and a tiny bitmap is
        // enough.
        String[] paths = new String[n];
        for (int i = 0; i < n; i++) {
            Thread.sleep(5); // names are the save time in ms
            paths[i] = WallpaperUtils.saveBitmap(Bitmap.createBitmap(9, 16, Bitmap.Config.RGB_565), false);
            LockerPrefs.appendWallpaperOrigenPathForDownload("http://wp/" + i + ".png" + paths[i]);
        }
        return paths;
    }

    /**
     * Starts the expected activity with the very intent sent and gives it 500 ms to load.
     */
    private static Activity next(Activity from, Class<?> expected) {
        Intent it = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), it.getComponent().getClassName());
        Activity a = Robolectric.buildActivity(expected.asSubclass(Activity.class), it).setup().get();
        idle(500);
        return a;
    }

    @Test
    public void mineTabOpensMyWallpapersPickerPreviewAndEditor() throws Exception {
        String[] saved = download(2);
        Intent mineTab = new Intent().putExtra("EXTRAS_SHOW_TAB", 2);
        FragmentActivity main = Robolectric.buildActivity(MainActivity.class, mineTab).setup().get();
        main.findViewById(R.id.item_wallpaper).performClick();
        assertTrue(main.isFinishing());
        Activity mine = next(main, MyWallPaperActivity.class);
        GridView grid = (GridView) mine.findViewById(R.id.gv_wallpaper);
        // gallery tile, the default wallpaper, then the saved ones newest first
        assertEquals(4, grid.getCount());
        assertNull(grid.getItemAtPosition(0));
        // Position 3 holds saved[0], the older one.
        assertEquals(saved[0], ((Map<?, ?>) grid.getItemAtPosition(3)).get("fPath"));
        for (int i = 0; i < grid.getChildCount(); i++) { // each tile of its own kind: only the first asks for an image
            ArrayList<View> found = new ArrayList<>();
            grid.getChildAt(i).findViewsWithText(found, mine.getString(R.string.lk_wallpaper_select_img_title), View.FIND_VIEWS_WITH_TEXT);
            assertEquals("tile " + i, i == 0, !found.isEmpty());
        }
        // a wallpaper tile opens the on-device preview at its index
        grid.performItemClick(grid.getChildAt(3), 3, 3);
        Intent preview = shadowOf(mine).getNextStartedActivity();
        // Position 3 is index 2, since the gallery tile is not counted.
        assertEquals(2, preview.getIntExtra("extra_wallpaper_index", -1));
        assertEquals(100, preview.getIntExtra("extra_wallpaper_type", -1));
        // the gallery tile asks for an image; the picked one goes to the clip screen
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent chooser = shadowOf(mine).getNextStartedActivity();
        // The chooser wraps the actual image request.
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        // A saved file stands in for the picked image.
        Uri picked = Uri.fromFile(new File(saved[1]));
        shadowOf(mine).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        Intent clip = shadowOf(mine).getNextStartedActivity();
        assertEquals(ClipPictureActivity.class.getName(), clip.getComponent().getClassName());
        assertEquals(picked, clip.getData());
        // edit: select the older download and delete it, file and download entry
        mine = Robolectric.buildActivity(MyWallPaperActivity.class).setup().get();
        ((ViewGroup) mine.findViewById(R.id.actionbar)).getChildAt(2).performClick();
        Activity edit = next(mine, MyWallPaperEditActivity.class);
        GridView editGrid = (GridView) edit.findViewById(R.id.gv_wallpaper);
        // The editor lists only downloads: two here.
        assertEquals(2, editGrid.getCount());
        // Position 1 is saved[0], the older download.
        editGrid.performItemClick(editGrid.getChildAt(1), 1, 1);
        TextView delete = (TextView) edit.findViewById(R.id.delete);
        // The button counts the selection: 1 here.
        assertEquals(edit.getString(R.string.lk_wallpaper_del_btn, 1), delete.getText().toString());
        delete.performClick();
        assertFalse(new File(saved[0]).exists());
        assertTrue(new File(saved[1]).exists());
        assertFalse(LockerPrefs.getWallpaperOrigenPathForDownload().contains(saved[0]));
        assertTrue(LockerPrefs.getWallpaperOrigenPathForDownload().contains(saved[1]));
        assertEquals(1, editGrid.getCount());
    }

    @Test
    public void editorDeletesNoneOrAllButKeepsTheCurrentWallpaper() throws Exception {
        String[] saved = download(3);
        // The current wallpaper is left out of the editor: three saved, two listed.
        LockerPrefs.setWallpaperFilePath(saved[2]); // the newest is the lock wallpaper
        Activity edit = Robolectric.buildActivity(MyWallPaperEditActivity.class).setup().get();
        idle(500);
        GridView grid = (GridView) edit.findViewById(R.id.gv_wallpaper);
        TextView delete = (TextView) edit.findViewById(R.id.delete);
        assertEquals(2, grid.getCount());
        // none selected (one picked and unpicked): nothing to delete
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertFalse(delete.isEnabled());
        assertEquals(edit.getString(R.string.lk_wallpaper_del_btn, 0), delete.getText().toString());
        // all selected
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        assertTrue(delete.isEnabled());
        delete.performClick();
        idle(500);
        assertEquals(0, grid.getCount());
        assertFalse(delete.isEnabled());
        assertFalse(new File(saved[0]).exists() || new File(saved[1]).exists());
        assertTrue(new File(saved[2]).exists());
        // Each entry is stored with a leading comma, so one left reads "," + URL + path.
        assertEquals("," + "http://wp/2.png" + saved[2], LockerPrefs.getWallpaperOrigenPathForDownload());
    }

    @Test
    public void editorShowsTheWallpapersOfItsResume() throws Exception {
        String[] saved = download(2);
        ActivityController<MyWallPaperEditActivity> edit = Robolectric.buildActivity(MyWallPaperEditActivity.class).setup();
        // Stopped, then resumed after the files change, so the list must reload on resume.
        edit.pause().stop();
        // meanwhile one wallpaper goes and another comes: as many as before
        assertTrue(new File(saved[1]).delete());
        String added = download(1)[0];
        edit.start().resume();
        idle(500);
        GridView grid = (GridView) edit.get().findViewById(R.id.gv_wallpaper);
        // Newest first, so the added file is at 0.
        assertEquals(added, ((Map<?, ?>) grid.getItemAtPosition(0)).get("fPath"));
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        edit.get().findViewById(R.id.delete).performClick();
        assertFalse(new File(added).exists());
        // Only the selected file goes.
        assertTrue(new File(saved[0]).exists());
    }
}
