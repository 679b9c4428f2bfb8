/*
 * Builds the lock screen's slide-up control panel, a sheet with quick toggles (Wi-Fi, Bluetooth,
 * airplane, a filter overlay, ringer mode), a torch, boost, wallpaper and camera shortcuts, music
 * controls and a brightness slider. onCreateContent inflates the layout, reads every toggle's
 * current state into the last* fields and draws the icons from them. While the sheet is resumed,
 * statusRefresher polls those states every 500 ms, redraws the icons and shows a toast whenever a
 * state differs from its last* snapshot. Clicks change system state directly or on a pool thread
 * and rely on that poll to update the icon. The panel's vertical position is driven externally
 * through setPanelHeight and setPanelTranslation and animated by peekPanel, slideOut and bounceIn.
 */
package com.syvabex.lockscreen.controlpanel;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.syvabex.lockscreen.LockScreenWindow;
import com.syvabex.lockscreen.LockerApp;
import com.syvabex.lockscreen.LockerPrefs;
import com.syvabex.lockscreen.StatsReporter;
import com.syvabex.lockscreen.controlpanel.media.MediaInfoMonitor;
import com.syvabex.lockscreen.main.MainActivity;
import com.syvabex.lockscreen.toggle.AirplaneState;
import com.syvabex.lockscreen.toggle.BluetoothCommand;
import com.syvabex.lockscreen.toggle.BrightnessHelper;
import com.syvabex.lockscreen.toggle.RingerModeManager;
import com.syvabex.lockscreen.toggle.VibrateCommand;
import com.syvabex.lockscreen.toggle.WifiCommand;
import com.syvabex.lockscreen.datausage.DataUsageHelper;
import com.syvabex.lockscreen.ui.chargingviews.AnimationEndAdapter;
import com.syvabex.lockscreen.ui.base.ActionSheetBase;
import com.syvabex.lockscreen.util.ThreadPoolManager;
import com.syvabex.lockscreen.util.ToastUtils;
import com.syvabex.lockscreen.util.UiUtils;
import com.syvabex.lockscreen.flash.FlashManager;
import com.locker.lockscreen.security.R;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.FloatEvaluator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;

/**
 * Acts as its own click listener for every tool and toggle and as the brightness SeekBar listener;
 * onClick dispatches on view id.
 */
