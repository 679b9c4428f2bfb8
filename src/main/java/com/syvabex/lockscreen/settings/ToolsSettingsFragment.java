/*
 * Builds the tools settings page with rows for the lock password, shortcuts, background cleaning
 * and charging cleaning. The password row opens the password-type setup, or a popup for resetting,
 * changing or removing the password when security is already enabled. The two cleaning rows mirror
 * preferences in checkboxes that are restored on resume before their listeners are attached, and
 * the listeners are detached again on pause. The popup is kept in a field so it can be closed
 * after a choice and whenever the page stops being visible to the user.
 */
package com.syvabex.lockscreen.settings;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.PopupWindow;

import com.syvabex.lockscreen.LockScreenPwdTypeSelectActivity;
import com.syvabex.lockscreen.LockScreenSetLockPwdActivity;
import com.syvabex.lockscreen.LockScreenWindow;
import com.syvabex.lockscreen.LockerApp;
import com.syvabex.lockscreen.LockerPrefs;
import com.syvabex.lockscreen.StatsReporter;
import com.syvabex.lockscreen.quickstart.QuickStartActivity;
import com.syvabex.lockscreen.security.AuthUtils;
import com.syvabex.lockscreen.security.PasswordManager;
import com.syvabex.lockscreen.security.SecFindPasswordActivity;
import com.locker.lockscreen.security.R;

public class ToolsSettingsFragment extends SettingsBaseFragment {
    private SettingItemView passwordItem;
    private SettingItemView shortcutsItem;
    private SettingItemView powerSavingItem;
    private SettingItemView chargeItem;

