/*
 * Drives the lock screen page: it keeps the clock, date, weather and battery readouts current, and
 * coordinates a charging animation with the card list and an optional guide card. BatteryMonitor
 * callbacks set isCharging and either show the charging view or schedule its fade-out. The inner
 * ChargingObserver owns the charging and clean views and watches card-count changes; it slides the
 * card drawer down during the animation and back when it finishes. GuideController places at most
 * one guide card in the card container and hides the list while it shows. setGuideVisible starts
 * or stops the hint and charging views when the page is shown or hidden, and setAnimPercent moves
 * the clock and date between their laid-out and compact positions.
 */
package com.syvabex.lockscreen.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.syvabex.lockscreen.LockScreenWindow;
import com.syvabex.lockscreen.LockerApp;
import com.syvabex.lockscreen.BatteryCalc;
import com.syvabex.lockscreen.LockerPrefs;
import com.syvabex.lockscreen.StatsReporter;
import com.syvabex.lockscreen.TaskManager;
import com.syvabex.lockscreen.card.LockscreenCardView;
import com.syvabex.lockscreen.notification.NotificationRepository;
import com.syvabex.lockscreen.notification.guide.NotifGuideView;
import com.syvabex.lockscreen.quickstart.QuickStartCards;
import com.syvabex.lockscreen.quickstart.QuickStartConfig;
import com.syvabex.lockscreen.quickstart.QuickStartSettingActivity;
import com.syvabex.lockscreen.util.BatteryMonitor;
import com.syvabex.lockscreen.util.UiUtils;
import com.syvabex.lockscreen.weather.WeatherMorePage;
import com.syvabex.lockscreen.weather.WeatherManager.CurrentTemperature;
import com.syvabex.lockscreen.ui.chargingviews.AnimationEndAdapter;
import com.syvabex.lockscreen.ui.chargingviews.ChargingAnimationView;
import com.syvabex.lockscreen.ui.chargingviews.ChargingBatteryStatusView;
import com.locker.lockscreen.security.R;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Lock screen page showing time, date, weather, battery state and the card list.
 */
public class HealthChargeSlideView extends LinearLayout implements View.OnClickListener, BatteryMonitor.BatteryLevelListener {

	/**
	 * Context passed to the constructor, kept for resource, date-format and system-service
	 * lookups.
	 */
	private Context context;

	private TextView timeText;
	private TextView weekDayText;

	private boolean isEnabled = true;

    private ImageView weatherImage;
    private TextView weatherTemp;


    // offsets applied to the time and date text by setAnimPercent
	private int timeOffsetX;
	private int timeOffsetY;

	/**
	 * Offsets from the date text's laid-out position to its compact position, computed once in
	 * captureAnimOrigins.
	 */
	private int dateOffsetX;
	private int dateOffsetY;

	private ViewGroup cardContainer;
	private LockScreenMenuView menuView;
    private CardListDrawerView cardDrawer;
	private CardListView cardListView;

	private SlideUnlockHintView slideHint;

    private ChargeCleanView cleanView;
    private ChargingBatteryStatusView batteryStatusView;
    private CustomFontTextView batteryPercentText;

	private int screenWidth;
	private int screenHeight;

	/**
	 * Pixels the card drawer was moved down by the last slide-up in animateListSlide; the
	 * slide-down animation starts from this value.
	 */
	private int listOffset;

	/**
	 * True after animateListSlide(true) until animateListSlide(false); while set,
	 * onInterceptTouchEvent takes every touch.
	 */
	private boolean isListSlidUp;
	/**
	 * Set when startCharging begins the animation and cleared in onChargeFinished; it also makes
	 * this view intercept touches.
	 */
	private boolean isChargingAnimating;
	/**
	 * Latest charging state, read at init and updated in onChargingChanged even while the lock
	 * screen is hidden, so setChargingVisible can start the animation on the next show.
	 */
	private boolean isCharging;

	private View shadowHeader;
	private View shadowFooter;

	private ChargingObserver chargingObserver;

	/**
	 * Makes sure captureAnimOrigins measures the origins only on the first setAnimPercent call.
	 */
	private boolean animInitialized;
	/**
	 * Last percent given to setAnimPercent; animateThenRun checks it for zero.
	 */
	private float animPercent;

	private GuideController guideController = new GuideController();

	/**
	 * Owns the charging animation and clean views and reacts to card-list adapter changes. Its
	 * field initializers read cardListView and look up containers, so it must be constructed after
	 * the layout is inflated and cardListView is assigned.
	 */
	private class ChargingObserver extends DataSetObserver {

		/**
		 * Card count seen at the last onChanged, so a change can be detected as crossing zero.
		 */
		private int cardCount = HealthChargeSlideView.this.cardListView.getCardCount();

		private final ViewGroup cleanContainer = (ViewGroup) findViewById(R.id.view_clean_view_container);
		private final ViewGroup chargingContainer = (ViewGroup) findViewById(R.id.view_charging_container);
		private final View batteryContainer = findViewById(R.id.view_status_battery_container);
		private ChargingAnimationView chargeView;
		/**
		 * Time of the last background clean started in startCharging; 0 until the first clean.
		 */
		private long lastCleanTime;