public class ControlPanel extends ActionSheetBase implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Read once when the panel is constructed and folded into collapsedHeight.
     */
    private int navigationBarHeight = UiUtils.getNavigationBarHeight();
    /**
     * Visible height of the panel in its peeked state: the layout dimension plus the navigation
     * bar, so the content sits above the bar. peekPanel and setPanelTranslation measure positions
     * against this value.
     */
    private int collapsedHeight = LockerApp.appContext.getResources().getDimensionPixelSize(R.dimen.lk_control_panel_height)
            + navigationBarHeight;

    private View panelRoot;
    /**
     * Full height used for the slide maths; it stays 0 until setPanelHeight is called.
     */
    private int panelHeight;
    private ImageView arrowView;

    private BoostToolView boostTool;
    private ImageView torchView;
    private SurfaceView surfaceView;
    /**
     * Set by the first animateTools call so the staggered tool entry plays only once per panel.
     */
    private boolean toolsAnimated;
    /**
     * The torch request that is still pending; it is cancelled before a new one is made and in
     * onDestroy so an old result cannot touch the view.
     */
    private FlashManager.FlashCallback torchCallback;
    /**
     * showOnStart and bounceOnStart are read only in onCreateContent, so their setters must run
     * before the content is created; showOnStart wins if both are set.
     */
    private boolean showOnStart;
    private boolean bounceOnStart;
    private PanelDismissListener dismissListener;

    private ImageView musicPlayPause;
    private TextView musicTitle;
    private TextView musicSubtitle;

    private ImageView bluetoothSwitch;
    private ImageView airplaneSwitch;
    private ImageView wifiSwitch;
    private ImageView protectSwitch;
    private ImageView ringSwitch;
    /**
     * Snapshots of each toggle at the last refresh; statusRefresher compares live state against
     * them to decide whether to toast, then updates them.
     */
    private boolean lastWifiOn;
    private boolean lastAirplaneOn;
    private boolean lastBluetoothOn;
    private boolean lastProtectOn;
    private boolean lastVibrateOn;
    private BluetoothCommand bluetoothState;
    private AirplaneState airplaneState;
    private WifiCommand wifiState;
    private VibrateCommand modeHelper;
    private SeekBar brightnessSeekBar;

    /**
     * Holds the wifi, bluetooth and volume reporters that the toggle actions schedule with the
     * state they are switching to.
     */
    private ToolUsageReporter toggleStates = new ToolUsageReporter();

    /**
     * Posted 1 s after playback starts; if music is still active it reports whether a title made
     * it onto the screen, as a check that media info arrived.
     */
    private Runnable musicRefreshTask = new Runnable() {
        @Override
        public void run() {
            if (MediaInfoMonitor.getInstance().isMusicActive()) {
                boolean musicValid = !TextUtils.isEmpty(musicTitle.getText());
                StatsReporter.reportEventNumber("cpc", musicValid ? "cpmig" : "cpmig_f", 1);
            }
        }
    };

    /**
     * Registered only between onResume and onPause, so it does not update the views while the
     * sheet is paused.
     */
    private MediaInfoMonitor.MediaInfoListener musicListener = new MediaInfoMonitor.MediaInfoListener() {
        @Override
        public void onPlayingChanged (boolean playing) {
            musicPlayPause.setImageResource(playing ? R.drawable.lk_music_pause : R.drawable.lk_music_play);
            // Any earlier pending check is removed first so only one is ever queued; a pause or
            // stop just cancels it.
            LockerApp.removeCallbacks(musicRefreshTask);
            if (playing) {
                LockerApp.postDelayed(musicRefreshTask, 1000);
            }
        }

        @Override
        public void onInfoChanged (String title, String artist, String album) {
            // With no title, the text depends on player state: active shows the playing label;
            // inactive turns a playing or pausing label into the pausing label; anything else
            // falls back to the default title.
            if (TextUtils.isEmpty(title)) {
                if (MediaInfoMonitor.getInstance().isMusicActive()) {
                    musicTitle.setText(R.string.lk_music_in_playing);
                } else if (LockerApp.appContext.getString(R.string.lk_music_in_playing).equals(musicTitle.getText())
                        || LockerApp.appContext.getString(R.string.lk_music_in_pausing).equals(musicTitle.getText())) {
                    musicTitle.setText(R.string.lk_music_in_pausing);
                } else {
                    musicTitle.setText(R.string.lk_music_title);
                }
            } else {
                musicTitle.setText(title);
            }

            // Subtitle is "artist-album": artist only gives "artist-", album only gives "album",
            // neither gives an empty string.
            StringBuilder sb = new StringBuilder();
            if (!TextUtils.isEmpty(artist)){
                sb.append(artist).append("-");
            }
            if (!TextUtils.isEmpty(album)){
                sb.append(album);
            }
            musicSubtitle.setText(sb.toString());
        }
    };

    /**
     * Posted 2 s after the play button is pressed; if music is still not active by then it asks
     * the user to open a player.
     */
    private Runnable musicToastTask = new Runnable() {
        @Override
        public void run() {
            if (!MediaInfoMonitor.getInstance().isMusicActive()) {
                ToastUtils.showToast(LockerApp.appContext, R.string.lk_music_open_player_toast);
                StatsReporter.reportEventNumber("cpc", "cpmop", 1);
            }
        }
    };

    /**
     * Run on the thread pool from the Wi-Fi click; it uses its own WifiCommand rather than
     * wifiState and releases it when done. The icon is not touched here; statusRefresher picks up
     * the change.
     */
    private Thread wifiThread = new Thread(new Runnable() {
        @Override
        public void run() {
            WifiCommand wifiCommand = new WifiCommand(getContext());
            // Reports the target state, the inverse of the state read before toggling.
            toggleStates.wifiReport.schedule(!wifiCommand.isEnabled());
            DataUsageHelper.openOrToggleDataUsage(getContext(), wifiCommand, "wifiCommand");
            wifiCommand.release();
        }
    });

    /**
     * Bluetooth counterpart of wifiThread, calling toggleDataUsage where Wi-Fi calls
     * openOrToggleDataUsage.
     */
    private Thread bluetoothThread = new Thread(new Runnable() {

        @Override
        public void run() {
            BluetoothCommand bluetoothCommand = new BluetoothCommand(getContext());
            toggleStates.bluetoothReport.schedule(!bluetoothCommand.isEnabled());
            DataUsageHelper.toggleDataUsage(getContext(), bluetoothCommand, "bluethooth");
            bluetoothCommand.release();
        }
    });

    /**
     * Created on the thread that constructs the panel; statusRefresher posts itself back to it.
     */
    private Handler handler = new Handler();
    /**
     * Polling loop started by onResume and stopped by onPause; each run ends by rescheduling
     * itself 500 ms later, with a remove first so repeated posts never stack into several loops.
     */
    private Runnable statusRefresher = new Runnable() {
        @Override
        public void run() {
            synchronized (this) {
                if (null != bluetoothThread && bluetoothThread.isAlive()) {
                    bluetoothThread.stop();
                }

                if (null != wifiThread && wifiThread.isAlive()) {
                    wifiThread.stop();
                }

                // Each toggle follows the same pattern: draw the icon from the live state, then
                // toast only when it differs from the snapshot, so an unchanged state never toasts
                // twice.
                if (bluetoothState.isEnabled()) {
                    bluetoothSwitch.setImageResource(R.drawable.bluethooth_on);
                } else {
                    bluetoothSwitch.setImageResource(R.drawable.bluethooth_off);
                }

                if (lastBluetoothOn != bluetoothState.isEnabled()) {
                    if (bluetoothState.isEnabled()) {
                        ToastUtils.showToast(
                                ControlPanel.this.getContext(),
                                ControlPanel.this.getContext().getString(
                                        R.string.lk_controlPanel_bluethooth_toast)
                                        + " : "
                                        + ControlPanel.this.getContext().getString(
                                        R.string.mode_status_on),
                                1000);
                    } else {
                        ToastUtils.showToast(
                                ControlPanel.this.getContext(),
                                ControlPanel.this.getContext().getString(
                                        R.string.lk_controlPanel_bluethooth_toast)
                                        + " : "
                                        + ControlPanel.this.getContext().getString(
                                        R.string.mode_status_off),
                                1000);
                    }
                    lastBluetoothOn = bluetoothState.isEnabled();
                }

                if (airplaneState.isEnabled()) {
                    airplaneSwitch.setImageResource(R.drawable.airplane_on);
                } else {
                    airplaneSwitch.setImageResource(R.drawable.airplane_off);
                }

                if (lastAirplaneOn != airplaneState.isEnabled()) {
                    if (airplaneState.isEnabled()) {
                        ToastUtils.showToast(
                                ControlPanel.this.getContext(),
                                ControlPanel.this.getContext().getString(
                                        R.string.lk_controlPanel_airplane_toast)
                                        + " : "
                                        + ControlPanel.this.getContext().getString(
                                        R.string.mode_status_on),
                                1000);
                    } else {
                        ToastUtils.showToast(
                                ControlPanel.this.getContext(),
                                ControlPanel.this.getContext().getString(
                                        R.string.lk_controlPanel_airplane_toast)
                                        + " : "
                                        + ControlPanel.this.getContext().getString(
                                        R.string.mode_status_off),
                                1000);
                    }
                    lastAirplaneOn = airplaneState.isEnabled();
                }

                if (wifiState.isEnabled()) {
                    wifiSwitch.setImageResource(R.drawable.wifi_on);
                } else {
                    wifiSwitch.setImageResource(R.drawable.wifi_off);
                }

                if (lastWifiOn != wifiState.isEnabled()) {
                    if (wifiState.isEnabled()) {
                        ToastUtils.showToast(
                                ControlPanel.this.getContext(),
                                ControlPanel.this.getContext().getString(
                                        R.string.lk_controlPanel_wifi_toast)
                                        + " : "
                                        + ControlPanel.this.getContext().getString(
                                        R.string.mode_status_on),
                                1000);
                    } else {
                        ToastUtils.showToast(
                                ControlPanel.this.getContext(),
                                ControlPanel.this.getContext().getString(
                                        R.string.lk_controlPanel_wifi_toast)
                                        + " : "
                                        + ControlPanel.this.getContext().getString(
                                        R.string.mode_status_off),
                                1000);
                    }
                    lastWifiOn = wifiState.isEnabled();
                }

                // The protect icon follows whether LockScreenWindow shows its filter; the protect
                // click changes that state itself.
                if (LockScreenWindow.getInstance().isFilterShown()) {
                    protectSwitch.setImageResource(R.drawable.protect_on);
                } else {
                    protectSwitch.setImageResource(R.drawable.protect_off);
                }

                if (lastProtectOn != LockScreenWindow.getInstance().isFilterShown()) {
                    if (LockScreenWindow.getInstance().isFilterShown()) {
                        ToastUtils.showToast(
                                ControlPanel.this.getContext(),
                                ControlPanel.this.getContext().getString(
                                        R.string.lk_controlPanel_protect_toast)
                                        + ControlPanel.this.getContext().getString(
                                        R.string.lk_controlPanel_on_toast),
                                1000);
                    } else {
                        ToastUtils
                                .showToast(
                                        ControlPanel.this.getContext(),
                                        ControlPanel.this
                                                .getContext()
                                                .getString(
                                                        R.string.lk_controlPanel_protect_toast)
                                                + ControlPanel.this
                                                .getContext()
                                                .getString(
                                                        R.string.lk_controlPanel_off_toast),
                                        1000);
                    }
                    lastProtectOn = LockScreenWindow.getInstance().isFilterShown();
                }

                // Ringer mode 4 is drawn as vibrate and every other mode as ring, matching the
                // ring-switch click handler.
                boolean isVibrate = false;
                int mode = RingerModeManager.getInstance(getContext()).getMode();
                if (mode == 4) {
                    ringSwitch.setImageResource(R.drawable.vibrate);
                    isVibrate = true;
                } else {
                    ringSwitch.setImageResource(R.drawable.ring);
                    isVibrate = false;
                }

                if (lastVibrateOn != isVibrate) {
                    if (isVibrate) {
                        ToastUtils.showToast(
                                ControlPanel.this.getContext(),
                                ControlPanel.this.getContext().getString(
                                        R.string.lk_controlPanel_vibrate_toast)
                                        + ControlPanel.this.getContext().getString(
                                        R.string.lk_controlPanel_on_toast),
                                1000);
                    } else {
                        ToastUtils.showToast(
                                ControlPanel.this.getContext(),
                                ControlPanel.this.getContext().getString(
                                        R.string.lk_controlPanel_ring_toast)
                                        + ControlPanel.this.getContext().getString(
                                        R.string.lk_controlPanel_on_toast),
                                1000);
                    }
                    lastVibrateOn = isVibrate;
                }
                handler.removeCallbacks(this);
                handler.postDelayed(this, 500);
            }
        }
    };

    @Override
    protected void onCreateContent() {
        // ensureSurfaceView must run after setContentView, because it adds the surface to the root
        // view created there.
        super.onCreateContent();
        setContentView(R.layout.view_control_panel);

        ensureSurfaceView();

        // A tap on the area around the panel collapses it, the same as the back key.
        getRootView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collapse();
            }
        });

        panelRoot = findViewById(R.id.panel_root_view);
        // The panel is hidden and the animation is posted so it runs after onCreateContent
        // returns; both animations begin by moving the panel and read the root's height or
        // position.
        if (showOnStart) {
            panelRoot.setVisibility(View.INVISIBLE);
            LockerApp.post(new Runnable() {
                @Override
                public void run() {
                    revealPanel();
                }
            });
        } else if (bounceOnStart) {
            panelRoot.setVisibility(View.INVISIBLE);
            LockerApp.post(new Runnable() {
                @Override
                public void run() {
                    bounceIn();
                }
            });
        }

        arrowView = (ImageView) findViewById(R.id.view_arrow);
        // Forwards every touch on the arrow to the lock screen's drag controller and returns
        // false, so the arrow itself does not consume the event.
        arrowView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                LockScreenWindow.getInstance().getDragController().onTouch(false, event);
                return false;
            }
        });

        // boost tool
        boostTool = (BoostToolView) findViewById(R.id.tool_boost);
        // The press-scale effect is attached only while boost is idle; in any other state its
        // touch listener is cleared.
        boostTool.setOnStateChangedListener(new BoostToolView.StateListener() {
            @Override
            public void onStateChanged(BoostToolView.State state) {
                if (boostTool.isIdle()) {
                    UiUtils.addPressScaleEffect(boostTool);
                } else {
                    boostTool.setOnTouchListener(null);
                }
            }
        });
        boostTool.setAutoFresh(true);
        // torch
        torchView = (ImageView) findViewById(R.id.tool_torch);
        torchView.setSelected(FlashManager.getInstance().isOn());
        // music tools
        musicPlayPause = (ImageView) findViewById(R.id.music_play_pause);
        musicPlayPause.setOnClickListener(this);
        musicTitle = (TextView) findViewById(R.id.tv_music_title);
        musicSubtitle = (TextView) findViewById(R.id.tv_music_subtitle);

        // Long-lived state readers used by statusRefresher; onDestroy releases the bluetooth, wifi
        // and vibrate ones.
        bluetoothState = new BluetoothCommand(getContext());
        airplaneState = new AirplaneState(getContext());
        wifiState = new WifiCommand(getContext());
        modeHelper = new VibrateCommand(getContext());

        bluetoothSwitch = (ImageView) findViewById(R.id.lk_bluethooth_switch);
        bluetoothSwitch.setOnClickListener(this);
        // Seeding the snapshots from current state keeps the first refresh from toasting for
        // states that have not changed.
        lastBluetoothOn = bluetoothState.isEnabled();

        lastProtectOn = LockScreenWindow.getInstance().isFilterShown();
        lastAirplaneOn = airplaneState.isEnabled();
        lastWifiOn = wifiState.isEnabled();
        int mode = RingerModeManager.getInstance(getContext()).getMode();
        if (lastBluetoothOn) {
            bluetoothSwitch.setImageResource(R.drawable.bluethooth_on);
        } else {
            bluetoothSwitch.setImageResource(R.drawable.bluethooth_off);
        }

        airplaneSwitch = (ImageView) findViewById(R.id.lk_airplane_switch);
        airplaneSwitch.setOnClickListener(this);
        if (lastAirplaneOn) {
            airplaneSwitch.setImageResource(R.drawable.airplane_on);
        } else {
            airplaneSwitch.setImageResource(R.drawable.airplane_off);
        }

        wifiSwitch = (ImageView) findViewById(R.id.lk_wifi_switch);
        wifiSwitch.setOnClickListener(this);
        if (lastWifiOn) {
            wifiSwitch.setImageResource(R.drawable.wifi_on);
        } else {
            wifiSwitch.setImageResource(R.drawable.wifi_off);
        }

        protectSwitch = (ImageView) findViewById(R.id.lk_protect_switch);
        protectSwitch.setOnClickListener(this);
        if (lastProtectOn) {
            protectSwitch.setImageResource(R.drawable.protect_on);
        } else {
            protectSwitch.setImageResource(R.drawable.protect_off);
        }

        ringSwitch = (ImageView) findViewById(R.id.lk_ring_switch);
        ringSwitch.setOnClickListener(this);
        if (mode == 4) {
            ringSwitch.setImageResource(R.drawable.vibrate);
            lastVibrateOn = true;
        } else {
            ringSwitch.setImageResource(R.drawable.ring);
            lastVibrateOn = false;
        }

        // Auto brightness is switched off so the slider's value takes effect. The slider spans
        // 0..255, and because the listener is attached before setProgress, setting the initial
        // value can also pass through onProgressChanged.
        BrightnessHelper.disableAutoBrightness(getContext());
        brightnessSeekBar = (SeekBar) findViewById(R.id.seekbar);
        brightnessSeekBar.setMax(255);
        brightnessSeekBar.setOnSeekBarChangeListener(this);
        brightnessSeekBar.setProgress(BrightnessHelper.getBrightness(getContext()));

        bindToolListeners();
        UiUtils.addPressScaleEffect(torchView);
        UiUtils.addPressScaleEffect(boostTool);
        UiUtils.addPressScaleEffect(findViewById(R.id.tool_wallpaper));
        UiUtils.addPressScaleEffect(findViewById(R.id.tool_camera));

        // The lock screen's bottom line is hidden while the panel exists and restored in
        // onDestroy.
        LockScreenWindow.getInstance().setBottomLineVisible(false);

        StatsReporter.reportEventNumber("cpc", "cps", 1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the state poll and music updates each time the sheet is resumed; onPause undoes
        // both.
        handler.post(statusRefresher);
        MediaInfoMonitor.getInstance().addListener(musicListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacks(statusRefresher);
        MediaInfoMonitor.getInstance().removeListener(musicListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The dismiss listener fires on destruction, after whichever path closed the sheet:
        // slideOut, bounceIn or camera.
        if (dismissListener != null) dismissListener.onDismiss();
        if (null != torchCallback) torchCallback.cancel();
        // The flash is released only when it is off, so a torch left on keeps shining after the
        // panel closes.
        if (!FlashManager.getInstance().isOn()) {
            FlashManager.getInstance().release();
        }
        boostTool.setAutoFresh(false);
        bluetoothState.release();
        wifiState.release();
        modeHelper.release();

        LockScreenWindow.getInstance().setBottomLineVisible(true);
    }

    public void setShowOnStart(boolean b) {
        showOnStart = b;
    }

    public void setBounceOnStart(boolean b) {
        bounceOnStart = b;
    }

    @Override
    protected boolean onBackPressed() {
        collapse();
        return true;
    }

    private void bindToolListeners() {
        torchView.setOnClickListener(this);
        findViewById(R.id.tool_wallpaper).setOnClickListener(this);
        findViewById(R.id.tool_camera).setOnClickListener(this);
        findViewById(R.id.tool_boost).setOnClickListener(this);
        findViewById(R.id.music_previous).setOnClickListener(this);
        findViewById(R.id.music_next).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lk_airplane_switch:
                // Toggles synchronously; the icon and toast follow on the next statusRefresher
                // pass.
                boolean oldState = AirplaneState.toggle();
                StatsReporter.reportEventNumber("cpc", oldState ? "cpac" : "cpac_f", 1);
                break;
            case R.id.lk_bluethooth_switch:
                // Bluetooth and Wi-Fi toggling runs on the pool so the click returns at once.
                ThreadPoolManager.getInstance().execute(bluetoothThread);
                break;
            case R.id.lk_wifi_switch:
                ThreadPoolManager.getInstance().execute(wifiThread);
                break;
            case R.id.lk_protect_switch:
                // The filter and its icon change together here; the next poll then sees a change
                // from lastProtectOn and shows the toast.
                if (LockScreenWindow.getInstance().isFilterShown()) {
                    LockScreenWindow.getInstance().hideFilter();
                    protectSwitch.setImageResource(R.drawable.protect_off);
                    StatsReporter.reportEventNumber("cpc", "cpeofc", 1);
                } else {
                    LockScreenWindow.getInstance().showFilter();
                    protectSwitch.setImageResource(R.drawable.protect_on);
                    StatsReporter.reportEventNumber("cpc", "cpeonc", 1);
                }
                break;
            case R.id.lk_ring_switch:
                boolean oldVibrate = false;
                RingerModeManager modeManager = RingerModeManager
                        .getInstance(getContext());
                // Cycles 2 to 4, 4 to 1, 1 to 4 and 3 to 4; any other mode is left as it is.
                int mode = modeManager.getMode();
                // Move to vibrate (4), or from vibrate to mode 1
                if (mode == 2) {
                    modeManager.setMode(4);
                } else if (mode == 4) {
                    modeManager.setMode(1);
                } else if (mode == 1) {
                    modeManager.setMode(4);
                } else if (mode == 3) {
                    modeManager.setMode(4);
                }

                // Icon and report use mode as read before setMode; statusRefresher redraws the
                // icon from the new mode on its next pass.
                if (mode == 4) {
                    ringSwitch.setImageResource(R.drawable.vibrate);
                    oldVibrate = true;
                } else {
                    ringSwitch.setImageResource(R.drawable.ring);
                    oldVibrate = false;
                }
                toggleStates.volumeReport.schedule(!oldVibrate);
                break;
            case R.id.music_previous:
                MediaInfoMonitor.getInstance().previous();
                StatsReporter.reportEventNumber("cpc", "cpmpc", 1);
                break;
            case R.id.music_play_pause:
                // Pending "open a player" toasts are cancelled on either branch; only the play
                // branch schedules a new one, 2 s out.
                if (MediaInfoMonitor.getInstance().isMusicActive()) {
                    // stop / pause the music
                    LockerApp.removeCallbacks(musicToastTask);
                    MediaInfoMonitor.getInstance().pause();
                    StatsReporter.reportEventNumber("cpc", "cpmpac", 1);
                } else {
                    // start / resume the music
                    LockerApp.removeCallbacks(musicToastTask);
                    MediaInfoMonitor.getInstance().play();
                    LockerApp.postDelayed(musicToastTask, 2000);
                    StatsReporter.reportEventNumber("cpc", "cpmsc", 1);
                }
                break;
            case R.id.music_next:
                MediaInfoMonitor.getInstance().next();
                StatsReporter.reportEventNumber("cpc", "cpmnc", 1);
                break;
            case R.id.tool_torch:
                // Turning off is synchronous and deselects the view at once; turning on is async
                // and the view is selected only if the callback reports success.
                if (FlashManager.getInstance().isOn()) {
                    boolean success = FlashManager.getInstance().turnOff();
                    torchView.setSelected(false);
                    StatsReporter.reportEventNumber("cpc", success ? "cptoc" : "cptoc_f", 1);
                } else {
                    // Cancelling the previous callback means only the latest request can update
                    // torchView.
                    if (null != torchCallback) torchCallback.cancel();
                    torchCallback = new FlashManager.FlashCallback() {
                        @Override
                        public void onResult(boolean success) {
                            torchView.setSelected(success);
                            if (!success)
                                ToastUtils.showToast(LockerApp.appContext, R.string.lk_torch_open_failed);
                            StatsReporter.reportEventNumber("cpc", success ? "cptc" : "cptc_f", 1);
                        }
                    };
                    // The 1x1 surfaceView from ensureSurfaceView is handed to the flash manager
                    // with the request.
                    FlashManager.getInstance().turnOnAsync(surfaceView, torchCallback);
                }
                break;
            case R.id.tool_boost:
                // A click while boost is running does not restart it, but it is still reported,
                // bucketed by whether progress is below 80.
                if (boostTool.isIdle()) {
                    boostTool.startBoost();
                }
                StatsReporter.reportEventNumber("cpc",
                        boostTool.getProgress() < 80 ? "cpvcb" : "cpvca", 1);
                break;
            case R.id.tool_wallpaper:
                // Opens the main activity through the lock screen window with tab extra 0.
                Intent intent = new Intent(LockerApp.appContext, MainActivity.class);
                intent.putExtra("EXTRAS_SHOW_TAB", 0);
                LockScreenWindow.getInstance().launchIntent(intent);
                StatsReporter.reportEventNumber("cpc", "cpwc", 1);
                break;
            case R.id.tool_camera:
                // The panel is dismissed straight away, whether or not the camera launched; only
                // the report reflects the result.
                boolean success = LockScreenWindow.getInstance().launchCamera();
                StatsReporter.reportEventNumber("cpc", success ? "cpcc" : "cpcc_f", 1);
                dismiss();
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Applies every change, whether from the user or from code, with progress in 0..255 as set
        // by setMax.
        BrightnessHelper.setBrightness(getContext(), progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Reports once per drag rather than once per value change.
        StatsReporter.reportEventNumber("cpc", "cpbc", 1);
    }

    /**
     * Set the height of the panel view layout
     */
    public void setPanelHeight(int height) {
        panelHeight = height;
    }

    /**
     * Let the panel follow finger's movement
     */
    public void setPanelTranslation(int translationY) {
        // Moves the panel only when translationY is at least panelHeight minus collapsedHeight.
        // For example, with panelHeight 1920 and collapsedHeight 300 only Y values of 1620 and
        // above are applied. With panelHeight still 0, any non-negative value passes.
        if (panelHeight - translationY <= collapsedHeight) {
            if (panelRoot.getVisibility() != View.VISIBLE) {
                panelRoot.setVisibility(View.VISIBLE);
            }
            ViewHelper.setY(panelRoot, translationY);
        }
    }

    /**
     * Set panel dismiss listener
     */
    public void setDismissListener(PanelDismissListener l) {
        dismissListener = l;
    }

    @Override
    protected int getTopOffset() {
        return 0;
    }

    @Override
    protected int getBottomOffset() {
        return 0;
    }

    /**
     * Collapse always slides the panel out and dismisses the sheet; it is used by the back key and
     * taps outside the panel.
     */
    public void collapse() {
        slideOut();
    }

    /**
     * Just show a bit of the panel on the bottom of the screen
     */
    public void peekPanel() {
        // Animates from the current Y to the peek position, panelHeight minus collapsedHeight, by
        // interpolating a 0..1 factor between the two captured positions.
        ValueAnimator va = ValueAnimator.ofFloat(0f, 1f);
        final float startY = ViewHelper.getY(panelRoot);
        final float endY = panelHeight - collapsedHeight;
        va.setInterpolator(new AccelerateInterpolator());
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float factor = (Float) animation.getAnimatedValue();
                float translateY = factor * (endY - startY) + startY;
                ViewHelper.setY(panelRoot, translateY);
            }
        });
        va.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                panelRoot.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Snaps to endY in case the last update frame stopped short, then points the arrow
                // down.
                ViewHelper.setY(panelRoot, endY);
                arrowView.setImageResource(R.drawable.lk_control_panel_arraw_down);
            }
        });
        // Duration scales with distance at 400 ms per collapsedHeight. With collapsedHeight 300, a
        // 300 px move takes 400 ms and a 150 px move takes 200 ms; zero distance gives 0 ms.
        long duration = (long) (Math.abs(startY - endY) / collapsedHeight * 400f);
        va.setDuration(duration);
        va.start();
        // Tool entry starts alongside the slide; animateTools plays only on the first call.
        animateTools();
    }

    public void slideOut() {
        // Slides the panel down to Y = panelHeight, off the bottom, in a fixed 200 ms, then
        // dismisses the sheet.
        ValueAnimator va = ValueAnimator.ofFloat(0f, 1f);
        final float startY = ViewHelper.getY(panelRoot);
        final float endY = panelHeight;
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float factor = (Float) animation.getAnimatedValue();
                float translateY = factor * (endY - startY) + startY;
                ViewHelper.setY(panelRoot, translateY);
            }
        });
        va.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                ViewHelper.setY(panelRoot, endY);
                dismiss();
            }
        });
        va.setDuration(200);
        va.start();
    }

    public void revealPanel() {
        // Sets Y to 0 first, if setPanelTranslation's height rule allows it, so peekPanel slides
        // from that position.
        setPanelTranslation(0);
        peekPanel();
    }

    /**
     * A one-off teaser: the panel rises from the root view's bottom edge, bobs and falls back,
     * then the sheet dismisses itself and the shown flag is stored.
     */
    private void bounceIn() {
        setPanelTranslation(0);

        final float startY = getRootView().getHeight();
        final float PEEK_ONE = UiUtils.dpToPx(LockerApp.appContext, 88);
        final float PEEK_TWO = UiUtils.dpToPx(LockerApp.appContext, 77);
        // Keyframe offsets relative to the bottom edge: up 88 dp, down to 77 dp, back to 88 dp,
        // then back to 0, spread over the 2000 ms duration.
        ValueAnimator va = ValueAnimator.ofFloat(
                0,
                -PEEK_ONE, -PEEK_TWO, -PEEK_ONE,
                0
        );

        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float translateY = (Float) valueAnimator.getAnimatedValue();
                ViewHelper.setY(panelRoot, translateY + startY);
            }
        });
        // Smoothstep interpolation between keyframes
        va.setEvaluator(new FloatEvaluator() {
            @Override
            public Float evaluate(float time, Number start, Number end) {
                float t = time;
                return (end.floatValue() - start.floatValue()) * t * t * (3 - 2 * t) + start.floatValue();
            }
        });
        va.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                panelRoot.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Ends by dismissing the sheet, so the bounce never leaves the panel open.
                dismiss();
            }
        });
        va.setInterpolator(new AccelerateDecelerateInterpolator());
        va.setDuration(2000);

        va.start();

        LockerPrefs.markCtrlPanelShown();
    }

    private void animateTools() {
        // Posts the torch, boost, wallpaper and camera entry animations at 0, 50, 100 and 150 ms
        // so they come in one after another.
        if (!toolsAnimated) {
            toolsAnimated = true;
            LockerApp.post(new Runnable() {
                @Override
                public void run() {
                    View torch = findViewById(R.id.tool_torch);
                    torch.setVisibility(View.VISIBLE);
                    torch.startAnimation(AnimationUtils.loadAnimation(LockerApp.appContext, R.anim.control_panel_tools_enter));
                }
            });
            LockerApp.postDelayed(new Runnable() {
                @Override
                public void run() {
                    boostTool.setVisibility(View.VISIBLE);
                    Animation boostAni = AnimationUtils.loadAnimation(LockerApp.appContext, R.anim.control_panel_tools_enter);
                    // The boost view plays its own entry animation only after the shared enter
                    // animation ends.
                    boostAni.setAnimationListener(new AnimationEndAdapter() {
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            super.onAnimationEnd(animation);
                            boostTool.playEnterAnimation();
                        }
                    });
                    boostTool.startAnimation(boostAni);
                }
            }, 50);
            LockerApp.postDelayed(new Runnable() {
                @Override
                public void run() {
                    View w = findViewById(R.id.tool_wallpaper);
                    w.setVisibility(View.VISIBLE);
                    w.startAnimation(AnimationUtils.loadAnimation(LockerApp.appContext, R.anim.control_panel_tools_enter));
                }
            }, 100);
            LockerApp.postDelayed(new Runnable() {
                @Override
                public void run() {
                    View cam = findViewById(R.id.tool_camera);
                    cam.setVisibility(View.VISIBLE);
                    cam.startAnimation(AnimationUtils.loadAnimation(LockerApp.appContext, R.anim.control_panel_tools_enter));
                }
            }, 150);
        }
    }

    private void ensureSurfaceView() {
        // Created once and added at index 0, so it sits beneath every other child of the root
        // view.
        if (null == surfaceView) {
            surfaceView = new SurfaceView(getRootView().getContext());
            // 1x1 surface handed to the flash manager when turning the torch on
            surfaceView.setLayoutParams(new LinearLayout.LayoutParams(1, 1));
            // Uses the push-buffers surface type on the 1x1 surface handed to the flash manager.
            surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            ((ViewGroup) getRootView()).addView(surfaceView, 0);
        }
    }

    /**
     * Callback that onDestroy fires when the sheet is torn down.
     */
    public interface PanelDismissListener {
        void onDismiss();
    }
}
