/*
 * Shows and hides a full-screen lock view as an overlay window added through WindowManager, driven
 * by screen on/off broadcasts, alarm broadcasts and call-state changes. One lazily created
 * instance holds all the state: the inflated view tree, a two-page pager whose page 1 is the
 * charge view and page 0 a container run by a LockViewController, a visible flag for the attached
 * window, and a separate ScreenStateTracker flag that drives show and hide reporting and ad
 * callbacks. showLockScreen attaches the window only while visible is false. hideLockScreen
 * detaches it and forces the tracker to hidden. Upward swipes on the small camera icon animate the
 * content away and hand off to CameraLauncher, which watches which app is in the foreground, and
 * the wallpaper bitmap is reloaded when its path changes and again each day.
 */
package com.syvabex.lockscreen;

import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nineoldandroids.view.ViewHelper;
import com.duapps.ad.DuNativeAd;
import com.syvabex.lockscreen.ad.BatteryEventReporter;
import com.syvabex.lockscreen.ad.WeatherAdLoader;
import com.syvabex.lockscreen.ad.transfer.TransferManager;
import com.syvabex.lockscreen.ad.notification.NotificationAdManager;
import com.syvabex.lockscreen.ad.toolbox.LockScreenView;
import com.syvabex.lockscreen.card.CardItem;
import com.syvabex.lockscreen.card.CardManagerRegistry;
import com.syvabex.lockscreen.card.CardManager;
import com.syvabex.lockscreen.card.LockscreenCardView;
import com.syvabex.lockscreen.controlpanel.ControlPanel;
import com.syvabex.lockscreen.controlpanel.ControlPanelSwipeHandler;
import com.syvabex.lockscreen.guide.SyslockGuide;
import com.syvabex.lockscreen.security.PasswordManager;
import com.syvabex.lockscreen.ui.CardListDrawerView;
import com.syvabex.lockscreen.ui.CardListView;
import com.syvabex.lockscreen.ui.HealthChargeSlideView;
import com.syvabex.lockscreen.ui.LockScreenMenuView;
import com.syvabex.lockscreen.ui.LockViewPager;
import com.syvabex.lockscreen.ui.WallpaperView;
import com.syvabex.lockscreen.ui.chargingviews.AnimationEndAdapter;
import com.syvabex.lockscreen.ui.input.KeyEventHandler;
import com.syvabex.lockscreen.util.BatteryMonitor;
import com.syvabex.lockscreen.util.ForegroundWatcher;
import com.syvabex.lockscreen.util.NetworkUtils;
import com.syvabex.lockscreen.util.StringUtils;
import com.syvabex.lockscreen.util.SystemHelper;
import com.syvabex.lockscreen.util.ToastUtils;
import com.syvabex.lockscreen.wallpaper.WallpaperLoader;
import com.syvabex.lockscreen.wallpaper.WallpaperUtils;
import com.syvabex.lockscreen.weather.WeatherLoader;
import com.syvabex.lockscreen.weather.WeatherManager;
import com.syvabex.lockscreen.weather.WeatherMorePage;
import com.locker.lockscreen.security.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton overlay controller; it also acts as the listener for ad display, battery level, card
 * list, wallpaper download and weather updates, and relays each of these to its child views.
 */
