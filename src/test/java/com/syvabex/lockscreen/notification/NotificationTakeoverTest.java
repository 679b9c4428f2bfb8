package com.syvabex.lockscreen.notification;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.locker.lockscreen.security.R;
import com.syvabex.lockscreen.LockScreenWindow;
import com.syvabex.lockscreen.TestSupport;
import com.syvabex.lockscreen.card.LockscreenCardView;

import com.syvabex.lockscreen.LockerPrefs;
import com.syvabex.lockscreen.OnPackageChangeReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** Messaging notifications posted through the listener service become cards on the lock page. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTakeoverTest {

    @Test
    public void cardShownOpenedAndFiltered() {
        // Created and bound as the system does before it delivers any notification.
        LockScreenNotificationMonitorService service = Robolectric.buildService(
                LockScreenNotificationMonitorService.class).create().get();
        service.onBind(new Intent());
        // WhatsApp is installed and announced before its first notification is posted.
        install("com.whatsapp");
        TestSupport.battery(80, 0);
        LockerPrefs.setQsSettingSeen(true); // no quick-start guide over the cards
        // Posting happens with the screen off. Turning it on after idling shows the lock window
        // with the cards.
        TestSupport.screen(false);
        StatusBarNotification sbn = post("com.whatsapp", 1, "Ann", "hello", new Intent("open.chat"), 0);
        service.onNotificationPosted(sbn);
        TestSupport.idle(2000);
        TestSupport.screen(true);
        List<LockscreenCardView> cards = cards();
        assertEquals(1, cards.size());
        assertEquals("Ann", text(cards.get(0), R.id.lscv_title));
        assertEquals("hello", text(cards.get(0), R.id.lscv_msg));
        // The card shows the post time in HH:mm.
        assertEquals(new SimpleDateFormat("HH:mm").format(new Date(sbn.getPostTime())), text(cards.get(0), R.id.lscv_time));

        cards.get(0).performClick();
        TestSupport.idle(500);
        assertEquals("open.chat", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        // Tapping a card sends its content intent and closes the lock window.
        assertFalse(LockScreenWindow.getInstance().isShowing());

        // Only clearable notifications with title and text of the listed apps, while takeover is on.
        TestSupport.screen(false);
        // Each of these is dropped in turn: an app not on the list, an ongoing notification, one
        // without text, and one posted while takeover is off.
        service.onNotificationPosted(post("com.example.chat", 1, "Ann", "hello", new Intent("x"), 0));
        service.onNotificationPosted(post("com.whatsapp", 2, "Ann", "ongoing", new Intent("x"), Notification.FLAG_ONGOING_EVENT));
        service.onNotificationPosted(post("com.whatsapp", 3, "Ann", null, new Intent("x"), 0));
        LockerPrefs.setNotificationTakeOver(false);
        service.onNotificationPosted(post("com.whatsapp", 4, "Ann", "off", new Intent("x"), 0));
        TestSupport.idle(2000);
        TestSupport.screen(true);
        assertEquals(0, cards().size());

        // Takeover back on: a newer message of the same app replaces the card.
        LockerPrefs.setNotificationTakeOver(true);
        service.onNotificationPosted(post("jp.naver.line.android", 5, "Bob", "first", new Intent("x"), 0));
        TestSupport.idle(2000);
        service.onNotificationPosted(post("jp.naver.line.android", 6, "Bob", "second", new Intent("x"), 0));
        TestSupport.idle(2000);
        assertEquals(1, cards().size());
        assertEquals("second", text(cards().get(0), R.id.lscv_msg));
        // Removal finds the card by package and id, so an equal notification is enough to remove
        // it.
        service.onNotificationRemoved(post("jp.naver.line.android", 6, "Bob", "second", new Intent("x"), 0));
        TestSupport.idle(2000);
        assertEquals(0, cards().size());

        // Another app's notification with the same id going away leaves the card.
        service.onNotificationPosted(post("jp.naver.line.android", 7, "Bob", "third", new Intent("x"), 0));
        TestSupport.idle(2000);
        // Same id, different package: the card stays.
        service.onNotificationRemoved(post("com.example.chat", 7, "Eve", "other", new Intent("x"), 0));
        TestSupport.idle(2000);
        assertEquals(1, cards().size());
    }

    /** An app installed with a launcher activity, announced as the system does. */
    public static void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        // The label is the last dotted part, e.g. "com.whatsapp" gives "whatsapp".
        info.applicationInfo.nonLocalizedLabel = pkg.substring(pkg.lastIndexOf('.') + 1);
        ShadowPackageManager pm = shadowOf(TestSupport.app().getPackageManager());
        pm.installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        // A MAIN/LAUNCHER filter makes the app show up as launchable.
        pm.addIntentFilterForActivity(main, filter);
        // as the system delivers it to the manifest receiver
        new OnPackageChangeReceiver().onReceive(TestSupport.app(), new Intent(Intent.ACTION_PACKAGE_ADDED,
                Uri.parse("package:" + pkg)));
    }

    /** A notification as the system hands it to a listener. */
    public static StatusBarNotification post(String pkg, int id, String title, String text, Intent content, int flags) {
        // The id doubles as the request code, so each post gets its own PendingIntent rather than
        // one shared by equal intents.
        Notification n = new Notification.Builder(TestSupport.app(), "c").setContentTitle(title)
                .setContentText(text).setSmallIcon(android.R.drawable.sym_def_app_icon)
                .setContentIntent(PendingIntent.getActivity(TestSupport.app(), id, content, PendingIntent.FLAG_IMMUTABLE))
                .build();
        // The caller's flags are ORed in after build, so flags the builder set stay.
        n.flags |= flags;
        // Arguments: package, op package, id, no tag, uid 0, pid 0, the notification, the current
        // user, no group key, posted now.
        return new StatusBarNotification(pkg, pkg, id, null, 0, 0, n, Process.myUserHandle(), null,
                System.currentTimeMillis());
    }

    /** The cards a user sees in the lock window. */
    public static List<LockscreenCardView> cards() {
        List<LockscreenCardView> out = new ArrayList<LockscreenCardView>();
        for (View v : TestSupport.windows()) {
            collect(v, out);
        }
        return out;
    }

    /**
     * Only shown cards are collected, and a card's children are not searched.
     */
    private static void collect(View v, List<LockscreenCardView> out) {
        if (v instanceof LockscreenCardView) {
            if (v.isShown()) {
                out.add((LockscreenCardView) v);
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    public static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
