package com.syvabex.lockscreen;

import static com.syvabex.lockscreen.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;

import com.locker.lockscreen.security.R;
import com.syvabex.lockscreen.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Unlock by sliding (no password), not while the pager is held, and a launch asked for on the lock running after it. */
@RunWith(RobolectricTestRunner.class)
public class SlideUnlockTest {
    private static void slide(View root) {
        // A horizontal drag from x = 40 at three quarters of the height to 20 px short of the
        // right edge.
        swipe(root, 40, root.getHeight() * 3 / 4f, root.getWidth() - 60, 0); // over no card, button or guide
        // At most 60 frames of 16 ms (about 1 s); the loop stops once the lock window is gone.
        for (int i = 0; i < 60 && lockWindow() != null; i++) {
            idle(16);
            root.findViewById(R.id.lock_viewpager).computeScroll(); // the frames that move the pager
        }
    }

    @Test
    public void slideUnlocksThenPendingLaunchRuns() throws Exception {
        screen(false);
        screen(true);
        View root = lockWindow();
        LockScreenWindow.getInstance().setPagerScrollable(false); // as a touched card or a pattern being drawn does
        slide(root);
        // While the pager is held, the slide leaves the lock in place.
        assertNotNull(lockWindow());
        View camera = root.findViewById(R.id.lk_small_camera); // a tap on it holds the pager only while the finger is down
        int[] at = new int[2];
        camera.getLocationInWindow(at);
        // A tap with no movement: the hold ends when the finger lifts.
        swipe(root, at[0] + camera.getWidth() / 2f, at[1] + camera.getHeight() / 2f, 0, 0);
        slide(root);
        assertNull(lockWindow());
        assertFalse(LockScreenWindow.getInstance().isLockShowing());
        assertTrue(reported("lsc"));

        screen(false);
        screen(true);
        // Drains earlier starts, so only the starts that follow the launch remain.
        while (shadowOf((Application) app()).getNextStartedActivity() != null) {
            // the keep activity each show asks for
        }
        LockScreenWindow.getInstance().launchIntent(new Intent(app(), MainActivity.class));
        idle(300);
        assertNull(lockWindow());
        Activity keep = startNext();
        assertTrue(keep instanceof LockerKeepActivity);
        // The keep activity passes the launch on to MainActivity, then finishes.
        assertEquals(new ComponentName(app(), MainActivity.class), shadowOf(keep).getNextStartedActivity().getComponent());
        assertTrue(keep.isFinishing());
    }
}
