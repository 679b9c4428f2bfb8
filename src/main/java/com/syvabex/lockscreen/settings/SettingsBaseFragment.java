/*
 * Supplies the shared behavior of the settings pages: every row click or checkbox change turns the
 * locker switch on, and the page's root view is faded while the switch is off. The fade is
 * refreshed on each resume and, while the page is resumed, whenever a local
 * ACTION_LOCKER_SWITCH_CHANGED broadcast arrives. Subclasses call super in their handlers and
 * lifecycle methods to keep this behavior.
 */
package com.syvabex.lockscreen.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.CompoundButton;

import com.syvabex.lockscreen.LockerApp;
import com.syvabex.lockscreen.LockerPrefs;
import com.syvabex.lockscreen.base.BaseFragment;
import com.nineoldandroids.view.ViewHelper;

public abstract class SettingsBaseFragment extends BaseFragment
        implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    @Override
    public int getLayoutResId() {
        // Concrete pages override this with their own layout.
        return 0;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        LockerPrefs.setLockerSwitch(true);
    }

    @Override
    public void onClick(View v) {
        LockerPrefs.setLockerSwitch(true);
    }

    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateContentAlpha();
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        updateContentAlpha();
        LocalBroadcastManager lm = LocalBroadcastManager.getInstance(LockerApp.appContext);
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_LOCKER_SWITCH_CHANGED");
        // The receiver is registered here and unregistered in onPause, so fade updates reach the
        // page only while it is resumed.
        lm.registerReceiver(refreshReceiver, filter);
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager lm = LocalBroadcastManager.getInstance(LockerApp.appContext);
        lm.unregisterReceiver(refreshReceiver);
    }

    // Fades the content while the locker switch is off.
    private void updateContentAlpha() {
        boolean lockerOn = LockerPrefs.isLockerSwitchOn();
        // Alpha is 1 when the switch is on and 0.2 when it is off. The faded content still takes
        // touches, and any click or check turns the switch back on.
        ViewHelper.setAlpha(rootView, lockerOn ? 1f : 0.2f);
    }

}
