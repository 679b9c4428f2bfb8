/*
 * A lock-screen card that shows up to five app icons from the quick-start list. Tapping an icon
 * unlocks the screen and launches that app, then a worker thread kills background processes and
 * shows the share of memory they used. The list comes from saved prefs or from defaults, is pruned
 * of apps AppManager no longer knows, and the icons are rebuilt only when it differs from
 * cardPackages. The worker passes the toast text back through messageHandler as a message with
 * what 0.
 */
package com.syvabex.lockscreen.quickstart;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.syvabex.lockscreen.LockScreenWindow;
import com.syvabex.lockscreen.LockerApp;
import com.syvabex.lockscreen.LockerKeepActivity;
import com.syvabex.lockscreen.StatsReporter;
import com.syvabex.lockscreen.TaskManager;
import com.syvabex.lockscreen.card.LockscreenCardView;
import com.syvabex.lockscreen.util.AppInfo;
import com.syvabex.lockscreen.util.AppManager;
import com.syvabex.lockscreen.util.MemoryUtils;
import com.syvabex.lockscreen.util.RunningProcess;
import com.syvabex.lockscreen.util.SystemHelper;
import com.syvabex.lockscreen.util.ToastUtils;
import com.syvabex.lockscreen.util.UiUtils;
import com.locker.lockscreen.security.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class QuickStartCardView extends LockscreenCardView implements android.view.View.OnClickListener {
    /**
     * Five slots; entries beyond the fifth package in the list are never shown.
     */
    private static final int[] iconViewIds = {R.id.iv_icon1, R.id.iv_icon2, R.id.iv_icon3, R.id.iv_icon4,
            R.id.iv_icon5};
    private List<String> cardPackages;
    private CleanupThread thread;
    /**
     * A Handler built without a looper binds to the constructing thread's looper, so the worker's
     * toast runs on the thread that created the view.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    ToastUtils.showToast(getContext(), (String) msg.obj, Toast.LENGTH_SHORT);
                    break;
            }
        }
    };

    public QuickStartCardView(Context context) {
        super(context);
        initViews();
    }

    public QuickStartCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.lk_qs_cardview_layout, this);
        setupCard();
    }

    private void setupCard() {
        cardContainer = (ViewGroup) findViewById(R.id.lk_qs_cardview);
        cardContainer.setBackgroundResource(R.drawable.ls_card_view_bg_normal);
        containerParams = (ViewGroup.MarginLayoutParams) cardContainer.getLayoutParams();
        layoutAppIcons();
        setOnClickListener(this);
    }

    public void layoutAppIcons() {
        List<String> pkgs = QuickStartConfig.loadSavedPackages();
        // Null means nothing has been saved yet; the defaults then give at most two packages.
        if (pkgs == null) {
            pkgs = QuickStartConfig.pickDefaultPackages();
        }
        // Drop packages that are no longer installed
        boolean changed = false;
        // Removes uninstalled packages from the list in place; the list is saved back only when
        // something was removed.
        for (Iterator<String> it = pkgs.iterator(); it.hasNext();) {
            String pkg = it.next();
            AppInfo app = AppManager.getApp(pkg);
            if (app == null) {
                it.remove();
                changed = true;
            }
        }
        if (changed) {
            QuickStartConfig.saveAndBroadcast(pkgs);
        }
        // Example: cardPackages [a, b] and pkgs [a, b] means nothing is redrawn; pkgs [a] redraws
        // slot 0 and clears slots 1 to 4.
        if (!sameList(cardPackages, pkgs)) {
            cardPackages = pkgs;
            for (int i = 0, size = iconViewIds.length; i < size; i++) {
                ImageView iconView = (ImageView) findViewById(iconViewIds[i]);
                // True when i >= size. For size 2, slots 2, 3 and 4 get a null tag, so onClick
                // ignores them.
                if (cardPackages.size() - 1 < i) {
                    iconView.setTag(null);
                    iconView.setImageDrawable(null);
                    continue;
                }
                final String pkg = cardPackages.get(i);
                AppInfo app = AppManager.getApp(pkg);
                if (app != null) {
                    iconView.setImageDrawable(new BitmapDrawable(UiUtils
                            .drawableToBitmap(app.getIcon())));
                    iconView.setVisibility(VISIBLE);
                    iconView.setTag(pkg);
                    iconView.setOnClickListener(this);
                }else{
                    iconView.setTag(null);
                    iconView.setImageDrawable(null);
                }
            }
        }
    }

    /**
     * Compares element by element and treats nulls as equal, so order matters: [a, b] and [b, a]
     * differ. Two null lists are also equal.
     */
    private boolean sameList(List<String> one, List<String> two) {
        if (one == null) {
            return two == null;
        }
        if (two == null || one.size() != two.size()) {
            return false;
        }
        for (int i = 0; i < one.size(); i++) {
            String oneStr = one.get(i);
            if (oneStr == null) {
                if (two.get(i) != null) {
                    return false;
                }
            } else if (!(oneStr.equals(two.get(i)))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        // Clicks on the card itself or on an empty slot (null tag) do nothing.
        if (v != null && v != this && v.getTag() != null) {
            final String pkg = (String) v.getTag();
            PackageManager pm = getContext().getPackageManager();
            // The launch intent is checked now and fetched again after unlock, where it is used
            // directly.
            if (pm.getLaunchIntentForPackage(pkg) != null) {
                final AppInfo appInfo = AppManager.getApp(pkg);
                LockScreenWindow.getInstance().runAfterUnlock(new Runnable() {

                    @Override
                    public void run() {
                        // The label falls back to an empty string if the app info is gone.
                        thread = new CleanupThread(appInfo == null ? "" : appInfo.getLabel());
                        thread.start();
                        Intent intent = getContext().getPackageManager().getLaunchIntentForPackage(pkg);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        LockerKeepActivity.launch(intent);
                        StatsReporter.reportEventNumber("qsak", "qsaoa", 1);
                    }
                });
            }
        }
    }

    @Override
    public int getCardType() {
        return 1;
    }

    @Override
    public int getCardHeight() {
        // The card's height is its show height plus one divider.
        return getResources().getDimensionPixelSize(R.dimen.ls_qs_card_show_height)
                + getResources().getDimensionPixelSize(R.dimen.ls_card_divider_height);
    }

    @Override
    public void setSwipeOffset(float offset) {

    }


    // Kills background processes after the launched app has started and toasts the freed memory share
    private class CleanupThread extends Thread {

        private final String label;

        CleanupThread(String label) {
            this.label = label;
        }

        @Override
        public void run() {
            super.run();
            try {
                // Waits 2000 ms after the launch. An interrupt ends the thread quietly, with no
                // kill and no toast.
                sleep(2000);
                List<RunningProcess> processes = SystemHelper.getRunningProcesses();
                List<String> packages = new ArrayList<String>();
                int total = 0;
                for (RunningProcess p : processes) {
                    packages.add(p.packageName);
                    total += MemoryUtils.getProcessPss(LockerApp.appContext, p.pid);
                }
                TaskManager.getInstance(LockerApp.appContext).killBackgroundApps(packages);
                // Example: a PSS total of 200000 against a second getMemoryKb() element of 2000000
                // gives a ratio of 0.1, shown as "10"; the cast truncates, so 0.109 also shows 10.
                float ratio = ((float) total / MemoryUtils.getMemoryKb()[1]);
                Message msg = messageHandler.obtainMessage(0);
                msg.obj = getContext().getString(R.string.lk_qs_clean_toast_title, label,
                        String.valueOf((int) (ratio * 100)));
                messageHandler.sendMessage(msg);
                // The field is cleared only after a full run; an interrupted run leaves it set.
                thread = null;
            } catch (InterruptedException e) {
            }
        }
    }

    public void reportCardCount() {
        try {
            JSONObject json = new JSONObject();
            // Reports 0 for a null or empty list, otherwise its size.
            json.put("qscvsac", (cardPackages == null || cardPackages.size() == 0) ? 0 : cardPackages.size());
            StatsReporter.reportJson("qscvsc", json);
        } catch (JSONException ignore) {}
    }
}
