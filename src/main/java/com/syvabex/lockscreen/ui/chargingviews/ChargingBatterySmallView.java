/*
 * Draws a small battery whose fill view grows with the charge level and changes colour at the 20
 * and 100 marks, showing a header view only when full. Both constructors inflate the layout
 * through initViews, which caches the two child views that setLevel later changes, so setLevel
 * relies on that having run.
 */
package com.syvabex.lockscreen.ui.chargingviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.locker.lockscreen.security.R;

/**
 * The view class for the small battery image.
 */
public class ChargingBatterySmallView extends FrameLayout {
    private View powerPercentView;
    private View headerView;
    /**
     * Starts at -1 so that the first setLevel call with any real level passes the change check and
     * paints the view.
     */
    private int level=-1;
    public ChargingBatterySmallView(Context context) {
        super(context);
        initViews();
    }

    public ChargingBatterySmallView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.lk_view_charging_battery_small, this);
        powerPercentView = findViewById(R.id.power_percent_view_small_img);
        headerView = findViewById(R.id.view_header);
    }

    public void setLevel(int newLevel) {
        if (newLevel != level) {
            level = newLevel;

            // update background image
            if (level <= 20) {
                powerPercentView.setBackgroundResource(R.drawable.lk_power_percent_small_view_red);
            } else if (level < 100) {
                powerPercentView.setBackgroundResource(R.drawable.lk_power_percent_small_view);
            } else {
                powerPercentView.setBackgroundResource(R.drawable.lk_power_percent_small_view_full);
            }

            // update header icon
            headerView.setVisibility(level == 100 ? View.VISIBLE : View.GONE);

            // update view's height
            int maxHeight = getResources().getDimensionPixelSize(R.dimen.lk_charging_small_battery_view_body_height);
            ViewGroup.LayoutParams lp = powerPercentView.getLayoutParams();
            // Multiplies before dividing so integer division keeps precision; with a body height
            // of 120 px and level 45, 120*45/100 gives 54 px.
            lp.height = maxHeight * level / 100;
            powerPercentView.setLayoutParams(lp);
        }
    }
}