		/**
		 * Refresh charging animation view
		 */
		void refreshCharging() {
			if (this.chargeView != null) {
				this.chargeView.playTransition(HealthChargeSlideView.this.cardListView.getCardCount() <= 0, true);
			}
		}

		/**
		 * True only when a charging view exists and reports itself active; false when there is no
		 * view.
		 */
		boolean isChargingShowing() {
			if (this.chargeView != null && this.chargeView.isChargingActive()) {
				return true;
			}

			return false;
		}

		@Override
		public void onChanged() {
			// The stored count is updated before the checks, so the next call compares against
			// this one even when nothing is played now.
			final int newCount = HealthChargeSlideView.this.cardListView.getCardCount();
			final int oldCount = this.cardCount;
			this.cardCount = newCount;

			// Plays only while the lock screen is shown and a charging view exists but isn't
			// actively charging; a change that doesn't cross zero, such as 2 to 5 cards, plays
			// nothing.
			if (LockScreenWindow.getInstance().isLockScreenShown()) {
				if (this.chargeView != null && !isChargingShowing()) {
					if (oldCount == 0 && newCount > 0) {
						// cards were added
						this.chargeView.playTransition(false, true);
					} else if (oldCount > 0 && newCount == 0) {
						// Example: 3 cards dropping to 0 plays the transition with true, the same
						// value the "count <= 0" argument gives elsewhere.
						this.chargeView.playTransition(true, true);
					}

				}
			}
		}

		/**
		 * Runs when the animation ends, after a fade-out, or when the page is shown. It either
		 * replays the transition for the current card count or, once unplugged, tears the charging
		 * views down. Then it clears the animating flag, slides the list back and unpauses it.
		 */
		private void onChargeFinished(boolean slideUp) {


			if (this.chargeView != null) {
				if (HealthChargeSlideView.this.isCharging) {
					// still charging
					this.chargeView.playTransition(HealthChargeSlideView.this.cardListView.getCardCount() <= 0, slideUp);
				} else {
					//already finish charging
                    resetChargeViews();
				}
			}

			if (HealthChargeSlideView.this.isChargingAnimating) {
				HealthChargeSlideView.this.isChargingAnimating = false;
			}
			// Only a list that was slid up is animated back, so repeated calls don't move the
			// drawer by listOffset again.
			if (HealthChargeSlideView.this.isListSlidUp) {
				HealthChargeSlideView.this.animateListSlide(false);
			}
			// Unpauses the list that startCharging paused.
			HealthChargeSlideView.this.cardListView.setPaused(false);
		}

		void startFadeOut() {

			if (this.chargeView != null) {
				Animation fadeOut = AnimationUtils.loadAnimation(getContext(), R.anim.charging_views_fade_out);

				// Captures the current view so the end callback can tell whether a newer charging
				// view replaced it during the fade.
				final ChargingAnimationView currentCharge = this.chargeView;
				fadeOut.setAnimationListener(new AnimationEndAdapter() {
					@Override
					public void onAnimationEnd(Animation animation) {
						// If showChargingInView created a new view during the fade, this is false
						// and the new view is left untouched.
						if (currentCharge == ChargingObserver.this.chargeView) {
                            resetChargeViews();
							onChargeFinished(false);
                        }
					}
				});
				// The same Animation instance drives both views, so they fade together.
				this.chargeView.startAnimation(fadeOut);
				if (cleanView != null) {
                    cleanView.startAnimation(fadeOut);
                }
			}
		}

        /**
         * Shows the battery status again and removes the animation, which stops hearing of the
         * battery. cleanView is set to DONE and hidden but not nulled here.
         */
        private void resetChargeViews() {
            // Holds chargeLock so this doesn't interleave with showChargingInView or
            // startCharging.
            synchronized (chargeLock) {
                chargingContainer.removeAllViews();
                // Unregisters the view from battery level updates before the reference is dropped.
                BatteryMonitor.getInstance(context).removeLevelListener(chargeView);
                chargeView = null;
                batteryContainer.setVisibility(View.VISIBLE);
                if (cleanView != null) {
                    cleanView.setCleanState(ChargeCleanView.CleanState.DONE);
                    cleanView.setVisibility(View.INVISIBLE);
                }
            }
        }

        void setChargingVisible(boolean visible){

			if (visible) {
				// Resets the slide, pause and flags first, and tears down a leftover view if
				// charging has stopped.
				onChargeFinished(false);


                if (isCharging && this.chargeView == null) {
                    // phone is charging before screen on, show charging view
                    showChargingInView();
                } else if (guideController.showNextGuide()) {
					if (this.chargeView != null) {
						chargeView.playTransition(false, false);
					}
				}

				// The battery readout shows only when no charging view is present.
				batteryContainer.setVisibility(this.chargeView == null ? View.VISIBLE : View.INVISIBLE);

			} else {
				// On hide, the clean view is set done and its container emptied; the charging view
				// is released but its reference is kept.
				HealthChargeSlideView.this.chargingObserver.clearCharging();
				if (this.chargeView != null) {
					this.chargeView.release();
				}
			}
		}

