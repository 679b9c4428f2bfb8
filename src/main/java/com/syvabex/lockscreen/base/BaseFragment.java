/*
 * Base for support-library fragments that inflate their layout from getLayoutResId once, keep it
 * in rootView and hand the same view back on later onCreateView calls. Subclasses do one-time
 * setup in onViewInflated, look views up with findView and may claim back presses through
 * handleBackPressed, which BaseFragmentActivity asks first.
 */
package com.syvabex.lockscreen.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment extends Fragment {
    protected View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutResId(), container, false);
            onViewInflated();
        } else {
            // A reused view may still be attached to its old container, and detaching it lets the
            // caller add it again.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    protected void onViewInflated() {
    }

    abstract public int getLayoutResId();

    // shortcut for finding a view inside the root view
    protected View findView(int resId) {
        return rootView == null ? null : rootView.findViewById(resId);
    }

    protected boolean handleBackPressed() {
        return false;
    }

    protected void finishHostActivity() {
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }
}
