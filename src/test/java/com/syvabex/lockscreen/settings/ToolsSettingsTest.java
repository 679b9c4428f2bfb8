package com.syvabex.lockscreen.settings;

import static com.syvabex.lockscreen.TestSupport.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;

import com.locker.lockscreen.security.R;
import com.syvabex.lockscreen.LockerPrefs;
import com.syvabex.lockscreen.main.MainActivity;
import com.syvabex.lockscreen.quickstart.QuickStartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The tools tab of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class ToolsSettingsTest {

    static MainActivity main(int tab) {
        Intent intent = new Intent(app(), MainActivity.class).putExtra("EXTRAS_SHOW_TAB", tab);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    static boolean checked(MainActivity a, int item) {
        return ((SettingItemView) a.findViewById(item)).getCheckBox().isChecked();
    }

    @Test
    public void toolsRowsAndLockerOn() {
        MainActivity a = main(1);
        a.findViewById(R.id.item_shortcuts).performClick();
        assertEquals(Arrays.asList(QuickStartActivity.class.getName()), started());

        // Each switch row flips its setting; while the locker is off, the page is dimmed and a change turns it on.
        boolean clean = LockerPrefs.isCleanBackgroundEnabled(), charging = LockerPrefs.isCleanChargingEnabled();
        LockerPrefs.setLockerSwitch(false);
        idle(100);
        View page = (View) a.findViewById(R.id.item_shortcuts).getParent().getParent();
        assertEquals(0.2f, page.getAlpha(), 0.01f);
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
    }
}
