package com.syvabex.lockscreen.wallpaper.clip;

import static com.syvabex.lockscreen.TestSupport.idle;
import static com.syvabex.lockscreen.TestSupport.swipe;
import static com.syvabex.lockscreen.wallpaper.WallpaperPreviewTest.assertColor;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;

import com.locker.lockscreen.security.R;
import com.syvabex.lockscreen.LockerPrefs;
import com.syvabex.lockscreen.TestSupport;
import com.syvabex.lockscreen.wallpaper.WallpaperPreviewTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClipPictureTest {

    /** A picked photo: left half red, right half blue. */
    private static Uri photo() throws Exception {
        // The photo is 90x160. It is first filled blue, then red inside the clip x 0..44, so the
        // colour border is at column 45, the middle.
        Bitmap b = Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(Color.BLUE);
        c.clipRect(0, 0, 45, 160);
        c.drawColor(Color.RED);
        File f = new File(TestSupport.app().getCacheDir(), "picked.png");
        FileOutputStream out = new FileOutputStream(f);
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return Uri.fromFile(f);
    }

    /** The display draws the window once, as it does each frame on a device. */
    private static void frame(Activity a) {
        View d = a.getWindow().getDecorView();
        // The bitmap is thrown away; only the draw pass matters. The decor view must already be
        // laid out, because a width or height of 0 makes createBitmap throw
        // IllegalArgumentException.
        d.draw(new Canvas(Bitmap.createBitmap(d.getWidth(), d.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** Two fingers at the view's centre move apart horizontally from 100 px to 150 px each side. */
    private static void pinchOut(View v) {
        long t = android.os.SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        // Each row is {action, pointer count, half-distance}. The second finger's index 1 is
        // packed into the action with ACTION_POINTER_INDEX_SHIFT. Finger 0 sits left of the centre
        // and finger 1 right, so the spread grows from 200 to 300 px, a 1.5x zoom.
        int[][] steps = {{MotionEvent.ACTION_DOWN, 1, 100}, {MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, 100},
                {MotionEvent.ACTION_MOVE, 2, 125}, {MotionEvent.ACTION_MOVE, 2, 150},
                {MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, 150}, {MotionEvent.ACTION_UP, 1, 150}};
        for (int[] step : steps) {
            MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[step[1]];
            MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[step[1]];
            for (int i = 0; i < step[1]; i++) {
                props[i] = new MotionEvent.PointerProperties();
                props[i].id = i;
                coords[i] = new MotionEvent.PointerCoords();
                coords[i].x = x + (i == 0 ? -step[2] : step[2]);
                coords[i].y = y;
            }
            // Each event's time is 20 ms after the one before.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t += 20, step[0], step[1], props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        idle(500);
    }

    @Test
    public void pannedCropBecomesTheLockWallpaper() throws Exception {
        Activity clip = Robolectric.buildActivity(ClipPictureActivity.class, new Intent().setData(photo())).setup().get();
        // The picture gets 1 s to load, and one frame is drawn before any touch, as on a device.
        idle(1000);
        frame(clip);
        View image = clip.findViewById(R.id.src_pic);
        // the photo fills the width, red on the left; dragging it left by a quarter screen puts the border at w/4,
        // zooming 1.5x about the centre moves it on to w/8
        swipe(image, image.getWidth() / 2f, image.getHeight() / 2f, -image.getWidth() / 4f, 0);
        // Worked numbers: the border starts at w/2. The drag moves it to w/4. Zooming 1.5x about c
        // = w/2 gives c + 1.5(w/4 - c) = w/8. For w = 480 the border is at 60.
        pinchOut(image);
        clip.findViewById(R.id.sure).performClick();
        assertTrue(clip.isFinishing());
        Bitmap saved = BitmapFactory.decodeFile(LockerPrefs.getWallpaperFilePath());
        // The crop is saved at the view's width.
        assertEquals(image.getWidth(), saved.getWidth());
        int w = saved.getWidth();
        assertColor(0x0000FF, saved);
        // These are slices on each side of the border at w/8. The left slice is red at its centre
        // (w/16), and the next slice is blue at its centre (3w/16).
        assertColor(0xFF0000, Bitmap.createBitmap(saved, 0, 0, w / 8, saved.getHeight()));
        assertColor(0x0000FF, Bitmap.createBitmap(saved, w / 8, 0, w / 8, saved.getHeight()));
        TestSupport.screen(false);
        assertColor(0x0000FF, WallpaperPreviewTest.lockWallpaper());
    }

    @Test
    public void sureBeforeLayoutOrAnUnreadablePictureSetsNothing() throws Exception {
        String before = LockerPrefs.getWallpaperFilePath();
        // Only create() runs, so there is no layout. Pressing sure this early must finish the
        // activity without saving anything.
        Activity early = Robolectric.buildActivity(ClipPictureActivity.class, new Intent().setData(photo())).create().get();
        early.findViewById(R.id.sure).performClick();
        assertTrue(early.isFinishing());
        assertEquals(before, LockerPrefs.getWallpaperFilePath());
        Uri missing = Uri.fromFile(new File(TestSupport.app().getCacheDir(), "gone.png"));
        // For a file that does not exist, the activity finishes during create and the stored path
        // stays as it was.
        Activity broken = Robolectric.buildActivity(ClipPictureActivity.class, new Intent().setData(missing)).create().get();
        assertTrue(broken.isFinishing());
        assertEquals(before, LockerPrefs.getWallpaperFilePath());
    }
}
