package com.syvabex.lockscreen;

import static com.syvabex.lockscreen.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.locker.lockscreen.security.R;
import com.syvabex.lockscreen.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The lock page's debug menu, its one-time inner dialog, and the camera swipe (one method: the lock is a singleton). */
@RunWith(RobolectricTestRunner.class)
public class LockScreenPageTest {

    /**
     * Drains every activity start queued on the app so far, so later reads see only the step under
     * test.
     */
    static void dropStarts() {
        while (shadowOf((Application) app()).getNextStartedActivity() != null) {
            // the keep activity each show asks for
        }
    }

    /** A still-image camera app on the phone. */
    static ComponentName installCamera() {
        ComponentName cam = new ComponentName("com.cam", "com.cam.Shot");
        // CATEGORY_DEFAULT is needed for the filter to match an implicit startActivity.
        IntentFilter filter = new IntentFilter(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(cam);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(cam, filter);
        return cam;
    }

    /** An upward swipe from the lock page's camera icon. */
    static void swipeUpCamera(View root) {
        View icon = root.findViewById(R.id.lk_small_camera);
        int[] at = new int[2];
        icon.getLocationInWindow(at);
        // A negative dy swipes upward, by half the root's height: on a 1280 px root that is 640
        // px.
        swipe(root, at[0] + icon.getWidth() / 2f, at[1] + icon.getHeight() / 2f, 0, -root.getHeight() / 2f);
    }

    @Test
    public void debugMenuInnerDialogAndCameraSwipe() throws Exception {
        screen(false);
        screen(true);
        View root = lockWindow();
        root.findViewById(R.id.lockscreen_settings).performClick();
        View menu = root.findViewById(R.id.ls_menu_view);
        assertEquals(View.VISIBLE, menu.getVisibility());
        ViewGroup items = menu.findViewById(R.id.menu_area);
        // The debug menu has exactly two items; the first one adds cards to the list.
        assertEquals(2, items.getChildCount());
        ViewGroup cards = root.findViewById(R.id.ls_cardlv);
        int before = cards.getChildCount();
        items.getChildAt(0).performClick();
        idle(1000);
        assertTrue(cards.getChildCount() > before);

        // No secure system lock: the first show offers the wallpaper prompt; its button opens MainActivity.
        ViewGroup dialog = root.findViewById(R.id.inner_dialog_container);
        assertEquals(app().getString(R.string.lk_inner_dialog_wallpaper),
                ((TextView) dialog.findViewById(R.id.tv_msg)).getText().toString());
        // Earlier starts are dropped so the one read below comes from the OK button.
        dropStarts();
        dialog.findViewById(R.id.bt_ok).performClick();
        idle(300);
        assertNull(lockWindow());
        // The inner dialog empties its container once handled.
        assertEquals(0, dialog.getChildCount());
        assertEquals(new ComponentName(app(), MainActivity.class), shadowOf(startNext()).getNextStartedActivity().getComponent());

        // An upward swipe on the camera icon opens the still-image camera.
        ComponentName cam = installCamera();
        screen(false);
        screen(true);
        root = lockWindow();
        // Dropped after the show, since each show queues its own keep activity start.
        dropStarts();
        swipeUpCamera(root);
        idle(1000);
        assertNull(lockWindow());
        Intent started = shadowOf(startNext()).getNextStartedActivity();
        assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, started.getAction());
        assertEquals(cam, started.getComponent());
    }
}
