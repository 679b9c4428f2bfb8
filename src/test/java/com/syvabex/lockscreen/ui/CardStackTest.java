package com.syvabex.lockscreen.ui;

import static com.syvabex.lockscreen.notification.NotificationTakeoverTest.cards;
import static com.syvabex.lockscreen.notification.NotificationTakeoverTest.post;
import static com.syvabex.lockscreen.notification.NotificationTakeoverTest.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.locker.lockscreen.security.R;
import com.syvabex.lockscreen.LockScreenWindow;
import com.syvabex.lockscreen.LockerPrefs;
import com.syvabex.lockscreen.TestSupport;
import com.syvabex.lockscreen.card.CardItem;
import com.syvabex.lockscreen.card.LockscreenCardView;
import com.syvabex.lockscreen.notification.LockScreenNotificationMonitorService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The lock page's card stack under a finger: the drawer drags, swipe left dismisses, swipe right opens; cards wait for the list's scroll to the top. */
@RunWith(RobolectricTestRunner.class)
public class CardStackTest {

    @Test
    public void drawerDragsAndCardsSwipe() {
        // Binding lets the service pass notifications to the lock page.
        LockScreenNotificationMonitorService service = Robolectric.buildService(
                LockScreenNotificationMonitorService.class).create().get();
        service.onBind(new Intent());
        TestSupport.battery(80, 0);
        LockerPrefs.setQsSettingSeen(true); // no quick-start guide over the cards
        LockerPrefs.markWallpaperInnerDialogShown(); // nor a prompt that resizes the card area
        LockerPrefs.markInnerDialogShowCompleted();
        // Posted while the screen is off, the notification shows at the next screen-on.
        TestSupport.screen(false);
        service.onNotificationPosted(post("com.whatsapp", 1, "Ann", "hello", new Intent("open.chat"), 0));
        TestSupport.idle(2000);
        TestSupport.screen(true);
        CardListDrawerView drawer = drawer(cards().get(0));
        // The drawer starts lowered. Dragging the card up 100 px brings it to the top.
        assertTrue(top(drawer) > 0);
        drag(cards().get(0), 0, -100);
        assertEquals(0, top(drawer));

        // Swipe left dismisses: the card goes and the notification does not come back.
        drag(cards().get(0), -200, 0);
        assertEquals(0, cards().size());
        // After a re-lock the card stays gone.
        TestSupport.screen(false);
        TestSupport.screen(true);
        assertEquals(0, cards().size());
        // Drains every start, so none of them may be the dismissed chat.
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            assertNotEquals("open.chat", started.getAction());
        }

        // Swipe right opens after unlock.
        service.onNotificationPosted(post("com.whatsapp", 2, "Ann", "again", new Intent("open.again"), 0));
        TestSupport.idle(2000);
        assertEquals("again", text(cards().get(0), R.id.lscv_msg));
        // 200 px right fires the notification's intent and unlocks.
        drag(cards().get(0), 200, 0);
        assertEquals("open.again", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        assertFalse(LockScreenWindow.getInstance().isShowing());

        // A card first bound without a message shows the one it gains later.
        CardItem item = new CardItem();
        item.title = "Bob";
        LockscreenCardView card = new LockscreenCardView(TestSupport.app());
        card.inflateCard();
        card.setCardInfo(item);
        item.subtitle = "hi";
        item.invokeCallback();
        assertEquals(View.VISIBLE, card.findViewById(R.id.lscv_msg).getVisibility());

        // Two cards that come while the open list is scrolled down both go in when it is back at the top.
        TestSupport.screen(false);
        TestSupport.screen(true);
        // The menu's first child adds a test card.
        View add = ((ViewGroup) TestSupport.lockWindow().findViewById(R.id.menu_area)).getChildAt(0); // "add a test card"
        // 400 ms per card lets each one settle before the next.
        for (int i = 0; i < 30; i++) {
            add.performClick();
            TestSupport.idle(400);
        }
        CardListView list = TestSupport.lockWindow().findViewById(R.id.ls_cardlv);
        // Four 600 px upward drags from the list's middle scroll it well down.
        for (int i = 0; i < 4; i++) {
            drag(list.getChildAt(list.getChildCount() / 2), 0, -600);
        }
        int before = list.getCardCount();
        add.performClick();
        add.performClick();
        // Two cards arrive while scrolled. After 3 s both must be in, none dropped.
        TestSupport.idle(3000);
        assertEquals(before + 2, list.getCardCount());
    }

    /**
     * The drawer's position is its top margin.
     */
    private static int top(View drawer) {
        return ((ViewGroup.MarginLayoutParams) drawer.getLayoutParams()).topMargin;
    }

    /**
     * The view must sit inside a drawer, or the walk fails.
     */
    private static CardListDrawerView drawer(View v) {
        while (!(v instanceof CardListDrawerView)) {
            v = (View) v.getParent();
        }
        return (CardListDrawerView) v;
    }

    /** A finger put on the card's middle and moved by dx, dy on the lock screen. */
    private static void drag(View card, float dx, float dy) {
        // Window coordinates, since the swipe is sent to the lock window.
        int[] c = new int[2];
        card.getLocationInWindow(c);
        TestSupport.swipe(TestSupport.lockWindow(), c[0] + card.getWidth() / 2f, c[1] + card.getHeight() / 2f, dx, dy);
    }
}
