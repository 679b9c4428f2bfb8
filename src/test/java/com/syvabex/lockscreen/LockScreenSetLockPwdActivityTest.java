package com.syvabex.lockscreen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.locker.lockscreen.security.R;
import com.syvabex.lockscreen.main.MainActivity;
import com.syvabex.lockscreen.security.PasswordManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Choosing a type, setting, changing and removing the password through the app's own screens. */
@RunWith(RobolectricTestRunner.class)
public class LockScreenSetLockPwdActivityTest {

    @Before
    public void noPassword() {
        // Each test starts with no security type, whatever an earlier test stored.
        PasswordManager.setSecurityType(PasswordManager.SECURITY_TYPE_NONE);
    }

    /** ToastUtils shows one toast at a time and lets the next one up 3 s later: let that run before the looper is dropped. */
    @After
    public void toastsDone() {
        TestSupport.idle(3100);
    }

    @Test
    public void pinChosenAndSetFromTypeSelect() {
        LockScreenPwdTypeSelectActivity select = Robolectric.buildActivity(LockScreenPwdTypeSelectActivity.class,
                new Intent().putExtra("setup_from", 2)).setup().get();
        select.findViewById(R.id.pin_lock_img).performClick();
        Intent next = shadowOf(select).getNextStartedActivity();
        // The PIN choice is passed on as view type 1.
        assertEquals(1, next.getIntExtra("key_view_type", 0));

        Activity set = Robolectric.buildActivity(LockScreenSetLockPwdActivity.class, next).setup().get();
        // The first entry only asks for the PIN again; the second, equal one saves it.
        pin(set, "1357");
        assertEquals(text(R.string.lk_security_set_password_tips2), tips(set));
        pin(set, "1357");
        assertEquals(1, PasswordManager.getSecurityType());
        assertEquals(text(R.string.lk_lockscreen_pwd_setup_toast), toast());
        // Set up from here, the page moves on to MainActivity and closes.
        assertEquals(MainActivity.class.getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());
        assertTrue(set.isFinishing());
    }

    @Test
    public void mismatchAndTooShortAreRefused() {
        // View type 1 is the PIN; strategy 1 sets a new password.
        Activity pinSet = open(1, 1);
        pin(pinSet, "1234");
        // A different confirmation is refused and nothing is saved.
        pin(pinSet, "1243");
        assertEquals(text(R.string.lk_security_password_not_equals), tips(pinSet));
        assertFalse(PasswordManager.isSecurityEnabled());
        // After a second the dots entered are cleared.
        TestSupport.idle(1000);
        assertFalse(pinSet.findViewById(R.id.indication_1).isSelected());

        // View type 2 is the pattern.
        Activity set = open(2, 1);
        // Three cells are under the four-dot minimum and are refused before any confirmation.
        draw(set, 0, 1, 2);
        assertEquals(text(R.string.lk_security_pattern_at_leaset_4_dots_error), tips(set));
        draw(set, 0, 1, 2, 5);
        assertEquals(text(R.string.lk_security_set_password_tips2), tips(set));
        draw(set, 0, 3, 6, 7);
        assertEquals(text(R.string.lk_security_password_not_equals), tips(set));
        assertFalse(PasswordManager.isSecurityEnabled());
        // Reset goes back to the first step and its prompt.
        set.findViewById(R.id.key_reset).performClick();
        TestSupport.idle(500);
        assertEquals(text(R.string.lk_security_pattern_at_leaset_4_dots), tips(set));
        draw(set, 0, 3, 6, 7);
        draw(set, 0, 3, 6, 7);
        assertEquals(PasswordManager.SECURITY_TYPE_PATTERN, PasswordManager.getSecurityType());
    }

