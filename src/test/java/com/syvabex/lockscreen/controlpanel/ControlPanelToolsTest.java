package com.syvabex.lockscreen.controlpanel;

import static com.syvabex.lockscreen.controlpanel.ControlPanelTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.media.AudioManager;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.locker.lockscreen.security.R;
import com.syvabex.lockscreen.LockScreenWindow;
import com.syvabex.lockscreen.TestSupport;
import com.syvabex.lockscreen.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

import java.util.ArrayList;
import java.util.List;

/** The panel's tools (torch, boost, camera, wallpaper) and music, tapped on the lock page. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ControlPanelToolsTest.NoTorchCamera.class)
public class ControlPanelToolsTest {

    /** The system's camera; while noTorch is set it refuses the torch, as a device without one does. */
    @Implements(Camera.class)
    public static class NoTorchCamera extends ShadowCamera {
        /**
         * Static because Robolectric creates the shadow; the test sets this flag directly.
         */
        static boolean noTorch;
        static NoTorchCamera last;

        @Implementation
        protected void setParameters(Camera.Parameters params) {
            // Kept so the test can check that the camera which refused was released.
            last = this;
            if (noTorch) {
                // Thrown before super, so the parameters never take effect.
                throw new RuntimeException("setParameters failed");
            }
            super.setParameters(params);
        }
    }

    /** One test: the lock window and its singletons live once per class (LockerApp sets up once). */
    @Test
    public void toolsAndMusicFromThePanel() {
        // Camera leaves the lock hidden, so wallpaper shows it again itself. Torch and music use
        // the panel opened here.
        View window = lock();
        View panel = open(window);
        boost(panel);
        torch(panel);
        music(panel);
        camera(window, panel);
        wallpaper();
    }

    private void torch(View panel) {
        View torch = panel.findViewById(R.id.tool_torch);
        torch.performClick();
        assertTrue(TestSupport.waitFor(torch::isSelected, 3000));
        torch.performClick();
        assertFalse(torch.isSelected());

        // On a device without a torch the panel says so and lets the camera go.
        NoTorchCamera.noTorch = true;
        torch.performClick();
        assertTrue(toasted(TestSupport.app().getString(R.string.lk_torch_open_failed)));
        assertFalse(torch.isSelected());
        assertTrue(NoTorchCamera.last.isReleased());
        NoTorchCamera.noTorch = false;
    }

    private void boost(View panel) {
        Context app = TestSupport.app();
        ViewGroup boost = (ViewGroup) panel.findViewById(R.id.tool_boost);
        View spinner = null;
        for (int i = 0; i < boost.getChildCount(); i++) {
            // Keeps the last MemoryCleanView child. With none, spinner stays null and the draw
            // below fails.
            spinner = boost.getChildAt(i) instanceof MemoryCleanView ? boost.getChildAt(i) : spinner;
        }
        // The spinner turns as the screen draws its frames (Robolectric draws none by itself).
        Canvas screen = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        View frames = spinner;
        // "@" fills both format arguments. The text before the first "@" is the fixed part,
        // matched with startsWith because the numbers vary.
        String freed = app.getString(R.string.lk_boost_finish_toast, "@", "@");
        boost.performClick();
        // The memory freed on the host decides which of the two it says.
        assertTrue(TestSupport.waitFor(() -> {
            if (frames.getVisibility() == View.VISIBLE) {
                frames.draw(screen);
            }
            for (View v : TestSupport.windows()) {
                String text = v instanceof TextView ? ((TextView) v).getText().toString() : "";
                // Either message passes, since what the host frees decides which is shown.
                if (text.equals(app.getString(R.string.lk_device_is_in_healthy)) || text.startsWith(freed.substring(0, freed.indexOf('@')))) {
                    return true;
                }
            }
            return false;
        }, 15000));
    }

    private void music(View panel) {
        Context app = TestSupport.app();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Without notification access the track comes from the players' broadcasts.
        shadowOf(audio).setIsMusicActive(true);
        app.sendBroadcast(new Intent("com.android.music.metachanged")
                .putExtra("track", "Song").putExtra("artist", "Band").putExtra("album", "Record"));
        TestSupport.idle(600);
        assertEquals("Song", ((TextView) panel.findViewById(R.id.tv_music_title)).getText().toString());
        // The subtitle is artist and album joined by "-".
        assertEquals("Band-Record", ((TextView) panel.findViewById(R.id.tv_music_subtitle)).getText().toString());

        panel.findViewById(R.id.music_play_pause).performClick();
        panel.findViewById(R.id.music_next).performClick();
        panel.findViewById(R.id.music_previous).performClick();
        TestSupport.idle(300);
        // Now inactive, so the same button sends play.
        shadowOf(audio).setIsMusicActive(false);
        panel.findViewById(R.id.music_play_pause).performClick();
        TestSupport.idle(300);
        List<Integer> keys = new ArrayList<>();
        for (KeyEvent e : shadowOf(audio).getDispatchedMediaKeyEvents()) {
            // Only key releases are kept, so each press counts once.
            if (e.getAction() == KeyEvent.ACTION_UP) {
                keys.add(e.getKeyCode());
            }
        }
        assertEquals(java.util.Arrays.asList(KeyEvent.KEYCODE_MEDIA_PAUSE, KeyEvent.KEYCODE_MEDIA_NEXT,
                KeyEvent.KEYCODE_MEDIA_PREVIOUS, KeyEvent.KEYCODE_MEDIA_PLAY), keys);
        // Play with no player answering asks to open one.
        assertTrue(toasted(app.getString(R.string.lk_music_open_player_toast)));
    }

    private void camera(View window, View panel) {
        Context app = TestSupport.app();
        // No camera app: the panel goes away and says so.
        panel.findViewById(R.id.tool_camera).performClick();
        TestSupport.idle(500);
        assertNull(window.findViewById(R.id.panel_root_view));
        assertTrue(toasted(app.getString(R.string.lk_camera_open_failed)));

        Intent still = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
        ResolveInfo cam = new ResolveInfo();
        cam.activityInfo = new ActivityInfo();
        cam.activityInfo.packageName = "com.example.camera";
        cam.activityInfo.name = "com.example.camera.Still";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(still, cam);
        // Empties the record of earlier starts, so launched() sees only the camera's.
        while (shadowOf((Application) app).getNextStartedActivity() != null) {
        }
        open(window).findViewById(R.id.tool_camera).performClick();
        TestSupport.idle(500);
        Intent started = launched();
        assertEquals("com.example.camera.Still", started.getComponent().getClassName());
        // Launching the camera hides the lock.
        assertFalse(LockScreenWindow.getInstance().isLockShowing());
    }

    private void wallpaper() {
        // The camera step left the lock hidden.
        View window = lock();
        open(window).findViewById(R.id.tool_wallpaper).performClick();
        TestSupport.idle(500);
        Intent started = launched();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // Tab 0 is asked of the main activity.
        assertEquals(0, started.getIntExtra("EXTRAS_SHOW_TAB", -1));
        assertFalse(LockScreenWindow.getInstance().isLockShowing());
    }
}
