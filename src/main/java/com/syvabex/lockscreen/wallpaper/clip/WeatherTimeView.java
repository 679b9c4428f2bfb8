/*
 * A lock-screen style panel, inflated from a layout, that shows the time, the date with the
 * weekday, and a weather icon with the temperature. The time refreshes on each system minute tick
 * while the view is attached to a window. The weather changes only when a caller passes it to
 * updateWeather.
 */
package com.syvabex.lockscreen.wallpaper.clip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvabex.lockscreen.ui.TypefaceLoader;
import com.syvabex.lockscreen.weather.WeatherManager;
import com.locker.lockscreen.security.R;

import java.util.Calendar;
import java.util.Locale;

public class WeatherTimeView extends RelativeLayout implements View.OnClickListener {

    private Context context;

    // 自定义锁屏时间日期
    private TextView timeView;
    private TextView weekDayView;

    // 自定义锁屏天气
    private ImageView weatherIcon;
    private TextView weatherTemp;

    public WeatherTimeView(Context context) {
        super(context);
        init(context);
    }

    public WeatherTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // The context is stored before bindViews, which needs it to load the bold time typeface.
        this.context = context;
        inflate(context, R.layout.lk_lock_content_view, this);
        bindViews();
    }

    private void bindViews() {
        timeView = (TextView) findViewById(R.id.lock_screen_current_time);
        timeView.setTypeface(TypefaceLoader.loadTypeface(context, Typeface.BOLD));
        weekDayView = (TextView) findViewById(R.id.lock_screen_week_day);
        findViewById(R.id.lk_weather_area).setOnClickListener(this);
        weatherIcon = (ImageView) findViewById(R.id.screen_weather_img);
        weatherTemp = (TextView) findViewById(R.id.screen_weather_temp);
    }

    /**
     * Set on the weather area, so taps there are taken and do nothing.
     */
    @Override
    public void onClick(View v) {
        // dummy
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_TICK);
        // Registered on attach and unregistered on detach, so the two must stay paired. The time
        // is drawn at once instead of waiting up to a minute for the first tick.
        getContext().registerReceiver(timeTickReceiver, filter);
        updateTime();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getContext().unregisterReceiver(timeTickReceiver);
    }

    /**
     * The temperature must not be null. Its icon resource and display string are shown as given.
     */
    public void updateWeather(final WeatherManager.CurrentTemperature temperature) {
        weatherIcon.setImageResource(temperature.iconRes);
        weatherTemp.setText(temperature.toDisplayString());
    }

    private BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            updateTime();
        }
    };

    private void updateTime() {
        Calendar cal = Calendar.getInstance();
        // 24-hour time padded to two digits: hour 9 and minute 5 give 09:05.
        final String time = String.format(Locale.getDefault(), "%02d:%02d", cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
        timeView.setText(time);
        long now = System.currentTimeMillis();
        String date = DateUtils.formatDateTime(context, now, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH);
        String week = DateUtils.formatDateTime(context, now, DateUtils.FORMAT_SHOW_WEEKDAY);
        // All whitespace is stripped from the date, so a month abbreviation and day run together;
        // two spaces then separate the weekday.
        date = date.replaceAll("\\s*", "") + "  " + week;
        weekDayView.setText(date);
    }
}
