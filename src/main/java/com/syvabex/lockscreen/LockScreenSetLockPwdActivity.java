/*
 * Hosts a PIN (view type 1) or pattern (view type 2) lock view driven by a setup (1), modify (2)
 * or cancel (3) strategy, all chosen from intent extras. Any other value finishes the activity in
 * onCreate. The strategy calls onResult with its verdict. A valid setup opens MainActivity, a
 * valid modify returns to type selection in modify mode, and a valid cancel clears the security
 * type. Any pause finishes the screen and, when relock is set, shows the lock screen window.
 * onDestroy reports whether a plain setup succeeded or was abandoned.
 */
package com.syvabex.lockscreen;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.syvabex.lockscreen.main.MainActivity;
import com.syvabex.lockscreen.security.PasswordManager;
import com.syvabex.lockscreen.security.SecurityEventLogger;
import com.syvabex.lockscreen.security.keyguard.ALockView;
import com.syvabex.lockscreen.security.keyguard.CancelPwdStrategy;
import com.syvabex.lockscreen.security.keyguard.LockStrategy;
import com.syvabex.lockscreen.security.keyguard.ModifyPwdStrategy;
import com.syvabex.lockscreen.security.keyguard.PatternLockView;
import com.syvabex.lockscreen.security.keyguard.PinLockView;
import com.syvabex.lockscreen.security.keyguard.SetupPwdStrategy;
import com.syvabex.lockscreen.ui.CommonActionBar;
import com.syvabex.lockscreen.ui.WallpaperView;
import com.syvabex.lockscreen.util.ToastUtils;
import com.syvabex.lockscreen.wallpaper.WallpaperUtils;
import com.locker.lockscreen.security.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用来设置手势密码，解锁密码，取消密码。
 */
