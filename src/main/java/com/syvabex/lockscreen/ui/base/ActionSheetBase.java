package com.syvabex.lockscreen.ui.base;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.syvabex.lockscreen.LockScreenWindow;
import com.syvabex.lockscreen.LockerApp;

import java.util.ArrayList;
import java.util.List;

/**
 * A page shown over the lock screen, inside the lock window's container. The content is created
 * on the first show; back goes to the page shown last.
 */
public class ActionSheetBase {
    /**
     * Pages in the order they were shown. The last one receives back.
     */
    private static final List<ActionSheetBase> shownSheets = new ArrayList<>();

    private final Context context;
    private final FrameLayout rootView;
    private View contentView;
    private boolean created;
    private boolean showing;

    public ActionSheetBase() {
        context = LockerApp.appContext;
        rootView = new FrameLayout(context);
    }

    public Context getContext() {
        return context;
    }

    public View getRootView() {
        return rootView;
    }

    public void setContentView(int layoutId) {
        setContentView(LayoutInflater.from(context).inflate(layoutId, rootView, false));
    }

    public void setContentView(View view) {
        if (contentView != null) {
            rootView.removeView(contentView);
        }
        contentView = view;
        // A style of 0 fills the window. Any other value wraps the content, placed by
        // getMenuGravity().
        int size = getLayoutStyle() == 0 ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size, getMenuGravity());
        lp.topMargin = getTopOffset();
        lp.bottomMargin = getBottomOffset();
        rootView.addView(view, lp);
    }

    public View findViewById(int id) {
        return rootView.findViewById(id);
    }

    public boolean isShowing() {
        return showing;
    }

    public void show() {
        if (showing) {
            return;
        }
        // The content is built once, even if attaching fails, and it is reused after a dismiss
        // even though onDestroy has run.
        if (!created) {
            created = true;
            onCreateContent();
        }
        // The page counts as shown only if the lock window accepted the view.
        showing = LockScreenWindow.getInstance().attachView(rootView);
        if (showing) {
            shownSheets.add(this);
            onResume();
        }
    }

    public void dismiss() {
        if (!showing) {
            return;
        }
        // Cleared first so a nested dismiss() from a hook returns at once.
        showing = false;
        shownSheets.remove(this);
        onPause();
        LockScreenWindow.getInstance().detachView(rootView);
        onDestroy();
    }

    /** Back key on the lock window: goes to the page shown last. False when none is shown. */
    public static boolean dispatchBackPressed() {
        // Only the page shown last is asked.
        return !shownSheets.isEmpty() && shownSheets.get(shownSheets.size() - 1).onBackPressed();
    }

    /** The lock window went away: every page shown on it is closed. */
    public static void dismissAll() {
        // A copy is iterated because dismiss() removes from shownSheets.
        for (ActionSheetBase sheet : new ArrayList<>(shownSheets)) {
            sheet.dismiss();
        }
    }

    protected void onCreateContent() {
    }

    protected void onResume() {
    }

    protected void onPause() {
    }

    protected void onDestroy() {
    }

    protected boolean onBackPressed() {
        dismiss();
        return true;
    }

    protected int getTopOffset() {
        return 0;
    }

    protected int getBottomOffset() {
        return 0;
    }

    /** 0: the content fills the window; otherwise it wraps its size. */
    protected int getLayoutStyle() {
        return 0;
    }

    protected int getMenuGravity() {
        return Gravity.BOTTOM;
    }
}
