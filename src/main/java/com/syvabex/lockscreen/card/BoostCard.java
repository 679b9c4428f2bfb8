/*
 * Runs a background memory clean while the screen is off and then offers a card reporting it. A
 * screen-off broadcast, once more than four hours have passed since the last stored clean time,
 * starts a check thread. That thread waits five seconds and gives up if the screen is back on.
 * Otherwise it records the clean time, sums the memory of the running processes and asks
 * TaskManager to kill them. When the freed share is large enough during daytime, it posts the card
 * to the main thread with a two-hour expiry. The thread reference and pending expiry are shared
 * between the main thread and the check thread.
 */
package com.syvabex.lockscreen.card;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;

import com.syvabex.lockscreen.LockerApp;
import com.syvabex.lockscreen.LockerPrefs;
import com.syvabex.lockscreen.TaskManager;
import com.syvabex.lockscreen.ui.BoostResultDialog;
import com.syvabex.lockscreen.util.MemoryUtils;
import com.syvabex.lockscreen.util.RunningProcess;
import com.syvabex.lockscreen.util.SystemHelper;
import com.locker.lockscreen.security.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

public class BoostCard extends CardManager {
    /**
     * In milliseconds: 4 × 3600 × 1000 = 14,400,000, compared with the time elapsed since the
     * value read from LockerPrefs.
     */
    private static final int SCREEN_ON_INTERVAL = 4 * 3600 * 1000; // 4小时
    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // Screen-on broadcasts are received too but do nothing here.
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                long screenOnTime = LockerPrefs.getLastBgBoostTime();
                if (System.currentTimeMillis() - screenOnTime > SCREEN_ON_INTERVAL) {
                    // Before a new check starts, a card still waiting on its expiry is removed at
                    // once by running the task directly, and its delayed post is cancelled so it
                    // does not run a second time.
                    if (pendingExpiry != null) {
                        pendingExpiry.run();
                        handler.removeCallbacks(pendingExpiry);
                        pendingExpiry = null;
                    }
                    // At most one check thread runs at a time; the thread clears this field itself
                    // when it finishes, bails out or is interrupted.
                    if (boostThread == null) {
                        boostThread = new BoostCheckThread();
                        boostThread.start();
                    }
                }
            }
        }
    };
    private BoostCheckThread boostThread;
    /**
     * Main-looper handler on which the expiry tasks and the card post from the check thread run.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Expiry task for the card this manager last added, or null; written only from the main
     * thread.
     */
    private BoostExpiryTask pendingExpiry;

    /**
     * Registers the screen receiver as soon as the manager is built; onPause is where it is
     * unregistered.
     */
    public BoostCard(Context context, CardManagerListener listener, int cardType) {
        super(context, listener, cardType);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        // 只接受亮屏和暗屏广播
        this.context.registerReceiver(screenReceiver, intentFilter);

        setSingleMode(true);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    void onShowCard(CardItem card) {
        // Cancels the delayed removal, so a shown card is not taken away when the two hours pass.
        handler.removeCallbacks(pendingExpiry);
        BoostResult result = (BoostResult) card.getPayload();
        // The result dialog appears only while this preference flag is unset; the same flag
        // selects level 2 instead of 3 in the check thread.
        if (!LockerPrefs.isLockSaveToGooglePlayClicked()) {
            BoostResultDialog resultDialog = new BoostResultDialog();
            resultDialog.setFreeSize(result.totalSize);
            resultDialog.setSaveTime(result.appCount);
            resultDialog.show();
        }
    }

    @Override
    void onHideCard(CardItem card) {
        handler.removeCallbacks(pendingExpiry);
    }

    @Override
    void updateCard(CardItem card) {

    }


    @Override
    public void onPause() {
        super.onPause();
        // Unregisters the receiver registered in the constructor, so no further check threads are
        // started by screen-offs.
        context.unregisterReceiver(screenReceiver);
    }

    private boolean isDaytime() {
        // 只在7点到22点之间触发
        Calendar cal = Calendar.getInstance();
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        // Uses the device's default time zone; e.g. 06:59 and 22:00 give false, 07:00 and 21:59
        // give true.
        return hour >= 7 && hour < 22;
    }

    /**
     * Adds a boost card without measuring or killing anything, with no expiry task, and with level
     * left at its default 0.
     */
    public void addBoostCard() {
        BoostResult boostResult = new BoostResult();
        // Fixed 50 MiB, in KB like the measured total the check thread reports.
        boostResult.totalSize = 50 * 1024;
        // nextInt(21) returns 0 to 20, so the count is 5 to 25, the same range the check thread
        // uses.
        boostResult.appCount = new Random().nextInt(21) + 5;
        CardItem boostCard = new CardItem();
        // The app count fills the format argument of the title string.
        boostCard.title = context.getString(R.string.lk_bgboost_card_title, boostResult.appCount);
        boostCard.iconRes = R.drawable.lk_card_icon_bg_boost;
        boostCard.setListener(this);
        addCard(boostCard, boostResult);
    }

    /**
     * Card payload; BoostExpiryTask passes the same object to removeCard to find its card.
     */
    private static class BoostResult {
        /**
         * Summed process PSS values from MemoryUtils (KB), or a fixed value when added by
         * addBoostCard.
         */
        private int totalSize;
        /**
         * Random 5 to 25, shown in the card title and passed to the dialog.
         */
        private long appCount;
    }

    /**
     * Removes the card whose payload is boostResult, either after the two-hour delay or at once
     * from the screen receiver.
     */
    private class BoostExpiryTask implements Runnable {
        private BoostResult boostResult;

        @Override
        public void run() {
            removeCard(boostResult);
        }
    }

    /**
     * 暗屏5秒后若仍未亮屏，则触发一次后台清理
     */
    private class BoostCheckThread extends Thread {

        @Override
        public void run() {
            super.run();
            try {
                // The screen state is read only after this pause, so a screen turned back on
                // within five seconds cancels the clean; an interrupt during the sleep also ends
                // the thread with no clean.
                sleep(5 * 1000);
                PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                if (powerManager.isScreenOn()) {
                    boostThread = null;
                    return;
                }
                // The clean time is stored before any process is killed, so the four-hour gap
                // restarts even when no card follows.
                LockerPrefs.markBgBoostTime();
                BoostResult result = new BoostResult();
                List<RunningProcess> runningProcesses = SystemHelper.getRunningProcesses();
                List<String> bgProcess = new ArrayList<String>();
                for (RunningProcess process : runningProcesses) {
                    bgProcess.add(process.packageName);
                    // PSS is added for each process as it is listed, so totalSize covers every
                    // package handed to killBackgroundApps.
                    result.totalSize += MemoryUtils.getProcessPss(LockerApp.context, process.pid);
                }
                result.appCount = new Random().nextInt(21) + 5;
                TaskManager.getInstance(LockerApp.context).killBackgroundApps(bgProcess);
                int totalMemoryKb = MemoryUtils.getMemoryKb()[1];
                // The float cast keeps the fraction, which integer division would turn into 0 for
                // any sum below the divisor. E.g. 600,000 KB over 2,000,000 KB gives 0.3, so the
                // card is added at daytime. 300,000 KB gives 0.15, so no card appears, although
                // the apps were already killed.
                if ((float) result.totalSize / totalMemoryKb >= 0.2 && isDaytime()) {
                    CardItem boostCard = new CardItem();
                    boostCard.title = context.getString(R.string.lk_bgboost_card_title, result.appCount);
                    boostCard.iconRes = R.drawable.lk_card_icon_bg_boost;
                    boostCard.setListener(BoostCard.this);
                    if (LockerPrefs.isLockSaveToGooglePlayClicked()) {
                        boostCard.level = 2;
                    } else {
                        boostCard.level = 3;
                    }
                    // The card and its expiry are set on the main thread, where clicks and
                    // screen-offs use them.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Cancels an earlier expiry before the new task takes its place in
                            // pendingExpiry.
                            if (pendingExpiry != null) {
                                handler.removeCallbacks(pendingExpiry);
                            }
                            addCard(boostCard, result);
                            pendingExpiry = new BoostExpiryTask();
                            pendingExpiry.boostResult = result;
                            // 2 × 3600 × 1000 = 7,200,000 ms, so the card is removed two hours
                            // after being added unless it is shown or a new check replaces the
                            // task first.
                            handler.postDelayed(pendingExpiry, 2 * 3600 * 1000);
                        }
                    });
                }
                // Cleared whether or not a card was posted, letting the next qualifying screen-off
                // start another check.
                boostThread = null;
            } catch (InterruptedException e) {
                boostThread = null;
            }
        }
    }
}
