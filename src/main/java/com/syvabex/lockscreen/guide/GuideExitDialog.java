/*
 * Builds a bare two-button dialog. Exit reports an event, clears the check-page flag, passes the
 * activity to SystemHelper.backToMain and closes the dialog. Continue only closes it.
 */
package com.syvabex.lockscreen.guide;

import android.app.Activity;
import android.view.View;

import com.syvabex.lockscreen.LockerPrefs;
import com.syvabex.lockscreen.StatsReporter;
import com.syvabex.lockscreen.ui.CommonDialog;
import com.syvabex.lockscreen.util.SystemHelper;
import com.locker.lockscreen.security.R;

public class GuideExitDialog extends CommonDialog{

    public GuideExitDialog(final Activity activity) {

        super(activity);
        View ll = getLayoutInflater().inflate(R.layout.lk_guide_check_exit_dialog, null);
        // The custom body replaces the stock content, and the title, dividers and button bar are
        // hidden, so only the inflated view is shown.
        setTransparentBlankArea();
        removePadding();
        setCustomBody(ll);
        hideTitleAndBackground();
        hideDividers();
        hideButtonPanel();

        ll.findViewById(R.id.exit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatsReporter.reportEventNumber("guidec", "gbdec", 1);
                LockerPrefs.clearCheckPageShown();
                SystemHelper.backToMain(activity);
                GuideExitDialog.this.dismiss();
            }
        });
        ll.findViewById(R.id.continue_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GuideExitDialog.this.dismiss();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reported on every start, so each showing of the dialog counts once.
        StatsReporter.reportEventNumber("guidec", "gbds", 1);
    }
}
