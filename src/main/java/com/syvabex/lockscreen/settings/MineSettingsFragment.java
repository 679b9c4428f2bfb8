/*
 * Builds the personal settings page with rows for wallpaper, notification messages, weather and
 * the wallpaper carousel, all routed through the click and checked-change handlers it shares with
 * the base fragment. Clicks on the message and carousel rows only flip their checkboxes. The
 * checked-change callback that follows does the real work of writing preferences, enabling the
 * notification service and reporting stats. Checkbox listeners and the weather listener are
 * attached in onResume and detached in onPause, so weather updates arrive only while the page is
 * resumed. The weather row's subtitle is rebuilt on each resume and on each weather change.
 */
package com.syvabex.lockscreen.settings;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.syvabex.lockscreen.LockerApp;
import com.syvabex.lockscreen.LockerPrefs;
import com.syvabex.lockscreen.StatsReporter;
import com.syvabex.lockscreen.WallpaperDataCallback;
import com.syvabex.lockscreen.notification.NotificationRepository;
import com.syvabex.lockscreen.wallpaper.MyWallPaperActivity;
import com.syvabex.lockscreen.weather.WeatherLoader;
import com.syvabex.lockscreen.weather.WeatherManager;
import com.syvabex.lockscreen.weather.WeatherSettingActivity;
import com.locker.lockscreen.security.R;

