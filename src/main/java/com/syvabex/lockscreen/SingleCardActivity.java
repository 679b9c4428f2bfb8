/*
 * Shows an OUTER_SCENE result page with a fixed title and content, after asking ResultCardHelper
 * to refresh the ad card for that same entrance type. onClick closes the page.
 */
package com.syvabex.lockscreen;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.duapps.resultcard.EntranceType;
import com.duapps.resultcard.ui.ResultCardHelper;
import com.duapps.resultcard.ui.ResultPage;
import com.locker.lockscreen.security.R;

public class SingleCardActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_single_card);

        // Runs before the page is shown, with the same OUTER_SCENE type the page is given below.
        ResultCardHelper.refreshAdCard(this, EntranceType.OUTER_SCENE);

        ResultPage.with(this)
                .setContainer(R.id.container)
                .setMetaData(new ResultPage.MetaDataProvider("Test", EntranceType.OUTER_SCENE))
                .setConfig(new ResultPage.ConfigBuilder().setTitle("I'm").setContent("King of the world").build())
                .show();
    }

    public void onClick(View v) {
        ResultPage.finish(this);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}
