package com.syvabex.lockscreen;

import static com.syvabex.lockscreen.LockScreenSetLockPwdActivityTest.pin;
import static com.syvabex.lockscreen.LockScreenSetLockPwdActivityTest.text;
import static com.syvabex.lockscreen.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.locker.lockscreen.security.R;
import com.syvabex.lockscreen.main.MainActivity;
import com.syvabex.lockscreen.security.PasswordManager;
import com.syvabex.lockscreen.security.SecFindPasswordActivity;
import com.syvabex.lockscreen.security.keyguard.PinLockView;
import com.syvabex.lockscreen.ui.DuMoreImageView;
import com.syvabex.lockscreen.ui.LockOpenGuideView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The lock page: its set-password card, the password asked there (wrong and right entries), its menu (forgot, remove). */
@RunWith(RobolectricTestRunner.class)
public class LockViewControllerTest {
    @Test
    public void setFromLockCardThenPinOnLockPageUnlocksAndMenuLeadsToRecoveryAndRemoval() throws Exception {
        LockerPrefs.setSecEmail("owner@example.com");
        screen(false);
        screen(true); // the first show offers nothing yet
        screen(false);
        // The second show offers the set-password card.
        screen(true);
        find(lockWindow(), LockOpenGuideView.class).findViewById(R.id.lk_open_lock_btn).performClick();
        idle(300);
        assertNull(lockWindow());
        // The card starts the keep activity, which opens the type choice with setup_from 1.
        Activity keep = Robolectric.buildActivity(LockerKeepActivity.class, started(LockerKeepActivity.class)).setup().get();
        Intent chooseType = shadowOf(keep).getNextStartedActivity();
        assertEquals(1, chooseType.getIntExtra("setup_from", 0));
        Activity select = Robolectric.buildActivity(LockScreenPwdTypeSelectActivity.class, chooseType).setup().get();
        select.findViewById(R.id.pin_lock_img).performClick();
        Activity set = Robolectric.buildActivity(LockScreenSetLockPwdActivity.class, started(LockScreenSetLockPwdActivity.class)).setup().get();
        pin(set.getWindow().getDecorView(), "1357");
        pin(set.getWindow().getDecorView(), "1357");

        screen(false);
        screen(true);
        View root = lockWindow();
        // Asked while a PIN is set, the launch waits for the unlock; the keep activity makes it
        // once the right PIN is in.
        LockScreenWindow.getInstance().launchIntent(new Intent(app(), MainActivity.class));
        idle(500);
        PinLockView pinView = find(root, PinLockView.class);
        // A wrong PIN keeps the lock up, shows the error and clears the dots.
        pin(pinView, "2468");
        assertNotNull(lockWindow());
        assertEquals(text(R.string.lk_security_password_error_input_again), ((TextView) pinView.findViewById(R.id.tv_tips)).getText().toString());
        assertFalse(pinView.findViewById(R.id.indication_1).isSelected());
        pin(pinView, "1357");
        assertNull(lockWindow());
        keep = Robolectric.buildActivity(LockerKeepActivity.class, started(LockerKeepActivity.class)).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(keep).getNextStartedActivity().getComponent().getClassName());

        screen(false);
        screen(true);
        find(lockWindow(), DuMoreImageView.class).performClick();
        lockWindow().findViewById(R.id.item_forget).performClick();
        assertNull(lockWindow());
        ActivityController<SecFindPasswordActivity> forgot = Robolectric.buildActivity(SecFindPasswordActivity.class,
                started(SecFindPasswordActivity.class)).setup();
        // Pausing the recovery page without recovering finishes it and puts the lock back.
        forgot.pause();
        assertTrue(forgot.get().isFinishing());
        assertNotNull(lockWindow()); // not recovered: the lock comes back

        find(lockWindow(), DuMoreImageView.class).performClick();
        lockWindow().findViewById(R.id.item_cancel).performClick();
        assertNull(lockWindow());
        Intent remove = started(LockScreenSetLockPwdActivity.class);
        // Strategy 3 is the removal.
        assertEquals(3, remove.getIntExtra("key_strategy_type", 0));
        ActivityController<LockScreenSetLockPwdActivity> cancel = Robolectric.buildActivity(LockScreenSetLockPwdActivity.class, remove).setup();
        pin(cancel.get().getWindow().getDecorView(), "1357");
        // After removal, pausing the page puts no lock back.
        cancel.pause();
        assertFalse(PasswordManager.isSecurityEnabled());
        assertNull(lockWindow()); // removed: no lock put back
    }

    /** The next activity start of that class (the keep activity's starts in between are passed over). */
    private static Intent started(Class<?> cls) {
        // Starts of other classes are read past and dropped from the queue.
        for (Intent i; (i = shadowOf((Application) app()).getNextStartedActivity()) != null; ) {
            if (i.getComponent().getClassName().equals(cls.getName())) {
                return i;
            }
        }
        // fail throws; the return is only there for the compiler.
        fail("not started: " + cls);
        return null;
    }

    /**
     * Depth-first over v and its children: returns the first match, v itself included, or null
     * when there is none.
     */
    static <T extends View> T find(View v, Class<T> cls) {
        if (cls.isInstance(v)) {
            return cls.cast(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), cls);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
