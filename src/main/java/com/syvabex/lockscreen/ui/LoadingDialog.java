package com.syvabex.lockscreen.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syvabex.lockscreen.util.UiUtils;
import com.locker.lockscreen.security.R;

/**
 * A spinner with a message, shown while a page loads.
 */
public class LoadingDialog extends Dialog {

    /**
     * messageId must be a string resource id. The spinner and the message sit in a row, padded by
     * 20 dp.
     */
    public LoadingDialog(Context context, int messageId) {
        super(context, R.style.My_Intelligence_Dialog);
        int padding = UiUtils.dpToPx(context, 20);
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        layout.setBackgroundColor(Color.WHITE);
        layout.addView(new ProgressBar(context));
        TextView message = new TextView(context);
        message.setText(messageId);
        message.setTextColor(Color.DKGRAY);
        message.setPadding(padding, 0, 0, 0);
        layout.addView(message);
        setContentView(layout);
    }
}
