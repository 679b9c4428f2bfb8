package com.syvabex.lockscreen.quickstart;

import static com.syvabex.lockscreen.notification.NotificationTakeoverTest.cards;
import static com.syvabex.lockscreen.notification.NotificationTakeoverTest.install;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.locker.lockscreen.security.R;
import com.syvabex.lockscreen.LockScreenWindow;
import com.syvabex.lockscreen.LockerKeepActivity;
import com.syvabex.lockscreen.LockerPrefs;
import com.syvabex.lockscreen.TestSupport;
import com.syvabex.lockscreen.card.LockscreenCardView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Quick start: its guide card and settings on the lock page, the settings page, and the lock page's app card. */
@RunWith(RobolectricTestRunner.class)
public class QuickStartTest {

    @Test
    public void pickAppsThenLaunchFromLockPage() {
        // Six apps are installed, so the settings grid offers more apps than its five-app limit.
        for (String pkg : new String[]{"com.whatsapp", "jp.naver.line.android", "com.a.alpha", "com.b.beta",
                "com.c.gamma", "com.d.delta"}) {
            install(pkg);
        }
        // The battery state is set before the screen turns on, and the screen goes off then on so
        // the lock page is up with its guide card.
        TestSupport.battery(80, 0);
        TestSupport.screen(false);
        TestSupport.screen(true);

        // The lock page's guide card opens the settings over the lock screen, with the default apps chosen.
        TestSupport.lockWindow().findViewById(R.id.lk_qs_cardview).performClick();
        TestSupport.idle(500);
        View qsSwitch = TestSupport.lockWindow().findViewById(R.id.lk_qs_switch);
        ViewGroup slots = (ViewGroup) TestSupport.lockWindow().findViewById(R.id.lk_qs_app_selected_area);
        // The first two installed apps are chosen by default, and the third slot is empty with a
        // null tag.
        assertEquals(Arrays.asList("com.whatsapp", "jp.naver.line.android", null),
                Arrays.asList(slots.getChildAt(0).getTag(), slots.getChildAt(1).getTag(), slots.getChildAt(2).getTag()));
        // Switching off asks for confirmation, and lk_continue confirms it. Switching back on
        // needs no confirmation.
        qsSwitch.performClick();
        TestSupport.lockWindow().findViewById(R.id.lk_continue).performClick();
        assertFalse(LockerPrefs.isQsSwitchOn());
        qsSwitch.performClick();
        assertTrue(LockerPrefs.isQsSwitchOn());

        // The settings page from the tools tab: up to 5 apps; switching off asks first.
        Activity page = Robolectric.buildActivity(QuickStartActivity.class).setup().get();
        TestSupport.idle(500);
        // Every tile in every grid is clicked, which is more than the limit allows, so the saved
        // list must stop at 5.
        for (GridView grid : grids(page.getWindow().getDecorView(), new ArrayList<GridView>())) {
            for (int i = 0; i < grid.getChildCount(); i++) {
                grid.performItemClick(grid.getChildAt(i), i, 0);
            }
        }
        TestSupport.idle(1000);
        assertEquals(5, LockerPrefs.getQsAppPkgs().size());
        page.findViewById(R.id.lk_qs_switch).performClick();
        // Cancelling the dialog leaves the switch on.
        ShadowDialog.getLatestDialog().findViewById(R.id.lk_cancel).performClick();
        assertTrue(LockerPrefs.isQsSwitchOn());

        // The lock page's card shows the apps; a tap launches one after unlock, then frees memory.
        TestSupport.screen(false);
        // The lock page is shown again so its card reflects the apps saved above.
        TestSupport.screen(true);
        LockscreenCardView card = cards().get(0);
        assertTrue(card instanceof QuickStartCardView);
        assertEquals("com.whatsapp", card.findViewById(R.id.iv_icon1).getTag());
        // The fifth icon is the fifth saved app, so the saved order is kept.
        assertEquals(LockerPrefs.getQsAppPkgs().get(4), card.findViewById(R.id.iv_icon5).getTag());
        card.findViewById(R.id.iv_icon1).performClick();
        TestSupport.idle(500);
        assertFalse(LockScreenWindow.getInstance().isShowing());
        // The app is launched through LockerKeepActivity, whose first start is the chosen app.
        Activity keep = Robolectric.buildActivity(LockerKeepActivity.class).setup().get();
        assertEquals("com.whatsapp", shadowOf(keep).getNextStartedActivity().getComponent().getPackageName());
        // The toast names the app without its domain and reports 0 freed here. The wait is up to
        // 30 s.
        String freed = RuntimeEnvironment.getApplication().getString(R.string.lk_qs_clean_toast_title, "whatsapp", "0");
        assertTrue(TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null
                && freed.equals(((TextView) ShadowToast.getLatestToast().getView()).getText().toString()), 30000));
    }

    /**
     * Collects grids depth-first. A grid's own children are not searched.
     */
    private static List<GridView> grids(View v, List<GridView> out) {
        if (v instanceof GridView) {
            out.add((GridView) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                grids(((ViewGroup) v).getChildAt(i), out);
            }
        }
        return out;
    }
}
