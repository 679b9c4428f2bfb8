package com.syvabex.lockscreen.guide;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.android.contact.info.ContactService;
import com.appsflyer.AppsFlyerLib;
import com.daldato.DXStatService.stat.TokenManager;
import com.syvabex.lockscreen.LockerApp;
import com.syvabex.lockscreen.LockerPrefs;
import com.syvabex.lockscreen.accessibility.AccessibilityHelper;
import com.syvabex.lockscreen.base.BaseActivity;
import com.syvabex.lockscreen.main.MainActivity;
import com.syvabex.lockscreen.util.UiUtils;
import com.locker.lockscreen.security.R;

/**
 * Splash screen that routes to the check flow or the main screen after 2 seconds.
 */
public class GuideActivity extends BaseActivity {
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lk_guide_layout);
        UiUtils.setStatusBarColor(GuideActivity.this, 0xfff2f2f2);

        // Stats setup and the contact service start 1s after create.
        LockerApp.postDelayed(new Runnable() {

            @Override
            public void run() {
                initDeviceStats();

                startService(new Intent(LockerApp.appContext, ContactService.class));
            }
        }, 1000);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Routes after 2s. The check flow needs the page flag, accessibility settings and API 16
        // or above; otherwise it goes to the main screen.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (LockerPrefs.hasShownCheckPage()
                        && AccessibilityHelper.isAccessibilitySettingsAvailable()
                        && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    startActivity(new Intent(GuideActivity.this, GuideCheckActivity.class));
                    overridePendingTransition(R.anim.splash_fade_in, R.anim.splash_fade_out);
                } else {
                    startActivity(new Intent(GuideActivity.this, MainActivity.class));
                }
                finish();
                // The transition is overridden again after finish() so the fade also applies when
                // closing.
                overridePendingTransition(R.anim.splash_fade_in, R.anim.splash_fade_out);
            }
        }, 2000L);


    }

    @Override
    protected void onPause() {
        super.onPause();
        // The routing is posted again at the next resume.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Passes device identifiers to the tracking SDK before it starts.
     */
    private void initDeviceStats() {
        String androidId = Settings.System.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        AppsFlyerLib.getInstance().a(false);
        AppsFlyerLib.getInstance().a(((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId());
        AppsFlyerLib.getInstance().b(androidId);
        AppsFlyerLib.getInstance().d(TokenManager.getToken(this));

        AppsFlyerLib.getInstance().startTracking(getApplication(), "YOUR_APPSFLYER_DEV_KEY");

    }
}