    private PopupWindow popupWindow;

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_tools;
    }

    @Override
    protected void onViewInflated() {
        super.onViewInflated();
        passwordItem = (SettingItemView) findView(R.id.item_password);
        passwordItem.setOnClickListener(this);


        // When no security email is stored, the Google account name is saved as one, and with
        // neither the password row is hidden. This check runs only when the view is inflated.
        if (TextUtils.isEmpty(LockerPrefs.getSecEmail())) {
            String accountName = AuthUtils.getGoogleAccountName();
            if (TextUtils.isEmpty(accountName)) {
                passwordItem.setVisibility(View.GONE);
            } else {
                LockerPrefs.setSecEmail(accountName);
            }
        }


        shortcutsItem = (SettingItemView) findView(R.id.item_shortcuts);
        shortcutsItem.setOnClickListener(this);

        powerSavingItem = (SettingItemView) findView(R.id.item_power_saving);
        chargeItem = (SettingItemView) findView(R.id.item_charge);
        powerSavingItem.setOnClickListener(this);
        chargeItem.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The checks are restored before the listeners attach, so this does not run
        // onCheckedChanged, which would turn the locker switch on and write the preferences again.
        powerSavingItem.setChecked(LockerPrefs.isCleanBackgroundEnabled());
        chargeItem.setChecked(LockerPrefs.isCleanChargingEnabled());

        powerSavingItem.setOnCheckedChangeListener(this);
        chargeItem.setOnCheckedChangeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        powerSavingItem.setOnCheckedChangeListener(null);
        chargeItem.setOnCheckedChangeListener(null);
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.item_password: {
                // Without security the user goes straight to choosing a password type. With
                // security on, the popup offers the three management actions.
                boolean securityEnabled = PasswordManager.isSecurityEnabled();
                if (securityEnabled) {
                    showPasswordPopup();
                } else {
                    Intent intent = new Intent(getActivity(), LockScreenPwdTypeSelectActivity.class);
                    // setup_from is 2 on every password screen launched from this page, including
                    // the popup actions.
                    intent.putExtra("setup_from", 2);
                    startActivity(intent);
                }
                break;
            }
            case R.id.item_shortcuts:
                Intent it = new Intent(getActivity(), QuickStartActivity.class);
                startActivity(it);
                break;
            case R.id.item_power_saving: {
                // Setting the checkbox also fires onCheckedChanged through the listener attached
                // in onResume, so the preference is written both here and there with the same
                // value.
                CheckBox cb = powerSavingItem.getCheckBox();
                if (cb.isChecked()) {
                    cb.setChecked(false);
                    LockerPrefs.setCleanBackgroundEnabled(false);
                } else {

                    LockerPrefs.setCleanBackgroundEnabled(true);
                    cb.setChecked(true);
                    StatsReporter.reportEventNumber("sack", "salsc", 1);
                }
            }
                break;
            case R.id.item_charge: {
                CheckBox cb = chargeItem.getCheckBox();
                if (cb.isChecked()) {
                    LockerPrefs.setCleanChargingEnabled(false);
                    cb.setChecked(false);
                } else {

                    LockerPrefs.setCleanChargingEnabled(true);
                    cb.setChecked(true);
                    StatsReporter.reportEventNumber("sack", "saqc", 1);
                }
            }
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        super.onCheckedChanged(buttonView, isChecked);
        if(buttonView == powerSavingItem.getCheckBox()) {
            // This runs for row clicks and for direct taps on the checkbox, and the preference
            // always follows the new check state.
            LockerPrefs.setCleanBackgroundEnabled(isChecked);
            if(!isChecked)
                StatsReporter.reportEventNumber("sack","salsc", 1);
        } else if(buttonView == chargeItem.getCheckBox()) {
            LockerPrefs.setCleanChargingEnabled(isChecked);
            if(!isChecked)
                StatsReporter.reportEventNumber("sack", "saqc", 1);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When the page is no longer visible to the user, any open password popup is closed.
        if (!isVisibleToUser) {
            dismissPopup();
        }
    }

    private void showPasswordPopup() {

        // Inflated with no parent because the popup window hosts this view.
        View view = LockerApp.getLayoutInflater().inflate(R.layout.lk_setting_pop_window, null);

        // The display width becomes the horizontal offset of the drop-down, which pushes the popup
        // toward the right edge of the screen.
        int width = LockerApp.getWindowManager().getDefaultDisplay().getWidth();
        View.OnClickListener onClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent;
                Bundle bundle;
                switch (v.getId()) {
                    /*重置密码*/
                    case R.id.lk_lockscreen_forgetpwd:
                        // The lock screen is hidden first. The activity is started from the
                        // application context, which requires FLAG_ACTIVITY_NEW_TASK because that
                        // context is not an activity.
                        LockScreenWindow.getInstance().hideLockScreen();
                        intent = new Intent(LockerApp.appContext, SecFindPasswordActivity.class);
                        intent.putExtra("setup_from", 2);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        LockerApp.appContext.startActivity(intent);
                        dismissPopup();
                        break;
                    /*修改密码*/
                    case R.id.lk_lockscreen_modify:
                        // Change and removal open the same screen with the current security type,
                        // using strategy 2 here and 3 below.
                        intent = new Intent(getActivity(), LockScreenSetLockPwdActivity.class);
                        bundle = new Bundle();
                        bundle.putInt("key_view_type", PasswordManager.getSecurityType());
                        bundle.putInt("key_strategy_type", 2);
                        bundle.putInt("setup_from", 2);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        dismissPopup();
                        break;
                    /*取消密码*/
                    case R.id.lk_lockscreen_cancel:
                        intent = new Intent(getActivity(), LockScreenSetLockPwdActivity.class);
                        bundle = new Bundle();
                        bundle.putInt("key_view_type", PasswordManager.getSecurityType());
                        bundle.putInt("key_strategy_type", 3);
                        bundle.putInt("setup_from", 2);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        dismissPopup();
                        break;
                }
            }
        };
        view.findViewById(R.id.lk_lockscreen_forgetpwd).setOnClickListener(onClickListener);
        view.findViewById(R.id.lk_lockscreen_cancel).setOnClickListener(onClickListener);
        view.findViewById(R.id.lk_lockscreen_modify).setOnClickListener(onClickListener);

        // Each call creates a new popup and overwrites the field, so dismissPopup only reaches the
        // latest one.
        popupWindow = new PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // A background drawable together with focus lets the popup take key input and close on
        // back or on a touch outside it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        // The negative y offset lifts the popup by the margin dimension, so it overlaps the
        // password row instead of sitting below it.
        popupWindow.showAsDropDown(passwordItem, width, -getResources().getDimensionPixelSize(R.dimen.lk_setting_pop_window_margin_top));

    }

    private void dismissPopup() {
        // The field stays null until the popup is first shown, so this does nothing before then.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

}