		void showChargingInView() {
			synchronized (chargeLock) {
				// A previous view is released and reset first, so only one charging view lives in
				// the container.
				if (chargeView != null) {
					chargeView.release();
                    resetChargeViews();
				}
				this.chargeView = new ChargingAnimationView(HealthChargeSlideView.this.getContext());
				ViewHelper.setAlpha(chargeView, 0.0f);
				this.chargingContainer.addView(chargeView);
				clearCharging();
				// Example: a lastCleanTime of 0 (never cleaned) makes now - lastCleanTime far
				// above 300000 ms, so the icon path runs. A clean 2 minutes ago gives 120000 and
				// goes straight to the cards without an app list. The now > lastCleanTime check
				// also sends a clock set backwards to the icon path.
				long now = System.currentTimeMillis();
				//if user quick plugged/unplugged in last 5 min, don't do clean
				if (now > lastCleanTime && 300000L > now - lastCleanTime) {
					//start loading card immediately
					LockerApp.post(new Runnable() {
						@Override
						public void run() {
							// Null lists make startCharging skip cleaning and play the plain
							// charging animation.
							setCardsThen(null, null);
						}
					});
					return;
				}

				//get clean app list first
				TaskManager.getInstance(LockerApp.instance).loadAppIcons(new TaskManager.IconsCallback() {
					@Override
					public void onIconsLoaded(final List<String> packageNames, final List<Drawable> icons) {
						// Icons arrive on the TaskManager callback; the work is posted back
						// through LockerApp.post before any views are touched.
						LockerApp.post(new Runnable() {
							@Override
							public void run() {
								setCardsThen(packageNames, icons);
							}
						});
					}
				});
			}
		}

		/**
		 * Doesn't start charging itself: it sets a listener so startCharging runs once the card
		 * list reports its cards shown, replacing any earlier listener.
		 */
		void setCardsThen(final List<String> packageNames, final List<Drawable> icons) {
			HealthChargeSlideView.this.cardListView.setCardShowListener(new CardListView.CardShowListener() {
				@Override
				public void onCardsShown(List<LockscreenCardView> cardViews) {
					startCharging(packageNames, icons);
				}
			});
		}

		void startCharging(final List<String> packageNames, final List<Drawable> icons) {
			//show charging logo animation, then slide up view after animation end
			synchronized (chargeLock) {
                // chargeView may have been reset since the icons were requested; with no view,
                // nothing happens.
                if (chargeView != null) {
                    batteryContainer.setVisibility(View.GONE);
                    HealthChargeSlideView.this.cardListView.setPaused(true);

                    ChargingAnimationView.ChargingCallback callback = new ChargingAnimationView.ChargingCallback() {
                        @Override
                        public void onAnimationFinished() {
                            onChargeFinished(true);
                        }

                        @Override
                        public void onCleanFinished() {
                            clearCharging();
                        }
                    };

                    // Removes any guide card with counter rollback, since the card list takes its
                    // place.
                    guideController.removeGuide(true);

                    isChargingAnimating = true;
                    final boolean hasApps = icons != null && icons.size() > 0;
                    // Example: with 8 icons, BatteryCalc.getSuggestedCount(8) must reach 5 for
                    // cleaning to run; with no icons toClear is 0 and the plain animation plays.
                    final int toClear = hasApps ? BatteryCalc.getSuggestedCount(icons.size()) : 0;
                    if (hasApps && toClear >= 5 && LockerPrefs.isCleanChargingEnabled()) {
                        if (LockerPrefs.isInnerDialogShowCompleted()) {
                            // Killing background apps runs on a new thread, off the UI thread.
                            // lastCleanTime is set straight away, so a replug within 5 minutes
                            // skips the next clean.
                            new Thread() {
                                @Override
                                public void run() {
                                    super.run();
                                    TaskManager.getInstance(LockerApp.instance).killBackgroundApps(packageNames);
                                }
                            }.start();
                            lastCleanTime = System.currentTimeMillis();

                            // A new clean view is made for each clean; the field keeps it for
                            // resetChargeViews, clearCharging and the fade-out.
                            cleanView = new ChargeCleanView(getContext());
                            cleanView.setVisibility(View.INVISIBLE);
                            cleanContainer.addView(cleanView);
                            cleanView.setDrawables(icons);
                            chargeView.setBoostTime(toClear);
                            chargeView.setVisibility(VISIBLE);
                            chargeView.startCleaning(cleanView, callback);
                        } else {
                            chargeView.startCharging(callback);
                        }
                    } else {
                        chargeView.startCharging(callback);
                    }

                    // The drawer slides down only if there are cards to move.
                    if (HealthChargeSlideView.this.cardListView.getCardCount() > 0) {
                        animateListSlide(true);
                    }
                }
			}
		}

		/**
		 * Sets the clean view to done and hidden, then empties its container; the cleanView field
		 * still refers to the detached view.
		 */
		void clearCharging() {
			if (cleanView != null) {
				cleanView.setCleanState(ChargeCleanView.CleanState.DONE);
				cleanView.setVisibility(INVISIBLE);
			}
			cleanContainer.removeAllViews();
		}
	}

