/*
 * BaseActivity variant that applies the shared status bar theme right after the base onCreate.
 */
package com.syvabex.lockscreen.base;

import android.os.Bundle;

import com.syvabex.lockscreen.util.UiUtils;

public class BaseStatusBarActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UiUtils.applyStatusBarTheme(this);
    }
}
