package com.syvabex.lockscreen.main;

import static com.syvabex.lockscreen.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.ftes.emergency.EmergencyManager;
import com.locker.lockscreen.security.R;
import com.syvabex.lockscreen.AboutActivity;
import com.syvabex.lockscreen.FeedbackActivity;
import com.syvabex.lockscreen.LockerApp;
import com.syvabex.lockscreen.LockerPrefs;
import com.syvabex.lockscreen.settings.MineSettingsFragment;
import com.syvabex.lockscreen.settings.ToolsSettingsFragment;
import com.syvabex.lockscreen.wallpaper.ui.WallpaperStoreFragment;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowKeyguardManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The main screen: its three tabs and the more menu (the lock-screen test first: the app sets up once a JVM). */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MainActivityTest {

    static ActivityController<MainActivity> main(int tab) {
        // Set before the activity is built, since setup creates the tab.
        System.setProperty("lockscreen.wallpaper.base", "http://127.0.0.1:9");
        Intent intent = new Intent(app(), MainActivity.class).putExtra("EXTRAS_SHOW_TAB", tab);
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    /**
     * Takes the first fragment that is not detached as the shown tab.
     */
    static Fragment shown(FragmentActivity a) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (!f.isDetached()) {
                return f;
            }
        }
        return null;
    }

    /** Taps the more button, then the menu item. */
    static void menu(MainActivity a, int item) {
        // The popup is found by scanning windows for its open-locker item. If the popup never
        // opened, pop stays null and the click throws.
        a.findViewById(R.id.iv_more).performClick();
        idle(100);
        View pop = null;
        for (View v : windows()) {
            if (v.findViewById(R.id.lk_dialog_open_locker) != null) {
                pop = v;
            }
        }
        pop.findViewById(item).performClick();
        idle(300);
    }

    @Test
    public void tabsAndMenu() {
        ActivityController<MainActivity> c = main(2);
        MainActivity a = c.get();
        assertTrue(shown(a) instanceof MineSettingsFragment);
        a.findViewById(R.id.tab_tools).performClick();
        idle(100);
        assertTrue(shown(a) instanceof ToolsSettingsFragment);
        assertTrue(a.findViewById(R.id.tab_tools).isSelected());
        // Switches the tab of the running activity through a new intent instead of a fresh launch.
        c.newIntent(new Intent(app(), MainActivity.class).putExtra("EXTRAS_SHOW_TAB", 0));
        idle(100);
        assertTrue(shown(a) instanceof WallpaperStoreFragment);
        // The result is dropped so that later checks see only what the menu starts.
        started();

        // The menu: feedback, rate (to the store page), about, and the emergency tip (shown until seen once).
        assertEquals(View.VISIBLE, a.findViewById(R.id.emergrency_tip).getVisibility());
        menu(a, R.id.lk_dialog_feedback);
        // Feedback is opened with "#MAIN#" as its "prifex" extra.
        assertEquals("#MAIN#", shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity().getStringExtra("prifex"));
        assertEquals(Arrays.asList(FeedbackActivity.class.getName()), started());
        // The rate intent is a VIEW on an https link. This store activity lets it resolve.
        ComponentName store = new ComponentName("com.android.vending", "Store");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(store);
        IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
        view.addCategory(Intent.CATEGORY_DEFAULT);
        view.addDataScheme("https");
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(store, view);
        menu(a, R.id.lk_dialog_go_rate);
        // The rate dialog's right button leads to the store page.
        ShadowDialog.getLatestDialog().findViewById(R.id.right_btn).performClick();
        Intent rate = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=" + app().getPackageName(), rate.getDataString());
        menu(a, R.id.lk_dialog_about);
        assertEquals(Arrays.asList(AboutActivity.class.getName()), started());
        menu(a, R.id.lk_dialog_emergrency_tip_layout);
        assertEquals(1, EmergencyManager.getInstance().opened);
        // The tip's visibility is checked again only after a pause and resume.
        c.pause().resume();
        assertEquals(View.GONE, a.findViewById(R.id.emergrency_tip).getVisibility());
    }

    @Test
    public void lockerSwitchOff() {
        // Watches the system keyguard lock, which turning the locker off enables again.
        ShadowKeyguardManager.ShadowKeyguardLock keyguard = Shadow.extract(LockerApp.getKeyguardLock());
        MainActivity a = main(1).get();
        menu(a, R.id.lk_dialog_open_locker);
        assertFalse(LockerPrefs.isLockerSwitchOn());
        assertTrue(keyguard.isEnabled());
        assertEquals(a.getString(R.string.lk_switch_close_toast, a.getString(R.string.lk_app_name)),
                ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        // With the locker off, a screen off and on brings up no lock window.
        screen(false);
        screen(true);
        assertNull(lockWindow());

        // Back on from the menu: the system keyguard is off again and the lock screen shows.
        menu(a, R.id.lk_dialog_open_locker);
        assertTrue(LockerPrefs.isLockerSwitchOn());
        assertFalse(keyguard.isEnabled());
        screen(false);
        assertNotNull(lockWindow());
    }
}
