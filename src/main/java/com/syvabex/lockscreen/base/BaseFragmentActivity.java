/*
 * Fragment host that applies the status bar theme on creation and offers each back press to its
 * visible BaseFragment instances before the default handling.
 */
package com.syvabex.lockscreen.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.syvabex.lockscreen.util.UiUtils;

import java.util.ArrayList;
import java.util.List;

public class BaseFragmentActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UiUtils.applyStatusBarTheme(this);
    }

    @Override
    public void onBackPressed() {
        boolean handled = false;
        // Fragments are asked in FragmentManager list order, and the loop stops at the first one
        // that returns true.
        for (BaseFragment fragment : getVisibleFragments()) {
            handled = fragment.handleBackPressed();
            if (handled) {
                break;
            }
        }

        if (!handled) {
            // Exceptions from the default handling are caught, so the press then has no effect.
            try {
                super.onBackPressed();
            } catch (Exception e) {
                // ignored
            }
        }

    }

    private List<BaseFragment> getVisibleFragments() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        List<BaseFragment> allFragments = new ArrayList<BaseFragment>();
        List<Fragment> fragments = fragmentManager.getFragments();
        // With no fragment list, an empty list comes back, so no fragment is asked and the default
        // handling runs.
        if (fragments == null) {
            return allFragments;
        }
        for (Fragment fragment : fragments) {
            if (fragment instanceof BaseFragment && fragment.isVisible()) {
                allFragments.add((BaseFragment) fragment);
            }
        }

        return allFragments;
    }
}
