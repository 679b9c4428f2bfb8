package com.syvabex.lockscreen.settings;

import static com.syvabex.lockscreen.TestSupport.*;
import static com.syvabex.lockscreen.settings.MineSettingsTest.checked;
import static com.syvabex.lockscreen.settings.MineSettingsTest.main;
import static org.junit.Assert.*;

import android.view.View;

import com.locker.lockscreen.security.R;
import com.syvabex.lockscreen.LockerPrefs;
import com.syvabex.lockscreen.main.MainActivity;
import com.syvabex.lockscreen.quickstart.QuickStartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The tools tab of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class ToolsSettingsTest {

    @Test
    public void toolsRowsAndLockerOn() throws InterruptedException {
        // Tab 1 is tools.
        MainActivity a = main(1);
        a.findViewById(R.id.item_shortcuts).performClick();
        assertEquals(Arrays.asList(QuickStartActivity.class.getName()), started());

        // Each switch row flips its setting; while the locker is off, the page is dimmed and a change turns it on.
        boolean clean = LockerPrefs.isCleanBackgroundEnabled(), charging = LockerPrefs.isCleanChargingEnabled();
        LockerPrefs.setLockerSwitch(false);
        idle(100);
        // The row's grandparent is the page that is dimmed.
        View page = (View) a.findViewById(R.id.item_shortcuts).getParent().getParent();
        // Dimmed to 0.2 while the locker is off.
        assertEquals(0.2f, page.getAlpha(), 0.01f);
        // A row tap both turns the locker on and flips the row's own setting.
        a.findViewById(R.id.item_power_saving).performClick();
        idle(100);
        assertTrue(LockerPrefs.isLockerSwitchOn());
        assertEquals(1f, page.getAlpha(), 0.01f);
        assertEquals(!clean, LockerPrefs.isCleanBackgroundEnabled());
        assertEquals(!clean, checked(a, R.id.item_power_saving));
        ((SettingItemView) a.findViewById(R.id.item_charge)).getCheckBox().performClick();
        assertEquals(!charging, LockerPrefs.isCleanChargingEnabled());
        a.findViewById(R.id.item_charge).performClick();
        assertEquals(charging, LockerPrefs.isCleanChargingEnabled());
        assertEquals(charging, checked(a, R.id.item_charge));

        // Turned on by its row and off by its box, background cleaning no longer runs at screen-off.
        a.findViewById(R.id.item_power_saving).performClick();
        ((SettingItemView) a.findViewById(R.id.item_power_saving)).getCheckBox().performClick();
        assertFalse(LockerPrefs.isCleanBackgroundEnabled());
        screen(false);
        // Real time, not the looper: 6 s covers the 5 s check with margin.
        Thread.sleep(6000); // the app's own 5 s check
        // 0 means no boost was recorded.
        assertEquals(0, LockerPrefs.getLastBgBoostTime());
    }
}
