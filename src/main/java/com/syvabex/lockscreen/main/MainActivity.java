/*
 * Hosts the three-tab main screen and an overflow popup of settings actions. onCreate binds the
 * tab views in list order, so index 0, 1 and 2 match the fragments built in selectTab. It then
 * shows the tab named by the EXTRAS_SHOW_TAB extra, which defaults to 0, and onNewIntent takes the
 * same path when the activity is relaunched. selectTab keeps currentTab as the record of the
 * visible tab and swaps fragments by their "tab"+index tags. The more button opens a full-screen
 * PopupWindow whose shared click listener toggles the locker switch or launches other screens,
 * then dismisses the popup.
 */
package com.syvabex.lockscreen.main;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.ducaller.callmonitor.component.CallCardActivity;
import com.daldato.outerads.ad.fullscreen.FullScreenAdController;
import com.syvabex.lockscreen.AboutActivity;
import com.syvabex.lockscreen.FeedbackActivity;
import com.syvabex.lockscreen.LockScreenWindow;
import com.syvabex.lockscreen.LockerApp;
import com.syvabex.lockscreen.LockerPrefs;
import com.syvabex.lockscreen.StatsReporter;
import com.syvabex.lockscreen.TestDuSceneActivity;
import com.syvabex.lockscreen.accessibility.AccessibilityGuide;
import com.syvabex.lockscreen.ad.notification.NotificationAdManager;
import com.syvabex.lockscreen.base.BaseFragmentActivity;
import com.syvabex.lockscreen.landingpage.FrontNotifyHelper;
import com.syvabex.lockscreen.security.SecurityGuideDialogActivity;
import com.syvabex.lockscreen.settings.MineSettingsFragment;
import com.syvabex.lockscreen.settings.ToolsSettingsFragment;
import com.syvabex.lockscreen.ui.RateDialog;
import com.syvabex.lockscreen.util.ToastUtils;
import com.syvabex.lockscreen.wallpaper.requester.WallpaperLoader;
import com.syvabex.lockscreen.wallpaper.ui.WallpaperStoreFragment;
import com.ftes.emergency.EmergencyManager;
import com.locker.lockscreen.security.R;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseFragmentActivity {

    /**
     * Action bar container; selectTab sets its elevation per tab on Lollipop and later.
     */
    private View actionBarView;
    /**
     * Tab views in the order wallpaper, tools, mine; a tab's position in this list is the index
     * passed to selectTab and highlighted by updateTabSelection.
     */
    private List<MainTabView> tabs;
    /**
     * Index of the visible tab, -1 before the first selectTab, so the call from onCreate sees a
     * change for any non-negative requested index and shows a fragment.
     */
    private int currentTab = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        // Set up before the tip visibility checks in onResume and showSettingsPopup run.
        EmergencyManager.getInstance().init(this);

        findViewById(R.id.iv_icon).setVisibility(View.GONE);
        // Tab to open on launch; when the extra is missing it falls back to 0, the wallpaper tab.
        int showTab = getIntent().getIntExtra("EXTRAS_SHOW_TAB", 0);

        actionBarView = findViewById(R.id.view_action_bar);

        tabs = new ArrayList<MainTabView>();
        tabs.add((MainTabView) findViewById(R.id.tab_wallpaper));
        tabs.add((MainTabView) findViewById(R.id.tab_tools));
        tabs.add((MainTabView) findViewById(R.id.tab_mine));
        // Passing false keeps this launch selection out of the click report; onResume reports the
        // visible tab separately.
        selectTab(showTab, false);

        View.OnClickListener tabClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tab's tag must be a numeric string equal to its list index, e.g. tag "1"
                // selects tools; a non-numeric tag makes Integer.valueOf throw
                // NumberFormatException.
                Integer tabIndex = Integer.valueOf((String) view.getTag());
                selectTab(tabIndex, true);
            }
        };
        for (MainTabView tab : tabs) {
            tab.setOnClickListener(tabClick);
        }
        moreButton = findViewById(R.id.iv_more);
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSettingsPopup();
            }
        });

        StatsReporter.flushQueue();
        StatsReporter.flushPending();
        // sendBroadcastSync delivers MAIN_SHOW_ACTION to registered local receivers before it
        // returns, so they run while onCreate is still in progress.
        LocalBroadcastManager.getInstance(LockerApp.appContext).sendBroadcastSync(
                new Intent("MAIN_SHOW_ACTION"));
        SecurityGuideDialogActivity.shouldShowGuideDialog();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent replaces the stored intent, so this getIntent and any later one read the new
        // extra rather than the one from the first launch.
        setIntent(intent);

        int showTab = getIntent().getIntExtra("EXTRAS_SHOW_TAB", 0);
        // Requesting the tab that is already visible does nothing inside selectTab.
        selectTab(showTab, false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Counted on every resume, including returns from other screens, with the tab index in the
        // event name, e.g. mats_2 while the mine tab is shown.
        StatsReporter.reportEventNumber("mac", "mats_" + currentTab, 1);

        // The tip view is shown or hidden on each resume, so it follows any change made while
        // another screen was in front.
        if (EmergencyManager.getInstance().isTipVisible()) {
            findViewById(R.id.emergrency_tip).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.emergrency_tip).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        WallpaperLoader.getInstance().reset();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the default back handling has completed.
        LockerPrefs.setLockerSwitch(true);
    }

    /**
     * Detaches the previous tab's fragment and either attaches the cached fragment for index or
     * creates and adds it on the first visit, all in one transaction. Detached fragments stay in
     * the fragment manager under their tag, so revisiting a tab reuses the same instance.
     */
    private void selectTab(int index, boolean fromClick) {
        if (currentTab != index) {
            int oldTab = currentTab;
            currentTab = index;
            if (fromClick) {
                // Only taps are reported here; selections made in code rely on the report in
                // onResume.
                StatsReporter.reportEventNumber("mac", "mats_" + currentTab, 1);
            }
            updateTabSelection(currentTab);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // The wallpaper tab (0) gets a flat bar; the other tabs get the lk_view_elevation
                // dimension.
                actionBarView
                        .setElevation(currentTab == 0 ? 0f : getResources().getDimension(R.dimen.lk_view_elevation));
            }
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // On the first call oldTab is -1, so no fragment has the tag "tab-1" and nothing is
            // detached.
            Fragment old = getSupportFragmentManager().findFragmentByTag(tabTag(oldTab));
            if (old != null) {
                ft.detach(old);
            }

            // findFragmentByTag also finds detached fragments, so a tab visited before goes to the
            // attach branch.
            Fragment current = getSupportFragmentManager().findFragmentByTag(tabTag(currentTab));
            if (current == null) {
                switch (currentTab) {
                    case 0:
                        current = new WallpaperStoreFragment();
                        break;
                    case 1:
                        current = new ToolsSettingsFragment();
                        break;
                    case 2:
                        current = new MineSettingsFragment();
                        break;
                    default:
                        break;
                }
                ft.add(R.id.view_content, current, tabTag(currentTab));
            } else {
                ft.attach(current);
            }

            try {
                if (!isFinishing()) {
                    // commitAllowingStateLoss lets the switch happen even after state was saved,
                    // e.g. when onNewIntent arrives while the activity is stopped, at the cost
                    // that the change can be lost if the activity is restored from that state; any
                    // exception from the commit is swallowed.
                    ft.commitAllowingStateLoss();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Fragment tag for a tab, e.g. index 2 gives "tab2"; the same mapping is used for both lookup
     * and add.
     */
    private String tabTag(int index) {
        return "tab" + index;
    }

    /**
     * Marks only the tab at selectedIndex as selected; an index outside 0..size-1 leaves every tab
     * unselected.
     */
    private void updateTabSelection(int selectedIndex) {
        for (int i = 0; i < tabs.size(); i ++) {
            tabs.get(i).setSelected(i == selectedIndex);
        }
    }

    //====================================//
    // Vars and Funcs Related to Settings //
    //====================================//

    private View moreButton;
    /**
     * The popup most recently shown; it is replaced on each showSettingsPopup call and closed by
     * dismissSettingsPopup.
     */
    private PopupWindow settingsPopup;

    /**
     * Inflates a fresh popup layout on each call, wires one shared listener to its entries, labels
     * the locker toggle from the current switch state and shows it full screen, anchored at the
     * more button.
     */
    private void showSettingsPopup() {

        final View parentView = LockerApp.getInflater().inflate(
                R.layout.lk_main_activity_setting_pop_window, null);

        final TextView openLockerText = (TextView) parentView.findViewById(R.id.lk_dialog_open_locker);
        // Revealing the emergency entry here also calls markTipShown.
        if (EmergencyManager.getInstance().isTipVisible()) {
            parentView.findViewById(R.id.lk_dialog_emergrency_tip_layout).setVisibility(View.VISIBLE);
            EmergencyManager.getInstance().markTipShown();
        }


        // Every click ends with dismissSettingsPopup, so each action closes the popup; for the
        // cover the second call does nothing because dismissSettingsPopup checks isShowing first.
        View.OnClickListener popClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.lk_lockscreen_dialog_cover:
                        dismissSettingsPopup();
                        break;
                    case R.id.lk_dialog_open_locker: {// 打开锁屏
                        // Turning the switch off relabels the entry, shows a toast naming the app
                        // and reports an event; turning it on only relabels the entry.
                        if (LockerPrefs.isLockerSwitchOn()) {
                            LockerPrefs.setLockerSwitch(false);
                            openLockerText.setText(getString(R.string.lk_dialog_open_locker_new));

                            String text = LockerApp.appContext.getString(R.string.lk_switch_close_toast,
                                    getString(R.string.lk_app_name));
                            ToastUtils.showToast(LockerApp.appContext, text, Toast.LENGTH_SHORT);
                            StatsReporter.reportEventNumber("sack", "salc", 1);
                        } else {
                            LockerPrefs.setLockerSwitch(true);
                            openLockerText.setText(getString(R.string.lk_dialog_close_locker_new));
                        }
                        break;
                    }
                    case R.id.lk_dialog_feedback: {
                        Intent intent = new Intent(MainActivity.this, FeedbackActivity.class);
                        // Tags the feedback as coming from this screen through the "prifex" extra.
                        intent.putExtra("prifex", "#MAIN#");
                        startActivity(intent);
                        break;
                    }
                    case R.id.lk_dialog_go_rate: {
                        new RateDialog(MainActivity.this).show();
                        break;
                    }
                    case R.id.lk_dialog_emergrency_tip_layout: {
                        EmergencyManager.getInstance().openTip();
                        break;
                    }
                    case R.id.lk_dialog_about:
                        startActivity(new Intent(MainActivity.this, AboutActivity.class));
                        break;
                    case R.id.test_lock_screen:
                        LockScreenWindow.getInstance().showLockScreen();
                        break;
                    case R.id.test_secene_ad:
                        startActivity(new Intent(MainActivity.this, TestDuSceneActivity.class));
                        break;
                    case R.id.test_auto:
                        AccessibilityGuide.showGuide(true);
                        break;
                    case R.id.test_status_report:
                        StatsReporter.reportDailyStatus();
                        break;
                    case R.id.test_front_lp:
                        FrontNotifyHelper.showIfEligible(true);
                        break;
                    case R.id.test_noti_lp:
                        NotificationAdManager.showAdNotification(MainActivity.this);
                        break;
                    case R.id.test_fullscreen_lp:
                        FullScreenAdController.getInstance().start(MainActivity.this);
                        break;
                    case R.id.test_dispatch_record:
                        CallCardActivity.launchActivity(1,
                                "15512345678");
                        break;
                    case R.id.test_dispatch_spam:
                        CallCardActivity.launchActivity(2,
                                "15512345678");
                        break;
                    case R.id.test_dispatch_strange1:
                        CallCardActivity.launchActivity(3,
                                "15512345678");
                        break;
                    case R.id.test_dispatch_strange2:
                        CallCardActivity.launchActivity(5,
                                "15512345678");
                        break;
                    case R.id.test_dispatch_outgoing:
                        CallCardActivity.launchActivity(4,
                                "15512345678");
                        break;
                    default:
                        break;
                }

                dismissSettingsPopup();
            }
        };

        // One listener for all entries; onClick tells them apart by view id.
        openLockerText.setOnClickListener(popClickListener);
        parentView.findViewById(R.id.lk_dialog_feedback).setOnClickListener(popClickListener);
        parentView.findViewById(R.id.lk_dialog_go_rate).setOnClickListener(popClickListener);
        parentView.findViewById(R.id.lk_dialog_about).setOnClickListener(popClickListener);
        parentView.findViewById(R.id.lk_lockscreen_dialog_cover).setOnClickListener(popClickListener);
        parentView.findViewById(R.id.lk_dialog_emergrency_tip_layout).setOnClickListener(popClickListener);

        // The label shows the action a tap would take: close while the switch is on, open while it
        // is off.
        if (LockerPrefs.isLockerSwitchOn()) {
            openLockerText.setText(getString(R.string.lk_dialog_close_locker_new));
        } else {
            openLockerText.setText(getString(R.string.lk_dialog_open_locker_new));
        }

        /*
         * 自定义PopupWindow
         */
        settingsPopup = new PopupWindow(parentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // On older platforms a PopupWindow handles outside touches and the back key only when it
        // has a background drawable set.
        settingsPopup.setBackgroundDrawable(new BitmapDrawable());
        // Focusable so the popup receives key events such as back.
        settingsPopup.setFocusable(true);
        settingsPopup.setAnimationStyle(R.style.Main_Menu_Anim);
        // A negative y offset equal to the button's height lifts the popup so it starts at the
        // button's top instead of below it.
        settingsPopup.showAsDropDown(moreButton, LockerApp.getPopupOffsetX(), -moreButton.getHeight());
    }

    /**
     * Requires showSettingsPopup to have run at least once, because settingsPopup is null before
     * that.
     */
    private void dismissSettingsPopup() {
        if (settingsPopup.isShowing()) {
            settingsPopup.dismiss();
        }
    }
}
