package com.syvabex.lockscreen.ui;

import static org.junit.Assert.assertEquals;

import android.view.View.MeasureSpec;
import android.widget.FrameLayout;

import com.syvabex.lockscreen.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The drawer's gestures under a finger. */
@RunWith(RobolectricTestRunner.class)
public class LockScreenDrawerViewTest {

    @Test
    public void longSwipeToTheLeftIsLeftAndAsksToOpen() {
        final List<String> heard = new ArrayList<>();
        LockScreenDrawerView drawer = new LockScreenDrawerView(TestSupport.app(), null);
        // Only the callbacks whose order matters are recorded.
        drawer.setListener(new DrawerSwipeHandler.DrawerListener() {
            public void onOpenRequested() { heard.add("open"); }
            public void onCloseRequested() { heard.add("close"); }
            public void onReset() { }
            public void onPositionChanged(float position) { }
            public void onSwipeLeft() { heard.add("left"); }
            public void onSwipeRight() { heard.add("right"); }
            public void onDragStarted() { }
        });
        // A 480×800 layout gives the drawer a size to judge the swipe against.
        FrameLayout parent = new FrameLayout(TestSupport.app());
        parent.addView(drawer, new FrameLayout.LayoutParams(-1, -1));
        parent.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY));
        parent.layout(0, 0, 480, 800);
        // From x 400 to 100, 300 px left or 62.5 % of the width. Left must be heard before open.
        TestSupport.swipe(drawer, 400, 100, -300, 0);
        assertEquals(Arrays.asList("left", "open"), heard);
    }
}
