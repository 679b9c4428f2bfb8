/*
 * Lets the user choose between pattern and PIN lock by tapping one of two wallpaper previews. The
 * choice opens LockScreenSetLockPwdActivity in setup mode, forwarding the modify, find and
 * setup_from values. onResume marks the currently active type unless the screen was opened to
 * modify. onDestroy reports abandonment only when no type was picked in a plain setup flow.
 */
package com.syvabex.lockscreen;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.syvabex.lockscreen.base.BaseStatusBarActivity;
import com.syvabex.lockscreen.security.PasswordManager;
import com.syvabex.lockscreen.ui.CommonActionBar;
import com.syvabex.lockscreen.wallpaper.WallpaperUtils;
import com.locker.lockscreen.security.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * For choose the pwd type
 **/
public class LockScreenPwdTypeSelectActivity extends BaseStatusBarActivity implements
        View.OnClickListener {

    /**
     * Overlay marks shown over the preview of the lock type already in use.
     */
    private ImageView patternSelectorImg;
    private ImageView pinSelectorImg;

    private boolean modify;
    private boolean find;
    private int setupFrom;
    /**
     * Stays true until a preview is tapped; onDestroy sends the leave report only while it is
     * true.
     */
    private boolean reportLeave = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupFrom = getIntent().getIntExtra("setup_from", 0);
        find = getIntent().getBooleanExtra("extra_find", false);
        modify = getIntent().getBooleanExtra("extra_modify", false);
        setContentView(R.layout.lk_lockscreen_pwd_type_select_layout);

        // Opening this page clears the "new" tip flag for the security setting.
        LockerPrefs.setSecSettingPageNewTip(false);

        ImageView patternLockImg = (ImageView) findViewById(R.id.pattern_lock_img);
        patternLockImg.setOnClickListener(this);

        WallpaperUtils.getImageLoader().displayImage("assets://wallpaper/1.jpg",
                patternLockImg, WallpaperUtils.getDisplayOptions());

        ImageView pinLockImg = (ImageView) findViewById(R.id.pin_lock_img);
        pinLockImg.setOnClickListener(this);

        WallpaperUtils.getImageLoader().displayImage("assets://wallpaper/6.jpg",
                pinLockImg, WallpaperUtils.getDisplayOptions());

        patternSelectorImg = (ImageView) findViewById(R.id.pattern_lock_img_selector);
        pinSelectorImg = (ImageView) findViewById(R.id.pin_lock_img_selector);

        CommonActionBar actionBar = (CommonActionBar) findViewById(R.id.actionbar);
        actionBar.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        // Two previews side by side, 20 px taken off the screen width, height at an 11:7 ratio.
        // For a 1080 px screen: (1080-20)/2 = 530, 530/7 = 75 (integer division), 75*11 = 825.
        int mediaWidth = (LockerApp.getScreenWidth() - 20) / 2;
        int mediaHeight = mediaWidth / 7 * 11;


        View posterContainer1 = findViewById(R.id.view_poster_container1);
        ViewGroup.LayoutParams params1 = posterContainer1.getLayoutParams();
        params1.width = mediaWidth;
        params1.height = mediaHeight;
        posterContainer1.setLayoutParams(params1);

        View posterContainer2 = findViewById(R.id.view_poster_container2);
        ViewGroup.LayoutParams params2 = posterContainer2.getLayoutParams();
        params2.width = mediaWidth;
        params2.height = mediaHeight;
        posterContainer2.setLayoutParams(params2);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // In modify mode, or with no password set, neither selector is touched and the layout's
        // default visibility applies. Any other stored type also leaves them unchanged.
        if (PasswordManager.isSecurityEnabled() && !modify) {
            // password already set and not modifying: show selector of current type (1: PIN, 2: pattern)
            if (PasswordManager.getSecurityType() == 1) {
                pinSelectorImg.setVisibility(View.VISIBLE);
                patternSelectorImg.setVisibility(View.GONE);
            } else if (PasswordManager.getSecurityType() == 2) {
                patternSelectorImg.setVisibility(View.VISIBLE);
                pinSelectorImg.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Pattern maps to view type 2 and PIN to 1; strategy 1 is setup. If neither id matched, no
        // view type is put and the target reads 0 and finishes at once.
        Intent intent = new Intent(this, LockScreenSetLockPwdActivity.class);
        Bundle bundle = new Bundle();

        if (R.id.pattern_lock_img == id) {
            bundle.putInt("key_view_type", 2);
        } else if (R.id.pin_lock_img == id) {
            bundle.putInt("key_view_type", 1);
        }

        bundle.putInt("key_strategy_type", 1);

        bundle.putBoolean("extra_modify", modify);
        bundle.putBoolean("extra_find", find);
        Intent cur = getIntent();
        if (cur != null) {
            bundle.putInt("setup_from", cur.getIntExtra("setup_from", 0));
        }
        intent.putExtras(bundle);
        startActivity(intent);
        // A type was picked, so this page is not counted as a setup abandonment when it is
        // destroyed.
        reportLeave = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only a plain setup flow (neither modify nor find) is reported. ssleave 3 marks leaving
        // at type selection, next to 1 and 2 used by the password page. A JSONException skips the
        // report.
        if (!modify && !find) {
            if (reportLeave) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("ssfrom", setupFrom);
                    jsonObject.put("ssleave", 3);
                    StatsReporter.reportJson("ssfkey", jsonObject);
                } catch (JSONException e) {
                }
            }
        }
    }
}
