package com.syvabex.lockscreen;

import static com.syvabex.lockscreen.TestSupport.*;
import static org.junit.Assert.*;

import android.os.BatteryManager;
import android.view.View;

import com.locker.lockscreen.security.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** On the lock page the prompt, the charging view and the cards stack below the clock and date row; the slide hint sized to its content holds it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real text sizes
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LockPageLayoutTest {

    @Test
    public void promptChargingViewAndCardsLieBelowTheDateRow() {
        // Unplugged while the lock first shows, so the plug-in below happens while the page is
        // already up.
        battery(81, 0);
        screen(false);
        screen(true); // the first show offers the wallpaper prompt
        // Plugging in while the lock is shown is what brings the charging view in.
        battery(80, BatteryManager.BATTERY_PLUGGED_AC);
        idle(1000);
        View root = lockWindow();
        View dateRow = (View) root.findViewById(R.id.lock_screen_week_day).getParent();
        View prompt = root.findViewById(R.id.inner_dialog_container);
        View charging = root.findViewById(R.id.view_charging_container);
        assertTrue(prompt.getHeight() > 0 && charging.getHeight() > 0);
        assertBelow(dateRow, prompt);
        assertBelow(prompt, charging);
        assertBelow(prompt, root.findViewById(R.id.ls_card_container)); // cards start under the charging view's top strip

        View hint = root.findViewById(R.id.lock_screen_bottom_slide);
        // At most 2000 px wide and any height lets the hint take its content width, so text cut
        // short would show as a narrower view.
        hint.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        float dp = root.getResources().getDisplayMetrics().density;
        android.graphics.Paint paint = new android.graphics.Paint();
        paint.setTextSize(22 * dp); // the hint's text size
        // At xhdpi (density 2) the arrows take 60 px and the text is measured at 44 px.
        assertTrue(hint.getMeasuredWidth() >= 3 * 10 * dp + paint.measureText(app().getString(R.string.charging_screen_slide_to_enter))); // three 10dp arrows and the text
    }

    /**
     * The lower view's top on screen must be at or under the upper view's bottom; touching edges
     * pass.
     */
    private static void assertBelow(View upper, View lower) {
        int[] u = new int[2];
        int[] l = new int[2];
        upper.getLocationOnScreen(u);
        lower.getLocationOnScreen(l);
        assertTrue("top " + l[1] + " above bottom " + (u[1] + upper.getHeight()), l[1] >= u[1] + upper.getHeight());
    }
}