public class LockScreenSetLockPwdActivity extends Activity implements View.OnClickListener,
        LockStrategy.LockStrategyListener {

    private int viewType;
    private int strategyType;
    private ALockView lockView;
    private WallpaperView wallpaperView;
    private FrameLayout container;
    /**
     * When true, the lock screen is shown again as this screen is paused away; a successful cancel
     * clears it.
     */
    private boolean relock;
    private int setupFrom;
    private boolean modify;
    private boolean find;
    /**
     * Set only by a valid onResult; onDestroy uses it to choose between the success report and the
     * abandon report.
     */
    private boolean success;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.lk_lock_pwd_setting_layout);

        Bundle bundle = getIntent().getExtras();
        // Without extras every value stays 0 or false, so view type 0 makes onCreate finish below.
        if (bundle != null) {
            relock = bundle.getBoolean("extra_relock", false);
            viewType = bundle.getInt("key_view_type", 0);
            strategyType = bundle.getInt("key_strategy_type", 0);
            setupFrom = bundle.getInt("setup_from", 0);
            modify = getIntent().getBooleanExtra("extra_modify", false);
            find = getIntent().getBooleanExtra("extra_find", false);
        }

        // Runs before any view setup, so modify and cancel entries are logged even if onCreate
        // later finishes on a bad type.
        reportEntry();

        wallpaperView = (WallpaperView) findViewById(R.id.lk_lock_pwd_bg);
        Bitmap bitmap = WallpaperUtils.getWallpaperBitmap();
        // With no wallpaper bitmap, the background keeps whatever the layout defines.
        if (bitmap != null) {
            wallpaperView.setImageBitmap(bitmap);
        }

        CommonActionBar actionBar = (CommonActionBar) findViewById(R.id.actionbar);
        actionBar.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        container = (FrameLayout) findViewById(R.id.lk_pwd_set_view_container);

        // 1: PIN, 2: 图案
        if (viewType == 1) {
            lockView = new PinLockView(this);
        } else if (viewType == 2) {
            lockView = new PatternLockView(this);
        } else {
            finish();
            return;
        }

        LockStrategy strategy = null;
        // 1: 设置, 2: 修改, 3: 取消
        switch (strategyType) {
            case 1:
                // Chinese-locale users get the generic setup title, others a title naming PIN or
                // pattern.
                String country = getResources().getConfiguration().locale.getCountry();
                // 中国用户使用通用标题，其他地区按解锁类型显示标题
                if (country.equals("CN")) {
                    actionBar.setTitle(R.string.lk_lockscreen_type_title_text);
                } else {
                    if (viewType == 1) {
                        actionBar.setTitle(R.string.lk_lockscreen_type_pin);
                    } else if (viewType == 2) {
                        actionBar.setTitle(R.string.lk_lockscreen_type_pattern);
                    }
                }
                strategy = new SetupPwdStrategy(this);
                break;
            case 2:
                actionBar.setTitle(R.string.lk_lockscreen_modify);
                strategy = new ModifyPwdStrategy(this);
                break;
            case 3:
                actionBar.setTitle(R.string.lk_lockscreen_cancel);
                strategy = new CancelPwdStrategy(this);
                break;
            default:
                finish();
                return;
        }
        // The strategy is attached before the view enters the hierarchy.
        lockView.setStrategy(strategy);
        container.removeAllViews();
        container.addView(lockView);
        // Below Jelly Bean no flags apply. From Jelly Bean the layout runs fullscreen behind the
        // status bar. From KitKat the navigation bar is hidden with sticky immersive mode.
        int flags = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            flags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            flags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            flags |= View.SYSTEM_UI_FLAG_IMMERSIVE;
        }
        container.setSystemUiVisibility(flags);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen for any reason, such as Home or screen-off, ends the flow; partial
        // entry is never resumed.
        finish();

        if (relock) {
            LockScreenWindow.getInstance().showLockScreen();
        }
    }

    @Override
    public void onResult(boolean valid) {
        // An invalid result does nothing here.
        if (valid) {
            success = true;
            switch (strategyType) {
                case 1:
                    // Ends both fresh setup and the second half of modify. The modify path is:
                    // strategy 2 valid, then type selection with extra_modify true, then this
                    // screen again with strategy 1 and modify true. That path gets the modify
                    // toast and the "sams" event.
                    Intent intent = new Intent(this, MainActivity.class);
                    startActivity(intent);
                    ToastUtils.showToast(this,
                            modify ? R.string.lk_lockscreen_pwd_modify_toast :
                                    R.string.lk_lockscreen_pwd_setup_toast);

                    if (modify) {
                        SecurityEventLogger.sendEvent("sams", setupFrom);
                    } else if (find) {
                        SecurityEventLogger.sendEvent("safs", setupFrom);
                    }

                    finish();
                    break;
                case 2:
                    Intent modifyIntent = new Intent(this, LockScreenPwdTypeSelectActivity.class);
                    modifyIntent.putExtra("extra_modify", true);
                    modifyIntent.putExtra("setup_from", setupFrom);
                    startActivity(modifyIntent);
                    finish();
                    break;
                case 3:
                    // Cleared before finish so that the onPause triggered by finishing does not
                    // show the lock screen after the password is removed.
                    relock = false;
                    ToastUtils.showToast(this, R.string.lk_lockscreen_pwd_cancel_toast);

                    PasswordManager.setSecurityType(PasswordManager.SECURITY_TYPE_NONE);

                    SecurityEventLogger.sendEvent("sacs", setupFrom);
                    finish();
                    break;
                default:
                    finish();
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only fresh setup (strategy 1, not modify) is reported: "ssskey" with the chosen type on
        // success, otherwise "ssfkey". On failure, ssleave is 1 if the setup strategy reports
        // input was modified and 2 if not. It is left out when no setup strategy exists.
        if (strategyType == 1) {
            if (!modify) {
                try {
                    JSONObject jsonObject = new JSONObject();

                    if (success) {
                        jsonObject.put("ssfrom", setupFrom);
                        jsonObject.put("sstype", viewType);
                        StatsReporter.reportJson("ssskey", jsonObject);
                    } else {
                        jsonObject.put("ssfrom", setupFrom);
                        // lockView is null when onCreate finished early on a bad view type; the
                        // strategy check also guards the cast.
                        if (lockView != null && lockView.getStrategy() != null && lockView.getStrategy() instanceof SetupPwdStrategy) {
                            boolean isModified = ((SetupPwdStrategy) lockView.getStrategy()).isModified();
                            jsonObject.put("ssleave", isModified ? 1 : 2);
                        }

                        StatsReporter.reportJson("ssfkey", jsonObject);
                    }
                } catch (JSONException e) {
                }
            }
        }
    }

    /**
     * Logs entry only for modify ("samc") and cancel ("sacc"); setup entries send nothing here.
     */
    private void reportEntry() {
        String event = null;
        if (strategyType == 2) {
            event = "samc";
        } else if (strategyType == 3) {
            event = "sacc";
        }

        if (event != null) SecurityEventLogger.sendEvent(event, setupFrom);
    }
}