public class MineSettingsFragment extends SettingsBaseFragment
        implements WeatherLoader.WeatherListener {

    private SettingItemView wallpaperItem;
    private SettingItemView messageItem;
    private SettingItemView weatherItem;
    private SettingItemView carouselItem;

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_mine;
    }

    @Override
    protected void onViewInflated() {
        super.onViewInflated();

        wallpaperItem = (SettingItemView) findView(R.id.item_wallpaper);
        wallpaperItem.setOnClickListener(this);

        messageItem = (SettingItemView)findView(R.id.item_message);
        // The message row is hidden outright on devices where notification access is not
        // supported, but it keeps its click listener either way.
        boolean notificationSupported = NotificationRepository.getInstance(LockerApp.appContext).isSupportedOnDevice();
        messageItem.setVisibility(notificationSupported ? View.VISIBLE : View.GONE);
        messageItem.setOnClickListener(this);

        weatherItem = (SettingItemView)findView(R.id.item_weather);
        weatherItem.setOnClickListener(this);

        carouselItem = (SettingItemView)findView(R.id.item_wallpaper_carousel);
        carouselItem.setOnClickListener(this);

    }

    @Override
    public void onResume() {
        super.onResume();
        // The check state comes from isAvailable, not isSupportedOnDevice, so a supported device
        // with the service off shows an unchecked row.
        boolean notificationEnabled = NotificationRepository.getInstance(LockerApp.appContext).isAvailable();
        // The check is restored before the listener is attached, so it does not run
        // onCheckedChanged and re-enable the service or report stats.
        messageItem.setChecked(notificationEnabled);
        messageItem.setOnCheckedChangeListener(this);

        // The row is hidden when the wallpaper is a handset one or the carousel switch is off, and
        // its checkbox is still restored below even while the row is gone.
        if(LockerPrefs.isWallpaperHandset() || !WallpaperDataCallback.isCarouselSwitch()){
            carouselItem.setVisibility(View.GONE);
        }
        carouselItem.setChecked(LockerPrefs.isWallpaperCarouselOn());
        carouselItem.setOnCheckedChangeListener(this);

        // This pairs with removeListener in onPause. The subtitle is refreshed right away because
        // changes made while paused were not delivered.
        WeatherLoader.addListener(this);
        updateWeatherSubTitle();
    }

    @Override
    public void onPause() {
        super.onPause();
        WeatherLoader.removeListener(this);
        // Both listeners are detached, so restoring the rows at the next resume is no user change.
        messageItem.setOnCheckedChangeListener(null);
        carouselItem.setOnCheckedChangeListener(null);
    }

    @Override
    public void onClick(View v) {
        // The base handler turns the locker switch on for any row click.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.item_wallpaper:
                Intent it = new Intent(getActivity(), MyWallPaperActivity.class);
                startActivity(it);
                finishHostActivity();
                break;
            case R.id.item_message:
                // Flipping the checkbox fires onCheckedChanged through the listener set in
                // onResume, and that handler does the enable or disable.
                CheckBox cb = messageItem.getCheckBox();
                if (cb.isChecked()) {
                    cb.setChecked(false);
                } else
                    cb.setChecked(true);
                break;
            case R.id.item_weather:
                it = new Intent(getActivity(), WeatherSettingActivity.class);
                startActivity(it);
                StatsReporter.reportEventNumber("sack", "sawsc", 1);
                break;
            case R.id.item_wallpaper_carousel:{
                // This follows the same flip-only pattern as the message row, and onCheckedChanged
                // stores the carousel preference.
                if (carouselItem.getCheckBox().isChecked()) {
                    carouselItem.getCheckBox().setChecked(false);
                } else
                    carouselItem.getCheckBox().setChecked(true);
                }
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The base call turns the locker switch on for every checkbox change, before the
        // row-specific work below.
        super.onCheckedChanged(buttonView, isChecked);
        if(buttonView == messageItem.getCheckBox()) {
            NotificationRepository repo = NotificationRepository.getInstance(LockerApp.appContext);
            if(isChecked) {
                // Enabling hands the hosting activity and two true flags to the repository, while
                // disabling only calls setEnabled(false).
                repo.enableNotificationService(getActivity(), true, true);
            } else
                repo.setEnabled(false);
            StatsReporter.reportEventNumber("sack", isChecked?"sanc":"sano", 1);
        } else if(buttonView == carouselItem.getCheckBox()){
            if(isChecked){
                LockerPrefs.setWallpaperCarouselOn(true);
                StatsReporter.reportEventNumber("kwcc", "wcho", 1);
            }else {
                LockerPrefs.setWallpaperCarouselOn(false);
                StatsReporter.reportEventNumber("kwcc", "wchc", 1);
            }
        }

    }

    /**
     * Shows a location icon followed by the saved city and, when known, the current temperature,
     * or only the unit name when no city is set.
     */
    private void updateWeatherSubTitle() {
        String locationCity = LockerPrefs.getCurrentCity();
        // The location form needs both the current-city preference and the saved city to be
        // non-empty. Otherwise control falls through to the unit label at the end.
        if(!TextUtils.isEmpty(locationCity)) {
            // The stored city is "key,name"; the name is everything after the first comma.
            String city = WeatherManager.getSavedCity();
            if(!TextUtils.isEmpty(city)) {
                WeatherLoader.CurrentWeather current = WeatherLoader.getCurrentWeather();
                String text;
                // A temperature of exactly 0 is treated as no reading, so only the city is shown.
                // For a non-zero reading the text becomes "[loc]  " + city + "/ " followed by the
                // formatted temperature.
                if(current.temperature == 0) {
                    text = "[loc]" + "  " + city;
                } else {
                    text = "[loc]" + "  " + city + "/ " + WeatherManager.createCurrentTemperature(current).toDisplayString();
                }
                SpannableString spannableString = new SpannableString(text);
                Drawable iconDrawable = getResources().getDrawable(R.drawable.setting_location_icon);
                iconDrawable.setBounds(0, 0,
                        iconDrawable.getIntrinsicWidth(), iconDrawable.getIntrinsicHeight());
                ImageSpan span  = new ImageSpan(iconDrawable, ImageSpan.ALIGN_BASELINE);
                // "[loc]" is 5 characters, so the span covers indices 0 to 4 and the icon is drawn
                // in place of that text. Bounds must be set before this, or the drawable has no
                // size to draw at.
                spannableString.setSpan(span, 0, "[loc]".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                weatherItem.setSubTitle(spannableString);
                return;
            }
        }
        // This is the fallback when no city is set: the subtitle shows the Celsius or Fahrenheit
        // label that matches the unit preference.
        boolean isFahrenheit = LockerPrefs.isImperialTempUnit();
                weatherItem.setSubTitle(getString(isFahrenheit? R.string.lk_fahrenheit : R.string.lk_celsius));
    }

    @Override
    public void onWeatherChanged(WeatherLoader.CurrentWeather current) {
        // The passed weather is ignored, because updateWeatherSubTitle reads the loader's current
        // weather itself.
        updateWeatherSubTitle();
    }
}
