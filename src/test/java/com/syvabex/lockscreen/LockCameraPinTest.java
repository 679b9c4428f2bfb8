package com.syvabex.lockscreen;

import static com.syvabex.lockscreen.LockScreenSetLockPwdActivityTest.pin;
import static com.syvabex.lockscreen.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;

import com.syvabex.lockscreen.security.PasswordManager;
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
        ComponentName cam = LockScreenPageTest.installCamera();
        // An off-then-on screen cycle is what brings the lock window up.
        screen(false);
        screen(true);
        View root = lockWindow();
        LockScreenPageTest.swipeUpCamera(root);
        idle(1000);
        // With a PIN set the swipe alone does not dismiss the lock; the PIN view is asked for
        // first.
        assertNotNull(lockWindow());
        // Clears the starts queued so far, so the next start read here is the camera's.
        LockScreenPageTest.dropStarts();
        pin(LockViewControllerTest.find(root, PinLockView.class), "1111");
        assertNull(lockWindow());
        Intent started = shadowOf(startNext()).getNextStartedActivity();
        assertEquals(cam, started.getComponent());
    }
}
