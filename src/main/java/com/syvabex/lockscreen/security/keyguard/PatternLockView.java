/*
 * Turns a pattern drawn on the grid into a digit string and passes it to the strategy for
 * checking. It keeps the title, tips, and back and reset buttons in line with the mode the
 * strategy sets. Patterns shorter than four cells are rejected here with a tip and a wrong-display
 * that clears after one second. Starting a new pattern cancels any pending clear. An optional
 * outer PatternListener receives the same start and detection events after this view's own
 * handling.
 */
package com.syvabex.lockscreen.security.keyguard;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.syvabex.lockscreen.LockerApp;
import com.syvabex.lockscreen.security.PasswordManager;
import com.syvabex.lockscreen.security.keyguard.PatternView.DisplayMode;
import com.syvabex.lockscreen.security.keyguard.PatternView.PatternCell;
import com.syvabex.lockscreen.security.keyguard.PatternView.PatternListener;
import com.locker.lockscreen.security.R;

import java.util.List;

public class PatternLockView extends ALockView {

    private PatternView patternView;
    private TextView titleView;
    private TextView tipsView;
    private View backKey;
    private View resetKey;

    public PatternLockView(Context context) {
        super(context);
    }

    public PatternLockView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    @Override
    int getLayoutRes() {
        return R.layout.lk_lockview_pattern;
    }

    /**
     * Setting confirmMode true clears backVisible, and setting backVisible true clears
     * confirmMode. updateButtons derives both buttons' visibility from the pair.
     */
    private boolean confirmMode;
    private boolean backVisible;

    private PatternView.PatternListener patternListener;

    @Override
    protected void onInitViews() {
        super.onInitViews();
        // Assigned here because onInitViews runs during the superclass constructor. The field has
        // no initializer, so this value survives.
        handler = new Handler(Looper.getMainLooper());
        titleView = (TextView) findViewById(R.id.tv_title);
        tipsView = (TextView) findViewById(R.id.tv_tips);
        backKey = findViewById(R.id.key_back);
        backKey.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (strategy != null) {
                    strategy.onBack();
                }
            }
        });
        resetKey = findViewById(R.id.key_reset);
        resetKey.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (strategy != null) {
                    strategy.resetView(PatternLockView.this);
                    showError(false);
                }
            }
        });
        patternView = (PatternView) findViewById(R.id.view_pattern);
        patternView.setOnPatternListener(new PatternListener() {
            @Override
            public void onPatternStart() {
                // Cancels a pending clear so it cannot wipe the pattern now being drawn.
                handler.removeCallbacks(clearPatternRunnable);
                if (patternListener != null) {
                    patternListener.onPatternStart();
                }
            }

            @Override
            public void onPatternDetected(List<PatternCell> pattern) {
                if (pattern != null) {
                    // Example: three cells show the at-least-four tip and mark the pattern wrong,
                    // then clear it after 1000 ms without calling the strategy. The outer listener
                    // is notified in both branches.
                    if (pattern.size() < 4) {
                        setTips(getResources().getString(
                                R.string.lk_security_pattern_at_leaset_4_dots_error));
                        patternView.setDisplayMode(DisplayMode.Wrong);
                        handler.postDelayed(clearPatternRunnable, 1000);
                    } else {
                        if (strategy != null) {
                            strategy.verifyInput(PatternLockView.this, patternToString(pattern));
                        }
                    }

                    if (patternListener != null) {
                        patternListener.onPatternDetected(pattern);
                    }
                }
            }
        });
    }

    @Override
    void setTitle(String title) {
        titleView.setText(title);
    }

    @Override
    TextView getTipsView() {
        return tipsView;
    }

    @Override
    void setSetupMode(boolean confirmMode) {
        this.confirmMode = confirmMode;
        if (this.confirmMode) {
            backVisible = false;
        }
        updateButtons();
    }

    @Override
    public void setShowBack(boolean showBack) {
        backVisible = showBack;
        if (backVisible) {
            confirmMode = false;
        }
        updateButtons();
    }

    @Override
    void showError(boolean error) {
        // An error marks the pattern wrong and clears it after 1 s. Otherwise the pattern is
        // cleared after 200 ms on the main thread.
        if (error) {
            patternView.setDisplayMode(DisplayMode.Wrong);
            handler.postDelayed(clearPatternRunnable, 1000);
        } else {
            LockerApp.postDelayedToMainThread(new Runnable() {
                @Override
                public void run() {
                    patternView.clearPattern();
                }
            }, 200);
        }
    }

    @Override
    int getSecurityType() {
        return PasswordManager.SECURITY_TYPE_PATTERN;
    }

    /**
     * A single shared instance, so that removeCallbacks in onPatternStart can cancel it.
     */
    private Runnable clearPatternRunnable = new Runnable() {
        @Override
        public void run() {
            patternView.clearPattern();
        }
    };

    private Handler handler;

    /**
     * row × 3 + column numbers a 3×3 grid from 0 to 8. For example, cells (0,0), (1,1) and (2,2)
     * become "048".
     */
    private String patternToString(List<PatternCell> pattern) {
        StringBuilder sb = new StringBuilder();
        for (PatternCell cell : pattern) {
            final int row = cell.getRow();
            final int col = cell.getColumn();
            int base = row * 3;
            sb.append(String.valueOf(base + col));
        }
        return sb.toString();
    }

    public void setPatternListener(PatternListener patternListener) {
        this.patternListener = patternListener;
    }

    /**
     * When back is visible, reset is gone. When back is hidden, reset is visible in confirm mode
     * and otherwise invisible, which keeps its space in the layout.
     */
    private void updateButtons() {
        backKey.setVisibility(backVisible ? View.VISIBLE : View.GONE);
        if (confirmMode) {
            resetKey.setVisibility(!backVisible ? View.VISIBLE : View.GONE);
        } else {
            resetKey.setVisibility(!backVisible ? View.INVISIBLE : View.GONE);
        }
    }
}
