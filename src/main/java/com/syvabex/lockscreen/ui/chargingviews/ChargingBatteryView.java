/*
 * Draws the large battery from a fill view, a cap image on top of the fill, and a header image
 * shown only when full. setLevel picks the colour by threshold (20 or below is red, 100 is full)
 * and sizes the fill. At 100 it uses a fixed full height, and otherwise a level-scaled height plus
 * a minimum base. initViews must run first because setLevel uses the views it caches.
 */
package com.syvabex.lockscreen.ui.chargingviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.locker.lockscreen.security.R;

public class ChargingBatteryView extends LinearLayout {
    private ImageView headerImage;
    private ImageView topImage;
    private View powerPercentView;
    private int level = -1;

    public ChargingBatteryView(Context context) {
        super(context);
        initViews();
    }

    public ChargingBatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.lk_view_charging_battery, this);
        powerPercentView = findViewById(R.id.power_percent_view_img);
        headerImage = (ImageView) findViewById(R.id.iv_big_battery_header);
        topImage = (ImageView) findViewById(R.id.power_percent_view_img_top);
    }

    public void setLevel(int newLevel) {
        if (newLevel != level) {
            level = newLevel;
            // update header and top icons
            headerImage.setVisibility(level == 100 ? View.VISIBLE : View.GONE);
            // At 100 the cap is made INVISIBLE rather than GONE, so it keeps its layout space
            // while the header is shown.
            topImage.setVisibility(level == 100 ? View.INVISIBLE : View.VISIBLE);
            // The cap colour uses the same 20 threshold as the fill: level 21 gets blue, and level
            // 20 gets red.
            topImage.setImageResource(level > 20 ? R.drawable.lk_power_percent_view_img_blue_top : R.drawable.lk_power_percent_view_img_red_top);

            // update background image
            if (level <= 20) {
                powerPercentView.setBackgroundResource(R.drawable.lk_power_percent_view_red);
            } else if (level < 100) {
                powerPercentView.setBackgroundResource(R.drawable.lk_power_percent_view);
            } else {
                powerPercentView.setBackgroundResource(R.drawable.lk_power_percent_view_full);
            }

            // update view's height
            ViewGroup.LayoutParams lp = powerPercentView.getLayoutParams();
            if (level == 100) {
                lp.height = getResources().getDimensionPixelSize(R.dimen.lk_charging_battery_view_body_full_height);
            } else {
                int maxHeight = getResources().getDimensionPixelSize(R.dimen.lk_charging_battery_view_body_height);
                int baseHeight = getResources().getDimensionPixelSize(R.dimen.lk_charging_battery_view_body_lowest);
                // The base height keeps a sliver of fill visible at level 0. For example, with a
                // 200 px body, a 12 px base and level 50, the height is 200*50/100+12 = 112 px.
                lp.height = maxHeight * level / 100 + baseHeight;
            }
            powerPercentView.setLayoutParams(lp);
        }
    }
}
