package com.syvabex.lockscreen;

import static com.syvabex.lockscreen.LockScreenSetLockPwdActivityTest.pin;
import static com.syvabex.lockscreen.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.MediaStore;
import android.view.View;

import com.locker.lockscreen.security.R;
import com.syvabex.lockscreen.security.PasswordManager;
import com.syvabex.lockscreen.security.keyguard.PinLockView;
import com.syvabex.lockscreen.security.keyguard.PinLockView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** With a PIN set, a swipe up on the camera icon asks for the PIN, and the camera opens after the right one. */
@RunWith(RobolectricTestRunner.class)
public class LockCameraPinTest {
    @Test
    public void cameraOpensAfterRightPin() throws Exception {
        PasswordManager.setSecurityType(1);
        PasswordManager.savePassword("1111");
        ComponentName cam = new ComponentName("com.cam", "com.cam.Shot");
        IntentFilter filter = new IntentFilter(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(cam);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(cam, filter);
        screen(false);
        screen(true);
        View root = lockWindow();
        View icon = root.findViewById(R.id.lk_small_camera);
        int[] at = new int[2];
        icon.getLocationInWindow(at);
        swipe(root, at[0] + icon.getWidth() / 2f, at[1] + icon.getHeight() / 2f, 0, -root.getHeight() / 2f);
        idle(1000);
        assertNotNull(lockWindow());
        LockScreenPageTest.dropStarts();
        pin(LockViewControllerTest.find(root, PinLockView.class), "1111");
        assertNull(lockWindow());
        Intent started = shadowOf(startNext()).getNextStartedActivity();
        assertEquals(cam, started.getComponent());
    }
}
