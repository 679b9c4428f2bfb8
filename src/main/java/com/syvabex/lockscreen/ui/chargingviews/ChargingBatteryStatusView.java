/*
 * Draws the status battery icon, whose fill view is red below 100 and switches to the full image
 * only at exactly 100, with its height scaled to the level. initViews, called from each
 * constructor, caches the fill view that setLevel resizes.
 */
package com.syvabex.lockscreen.ui.chargingviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.locker.lockscreen.security.R;

/**
 * The view class for the status battery image.
 */
public class ChargingBatteryStatusView extends FrameLayout {
    private View powerPercentView;
    private int level=-1;
    public ChargingBatteryStatusView(Context context) {
        super(context);
        initViews();
    }

    public ChargingBatteryStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.lk_view_charging_battery_status, this);
        powerPercentView = findViewById(R.id.power_percent_view_status_img);
    }

    public void setLevel(int newLevel) {
        // Skips the drawable and layout update when the level is unchanged, so repeated calls with
        // the same value cause no new layout request.
        if (newLevel != level) {
            level = newLevel;

            // update background image
            if (level < 100) {
                powerPercentView.setBackgroundResource(R.drawable.lk_power_percent_status_view_red);
            } else {
                powerPercentView.setBackgroundResource(R.drawable.lk_power_percent_status_view_full);
            }

            // update view's height
            int maxHeight = getResources().getDimensionPixelSize(R.dimen.lk_charging_status_battery_view_body_height);
            ViewGroup.LayoutParams lp = powerPercentView.getLayoutParams();
            // Height is proportional to the level, so 0 collapses the fill to 0 px and 100 gives
            // the full body height.
            lp.height = maxHeight * level / 100;
            powerPercentView.setLayoutParams(lp);
        }
    }
}
