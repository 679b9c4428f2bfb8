/*
 * PIN entry view. Ten digit keys tagged "0" to "9" collect up to four digits, four indicator views
 * show how many are entered, and at four digits the joined string goes to the strategy's
 * verifyInput. The strategy answers through showError, setTitle, the tips and the setup-mode flag.
 * The back/reset key calls onBack or resetView depending on which mode is set.
 */
package com.syvabex.lockscreen.security.keyguard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvabex.lockscreen.LockerApp;
import com.syvabex.lockscreen.ui.chargingviews.AnimationEndAdapter;
import com.locker.lockscreen.security.R;

import java.util.LinkedList;

public class PinLockView extends ALockView {
	
    private TextView titleView;
	private TextView tipsView;
	private View indicationContainer;

	/**
	 * After either setter runs with true, only one of these is true; together they decide the
	 * icon, label and action of the back/reset key.
	 */
	private boolean showBackKey;
	private boolean showResetKey;

	private ImageView backButton;
	private TextView backWord;
	/**
	 * Entered digits, newest first, because push adds to the head.
	 */
	private LinkedList<String> enteredDigits = new LinkedList<String>();
    private View[] indicators;
	
	public PinLockView(Context context) {
		super(context);
	}

	public PinLockView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	int getLayoutRes() {
		return R.layout.lk_lockview_pin;
	}
	
	@Override
	protected void onInitViews() {
		super.onInitViews();
		titleView = (TextView) findViewById(R.id.tv_title);
		tipsView = (TextView) findViewById(R.id.tv_tips);
		indicationContainer = findViewById(R.id.indication_container);
		backButton = (ImageView) findViewById(R.id.key_back_reset);
		backWord = (TextView) findViewById(R.id.key_back_reset_word);
		// Back takes priority over reset. With neither flag set the button is invisible, and with
		// no strategy a click does nothing.
		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (strategy == null) {
					return;
				}
				if (showBackKey) {
					strategy.onBack();
				} else if (showResetKey) {
					strategy.resetView(PinLockView.this);
				}
			}
		});
		updateBackKey();
		
        OnClickListener clickListener = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Digits beyond four are ignored. A tap while four are held calls verifyInput
				// again with the same PIN until showError clears the list.
				if (enteredDigits.size() < 4) {
					final String digit = String.valueOf(v.getTag());
					enteredDigits.push(digit);
					updateIndicators();
				}
				
				if (enteredDigits.size() == 4) {
					StringBuilder b = new StringBuilder();
					// The list is iterated head to tail, so the string is built newest digit
					// first; tapping 1, 2, 3, 4 gives "4321".
					for (String s : enteredDigits) {
						b.append(s);
					}					
					if (strategy != null) {
						strategy.verifyInput(PinLockView.this, b.toString());
					}
				}
			}
		};
		
		for (int i = 0; i < 10; i++) {
			// Each key's tag is its digit, and the click listener reads it back from the tag.
			findViewWithTag(String.valueOf(i)).setOnClickListener(clickListener);
		}
		
		indicators = new View[]{
            findViewById(R.id.indication_1),
            findViewById(R.id.indication_2),
            findViewById(R.id.indication_3),
            findViewById(R.id.indication_4)
        };
		
		findViewById(R.id.key_delete).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// digits are pushed to the front, so the newest one is first
				enteredDigits.pollFirst();
				updateIndicators();
			}
		});
	}
	
	@Override
	void setTitle(String text) {
		titleView.setText(text);
	}
	
	@Override
	TextView getTipsView() {
		return tipsView;
	}
	
	@Override
	void setSetupMode(boolean setting) {
		// Setup mode shows the reset key and clears the back flag; passing false only clears the
		// reset flag.
		showResetKey = setting;
		if (showResetKey) {
			showBackKey = false;
		}
		updateBackKey();
	}
	
	@Override
	public void setShowBack(boolean show) {
		showBackKey = show;
		if (showBackKey) {
			showResetKey = false;
		}
		updateBackKey();
	}
		
	@Override
	void showError(boolean error) {
		// The digits are dropped at once, but the indicators update only after the shake ends or
		// after a 200 ms delay, so the full entry stays visible briefly.
		enteredDigits.clear();
		if (error) {
			Animation a = AnimationUtils.loadAnimation(getContext(), R.anim.lk_security_indication_shake);
			a.setAnimationListener(new AnimationEndAdapter() {
				@Override
				public void onAnimationEnd(Animation animation) {
					super.onAnimationEnd(animation);
					updateIndicators();
				}
			});
			indicationContainer.startAnimation(a);
		} else {
            LockerApp.postDelayedToMainThread(new Runnable() {
                @Override
                public void run() {
                    updateIndicators();
                }
            }, 200);
		}
	}

	@Override
	int getSecurityType() {
		// 1 marks the PIN type; SetupPwdStrategy chooses its tips by this value.
		return 1;
	}

	private void updateIndicators() {
		final int count = enteredDigits.size();
		for (int i = 0; i < 4; i++) {
            // With two digits held, indicators 0 and 1 are selected and the rest are cleared.
            indicators[i].setSelected(i < count);
		}
	}
	
	private void updateBackKey() {
		if (showBackKey) {
			backButton.setVisibility(View.VISIBLE);
			backButton.setImageResource(R.drawable.lk_security_back_key);
		} else if (showResetKey) {
			backButton.setVisibility(View.VISIBLE);
			backButton.setImageResource(R.drawable.lk_security_reset_key);
		} else {
			backButton.setVisibility(View.INVISIBLE);
		}
		backWord.setVisibility(backButton.getVisibility());
		// The label follows the button's visibility and shows the reset text whenever the back
		// flag is off.
		backWord.setText(showBackKey ? R.string.lk_security_back_key : R.string.lk_security_reset_key);
	}

}
