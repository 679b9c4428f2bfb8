/*
 * Builds a standalone quick-start card view from the default packages, not the saved list.
 * Installed apps get their icons and the other slots get the add button. A click anywhere on the
 * card goes to the given listener; the icons have no listeners of their own.
 */
package com.syvabex.lockscreen.quickstart;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.syvabex.lockscreen.LockerApp;
import com.syvabex.lockscreen.util.AppInfo;
import com.syvabex.lockscreen.util.AppManager;
import com.locker.lockscreen.security.R;

import java.util.List;

public class QuickStartCards {

    private static int[] iconIds = {R.id.iv_icon1, R.id.iv_icon2, R.id.iv_icon3, R.id.iv_icon4,
            R.id.iv_icon5};

    public static View create(final OnCardClickListener listener, ViewGroup parent) {
        View cardView = LockerApp.getInflater().inflate(R.layout.lk_qs_cardview_layout, parent, false);
        List<String> pkgs = QuickStartConfig.pickDefaultPackages();
        // At most three app icons, the remaining slots show the add button
        int loadedNumber = 0;
        for (int i = 0; i < iconIds.length; i++) {
            ImageView icon = (ImageView) cardView.findViewById(iconIds[i]);
            if (loadedNumber >= 3 || i >= pkgs.size()) {
                icon.setImageResource(R.drawable.lk_qs_cardview_add_selector);
                continue;
            }
            AppInfo app = AppManager.getApp(pkgs.get(i));
            if (app == null) {
                icon.setImageResource(R.drawable.lk_qs_cardview_add_selector);
            } else {
                icon.setImageDrawable(app.getIcon());
                loadedNumber++;
            }
        }
        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCardClick();
            }
        });
        return cardView;
    }

    public interface OnCardClickListener {
        public void onCardClick();
    }

}
