/*
 * Turns the entries of NotificationRepository into cards, keeping its own list of entries in step
 * with each list the repository delivers. On a change, an entry still present by identity is kept.
 * One whose package matches a new entry takes that entry's text and time and restarts its
 * ten-minute timeout, and one with no match loses its card. New entries left over get cards. Each
 * card's payload is its entry, and each entry's timeout runnable is kept in pendingRemovals so it
 * can be rescheduled or cancelled. onStart must run before notifications arrive, because it builds
 * the handler and the timeout map.
 */
package com.syvabex.lockscreen.card;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.syvabex.lockscreen.LockScreenWindow;
import com.syvabex.lockscreen.StatsReporter;
import com.syvabex.lockscreen.notification.NotificationEntry;
import com.syvabex.lockscreen.notification.NotificationRepository;
import com.syvabex.lockscreen.util.SystemHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class NotificationCard extends CardManager implements NotificationRepository.NotificationListener {
    /**
     * Entries that currently have cards, in arrival order.
     */
    private List<NotificationEntry> notifications = new LinkedList<NotificationEntry>();
    private NotificationRepository notificationCenter;
    private PackageManager packageManager;
    private Handler handler;
    /**
     * Timeout runnable per entry, filled by updateCard; created in onStart.
     */
    private Map<NotificationEntry, Runnable> pendingRemovals;

    public NotificationCard(Context context, CardManagerListener listener, int cardType) {
        super(context, listener, cardType);
        packageManager = context.getPackageManager();
        notificationCenter = NotificationRepository.getInstance(this.context);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Map and handler are built before the listener is added, so notifications delivered after
        // registration find them ready.
        pendingRemovals = new HashMap<NotificationEntry, Runnable>();
        handler = new Handler(Looper.getMainLooper());
        notificationCenter.addListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (notifications != null && notifications.size() > 0) {
            // Reports one event when cards were still present at destruction.
            StatsReporter.reportEventNumber("msgc", "mcs", 1);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Both the local list and the repository's entries are cleared on pause.
        notifications.clear();
        notificationCenter.clearEntries();
    }

    private void dismissNotification(NotificationEntry entry) {
        // Removes the entry locally and in the repository, without touching its card.
        notifications.remove(entry);
        notificationCenter.dismiss(entry);
    }

    @Override
    void onShowCard(CardItem card) {
        StatsReporter.reportEventNumber("msgc", "mcc", 1);
        Object payload = card.getPayload();
        if (payload != null && payload instanceof NotificationEntry) {
            final NotificationEntry entry = (NotificationEntry) payload;
            // Opening is deferred until the lock screen is unlocked, and the card is removed only
            // after the content is opened.
            LockScreenWindow.getInstance().runAfterUnlock(new Runnable() {
                @Override
                public void run() {
                    entry.openContent(context);
                    removeCard(entry);
                }
            });
        }
    }

    @Override
    void onHideCard(CardItem card) {
        // Cast without a type check, unlike onShowCard and updateCard, so a card reaching here
        // must carry a NotificationEntry.
        NotificationEntry entry = (NotificationEntry) card.getPayload();
        dismissNotification(entry);
    }

    @Override
    void updateCard(CardItem card) {
        Object payload = card.getPayload();
        if (payload == null || !(payload instanceof NotificationEntry)) {
            return;
        }
        final NotificationEntry entry = (NotificationEntry) payload;
        Runnable timeoutRemover = new Runnable() {
            @Override
            public void run() {
                removeNotificationCard(entry);
                dismissNotification(entry);
            }
        };

        // Stored per entry so removeNotificationCard can cancel it and onNotificationsChanged can
        // restart it.
        pendingRemovals.put(entry, timeoutRemover);
        // 10 × 60 × 1000 = 600,000 ms: after ten minutes card and entry are dropped together
        // unless a later update for the same package restarts the delay.
        handler.postDelayed(timeoutRemover, 10 * 60 * 1000);

        SystemHelper.acquireWakeLock();
    }

    private void addNotificationCard(NotificationEntry entry) {
        CardItem card = new CardItem();
        // Cards are added with visible set to false.
        card.visible = false;
        try {
            card.icon = packageManager.getApplicationIcon(entry.packageName);
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package falls back to the platform default app icon through iconRes,
            // leaving icon null.
            card.iconRes = android.R.drawable.sym_def_app_icon;
        }
        card.type = cardType;
        card.title = String.valueOf(entry.title);
        card.subtitle = String.valueOf(entry.text);
        card.time = entry.postTime;
        card.level = 2;
        card.setListener(this);
        addCard(card, entry);
    }

    private void removeNotificationCard(NotificationEntry entry) {
        if (entry != null) {
            removeCard(entry);
            // Cancelling the pending timeout keeps it from later acting on an entry whose card is
            // already gone.
            if (pendingRemovals.containsKey(entry)) {
                Runnable runnable = pendingRemovals.get(entry);
                handler.removeCallbacks(runnable);
                pendingRemovals.remove(entry);
            }
        }
    }

    @Override
    public void onNotificationsChanged(List<NotificationEntry> entries) {
        // Every kept entry is matched against the new list. Matched items are removed from
        // entries, so whatever remains afterwards is new; the caller's list is changed in place.
        Iterator<NotificationEntry> iterator = notifications.iterator();
        while (iterator.hasNext()) {
            NotificationEntry entry = iterator.next();
            boolean isPresent = false;
            Iterator<NotificationEntry> newIterator = entries.iterator();
            while (newIterator.hasNext()) {
                NotificationEntry newEntry = newIterator.next();
                // Identity, not equals: the same object delivered again counts as unchanged.
                if (newEntry == entry) {
                    newIterator.remove();
                    isPresent = true;
                    break;
                } else if (newEntry.packageName.equals(entry.packageName)) {
                    newIterator.remove();
                    entry.title = newEntry.title;
                    entry.text = newEntry.text;
                    entry.postTime = newEntry.postTime;
                    final CardItem card = getCard(entry);
                    if (card != null) {
                        // Card fields are rewritten on the main thread, and then the card's
                        // callback is triggered.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                card.title = String.valueOf(entry.title);
                                card.subtitle = String.valueOf(entry.text);
                                card.time = entry.postTime;
                                card.invokeCallback();
                            }
                        });
                    }

                    Runnable timeoutRemover = pendingRemovals.get(entry);
                    handler.removeCallbacks(timeoutRemover);
                    // Restarts the ten-minute timeout from the time of this update.
                    handler.postDelayed(timeoutRemover, 10 * 60 * 1000);
                    SystemHelper.acquireWakeLock();
                    isPresent = true;
                    break;
                }
            }

            // Entries with no match lose their card and timeout and leave the list through the
            // iterator.
            if (!isPresent) {
                removeNotificationCard(entry);
                iterator.remove();
            }
        }

        // Only unmatched new entries remain here; each joins the list and gets a card.
        for (NotificationEntry entry : entries) {
            notifications.add(entry);
            addNotificationCard(entry);
        }
    }
}