	public HealthChargeSlideView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public HealthChargeSlideView(Context context) {
		super(context);
		init(context);
	}

	/**
	 * Inflates the layout and initializes the views.
	 *
	 * @param context
	 */
	private void init(Context context) {
		this.context = context;
		// Inflation must come before initViews, whose findViewById calls depend on it.
		inflate(context, R.layout.lock_screen_layout, this);

		// Registered for the lifetime of this view; level and charging changes arrive in
		// onLevelChanged and onChargingChanged.
		BatteryMonitor.getInstance(context).addLevelListener(this);

		WindowManager wm = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
		// Full display size in pixels; screenHeight sets the slide target in animateListSlide.
		this.screenWidth = wm.getDefaultDisplay().getWidth();
		this.screenHeight = wm.getDefaultDisplay().getHeight();

        BatteryMonitor.BatteryState state = BatteryMonitor.getInstance(LockerApp.instance).getCurrent();
        // A null state counts as not charging.
        isCharging = state != null && state.isCharging();

		initViews();
	}

	@Override
	public void onClick(View view) {
		// Only the weather area is registered with this listener, in initViews.
		if (R.id.lk_weather_area == view.getId()) {
			new WeatherMorePage().show();
            StatsReporter.reportEventNumber("lwcc", "lwc", 1);
		}
	}

	@SuppressLint("NewApi")
	private void initViews() {
		this.cardContainer = (ViewGroup) findViewById(R.id.ls_card_container);

		// The card container's top margin is the charging view margin plus 25 dp; setInnerDialog
		// recomputes it the same way when the dialog is removed.
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) cardContainer.getLayoutParams();
		int marginHeight = this.getResources().getDimensionPixelSize(R.dimen.lk_charging_anim_view_margin_top);
		lp.topMargin = marginHeight + UiUtils.dpToPx(LockerApp.instance, 25);
		this.cardContainer.setLayoutParams(lp);
		this.cardDrawer = (CardListDrawerView) this.cardContainer.findViewById(R.id.ls_drawer_view);
        this.cardListView = (CardListView) this.cardDrawer.findViewById(R.id.ls_cardlv);
		// The drawer and the list hold references to each other.
		this.cardDrawer.setCardListView(this.cardListView);
		this.cardListView.setCardListDrawerView(this.cardDrawer);

		// Created here, after cardListView is set, because the observer's field initializers read
		// it.
		this.chargingObserver = new ChargingObserver();
		this.cardListView.registerAdapterObserver(this.chargingObserver);
		this.timeText = (TextView) findViewById(R.id.lock_screen_current_time);
		this.timeText.setTypeface(TypefaceLoader.loadTypeface(this.context, Typeface.BOLD));

		this.weekDayText = (TextView) findViewById(R.id.lock_screen_week_day);
		this.slideHint = (SlideUnlockHintView) findViewById(R.id.lock_screen_bottom_slide);
		
		this.menuView = (LockScreenMenuView)findViewById(R.id.ls_menu_view);

        this.batteryStatusView = (ChargingBatteryStatusView) findViewById(R.id.view_status_battery);
        this.batteryPercentText = (CustomFontTextView) findViewById(R.id.view_status_battery_percent);

		BatteryMonitor.BatteryState state = BatteryMonitor.getInstance(context).getCurrent();
		// With no battery state yet, the readout keeps its layout defaults until onLevelChanged.
		if (state != null) {
			int level = state.level;
			this.batteryStatusView.setLevel(level);
			this.batteryPercentText.setText(level + "%");
		}
		this.shadowHeader = findViewById(R.id.ls_card_shadow_header);
		this.shadowFooter = findViewById(R.id.ls_card_shadow_footer);
        
        findViewById(R.id.lk_weather_area).setOnClickListener(this);
        this.weatherImage = (ImageView) findViewById(R.id.screen_weather_img);
        this.weatherTemp = (TextView) findViewById(R.id.screen_weather_temp);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// ACTION_TIME_TICK is sent once a minute and reaches only receivers registered in code, so
		// the receiver is registered while attached and updateTime refreshes at once rather than
		// waiting for the next tick.
		final IntentFilter tickFilter = new IntentFilter();
		tickFilter.addAction(Intent.ACTION_TIME_TICK);

