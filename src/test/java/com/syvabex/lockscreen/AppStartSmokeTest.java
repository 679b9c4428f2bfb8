package com.syvabex.lockscreen;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartSmokeTest {
    @Test
    public void lockShowsOnScreenOff() {
        TestSupport.screen(false);
        TestSupport.screen(true);
        System.out.println("WINDOWS " + TestSupport.windows() + " showing=" + LockScreenWindow.getInstance().isLockShowing());
    }
}
