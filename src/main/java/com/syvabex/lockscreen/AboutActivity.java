package com.syvabex.lockscreen;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.syvabex.lockscreen.base.BaseStatusBarActivity;
import com.syvabex.lockscreen.ui.CommonActionBar;
import com.locker.lockscreen.security.R;

/**
 * Shows the app name and version, and opens the privacy policy and help pages.
 */
public class AboutActivity extends BaseStatusBarActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lk_about);

        CommonActionBar actionBar = (CommonActionBar) findViewById(R.id.actionbar);
        actionBar.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Stays empty if the package can't be found, so the version line still shows.
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        ((TextView) findViewById(R.id.lk_about_version)).setText(getString(R.string.lk_about_version, version));
        findViewById(R.id.lk_about_privacy).setOnClickListener(this);
        findViewById(R.id.lk_about_help).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Resource ids can be switch cases only while they are constants, which holds in an app
        // module but not in a library module.
        switch (v.getId()) {
            case R.id.lk_about_privacy:
                startActivity(new Intent(this, PrivacyPolicyActivity.class));
                break;
            case R.id.lk_about_help: {
                Intent intent = new Intent(this, HelperActivity.class);
                // Extras for HelperActivity: the page title, and the help page file it shows.
                intent.putExtra("extra_title", getString(R.string.lk_about_help));
                intent.putExtra("user_experience", "help.html");
                startActivity(intent);
                break;
            }
        }
    }
}
