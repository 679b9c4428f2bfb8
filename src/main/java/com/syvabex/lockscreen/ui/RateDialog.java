package com.syvabex.lockscreen.ui;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.syvabex.lockscreen.util.SystemHelper;
import com.locker.lockscreen.security.R;

/**
 * Asks the user to rate the app; "rate" opens its store page.
 */
public class RateDialog extends CommonDialog {

    public RateDialog(Activity activity) {
        super(activity);
        setTitle(R.string.lk_rate_dialog_title);
        TextView body = new TextView(activity);
        body.setText(R.string.lk_rate_dialog_msg);
        setCustomBody(body);
        TextView rateButton = (TextView) findViewById(R.id.right_btn);
        rateButton.setText(R.string.lk_rate_dialog_rate);
        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the store page opens, so it is not left behind on
                // return.
                dismiss();
                SystemHelper.openStorePage();
            }
        });
    }
}