    @Test
    public void changeAndRemoveAskTheOldPasswordFirst() {
        Activity set = open(1, 1);
        pin(set, "2468");
        pin(set, "2468");

        Activity change = open(1, 2);
        // A wrong old PIN shows an error and opens no next page.
        pin(change, "8642");
        assertEquals(text(R.string.lk_security_password_error_input_again), tips(change));
        assertNull(shadowOf(change).getNextStartedActivity());
        pin(change, "2468");
        Intent select = shadowOf(change).getNextStartedActivity();
        // The right old PIN opens the type choice marked as a change.
        assertTrue(select.getBooleanExtra("extra_modify", false));
        Activity type = Robolectric.buildActivity(LockScreenPwdTypeSelectActivity.class, select).setup().get();
        type.findViewById(R.id.pattern_lock_img).performClick();
        Activity newSet = Robolectric.buildActivity(LockScreenSetLockPwdActivity.class,
                shadowOf(type).getNextStartedActivity()).setup().get();
        draw(newSet, 2, 4, 6, 7, 8);
        draw(newSet, 2, 4, 6, 7, 8);
        assertEquals(PasswordManager.SECURITY_TYPE_PATTERN, PasswordManager.getSecurityType());
        assertEquals(text(R.string.lk_lockscreen_pwd_modify_toast), toast());

        Activity remove = open(2, 3);
        // Four of the five saved cells are still a wrong pattern.
        draw(remove, 2, 4, 6, 7);
        assertEquals(text(R.string.lk_security_password_error_input_again), tips(remove));
        assertTrue(PasswordManager.isSecurityEnabled());
        draw(remove, 2, 4, 6, 7, 8);
        assertFalse(PasswordManager.isSecurityEnabled());
        assertEquals(text(R.string.lk_lockscreen_pwd_cancel_toast), toast());
        assertTrue(remove.isFinishing());
    }

    @Test
    public void unknownViewTypeClosesAndReportsTheSetupLeft() {
        // An unknown view type closes the page; the report checked below comes from that.
        Robolectric.buildActivity(LockScreenSetLockPwdActivity.class, new Intent().putExtra("key_view_type", 3)
                .putExtra("key_strategy_type", 1)).setup().destroy();
        assertTrue(TestSupport.reported("ssfkey"));
    }

    private static Activity open(int viewType, int strategy) {
        // Earlier starts are dropped so a test reads only this page's.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // earlier starts are not this page's
        }
        Intent intent = new Intent(TestSupport.app(), LockScreenSetLockPwdActivity.class)
                .putExtra("key_view_type", viewType).putExtra("key_strategy_type", strategy).putExtra("setup_from", 2);
        return Robolectric.buildActivity(LockScreenSetLockPwdActivity.class, intent).setup().get();
    }

    /** Presses the digit keys of the PIN view. */
    static void pin(View root, String digits) {
        for (char c : digits.toCharArray()) {
            // Keys are found by a tag equal to the digit; a char with no such key gives null and a
            // NullPointerException here.
            root.findViewWithTag(String.valueOf(c)).performClick();
        }
        // Half a second for the entry to be checked and the page to move on.
        TestSupport.idle(500);
    }

    private static void pin(Activity a, String digits) {
        pin(a.getWindow().getDecorView(), digits);
    }

    /** Crosses the pattern view's cells (0-8, row by row) with one finger stroke. */
    static void draw(View root, int... cells) {
        View pattern = root.findViewById(R.id.view_pattern);
        // Inner area split into three columns: 300 px wide with 30 px padding on each side gives w
        // = 80.
        float w = (pattern.getWidth() - pattern.getPaddingLeft() - pattern.getPaddingRight()) / 3f;
        float h = (pattern.getHeight() - pattern.getPaddingTop() - pattern.getPaddingBottom()) / 3f;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i++) {
            // With w = 80, cell 5 (column 2) lies at x = 30 + 2.5 * 80 = 230.
            float x = pattern.getPaddingLeft() + (cells[i] % 3 + 0.5f) * w;
            float y = pattern.getPaddingTop() + (cells[i] / 3 + 0.5f) * h;
            // All events share down time t and step 1 ms per cell; only the first is a DOWN.
            pattern.dispatchTouchEvent(MotionEvent.obtain(t, t + i, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
            if (i == cells.length - 1) {
                // The UP at the last cell ends the stroke; a one-cell stroke is just DOWN then UP.
                pattern.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
        TestSupport.idle(500);
    }

    private static void draw(Activity a, int... cells) {
        draw(a.getWindow().getDecorView(), cells);
    }

    static String text(int res) {
        return TestSupport.app().getString(res);
    }

    private static String tips(Activity a) {
        return ((TextView) a.findViewById(R.id.tv_tips)).getText().toString();
    }

    /** The latest toast, once the queued ones (one at a time, 3 s apart) have come up. */
    static String toast() {
        TestSupport.idle(3100);
        // Needs a toast shown with a TextView as its view, else this throws.
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }
}
