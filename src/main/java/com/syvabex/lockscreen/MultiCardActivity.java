/*
 * Shows an INNER_MULTI result page in the container of the common single-card layout, and onClick
 * closes it through ResultPage.finish.
 */
package com.syvabex.lockscreen;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.duapps.resultcard.EntranceType;
import com.duapps.resultcard.ui.ResultPage;
import com.locker.lockscreen.security.R;

public class MultiCardActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_single_card);

        ResultPage.with(this)
                .setContainer(R.id.container)
                .setMetaData(new ResultPage.MetaDataProvider("DuSceneSample", EntranceType.INNER_MULTI))
                .show();
    }

    public void onClick(View v) {
        ResultPage.finish(this);
    }
}
