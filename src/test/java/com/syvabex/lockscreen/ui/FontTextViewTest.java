package com.syvabex.lockscreen.ui;

import static org.junit.Assert.assertEquals;

import android.view.View.MeasureSpec;

import com.locker.lockscreen.security.R;
import com.syvabex.lockscreen.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A fit-text view keeps its smaller size for a text too wide for it. */
@RunWith(RobolectricTestRunner.class)
public class FontTextViewTest {

    @Test
    public void textTooWideKeepsTheBaseSize() {
        // Auto-resize on, so the view picks between its base and large sizes.
        FontTextView view = new FontTextView(TestSupport.app(),
                Robolectric.buildAttributeSet().addAttribute(R.attr.lsAutoResize, "true").build());
        view.setText("A line of text far wider than the view");
        // At exactly 20 px wide the text fits neither size, so the view must not grow to the large
        // one.
        view.measure(MeasureSpec.makeMeasureSpec(20, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        assertEquals(50f, view.getTextSize(), 0f); // the base size; 70 is the large one
    }
}