public class LockScreenWindow
        implements BatteryEventReporter.AdShownListener, BatteryMonitor.BatteryLevelListener,
        CardManager.CardManagerListener, WallpaperLoader.WallpaperSetListener, WeatherLoader.WeatherListener {

    /**
     * volatile so that the double-checked locking in getInstance never hands out a reference to a
     * half-built window.
     */
    private static volatile LockScreenWindow sInstance;
    private ViewGroup windowContainer;
    private WindowManager windowManager = null;
    private final ScreenStateReceiver screenReceiver = new ScreenStateReceiver();
    private final AlarmReceiver alarmReceiver = new AlarmReceiver();
    /**
     * Uses the static nativeAd, which is set up when the class is initialised, before any instance
     * field, so it is never null here; this window is passed in as the AdShownListener.
     */
    private final BatteryEventReporter.AdController adController = BatteryEventReporter.createController(nativeAd, this);

    /**
     * Holds the shown flag that gates setLockScreenShown; it is separate from visible, which only
     * tracks whether lockView is attached to the window manager.
     */
    private final ScreenStateTracker screenState = new ScreenStateTracker();
    private Handler handler = new Handler(Looper.getMainLooper());
    private CameraLauncher cameraLauncher = new CameraLauncher();

    /**
     * Path of the last wallpaper that loaded with a non-null bitmap; updateWallpaper compares
     * against it to skip needless reloads.
     */
    private String wallpaperPath;
    private Bitmap wallpaperBitmap;

    private WindowManager.LayoutParams windowParams = null;
    private View lockView;
    private HealthChargeSlideView chargeSlideView;
    private WallpaperView wallpaperView;
    private View bottomLine;

    /**
     * elapsedRealtime of the last alarm broadcast; wasRecentlyActive uses it to keep the lock from
     * popping up over an alarm.
     */
    private long lastActionTime;
    /**
     * True when the device was charging at show time or started charging while shown; reportHide
     * sends it as 1 or 0.
     */
    private boolean chargingOnShow;
    /**
     * Stays 0 until the first show, and reportHide leaves out the duration in that case.
     */
    private long showTime;
    private final BatteryMonitor stateMonitor;

    /**
     * visible means lockView is attached; callActive is true for any call state other than idle
     * and makes showLockScreen return early.
     */
    private boolean visible;
    private boolean callActive;

    /**
     * Shared ad object for the lock scene; the screen-off broadcast preloads it and adController
     * is built on it.
     */
    public static final DuNativeAd nativeAd = new DuNativeAd(LockerApp.appContext, AppConfig.SCENE_CODE_1);

    /**
     * Any of these broadcasts reaches AlarmReceiver, which stamps lastActionTime and, without a
     * password, hides the lock.
     */
    private static final String[] alarmActions = new String[]{
            "com.android.deskclock.ALARM_ALERT",
            "com.android.deskclock.ALARM_ALERT",
            "com.android.alarmclock.ALARM_ALERT",
            "com.android.alarmclock.ALARM_ALERT",
            "com.samsung.sec.android.clockpackage.alarm.ALARM_ALERT",
            "com.htc.android.worldclock.ALARM_ALERT",
            "com.sonyericsson.alarm.ALARM_ALERT",
            "zte.com.cn.alarmclock.ALARM_ALERT",
            "com.motorola.blur.alarmclock.ALARM_ALERT"
    };

    /**
     * Package names of every activity that answers ACTION_DIAL, collected once in the constructor.
     */
    private Set<String> dialerPackages;
    private SystemLockDialogHelper innerDialogHelper;

    /**
     * Order matters: field initialisers (context, handler, phoneListener, receivers) run before
     * this body, the views must be inflated before initWindowParams because it builds the pager
     * and the camera touch handling, and the first wallpaper load is posted so it runs after
     * construction ends.
     */
    private LockScreenWindow() {
        IntentFilter screenFilter = new IntentFilter();
        screenFilter.addAction(Intent.ACTION_SCREEN_ON);
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        LockerApp.appContext.registerReceiver(screenReceiver, screenFilter);

        IntentFilter alarmFilter = new IntentFilter();
        for (String action : alarmActions) {
            alarmFilter.addAction(action);
        }
        // Both receivers are registered on the application context, so they stay registered for as
        // long as this singleton is alive.
        LockerApp.appContext.registerReceiver(alarmReceiver, alarmFilter);

        cardManager = CardManagerRegistry.getInstance(context);
        cardManager.setCardListener(this);

        dialerPackages = new HashSet<>();
        // Prefers resolvePackageName and falls back to activityInfo.packageName when that is
        // empty; the entry is skipped only when the fallback name is empty too.
        for (ResolveInfo resolveInfo : context.getPackageManager()
                .queryIntentActivities(new Intent(Intent.ACTION_DIAL), 0)) {
            String packageName = resolveInfo.resolvePackageName;
            if (TextUtils.isEmpty(packageName) && resolveInfo.activityInfo != null) {
                packageName = resolveInfo.activityInfo.packageName;
                if (TextUtils.isEmpty(packageName)) {
                    continue;
                }
            }
            dialerPackages.add(packageName);
        }

        ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
                .listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);

        // Inflated with no parent because lockView itself becomes the root of the overlay window
        // in showLockScreen.
        lockView = LayoutInflater.from(context).inflate(
                R.layout.lock_screen_slide_layout, null);
        // Must be focusable in touch mode to get key events, which are all handed to
        // KeyEventHandler.
        lockView.setFocusableInTouchMode(true);
        lockView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                return KeyEventHandler.getInstance().onKey(v, keyCode, event);
            }
        });

        windowContainer = (ViewGroup) lockView.findViewById(R.id.window_container);
        // Built in code rather than found in the layout; initPager later makes it page 1 of the
        // pager.
        chargeSlideView = new HealthChargeSlideView(context);
        lockContentView = lockView.findViewById(R.id.lock_screen_layout_two);
        wallpaperView = (WallpaperView) lockView.findViewById(R.id.lock_screen_layout);
        settingsButton = (ImageView) chargeSlideView.findViewById(R.id.lockscreen_settings);
        // menuView is assigned further down, but this listener only runs on a click, after the
        // constructor has finished.
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuView.setVisibility(View.VISIBLE);
            }
        });

        bottomLine = chargeSlideView.findViewById(R.id.iv_bottom_line);
        bottomLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lockViewPager.resetDrag();
            }
        });
        // Returning false lets the click listener above still fire after the drag controller has
        // seen the touch, so a tap resets the drag.
        bottomLine.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                lockViewPager.getDragCtlr().onTouch(false, event);
                return false;
            }
        });

        menuView = chargeSlideView.getMenuView();
        menuView.setOnMenuItemClickListener(new LockScreenMenuView.OnMenuItemClickListener() {
            @Override
            public void onItemClick(int index) {
                // Only indices 3 to 6 do anything: add a sample card, refresh the boost card, show
                // the charging view, or show the inner dialog if due; any other index is ignored.
                switch (index) {
                    case 3:
                        CardItem card = new CardItem();
                        card.iconRes = R.mipmap.lk_app_icon;
                        card.title = "Title";
                        card.subtitle = "This is message content.";

                        CardManagerRegistry.getInstance(LockerApp.appContext).onCardAdded(card);
                        break;
                    case 4:
                        CardManagerRegistry.getInstance(LockerApp.appContext).refreshBoostCard();
                        break;
                    case 5:
                        chargeSlideView.showChargingView();
                        break;
                    case 6:
                        innerDialogHelper.showIfDue();
                        break;
                }
            }
        });
        // Gives the menu the charge view to lay itself over.
        menuView.setMainView(chargeSlideView);

        cardDrawer = chargeSlideView.getCardDrawer();
        cardDrawer.setListener(cardDrawerListener);
        cardListView = chargeSlideView.getCardListView();
        // The card list reports ad display back through adController.
        cardListView.setAdShownListener(adController);

        stateMonitor = BatteryMonitor.getInstance(LockerApp.appContext);
        // The initial charging state is read once here. After that, onChargingChanged keeps
        // isCharging in step.
        BatteryMonitor.BatteryState state = stateMonitor.getCurrent();
        // A null battery state counts as not charging.
        isCharging = state != null && state.isCharging();
        stateMonitor.addLevelListener(this);

        // Also builds the pager and the camera touch handling, so it needs lockView and
        // chargeSlideView from the steps above.
        initWindowParams();

        // Posted with force set, so the wallpaper loads even though wallpaperPath is still null;
        // this also schedules the daily refresh.
        LockerApp.post(new Runnable() {
            @Override
            public void run() {
                updateWallpaper(true);
            }
        });
        // Created last; menu item 6 and setLockScreenShown use it only after construction.
        innerDialogHelper = new SystemLockDialogHelper(chargeSlideView);
    }

    /**
     * Double-checked locking: the first caller builds the instance, which registers the receivers
     * and phone listener; later callers get that same instance.
     */
    public static LockScreenWindow getInstance() {
        if (sInstance == null) {
            synchronized (LockScreenWindow.class) {
                if (sInstance == null) {
                    sInstance = new LockScreenWindow();
                }
            }
        }
        return sInstance;
    }

    /**
     * Created as a field initialiser, so it exists before the constructor registers it for
     * LISTEN_CALL_STATE.
     */
    private PhoneStateListener phoneListener = new PhoneStateListener() {
        private boolean inCallBefore;

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            // Ringing or off-hook hides the lock and remembers it. Returning to idle shows it
            // again only if this listener saw the call, so an idle report with no call before it
            // does nothing.
            callActive = state != TelephonyManager.CALL_STATE_IDLE;
            if (callActive) {
                hideLockScreen();
                inCallBefore = true;
            } else if (inCallBefore) {
                showLockScreen();
                inCallBefore = false;
            }
        }
    };

    @Override
    public void onCardsChanged() {
        // A change to the card set asks the manager to push out its pending cards, which then come
        // back through onCardAdded.
        cardManager.showPendingCards();
    }

    @Override
    public void onCardAdded(final CardItem card) {
        // The card view is built and added on the main-looper handler; a null card is ignored.
        if (card != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    LockscreenCardView cardView = new LockscreenCardView(context);
                    cardView.inflateCard();
                    cardView.setCardInfo(card);
                    chargeSlideView.getCardListView().addCard(cardView);
                }
            });
        }
    }

    @Override
    public void onCardRemoved(CardItem card) {
        // Removal runs right away on the calling thread, unlike onCardAdded.
        chargeSlideView.getCardListView().removeCardByInfo(card);
    }

    /**
     * Level changes are ignored; only the charging state matters here.
     */
    @Override
    public void onLevelChanged(int progress) {
    }

    /**
     * Charging that starts while the lock is shown also marks chargingOnShow, so the hide report
     * counts that session as charging.
     */
    @Override
    public void onChargingChanged(boolean charging) {
        // Keeps isCharging current; it is read when the lock is next shown.
        isCharging = charging;
        if (charging && screenState.shownState) {
            chargingOnShow = true;
        }
    }

    /**
     * Tracker state, not window attachment; see isShowing for the latter.
     */
    public boolean isLockScreenShown() {
        return screenState.shownState;
    }

    /**
     * Called only from ScreenStateTracker.updateShowState, and only when the shown state flips, so
     * each show gets exactly one matching hide report.
     */
    public void setLockScreenShown(boolean shown) {
        KeyEventHandler.getInstance().setLockShown(shown);
        // Read before the calls below change the views; the hide path passes it to onLockHidden.
        boolean charging = chargeSlideView.isChargingViewShowing();
        chargeSlideView.setGuideVisible(shown);
        cardListView.onScreenOn(shown);
        if (shown) {
            showTime = SystemClock.elapsedRealtime();
            // Starts from the current charging state; onChargingChanged can still set it to true
            // later in the session.
            chargingOnShow = isCharging;
            // The ad is not marked shown while the guide covers the screen.
            if (!chargeSlideView.isGuideShowing()) {
                adController.onLockShown();
            }
            CardManagerRegistry.getInstance(context).onStop();
            reportShow();
            StatsReporter.flushPending();
            StatsReporter.flushQueue();
            showControlPanel();
            LockDailyReporter.onLockShown();
            innerDialogHelper.showIfDue();
        } else {
            // The hide report goes out before the ad controller and card list are reset, so it
            // sees this session's ad state.
            reportHide();
            adController.onLockHidden(charging);
            // Drops this session's ad card so the next session can add a new one.
            if (adCard != null) {
                cardListView.dismissCard(adCard);
                adCard = null;
            }
        }
    }

    /**
     * Shows the control panel, bouncing and sized to the charge view, until the preference records
     * that it has been shown.
     */
    private void showControlPanel() {
        if (!LockerPrefs.isCtrlPanelShown()) {
            ControlPanel panel = new ControlPanel();
            panel.setPanelHeight(chargeSlideView.getHeight());
            panel.setBounceOnStart(true);
            panel.show();
        }
    }

    /**
     * Sends the current network type with the show event; a JSON error drops the report.
     */
    private void reportShow() {
        try {
            JSONObject params = new JSONObject();
            params.put("lsnt", NetworkUtils.getNetworkType(LockerApp.appContext));
            StatsReporter.reportJson("lwsc", params);
        } catch (JSONException e) {
        }
    }

    /**
     * For example, shown at elapsedRealtime 10000 and hidden at 25000 gives a duration of 15000
     * ms; the charging, ad and weather flags are sent as 1 or 0.
     */
    private void reportHide() {
        try {
            JSONObject params = new JSONObject();
            params.put("lsic", chargingOnShow ? 1 : 0);
            params.put("lsha", adController.isAdShown() ? 1 : 0);
            params.put("lshw", !TextUtils.isEmpty(LockerPrefs.getCurrentWeather()) ? 1 : 0);
            if (showTime != 0) {
                params.put("lsdt", SystemClock.elapsedRealtime() - showTime);
            }
            StatsReporter.reportJson("lsc", params);
        } catch (JSONException e) {
        }
    }

    public ScreenStateTracker getScreenState() {
        return screenState;
    }

    /**
     * The ad card added this session; cleared when the lock hides.
     */
    private LockscreenCardView adCard;

    /**
     * Wraps the ad view in a card that cannot be dragged sideways, adds it to the list, and
     * returns how many non-ad cards the list then holds.
     */
    @Override
    public int addAdCard(LockScreenView adView) {
        adCard = new LockscreenCardView(LockerApp.appContext) {
            @Override
            public void onCardClick() {
                super.onCardClick();
            }
        };
        adCard.setCanHorizontalDrag(false);
        adCard.setAdView(adView);
        CardListView cardList = chargeSlideView.getCardListView();
        cardList.addCard(adCard);
        return cardList.getNonAdCardSize();
    }

    /**
     * shownState is true from a show to the matching hide. pendingState is set when the screen
     * comes on while the keyguard is still up, and applyPendingShow finishes that show later.
     * Every change goes through updateShowState.
     */
    public class ScreenStateTracker {
        private boolean shownState;
        private boolean pendingState;

        /**
         * Turns a deferred show into a real one; does nothing when no show is pending.
         */
        public void applyPendingShow() {
            if (pendingState) {
                updateShowState(true);
                pendingState = false;
            }
        }

        /**
         * Checks the live power state, so an event that the power manager already contradicts is
         * ignored. For example, on=true with the screen on and the keyguard locked only sets
         * pendingState.
         */
        public void onScreenChanged(boolean on) {
            boolean locked = LockerApp.getKeyguardManager().inKeyguardRestrictedInputMode();
            boolean screenOn = LockerApp.getPowerManager().isScreenOn();
            if (on) {
                if (screenOn) {
                    if (locked) {
                        pendingState = true;
                    } else {
                        updateShowState(true);
                    }
                }
            } else {
                if (!screenOn) {
                    updateShowState(false);
                }
            }
        }

        /**
         * Drops stale events whose state no longer matches the screen, clears any pending show,
         * then acts only when shownState differs from the event; a locked keyguard turns a show
         * into a pending one again.
         */
        void onScreenChangedLater(boolean on) {
            if (on != LockerApp.getPowerManager().isScreenOn()) {
                return;
            }
            pendingState = false;
            boolean locked = LockerApp.getKeyguardManager().inKeyguardRestrictedInputMode();
            if (!shownState && on) {
                if (locked) {
                    pendingState = true;
                } else {
                    updateShowState(true);
                }
            } else if (shownState && !on) {
                updateShowState(false);
            }
        }

        /**
         * Used by hideLockScreen so the tracker cannot stay shown once the window has gone.
         */
        public void forceHide() {
            updateShowState(false);
        }

        /**
         * The only caller of setLockScreenShown; repeated requests for the same state do nothing.
         */
        private void updateShowState(boolean show) {
            if (shownState != show) {
                shownState = show;
                setLockScreenShown(show);
            }
        }
    }

    /**
     * True only while the window is attached and the tracker also counts it as shown.
     */
    @Override
    public boolean isLockShowing() {
        return visible && screenState.shownState;
    }

    /**
     * Set to false by the screen-off broadcast.
     */
    private boolean cardSwipeEnabled = true;

    public boolean isCardSwipeEnabled() {
        return cardSwipeEnabled;
    }

    public void setCardSwipeEnabled(boolean enabled) {
        cardSwipeEnabled = enabled;
    }

    @Override
    public void onWeatherChanged(WeatherLoader.CurrentWeather weather) {
        // Converts the loader's weather into a temperature for the charge view.
        chargeSlideView.setWeather(WeatherManager.createCurrentTemperature(weather));
    }

    public void resetCardList() {
        cardListView.refreshQuickStart();
    }

    /**
     * The wallpaper check and the content translation reset run even when the method returns early
     * because of a call or because the locker switch is off.
     */
    public void showLockScreen() {
        updateWallpaper(false);
        ViewHelper.setTranslationY(lockContentView, 0f);
        if (callActive || !LockerPrefs.isLockerSwitchOn()) {
            return;
        }
        if (LockerPrefs.isFirstSetup()) {
            LockerPrefs.setFirstSetup(false);
        }

        // Runs on every call that passes the checks, whether or not the window is already
        // attached.
        pagerController.showLockView();
        LockerKeepActivity.startKeepActivity();

        if (!visible) {
            // Adds flags to the view's current visibility: fullscreen from API 16, immersive
            // sticky from API 18, and hide navigation only above API 18.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                int flagValue = lockView.getSystemUiVisibility();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    flagValue |= View.SYSTEM_UI_FLAG_FULLSCREEN;
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    flagValue |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                }
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    flagValue |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                }
                lockView.setSystemUiVisibility(flagValue);
            }

            // Clears views left in the container from a previous session and makes the bottom line
            // visible again.
            clearWindowContainer();
            try {
                // An IllegalStateException is ignored and setup goes on as if the add had worked.
                windowManager.addView(lockView, windowParams);
            } catch (SecurityException e) {
                // Not shown: visible stays false, so the next screen event tries again.
                StatsReporter.reportEventNumber("werc", "waes", 1);
                return;
            } catch (IllegalStateException e) {
            }
            // Puts the charge view back at x 0 in case a drag left it offset.
            ViewHelper.setX(chargeSlideView, 0f);
            chargeSlideView.setWeather(WeatherManager.getCurrentWeather());
            // The weather listener is registered only while the window is attached; hideLockScreen
            // removes it.
            WeatherLoader.addListener(this);
            // The card registry gets onPause while the window is attached and onStop when the
            // tracker reports a show.
            CardManagerRegistry.getInstance(context).onPause();
            visible = true;
        }
        // Opens on the charge page without a smooth scroll, even when the window was already
        // attached.
        lockViewPager.setCurrentItem(1);
    }

    /**
     * Closes the keep activity on every call, but the rest runs only while the window is attached.
     */
    public void hideLockScreen() {
        LockerKeepActivity.closeKeepActivity();
        if (!visible) {
            return;
        }
        WeatherLoader.removeListener(this);
        // Fetches the window manager again before removing; any error from removeView is ignored
        // and visible is cleared anyway.
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        try {
            windowManager.removeView(lockView);
            StatsReporter.reportEventNumber("lwack", "lwau", 1);
        } catch (Exception e) {
        }
        visible = false;
        // Moves the tracker to hidden, which runs the hide report and ad callbacks if it was still
        // shown.
        screenState.forceHide();
        TransferManager.getInstance().terminateIfIdle();
    }

    /**
     * The action is posted first and the hide follows 200 ms later, so the action runs while the
     * lock is still attached.
     */
    public void runAfterHide(Runnable action) {
        handler.post(action);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideLockScreen();
            }
        }, 200);
    }

    /**
     * With a password set, the action is stored in the pager controller and the pager scrolls to
     * page 0, the controller's page; otherwise the action runs and the lock hides.
     */
    public void runAfterUnlock(Runnable action) {
        if (PasswordManager.isSecurityEnabled()) {
            pagerController.setUnlockAction(action);
            clearWindowContainer();
            switchToCardPage();
        } else {
            runAfterHide(action);
        }
    }

    /**
     * Adds the view only if it is not already a child. Returns true for any non-null view, whether
     * it was added now or earlier, and false only for null.
     */
    public boolean attachView(View view) {
        boolean found = false;
        if (view != null) {
            for (int i = 0, len = windowContainer.getChildCount(); i < len; i++) {
                if (windowContainer.getChildAt(i) == view) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                windowContainer.addView(view);
            }
            found = true;
        }
        return found;
    }

    /**
     * Returns true only when the view was a child and has been removed.
     */
    public boolean detachView(View view) {
        boolean found = false;
        if (view != null) {
            for (int i = 0, len = windowContainer.getChildCount(); i < len; i++) {
                if (windowContainer.getChildAt(i) == view) {
                    found = true;
                    break;
                }
            }
            if (found) {
                windowContainer.removeView(view);
            }
        }
        return found;
    }

    /**
     * Also shows the bottom line again.
     */
    public void clearWindowContainer() {
        windowContainer.removeAllViews();
        bottomLine.setVisibility(View.VISIBLE);
    }

    /**
     * Null or unresolvable intents are dropped without notice; others get NEW_TASK and go through
     * runAfterUnlock.
     */
    public void launchIntent(final Intent intent) {
        if (intent != null) {
            if (intent.resolveActivity(LockerApp.appContext.getPackageManager()) != null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                runAfterUnlock(new Runnable() {
                    @Override
                    public void run() {
                        LockerKeepActivity.launch(intent);
                    }
                });
            }
        }
    }

    /**
     * Page 0 is the controller's container and page 1 the charge view, as set up in initPager.
     */
    public void switchToCardPage() {
        lockViewPager.setCurrentItem(0, true);
    }

    public void switchToLockPage() {
        lockViewPager.setCurrentItem(1, true);
    }

    public ControlPanelSwipeHandler getDragController() {
        return lockViewPager.getDragCtlr();
    }

    /**
     * touchStartY is the raw Y at ACTION_DOWN on the camera icon; screenHeight and screenWidth are
     * filled in by initWindowParams.
     */
    private ImageView settingsButton;
    private LockScreenMenuView menuView;
    private View lockContentView;
    private float touchStartY;
    private int screenHeight;
    private CardListDrawerView cardDrawer;
    private CardListView cardListView;
    /**
     * Kept in step by onChargingChanged after the constructor reads the first value.
     */
    private boolean isCharging;
    private com.syvabex.lockscreen.card.CardManagerRegistry cardManager;
    private int screenWidth;

    /**
     * Only card dismissal, right drag and drawer settle do any work here; the other callbacks are
     * empty.
     */
    private CardListDrawerView.DrawerListener cardDrawerListener = new CardListDrawerView.DrawerListener() {
        @Override
        public void onHorizontalDragStart() {
        }

        @Override
        public void onStackFromBottomChanged(boolean inView) {
        }

        @Override
        public void onCardSwipedAway(LockscreenCardView card) {
        }

        @Override
        public void onCardDismissed(LockscreenCardView card) {
            // Records when an ad card was dismissed.
            if (card != null && card.isAdCard()) {
                LockerPrefs.setAdCloseTime(System.currentTimeMillis());
            }
        }

        @Override
        public void onCardDraggedLeft(LockscreenCardView card) {
        }

        @Override
        public void onCardDraggedRight(LockscreenCardView card) {
            // A right drag marks an ad card as expanded, but only when it actually holds an ad
            // view.
            if (card != null && card.isAdCard()) {
                final View adView = card.getAdView();
                if (adView != null) {
                    card.expanded = true;
                }
            }
        }

        @Override
        public void onVerticalDragProgress(float offset) {
        }

        @Override
        public void onVerticalDragStart() {
        }

        @Override
        public void onDrawerSettling(boolean settling) {
        }

        @Override
        public void onDragReleased() {
        }

        @Override
        public void onDrawerSettled(boolean opened) {
            // When the drawer closes with an empty list, the shadow is hidden and the charge view
            // animates with nothing to run afterwards.
            if (!opened) {
                if (cardListView.getCount() == 0) {
                    chargeSlideView.setShadowVisibility(false);
                    chargeSlideView.animateThenRun(null);
                }
            }
        }
    };

    /**
     * Second overlay used by showFilter; filterShown tracks whether it is attached.
     */
    private WindowManager.LayoutParams filterParams = null;
    private View filterView;
    private boolean filterShown;
    /**
     * Instance field initialisers run before the constructor body, so the constructor can use this
     * even though it is declared further down.
     */
    private Context context = LockerApp.appContext;
    /**
     * Wraps page 0 of the pager; it receives the show, hide, exit and unlock-action calls.
     */
    private LockViewController pagerController;
    private LockViewPager lockViewPager;
    private CardPagerAdapter pagerAdapter;

    /**
     * Measures the screen, builds the lock window's layout params, then builds the pager and the
     * camera swipe handling.
     */
    private void initWindowParams() {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.windowParams = new WindowManager.LayoutParams();

        // From API 17 the real size is used, which includes the system bars; older versions use
        // the plain display size.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Point size = new Point();
            windowManager.getDefaultDisplay().getRealSize(size);
            screenHeight = size.y;
            screenWidth = size.x;
        } else {
            screenHeight = windowManager.getDefaultDisplay().getHeight();
            screenWidth = windowManager.getDefaultDisplay().getWidth();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            int flagValue = 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                flagValue = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                flagValue |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            }
            windowParams.systemUiVisibility = flagValue;
        }
        // Uses TYPE_TOAST on devices with a navigation bar from API 19 on, and TYPE_SYSTEM_ALERT
        // otherwise.
        if (SystemHelper.hasNavigationBar(LockerApp.appContext) && Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            windowParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        } else {
            windowParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        windowParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

        // Shown over the keyguard and asks it to be dismissed, full screen and allowed to extend
        // past the screen edges.
        windowParams.flags = WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            windowParams.flags |= WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            windowParams.flags = windowParams.flags | android.view.WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            windowParams.flags = windowParams.flags | android.view.WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
        }

        windowParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        windowParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        windowParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        windowParams.format = PixelFormat.RGBA_8888;

        // Must run after lockView and chargeSlideView exist, since it finds the pager in lockView
        // and adds chargeSlideView as a page.
        initPager();

        // ACTION_DOWN stops the pager from scrolling and records the start Y; ACTION_MOVE drags
        // the content; ACTION_UP picks one of three outcomes. The handler consumes every event.
        chargeSlideView
                .findViewById(R.id.lk_small_camera).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        setPagerScrollable(false);
                        touchStartY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_UP:
                        // The threshold is a quarter of the screen. On a 1920 px screen it is 480,
                        // so an upward swipe of 600 px (deltaY -600) opens the camera.
                        int total = screenHeight / 4;
                        float deltaY = event.getRawY() - touchStartY;
                        if (deltaY < -total) {
                            // Swiped far enough up: slide the lock content off screen and open the camera
                            TranslateAnimation anim = new TranslateAnimation(
                                    Animation.ABSOLUTE, 0,
                                    Animation.ABSOLUTE, 0,
                                    Animation.ABSOLUTE, 0,
                                    Animation.ABSOLUTE, Math.abs(deltaY) - screenHeight);
                            anim.setInterpolator(new AccelerateInterpolator());
                            // Duration scales with the distance left. With deltaY -600 on 1920 px,
                            // percent is 0.6875, giving 343 ms to slide a further 1320 px up from
                            // the current -600. A swipe longer than the screen gives percent below
                            // 0, clamped to 0 ms.
                            float percent = (screenHeight - Math.abs(deltaY)) / screenHeight;
                            anim.setDuration((long) ((percent < 0 ? 0 : percent) * 500));
                            // Fill-after keeps the content off screen until openCameraFromSwipe or
                            // finishCameraLaunch clears the animation.
                            anim.setFillAfter(true);
                            anim.setAnimationListener(new AnimationEndAdapter() {
                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    super.onAnimationEnd(animation);
                                    // The camera hand-off starts 500 ms after the slide ends.
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            cameraLauncher.openCameraFromSwipe();
                                        }
                                    }, 500);
                                }
                            });
                            lockContentView.startAnimation(anim);
                            // Called as soon as the slide starts, separately from the delayed
                            // openCameraFromSwipe; on its pre-Lollipop secure path it launches the
                            // camera this early.
                            cameraLauncher.startCameraWhenUnlocked();
                            setPagerScrollable(true);
                        } else if (Math.abs(deltaY) < 10f) {
                            Animation ani = AnimationUtils.loadAnimation(context, R.anim.lk_screen_anim);
                            lockContentView.startAnimation(ani);
                            ViewHelper.setTranslationY(lockContentView, 0);
                            setPagerScrollable(true);
                        } else {
                            // Animates from the current drag offset back by the same distance. For
                            // example, deltaY -300 leaves the content at -300, and the animation
                            // moves it 300 px down to 0.
                            TranslateAnimation anim = new TranslateAnimation(
                                    Animation.ABSOLUTE, 0,
                                    Animation.ABSOLUTE, 0,
                                    Animation.ABSOLUTE, 0,
                                    Animation.ABSOLUTE, Math.abs(deltaY));
                            anim.setInterpolator(new AccelerateInterpolator());
                            // A short or downward swipe falls back. For example, 300 px on a 1920
                            // screen takes 156 ms.
                            anim.setDuration((long) ((Math.abs(deltaY) / screenHeight) * 1000));
                            anim.setAnimationListener(new AnimationEndAdapter() {
                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    super.onAnimationEnd(animation);
                                    // Sets the real offset to 0 before the fall-down animation, so
                                    // the content stays in place once the animation ends.
                                    ViewHelper.setTranslationY(lockContentView, 0);
                                    Animation ani = AnimationUtils.loadAnimation(context, R.anim.lk_screen_fall_down);
                                    lockContentView.startAnimation(ani);
                                }
                            });

                            lockContentView.startAnimation(anim);
                            setPagerScrollable(true);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Upward drags follow the finger; any downward drag pins the content to
                        // the charge view's Y instead.
                        deltaY = event.getRawY() - touchStartY;
                        if (deltaY < 0) {
                            ViewHelper.setTranslationY(lockContentView, deltaY);
                        } else {
                            ViewHelper.setTranslationY(lockContentView, ViewHelper.getY(chargeSlideView));
                        }
                        break;
                }
                return true;
            }

        });
    }

    /**
     * Adds a second full-screen overlay that takes no focus or touches, so input still reaches the
     * windows beneath it; filterShown becomes true only if the add succeeds.
     */
    public void showFilter() {
        this.filterParams = new WindowManager.LayoutParams();
        filterParams = new WindowManager.LayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            int flagValue = 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                flagValue = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                flagValue |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            }
            filterParams.systemUiVisibility = flagValue;
        }

        filterParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
        filterParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        filterParams.flags = WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        filterParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        filterParams.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        filterParams.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        filterParams.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        filterParams.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        filterParams.flags |= WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;

        filterParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        filterParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        filterParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        filterParams.format = PixelFormat.RGBA_8888;

        filterView = LayoutInflater.from(context).inflate(
                R.layout.lk_screen_filter, null);

        try {
            // Uses the windowManager field set by initWindowParams or hideLockScreen.
            windowManager.addView(filterView, filterParams);
            filterShown = true;
        } catch (SecurityException e) {
        }
    }

    /**
     * Any removal error is ignored, and filterShown then stays as it was.
     */
    public void hideFilter() {
        try {
            windowManager.removeView(filterView);
            filterShown = false;
        } catch (Exception e) {
        }
    }

    public boolean isFilterShown() {
        return filterShown;
    }

    /**
     * Returns whether a camera activity resolves; buildCameraIntent already shows a toast when it
     * finds none.
     */
    public boolean launchCamera() {
        Intent i = cameraLauncher.buildCameraIntent();
        if (i.resolveActivity(LockerApp.appContext.getPackageManager()) != null) {
            launchIntent(i);
            return true;
        } else {
            return false;
        }
    }

    /**
     * The pending daily refresh; each reload replaces it so only one is queued.
     */
    private Runnable wallpaperRefresh;

    /**
     * Reloads when forced or when the current path differs from the last good one. The path is
     * stored only when the bitmap is non-null, so a failed load is tried again on the next check.
     */
    private void updateWallpaper(boolean force) {
        String wallPath = WallpaperUtils.getCurrentWallpaperPath();
        if (force || !StringUtils.equalsNullSafe(
                wallPath, wallpaperPath)) {
            this.wallpaperBitmap = WallpaperUtils.getWallpaperBitmap();
            if (wallpaperBitmap != null) {
                wallpaperView.setImageBitmap(wallpaperBitmap);
                wallpaperPath = wallPath;
            }
            // Refresh the wallpaper again after one day
            LockerApp.removeCallbacks(wallpaperRefresh);
            LockerApp.postDelayed(wallpaperRefresh = new Runnable() {
                @Override
                public void run() {
                    updateWallpaper(true);
                }
            }, DateUtils.DAY_IN_MILLIS);
        }
    }

    /**
     * For example, an alarm at 100000 ms and a screen event at 103000 ms is 3000 ms apart, under
     * 5000, so the lock is not shown automatically.
     */
    private boolean wasRecentlyActive() {
        return SystemClock.elapsedRealtime() - lastActionTime < 5000;
    }

    /**
     * Secure pre-Lollipop path: launch the camera as the swipe starts, watch the foreground, hide
     * the lock once the camera is up and the slide has ended, and show it again when the camera
     * leaves. Later secure versions unlock through the pager; without a password the lock hides
     * and the camera starts directly.
     */
    private class CameraLauncher implements ForegroundWatcher.ForegroundListener {
        /**
         * pendingShow is set when the slide finishes and appOpened when the camera package comes
         * to the foreground; finishCameraLaunch needs both, so whichever arrives second completes
         * the hand-off.
         */
        boolean pendingShow;
        boolean appOpened;
        /**
         * Set by buildCameraIntent and matched against foreground events; cleared when the camera
         * leaves.
         */
        String lastCameraPackage;

        void startCameraWhenUnlocked() {
            if (PasswordManager.isSecurityEnabled()) {
                if (ForegroundWatcher.isPreLollipop()) {
                    Intent intent = buildCameraIntent();
                    if (intent != null && intent.resolveActivity(LockerApp.appContext.getPackageManager()) != null) {
                        ForegroundWatcher.getInstance(LockerApp.appContext).addListener(this);
                        // If the camera is not seen within 5 s, timeoutRunnable restores the
                        // content and stops watching.
                        LockerApp.postDelayed(timeoutRunnable, 5000);
                        LockerKeepActivity.launch(intent);
                    }
                }
            } else {
                // Goes through launchIntent, so with no password the camera starts after
                // runAfterHide.
                launchIntent(buildCameraIntent());
            }
        }

        void openCameraFromSwipe() {
            pendingShow = true;
            if (PasswordManager.isSecurityEnabled()) {
                if (ForegroundWatcher.isPreLollipop()) {
                    finishCameraLaunch();
                } else {
                    // Later secure versions show the camera view and go through runAfterUnlock,
                    // which keeps the launch until the pager unlock.
                    chargeSlideView.setCameraView(true);
                    ViewHelper.setTranslationY(lockContentView, 0);
                    lockContentView.clearAnimation();
                    launchIntent(buildCameraIntent());
                }
            } else {
                // Without a password the lock window is removed and the slid content is put back
                // for next time.
                hideLockScreen();
                ViewHelper.setY(lockContentView, 0f);
                lockContentView.clearAnimation();
            }
        }

        /**
         * Points the still-image camera intent at the first default-matching activity. When none
         * is found, a toast is shown and the intent is still returned without a component, so
         * callers must check resolveActivity.
         */
        Intent buildCameraIntent() {
            Intent i = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            List<ResolveInfo> resolveInfo = LockerApp.appContext.getPackageManager().queryIntentActivities(
                    i, PackageManager.MATCH_DEFAULT_ONLY);
            if (resolveInfo != null && resolveInfo.size() > 0) {
                ActivityInfo info = resolveInfo.get(0).activityInfo;
                if (info != null) {
                    lastCameraPackage = info.packageName;
                    i.setClassName(lastCameraPackage, info.name);
                }
            } else {
                ToastUtils.showToast(LockerApp.appContext, R.string.lk_camera_open_failed);
            }
            return i;
        }

        /**
         * Undoes the slide and camera view and stops foreground watching; finishCameraLaunch
         * cancels it once the camera is up.
         */
        private Runnable timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                ViewHelper.setY(lockContentView, 0f);
                lockContentView.clearAnimation();
                chargeSlideView.setCameraView(false);
                ForegroundWatcher.getInstance(LockerApp.appContext).removeListener(CameraLauncher.this);
            }
        };

        /**
         * Only the package chosen by buildCameraIntent counts; finishCameraLaunch still waits for
         * pendingShow.
         */
        @Override
        public void onAppForeground(String packageName) {
            if (!TextUtils.isEmpty(lastCameraPackage)) {
                if (lastCameraPackage.equals(packageName)) {
                    appOpened = true;
                    finishCameraLaunch();
                }
            }
        }

        /**
         * When the camera leaves, the lock comes back and all launch state is reset for the next
         * swipe.
         */
        @Override
        public void onAppLeft(String packageName) {
            if (!TextUtils.isEmpty(lastCameraPackage)) {
                if (lastCameraPackage.equals(packageName)) {
                    showLockScreen();
                    ForegroundWatcher.getInstance(
                            LockerApp.appContext).removeListener(this);
                    lastCameraPackage = null;
                    pendingShow = false;
                    appOpened = false;
                }
            }
        }

        /**
         * Runs only when both flags are set; cancels the timeout, hides the lock and puts the
         * content back in place.
         */
        private void finishCameraLaunch() {
            if (appOpened && pendingShow) {
                LockerApp.removeCallbacks(timeoutRunnable);
                hideLockScreen();
                ViewHelper.setY(lockContentView, 0f);
                lockContentView.clearAnimation();
            }
        }

    }

    /**
     * True while lockView is attached, whatever the tracker says.
     */
    public boolean isShowing() {
        return visible;
    }

    private boolean adRequested; // the weather page's ad was asked for once while this window lives

    public boolean isAdRequested() {
        return adRequested;
    }

    public void setAdRequested(boolean requested) {
        adRequested = requested;
    }

    /**
     * On screen off, dismisses the guide, preloads ads, stops card swiping and may start a
     * carousel wallpaper download. On screen on, schedules the notification ad refresh and stops
     * the wallpaper loader. Both then run handleScreenEvent and the tracker.
     */
    private class ScreenStateReceiver extends BroadcastReceiver {

        /**
         * State from the latest broadcast; starts false.
         */
        private boolean screenOn;
        private final TelephonyManager telephonyManager;

        ScreenStateReceiver() {
            telephonyManager = (TelephonyManager) LockerApp.appContext.getSystemService(
                    Context.TELEPHONY_SERVICE);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                SyslockGuide.dismiss();
                screenOn = false;
                BatteryEventReporter.preload(nativeAd);
                WeatherAdLoader.preload(WeatherMorePage.nativeAd);
                setCardSwipeEnabled(screenOn);
                // The carousel download needs all five checks: no handset wallpaper, carousel on,
                // Wi-Fi connected, inner dialog completed and the carousel switch on.
                if (!LockerPrefs.isWallpaperHandset() && LockerPrefs.isWallpaperCarouselOn() &&
                        NetworkUtils.isWifiConnected(LockerApp.appContext) && LockerPrefs.isInnerDialogShowCompleted() &&
                        WallpaperDataCallback.isCarouselSwitch()) {
                    WallpaperLoader.getInstance().loadWallpaper(
                            LockScreenWindow.getInstance());
                    StatsReporter.reportEventNumber("kwcc", "wcof", 1);
                }
            } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                NotificationAdManager.scheduleNextRefresh();
                screenOn = true;
                StatsReporter.reportEventNumber("lwack", "lwso", 1);
                LockDailyReporter.onLockDismissed();
                WallpaperLoader.getInstance().stop();
            }

            // Runs first, so a screen-off broadcast can already attach the window for the next
            // screen-on; the tracker then decides the shown state from the live power state.
            handleScreenEvent(LockerApp.appContext);
            screenState.onScreenChangedLater(screenOn);
        }

        /**
         * Reads the call state at event time rather than the callActive flag.
         */
        private boolean isPhoneBusy() {
            int state = telephonyManager.getCallState();
            return state == TelephonyManager.CALL_STATE_OFFHOOK ||
                    state == TelephonyManager.CALL_STATE_RINGING;
        }

        /**
         * Does nothing with the locker switch off. A busy phone hides the lock; otherwise it is
         * shown only if not attached and no alarm fired in the last 5 s.
         */
        private void handleScreenEvent(Context context) {
            if (!LockerPrefs.isLockerSwitchOn()) {
                return;
            }
            if (isPhoneBusy()) {
                hideLockScreen();
            } else if (!isShowing() && !wasRecentlyActive()) {
                showLockScreen();
            }
        }

    }

    /**
     * Any broadcast with a non-empty action stamps lastActionTime; the lock is hidden only when no
     * password is set.
     */
    private class AlarmReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (!TextUtils.isEmpty(action)) {
                lastActionTime = SystemClock.elapsedRealtime();
                if (!PasswordManager.isSecurityEnabled()) {
                    hideLockScreen();
                }
            }
        }
    }

    /**
     * Fixed list of pages; instantiateItem adds the stored view itself, so isViewFromObject can
     * compare by identity.
     */
    private class CardPagerAdapter extends PagerAdapter {
        List<View> views = new ArrayList<View>();

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(views.get(position));
            return views.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(views.get(position));
        }
    }

    /**
     * Runs once. Page 0 is a full-size FrameLayout handed to LockViewController and page 1 is the
     * charge view, and the pager starts on page 1.
     */
    private void initPager() {
        if (lockViewPager == null) {
            lockViewPager = (LockViewPager) lockView.findViewById(R.id.lock_viewpager);
            pagerAdapter = new CardPagerAdapter();
            ViewGroup lockViewContainer = new FrameLayout(context);
            lockViewContainer.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            pagerAdapter.views.add(lockViewContainer);
            pagerController = new LockViewController(lockViewContainer);
            pagerAdapter.views.add(chargeSlideView);

            lockViewPager.setAdapter(pagerAdapter);
            lockViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                boolean wasOnCardPage;

                @Override
                public void onPageScrollStateChanged(int state) {
                    // Settling on page 0 exits the lock and clears the camera view. The first
                    // settle elsewhere after that hides the controller's lock view once.
                    if (state == ViewPager.SCROLL_STATE_IDLE) {
                        if (lockViewPager.getCurrentItem() == 0) {
                            wasOnCardPage = true;
                            pagerController.exitLock();
                            chargeSlideView.setCameraView(false);
                        } else if (wasOnCardPage) {
                            wasOnCardPage = false;
                            pagerController.hideLockView();
                        }
                    }
                }
            });

            lockViewPager.setCurrentItem(1);
        }
    }

    /**
     * The camera touch handler turns scrolling off on ACTION_DOWN and back on at the end of
     * ACTION_UP.
     */
    public void setPagerScrollable(boolean enable) {
        lockViewPager.setScrollable(enable);
    }

    public void refreshChargeView() {
        chargeSlideView.refreshHint();
    }

    public String getWallpaperPath() {
        return wallpaperPath;
    }

    public Bitmap getWallpaperBitmap() {
        return wallpaperBitmap;
    }

    public void setBottomLineVisible(boolean visible) {
        bottomLine.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Posted so the forced reload runs on the app's handler; when the desktop switch is on, the
     * freshly loaded bitmap is also set as the system wallpaper.
     */
    @Override
    public void onWallpaperSet() {
        LockerApp.post(new Runnable() {
            @Override
            public void run() {
                updateWallpaper(true);
                if (WallpaperDataCallback.isDesktopSetSwitch()) {
                    setWallpaper(wallpaperBitmap);
                }
            }
        });
    }

    /**
     * An IOException from setBitmap is only logged.
     */
    private void setWallpaper(Bitmap bitmap) {
        try {
            WallpaperManager wpm = WallpaperManager.getInstance(LockerApp.appContext);
            if (wpm != null) {
                wpm.setBitmap(bitmap);
            }
        } catch (IOException e) {
            Logger.logFormatted("LockerWindowManager", "set desktop fail!", new Object[0]);
        }
    }

}
