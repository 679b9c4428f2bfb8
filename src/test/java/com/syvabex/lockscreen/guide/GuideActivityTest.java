package com.syvabex.lockscreen.guide;

import static com.syvabex.lockscreen.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.provider.Settings;

import com.syvabex.lockscreen.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

/** The splash (the manifest's launcher activity) moves on after 2 s. */
@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {

    static Activity launch() throws Exception {
        // Limited to this package, so the manifest's own launcher activity is found.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
        ResolveInfo found = app().getPackageManager().queryIntentActivities(main, 0).get(0);
        main.setClassName(found.activityInfo.packageName, found.activityInfo.name);
        // The class is loaded by the name the manifest gives, so the test follows the manifest.
        return Robolectric.buildActivity(Class.forName(found.activityInfo.name).asSubclass(Activity.class), main).setup().get();
    }

    @Test
    public void splashRoutesAfterTwoSeconds() throws Exception {
        Activity splash = launch();
        assertTrue(splash instanceof GuideActivity);
        // At 1.9 s nothing is started yet. 200 ms more crosses the 2 s mark.
        idle(1900);
        assertNull(shadowOf(splash).getNextStartedActivity());
        idle(200);
        assertEquals(new ComponentName(app(), MainActivity.class), shadowOf(splash).getNextStartedActivity().getComponent());
        assertTrue(splash.isFinishing());

        // Where the accessibility settings exist, the check flow comes first.
        ComponentName settings = new ComponentName("com.android.settings", "com.android.settings.Access");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(settings);
        IntentFilter filter = new IntentFilter(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        // The default category lets implicit intents resolve to this activity.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(settings, filter);
        splash = launch();
        // 2.1 s is past the splash delay.
        idle(2100);
        assertEquals(new ComponentName(app(), GuideCheckActivity.class), shadowOf(splash).getNextStartedActivity().getComponent());
    }

    @Test
    public void splashLeftAndResumedRoutesOnce() throws Exception {
        ActivityController<GuideActivity> splash = Robolectric.buildActivity(GuideActivity.class).setup();
        idle(1000);
        // Leaving and returning midway must not start the routing a second time.
        splash.pause().resume(); // the user leaves and comes back
        idle(2100);
        // Exactly one start, to the main activity.
        assertEquals(Arrays.asList(MainActivity.class.getName()), started());
    }
}