		getContext().registerReceiver(this.timeTickReceiver, tickFilter);
		updateTime();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Pairs with the registration in onAttachedToWindow.
		getContext().unregisterReceiver(this.timeTickReceiver);
	}

    /**
     * Expects a non-null temperature; its icon resource and display string replace the current
     * ones.
     */
    public void setWeather(CurrentTemperature temperature) {
        this.weatherImage.setImageResource(temperature.iconRes);
        this.weatherTemp.setText(temperature.toDisplayString());
    }

    /**
     * True only while a guide view exists and is visible.
     */
    public boolean isGuideShowing() {
		return this.guideController.guideView != null && this.guideController.guideView.getVisibility() == View.VISIBLE;
	}

	public boolean isChargingViewShowing() {
		return this.chargingObserver.isChargingShowing();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		//in charging animation/card slide up, eat event, don't pass down to cards
		if (this.isChargingAnimating || this.isListSlidUp) {
			return true;
		}

		return super.onInterceptTouchEvent(ev);
	}

	/**
	 * Uses INVISIBLE rather than GONE, so the drawer keeps its space in the layout while a guide
	 * card shows.
	 */
	private void setListVisible(boolean visible) {
		this.cardDrawer.setVisibility(visible ? VISIBLE :INVISIBLE);
		this.cardListView.setVisibility(visible ? VISIBLE :INVISIBLE);
	}

	public LockScreenMenuView getMenuView() {
		return menuView;
	}

    public CardListDrawerView getCardDrawer() {
        return cardDrawer;
    }

	public CardListView getCardListView() {
		return this.cardListView;
	}

	private void updateTime() {
		Calendar c = Calendar.getInstance();
		// 24-hour, zero-padded: 9:05 becomes "09:05".
		String time = String.format(Locale.getDefault(), "%02d:%02d", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
		this.timeText.setText(time);

		long time_now = System.currentTimeMillis();
		final String dayString = DateUtils.formatDateTime(this.context, time_now, DateUtils.FORMAT_SHOW_DATE
				| DateUtils.FORMAT_ABBREV_MONTH);
		final String weekString = DateUtils.formatDateTime(this.context, time_now, DateUtils.FORMAT_SHOW_WEEKDAY);
		// All whitespace is stripped from the date string, then two spaces and the weekday are
		// appended.
		final String totalString = dayString.replaceAll("\\s*", "") + "  " + weekString;
		this.weekDayText.setText(totalString);
	}

    /**
     * Only the header's visibility is compared; this method always sets the header and footer
     * together.
     */
    public void setShadowVisibility(boolean visible) {
        final int vis = visible ? VISIBLE : INVISIBLE;
        if (this.shadowHeader.getVisibility() != vis) {
            this.shadowHeader.setVisibility(vis);
            this.shadowFooter.setVisibility(vis);
        }
    }

	/**
	 * Both branches change the hint after a 200 ms delay through LockerApp, while the charging
	 * view is updated at once.
	 */
	public void setGuideVisible(final boolean visible) {
		if (visible) {
			LockerApp.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Stopping first restarts an animation that may already be running.
					slideHint.stopAnimation();
					slideHint.startAnimation();
				}
			}, 200);


		} else {
			LockerApp.postDelayed(new Runnable(){
				@Override
				public void run() {
					slideHint.stopAnimation();
				}
			}, 200);
		}

		slideHint.requestLayout();
        // Showing the page calls setChargingVisible(true), which may start charging or show a
        // guide; hiding clears and releases the charging views.
        chargingObserver.setChargingVisible(visible);
	}

	/**
	 * Lock shared by showChargingInView, startCharging and resetChargeViews.
	 */
	private final Object chargeLock = new Object();

	private TimeTickReceiver timeTickReceiver = new TimeTickReceiver();

	/**
	 * Chooses and shows at most one guide card in the card container. guideType records which one
	 * is shown: 0 none, 1 notification guide, 2 quick start, 3 battery card. Priority runs battery
	 * card, then notification guide, then quick start.
	 */
	private class GuideController {
		private View guideView;

		private int guideType = 0;
		boolean showNextGuide() {
			// The battery card shows at most once, because the count is set to 1 when it is shown.
			if (BatteryCardHelper.canShowBatteryCard() &&
					LockerPrefs.getBatteryCardShowCount() < 1) {
				// Prefs are written before the existing-guide check, so an early return still
				// records a show.
				LockerPrefs.markBatteryCardShowTime();
				LockerPrefs.setBatteryCardShowCount(1);

				if (guideView != null) {
					// A battery card already present is kept; any other guide is removed and
					// replaced.
					if (guideType == 3) {
						return true;
					} else {
						HealthChargeSlideView.this.cardContainer.removeView(guideView);
						guideType = 0;
					}
				}
                guideView = BatteryCardHelper.createBatteryInfoCard();
                StatsReporter.reportEventNumber("kbicc", "bics", 1);
                guideType = 3;
				StatsReporter.reportEventNumber("msgc", "mgs", 1);
			} else if (NotifGuideView.shouldShowGuide(HealthChargeSlideView.this.context)) {
				LockerPrefs.setNotifGuideCardShowTime(System.currentTimeMillis());
				LockerPrefs.setNotificationGuideViewShowCount(LockerPrefs.getNotificationGuideViewShowCount() + 1);

				// An existing notification guide is kept and a quick start or battery card is
				// replaced; any other type with a view present throws.
				if (guideView != null) {
					if (guideType == 1) {
						return true;
					} else if (guideType == 2 || guideType == 3) {
						HealthChargeSlideView.this.cardContainer.removeView(guideView);
						guideType = 0;
					} else {
						throw new IllegalStateException();
					}

				}
				final NotifGuideView notifGuide = new NotifGuideView(HealthChargeSlideView.this.context);
                notifGuide.setOnCloseBtClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						guideController.hideGuide();
						StatsReporter.reportEventNumber("msgc", "mgcc", 1);
					}
				});
                notifGuide.setOnOpenBtClickListener(new OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {
                        StatsReporter.reportEventNumber("msgc", "mgoc", 1);
                        // If notification access is already granted, the feature is enabled now
                        // and the guide hides after 2 s of the success display; otherwise enabling
                        // waits until after unlock and the guide stays.
                        if (NotificationRepository.getInstance(context).isListenerEnabled()) {
                            NotificationRepository.getInstance(context).setEnabled(true);
                            notifGuide.showSuccess();
                            HealthChargeSlideView.this.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    guideController.hideGuide();
                                }
                            }, 2000);
                        } else {
                            // enable once the screen is unlocked
                            LockScreenWindow.getInstance().runAfterUnlock(new Runnable() {
                                @Override
                                public void run() {
                                    NotificationRepository.getInstance(context).setEnabled(true);
                                }
                            });
                        }
                    }
                });

				guideView = notifGuide;
				guideType = 1;
				StatsReporter.reportEventNumber("msgc", "mgs", 1);
			} else if (QuickStartConfig.shouldShowQuickStart()) {
				LockerPrefs.setQsGuideLastShownTime(System.currentTimeMillis());
				LockerPrefs.setQsGuideShownCount(LockerPrefs.getQsGuideShownCount() + 1);

				// Unlike the notification branch, a notification guide is replaced here, while an
				// existing quick start or battery card is kept and true is returned.
				if (guideView != null) {
					if (guideType == 1) {
						HealthChargeSlideView.this.cardContainer.removeView(guideView);
						guideType = 0;
					} else if (guideType == 2 || guideType == 3) {
						return true;
					} else {
						throw new IllegalStateException();
					}

				}
				guideView = QuickStartCards.create(new QuickStartCards.OnCardClickListener() {
					@Override
					public void onCardClick() {
                        StatsReporter.reportEventNumber("qsak", "qsagc", 1);
                        new QuickStartSettingActivity().show();
						guideController.hideGuide();
					}
				}, HealthChargeSlideView.this.cardContainer);
				guideType = 2;
                StatsReporter.reportEventNumber("qsak", "qsags", 1);
			} else {
				//no guide view to show
				hideGuide();
				return false;
			}

			// Adding the guide hides the card list until removeGuide shows it again.
			HealthChargeSlideView.this.cardContainer.addView(guideView);
			setListVisible(false);

			return true;
		}

		void hideGuide() {
			removeGuide(false);
		}

		/**
		 * Rollback applies when a card view replaces the guide, so that show isn't counted: a
		 * notification count of 3 goes back to 2 and its time to 0. Battery card shows aren't
		 * rolled back; any other type throws.
		 */
		void removeGuide(final boolean becauseAddingCardView) {
			if (this.guideView != null) {
				// roll back the counters saved when the guide was shown
				if (becauseAddingCardView) {
					if (guideType == 1) {
						LockerPrefs.setNotificationGuideViewShowCount(LockerPrefs.getNotificationGuideViewShowCount() - 1);
						LockerPrefs.setNotifGuideCardShowTime(0);
					} else if (guideType == 2) {
						LockerPrefs.setQsGuideShownCount(LockerPrefs.getQsGuideShownCount() - 1);
						LockerPrefs.setQsGuideLastShownTime(0);
					} else if (guideType != 3) {
						throw new IllegalStateException();
					}
				}
				HealthChargeSlideView.this.cardContainer.removeView(this.guideView);
				setListVisible(true);

				this.guideView = null;
				this.guideType = 0;
				// With the guide gone, the charging view replays its transition for the current
				// card count.
				HealthChargeSlideView.this.chargingObserver.refreshCharging();
			}
		}
	}

    private class TimeTickReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            updateTime();
        }
    }

    /**
     * Animates the percent from 1 to 0 over 300 ms, starting at 1 even if animPercent was only
     * partway, then runs the action. With the percent already 0, the action runs at once. A null
     * action is allowed.
     */
    public void animateThenRun(final Runnable action) {
		if (this.animPercent != 0) {
			ValueAnimator animator = ValueAnimator.ofFloat(1.0f, 0.0f);
			animator.setDuration(300);
			animator.setInterpolator(new DecelerateInterpolator());
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					float percentage = (Float) animation.getAnimatedValue();
					setAnimPercent(percentage);
				}
			});
			animator.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					if (action != null) {
						action.run();
					}
				}
			});
			animator.start();
		} else {
			if (action != null) {
				action.run();
			}
		}
	}

	/**
	 * Moves and scales the time and date text.
	 *
	 * 0.0f keeps the laid-out position, 1.0f applies the full offset
	 * @param percent The fraction of the offset to apply
	 */
	public void setAnimPercent(float percent) {
		// Origins are read from the current layout positions, so the first call should come after
		// layout.
		if (!this.animInitialized) {
			captureAnimOrigins();
			this.animInitialized = true;
		}

		this.animPercent = percent;

		float translationX = this.timeOffsetX * percent;
		float translationY = this.timeOffsetY * percent;
		// The time scale shrinks linearly: percent 0 gives 1.0, 0.5 gives 0.75 and 1 gives 0.5.
		float scale = 0.5f * -percent + 1;
		ViewHelper.setTranslationX(this.timeText, translationX);
		ViewHelper.setTranslationY(this.timeText, translationY);
		ViewHelper.setScaleX(this.timeText, scale);
		ViewHelper.setScaleY(this.timeText, scale);

		translationX = this.dateOffsetX * percent;
		translationY = this.dateOffsetY * percent;
		// The date scale is 1 for any percent, so the date only moves.
		scale = 0.0f * percent + 1;
		ViewHelper.setTranslationX(this.weekDayText, translationX);
		ViewHelper.setTranslationY(this.weekDayText, translationY);
		ViewHelper.setScaleX(this.weekDayText, scale);
		ViewHelper.setScaleY(this.weekDayText, scale);
	}

	/**
	 * Save the original positions of the views that need to be animated.
	 */
	private void captureAnimOrigins() {
		Resources res = getResources();

        //Time text
		ViewHelper.setPivotX(this.timeText, 0.5f);
		ViewHelper.setPivotY(this.timeText, 0.5f);

		final int animTimeLeft = res.getDimensionPixelSize(R.dimen.ls_time_anim_left);
		final int animTimeTop = res.getDimensionPixelSize(R.dimen.ls_time_anim_top);

		final int timeLeft = this.timeText.getLeft();
		final int timeTop = this.timeText.getTop();
		// Offsets are target minus laid-out position: a target left of 48 and a current left of
		// 300 give timeOffsetX -252, reached at percent 1.
		this.timeOffsetX = animTimeLeft - timeLeft;
		this.timeOffsetY = animTimeTop - timeTop;

        //Date text
		ViewHelper.setPivotX(this.weekDayText, 0.5f);
		ViewHelper.setPivotY(this.weekDayText, 0.5f);

 		// The date target's left edge is the time target plus half the time width, which is the
 		// width at scale 0.5, plus the ls_date_anim_left gap.
 		final int animDateLeft = animTimeLeft + (int) (this.timeText.getWidth() * 0.5f) +
				res.getDimensionPixelSize(R.dimen.ls_date_anim_left);

		int animDateTop;
		int timeBaseline = this.timeText.getBaseline();
		// With a positive baseline, the date baseline is placed at half the time baseline: a time
		// baseline of 120 and a date baseline of 30 put the date 60 - 30 = 30 px below the time
		// target top. Otherwise heights are used instead, at a quarter of the time height minus
		// half the date height.
		if (timeBaseline > 0) {
			animDateTop = animTimeTop + (int) (timeBaseline * 0.5f) -
					(int) (this.weekDayText.getBaseline() * 1.0f);
		} else {
			animDateTop = animTimeTop + (int) (this.timeText.getHeight() * 0.5f / 2) -
					(int) (this.weekDayText.getHeight() * 1.0f / 2);
		}

		final int dateLeft = this.weekDayText.getLeft();
		final int dateTop = this.weekDayText.getTop();
		this.dateOffsetX = animDateLeft - dateLeft;
		this.dateOffsetY = animDateTop - dateTop;
	}

	@Override
	public void onLevelChanged(int level) {
		//update battery level and refresh
        this.batteryPercentText.setText(String.valueOf(level) + "%");
		this.batteryStatusView.setLevel(level);
	}

	@Override
	public void onChargingChanged(boolean charging) {
        //update charging state in memory, if screen off, state be used on screen on
		this.isCharging = charging;
        if (charging) {
			//cancel last fade out
			LockerApp.removeCallbacks(hideChargingRunnable);

			//do screen refresh if on
			if (LockScreenWindow.getInstance().isLockScreenShown()) {
				// showChargingView posts the work through LockerApp, so the view is built after
				// this callback returns.
				showChargingView();
			}
		} else {
			//hide charging view
            LockerApp.postDelayed(hideChargingRunnable, 2000);
		}
	}

    /**
     * Posted 2 s after unplugging; a replug within that time removes it in onChargingChanged, so a
     * quick unplug and replug keeps the animation.
     */
    private Runnable hideChargingRunnable = new Runnable() {
        @Override
        public void run() {
            chargingObserver.startFadeOut();
        }
    };

	public void showChargingView() {
        LockerApp.post(new Runnable() {
			@Override
			public void run() {
				HealthChargeSlideView.this.chargingObserver.showChargingInView();
			}
		});
	}

	/**
	 * Slide-up measures the first card's on-screen top, or the list's when there is no card, and
	 * moves the drawer down so that top reaches half the screen height plus a divider margin.
	 * Example: a screen of 1920 and a margin of 40 give a target of 1000; a top of 700 gives
	 * listOffset 300. A top already at or below the target leaves the drawer and listOffset
	 * unchanged.
	 */
	private void animateListSlide(boolean slideUp) {
		if (slideUp) {
			View firstCard = this.cardListView.getChildAt(0);
			Rect rect = new Rect();
			if (firstCard != null) {
				firstCard.getGlobalVisibleRect(rect);
			} else {
				// no card: use the list's bounds
				this.cardListView.getGlobalVisibleRect(rect);
			}

			int top = rect.top;

			int dividerMargin = this.context.getResources().getDimensionPixelSize(R.dimen.lk_screen_listview_anim_divider);
			int targetPos = (int)(screenHeight * 0.5 + dividerMargin);
			if (top < targetPos) {
				this.listOffset = targetPos - top;
				TranslateAnimation translate = new TranslateAnimation(0, 0, 0, this.listOffset);
				translate.setDuration(500);
				// setFillAfter keeps the drawer drawn at its end offset; the view's layout bounds
				// stay where they were.
				translate.setFillAfter(true);
				this.cardDrawer.startAnimation(translate);
			}

		} else {
			// Slides back from the stored listOffset to 0.
			TranslateAnimation translate = new TranslateAnimation(0, 0, this.listOffset,0);
			translate.setDuration(500);
			translate.setFillAfter(true);
			this.cardDrawer.startAnimation(translate);
		}

		// Set even when no slide-up animation ran, so a later slide-down still runs from
		// listOffset.
		this.isListSlidUp = slideUp;
	}

    /**
     * Adds or removes the camera background view.
     *
     * @param on
     */
    public void setCameraView(boolean on) {
        // The tag lets the off branch find the view again; each call with on adds another view,
        // and off removes the first one found.
        final String tag = "camera_view";
        if (on) {
            View camera_view = LockerApp.getInflater().inflate(R.layout.lk_camera_bkg, null);
            camera_view.setTag(tag);
            ((ViewGroup) findViewById(R.id.page_content))
                    .addView(camera_view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            View camera_view = findViewWithTag(tag);
            if (camera_view != null) {
                ((ViewGroup) findViewById(R.id.page_content))
                        .removeView(camera_view);
            }
        }
    }

    /**
     * Restarts the slide hint animation.
     */
    public void refreshHint() {
        slideHint.refreshLayout();
        slideHint.stopAnimation();
        slideHint.startAnimation();
    }

    public void setInnerDialog(View view) {
        final ViewGroup dialogArea = (ViewGroup) findViewById(R.id.view_innner_dialog_area);
        final ViewGroup dialogContainer = (ViewGroup) findViewById(R.id.inner_dialog_container);
        final View remainTimeView = findViewById(R.id.lock_screen_week_day_layout);

        // Null removes the dialog and restores the centered time layout and default margins; a
        // view stacks the dialog, charging container and cards below a left-aligned time block.
        if (view == null) {
            final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) remainTimeView.getLayoutParams();
            dialogArea.setVisibility(View.INVISIBLE);
            dialogContainer.removeAllViews();
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            layoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.charge_remain_time_margin_top);
            remainTimeView.setLayoutParams(layoutParams);
            final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) chargingObserver.chargingContainer.getLayoutParams();
            params.topMargin = getResources().getDimensionPixelSize(R.dimen.lk_charging_anim_view_margin_top);
            chargingObserver.chargingContainer.setLayoutParams(params);
            final ViewGroup.MarginLayoutParams cardParams = (ViewGroup.MarginLayoutParams) this.cardContainer.getLayoutParams();
            int marginHeight = this.getResources().getDimensionPixelSize(R.dimen.lk_charging_anim_view_margin_top);
            cardParams.topMargin = marginHeight + UiUtils.dpToPx(LockerApp.instance, 25);
            this.cardContainer.setLayoutParams(cardParams);
        } else {
            dialogArea.setVisibility(View.VISIBLE);
            dialogContainer.removeAllViews();
            dialogContainer.addView(view);
            final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) remainTimeView.getLayoutParams();
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);
            final int originTopMargin = getResources().getDimensionPixelSize(R.dimen.charge_remain_time_margin_top);
            // Example: a default time margin of 40 px becomes 20 px while the dialog shows.
            layoutParams.topMargin = originTopMargin / 2;
            remainTimeView.setLayoutParams(layoutParams);

            final RelativeLayout.LayoutParams dialogParams = (RelativeLayout.LayoutParams) dialogArea.getLayoutParams();
            // Each block's top margin builds on the one before: the dialog sits below the time
            // margin plus two divider heights, the charging container below the dialog, and the
            // cards 25 dp below the charging container.
            dialogParams.topMargin = layoutParams.topMargin + getResources().getDimensionPixelSize(R.dimen.divider_time_weather_height) + getResources().getDimensionPixelSize(R.dimen.divider_time_weather_inner_dialog);
            dialogArea.setLayoutParams(dialogParams);

            final RelativeLayout.LayoutParams chargingParams = (RelativeLayout.LayoutParams) chargingObserver.chargingContainer.getLayoutParams();
            chargingParams.topMargin = dialogParams.topMargin + getResources().getDimensionPixelSize(R.dimen.inner_guide_dialog_margin_top);
            chargingObserver.chargingContainer.setLayoutParams(chargingParams);

            final ViewGroup.MarginLayoutParams cardParams = (ViewGroup.MarginLayoutParams) this.cardContainer.getLayoutParams();
            int marginHeight = chargingParams.topMargin +UiUtils.dpToPx(LockerApp.instance, 25);
            cardParams.topMargin = marginHeight;
            this.cardContainer.setLayoutParams(cardParams);
        }
    }
}
