package com.syvabex.lockscreen.security;

import static com.syvabex.lockscreen.TestSupport.app;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.syvabex.lockscreen.LockScreenPwdTypeSelectActivity;
import com.locker.lockscreen.security.R;
import com.syvabex.lockscreen.LockerPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The prompt to set a password (MainActivity asks on create): its rules and its button. */
@RunWith(RobolectricTestRunner.class)
public class SecurityGuideDialogActivityTest {
    @Test
    public void promptRulesAndButton() {
        // The prompt needs a recovery account and no password. The false checks above start
        // nothing, so no intent is found.
        LockerPrefs.setSecEmail(null);
        assertFalse(SecurityGuideDialogActivity.shouldShowGuideDialog()); // no recovery account
        LockerPrefs.setSecEmail("owner@example.com");
        PasswordManager.setSecurityType(1);
        assertFalse(SecurityGuideDialogActivity.shouldShowGuideDialog()); // a password is set
        PasswordManager.setSecurityType(0);
        assertNull(next());

        // A true answer also starts the dialog, so next() finds its intent.
        assertTrue(SecurityGuideDialogActivity.shouldShowGuideDialog());
        Intent shown = next();
        // One minute short of 4 h.
        shownAgo(HOUR * 4 - 60000);
        assertFalse(SecurityGuideDialogActivity.shouldShowGuideDialog()); // not within 4 h
        shownAgo(HOUR * 4);
        assertTrue(SecurityGuideDialogActivity.shouldShowGuideDialog());
        assertNotNull(next());
        // After two showings there are none more, even 8 h later.
        shownAgo(HOUR * 8);
        assertFalse(SecurityGuideDialogActivity.shouldShowGuideDialog()); // shown twice already

        Activity dialog = Robolectric.buildActivity(SecurityGuideDialogActivity.class, shown).setup().get();
        dialog.findViewById(R.id.lk_open_lock_btn).performClick();
        Intent select = shadowOf(dialog).getNextStartedActivity();
        assertEquals(LockScreenPwdTypeSelectActivity.class.getName(), select.getComponent().getClassName());
        // The select page learns it was opened from this dialog.
        assertEquals(SecurityGuideDialogActivity.SETUP_FROM_DIALOG, select.getIntExtra("setup_from", 0));
        assertTrue(dialog.isFinishing());
    }

    private static final long HOUR = 3600 * 1000;

    /**
     * Backdates the recorded show time in the app's own prefs.
     */
    private static void shownAgo(long ms) {
        app().getSharedPreferences("global_config", 0).edit()
                .putLong("KEY_SECURITY_GUIDE_DIALOG_SHOW_TIME", System.currentTimeMillis() - ms).commit();
    }

    /**
     * Skips, and so consumes, other activities the app started. Returns null when none are left.
     */
    private static Intent next() {
        Intent i;
        while ((i = shadowOf((Application) app()).getNextStartedActivity()) != null
                && !i.getComponent().getClassName().equals(SecurityGuideDialogActivity.class.getName())) {
            // other starts of the app's own start
        }
        return i;
    }
}
