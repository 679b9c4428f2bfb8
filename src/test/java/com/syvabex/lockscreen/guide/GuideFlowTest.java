package com.syvabex.lockscreen.guide;

import static com.syvabex.lockscreen.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.locker.lockscreen.security.R;
import com.syvabex.lockscreen.LockerPrefs;
import com.syvabex.lockscreen.accessibility.LockerAccessibilityService;
import com.syvabex.lockscreen.main.MainActivity;
import com.syvabex.lockscreen.notification.LockerCloseSysLockBlankActivity;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.util.Arrays;

/** The check flow (runs first: AccessibilityGuideManager keeps the first context it is given): progress ring, the list of steps, the accessibility settings and on to the main screen. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GuideFlowTest {

    /**
     * Returns the root of the first shown window that contains a view with this id, or null if
     * none does. This tells the overlay window apart from the progress window.
     */
    static View window(int id) {
        for (View v : windows()) {
            if (v.findViewById(id) != null) {
                return v;
            }
        }
        return null;
    }

    /**
     * Implicit starts resolve only to activities whose filter has CATEGORY_DEFAULT. Without that
     * category the settings action would match no activity.
     */
    static void settingsActivity(ComponentName c, String action) {
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(c);
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(c, filter);
    }

    @Test
    public void checkFlowToMain() throws Exception {
        settingsActivity(new ComponentName("com.android.settings", "com.android.settings.Access"),
                Settings.ACTION_ACCESSIBILITY_SETTINGS);
        Activity check = Robolectric.buildActivity(GuideCheckActivity.class).setup().get();
        idle(1000);
        assertEquals(View.VISIBLE, check.findViewById(R.id.drawring).getVisibility());
        // The check page finishes by itself. waitFor polls for up to 8 seconds.
        assertTrue(waitFor(check::isFinishing, 8000));
        Activity guide = startNext();
        assertTrue(guide instanceof FunctionGuideActivity);
        idle(3000);
        assertEquals(View.VISIBLE, guide.findViewById(R.id.item_access).getVisibility());
        assertEquals(View.VISIBLE, guide.findViewById(R.id.item_syslock).getVisibility());
        assertEquals(View.GONE, guide.findViewById(R.id.skip_btn).getVisibility());

        // Start: the system's accessibility settings, with the overlay over them.
        guide.findViewById(R.id.open_btn).performClick();
        // The open button starts only the accessibility settings action.
        assertEquals(Arrays.asList(Settings.ACTION_ACCESSIBILITY_SETTINGS), started());
        idle(600);
        assertNotNull(window(R.id.iv_close));

        // The user turns the service on; the system connects it and the guide goes on.
        String service = app().getPackageName() + "/" + LockerAccessibilityService.class.getCanonicalName();
        // Both secure settings are written so that the service reads as turned on, as it would
        // after the user enables it.
        Settings.Secure.putInt(app().getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, service);
        LockerAccessibilityService s = Robolectric.setupService(LockerAccessibilityService.class);
        // onServiceConnected is protected, so it is called through reflection the way the system
        // calls it after binding.
        Method connected = AccessibilityService.class.getDeclaredMethod("onServiceConnected");
        connected.setAccessible(true);
        connected.invoke(s);
        // Connecting the service removes the close overlay and puts up the progress window.
        assertNull(window(R.id.iv_close));
        View protection = window(R.id.tv_progress);
        assertNotNull(protection);
        // The progress counts up. The next activity is queued only once it is done, which may take
        // up to 60 seconds.
        assertTrue(waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 60000));
        // "100" is the format argument of the progress string, so the text must show the finished
        // state.
        assertEquals(app().getString(R.string.lk_protection_is_opening, "100"),
                ((TextView) protection.findViewById(R.id.tv_progress)).getText().toString());
        idle(2000);

        // One success page (the jump is posted once), then the main screen.
        assertEquals(Arrays.asList(GuideSuccessActivity.class.getName()), started());
        // Robolectric does not start a queued activity, so the success page is built here by hand.
        Activity success = Robolectric.buildActivity(GuideSuccessActivity.class).setup().get();
        idle(1000);
        // After one second on the success page the progress window is gone.
        assertNull(window(R.id.tv_progress));
        idle(1500);
        assertEquals(Arrays.asList(MainActivity.class.getName()), started());
        assertTrue(success.isFinishing());
        assertFalse(LockerPrefs.hasShownCheckPage());

        // Shown once: the next launch goes straight to the main screen.
        GuideActivityTest.launch();
        // Idles 2100 ms so that the launch page's delayed jump has run.
        idle(2100);
        assertEquals(Arrays.asList(MainActivity.class.getName()), started());
    }

    @Test
    public void skipBackAndSystemLockStep() throws Exception {
        // Back asks first: continue stays, exit leaves for the main screen.
        Activity guide = Robolectric.buildActivity(FunctionGuideActivity.class).setup().get();
        guide.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.continue_btn).performClick();
        assertFalse(guide.isFinishing());
        guide.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.exit_btn).performClick();
        assertEquals(Arrays.asList(MainActivity.class.getName()), started());
        assertTrue(guide.isFinishing());
        assertFalse(LockerPrefs.hasShownCheckPage());

        // System-lock mode: its own page first; back from the system's lock settings, on to the success page.
        KeyguardManager km = (KeyguardManager) app().getSystemService(Context.KEYGUARD_SERVICE);
        shadowOf(km).setIsKeyguardSecure(true);
        Intent sysLock = new Intent(app(), FunctionGuideActivity.class).putExtra("EXTRAS_DO_SYS_LOCK", true);
        ActivityController<FunctionGuideActivity> page = Robolectric.buildActivity(FunctionGuideActivity.class, sysLock).setup();
        assertFalse(page.get().isFinishing());
        page.get().findViewById(R.id.open_btn).performClick();
        assertEquals(Arrays.asList(LockerCloseSysLockBlankActivity.class.getName()), started());
        page.pause().stop().restart().start().resume();
        assertTrue(page.get().isFinishing());
        assertEquals(Arrays.asList(GuideSuccessActivity.class.getName()), started());
    }
}
