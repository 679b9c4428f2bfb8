package com.syvabex.lockscreen;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.duapps.resultcard.ui.ResultPage;
import com.locker.lockscreen.security.R;

public class SingleCardActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_single_card);

        // Called before the page is built, with the same OUTER_SCENE entry used below.
        com.duapps.resultcard.ui.d.b(this, com.duapps.resultcard.h.OUTER_SCENE);

        // Builds the page into R.id.container with a fixed title and text.
        ResultPage.c(this)
                .a(R.id.container)
                .a(new ResultPage.MetaDataProvider("Test", com.duapps.resultcard.h.OUTER_SCENE))
                .a(new ResultPage.d().a("I'm").b("King of the world").a())
                .a();
    }

    public void onClick(View v) {
        ResultPage.a(this);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}
