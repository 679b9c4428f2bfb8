/*
 * Builds a sheet that shows today's weather in a list header, and the remaining forecast days in a
 * grid inside the list footer. The footer also holds a rating prompt, which a native ad replaces
 * once one is bound. setupViews runs from onCreateContent and reads the forecast from
 * WeatherManager; when there is none, it fills the same layout with a not-available header and
 * filler day entries. onResume either starts the single ad load, recorded in a flag on the
 * LockScreenWindow singleton, or binds an ad the loader already holds. Clicks on the header, the
 * footer text, list rows and grid cells all open weather detail and report the same event.
 */
package com.syvabex.lockscreen.weather;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.duapps.ad.DuNativeAd;
import com.syvabex.lockscreen.AppConfig;
import com.syvabex.lockscreen.LockScreenWindow;
import com.syvabex.lockscreen.LockerApp;
import com.syvabex.lockscreen.LockerPrefs;
import com.syvabex.lockscreen.StatsReporter;
import com.syvabex.lockscreen.ad.NativeAdHelper;
import com.syvabex.lockscreen.ad.toolbox.ImageLoaderHelper;
import com.syvabex.lockscreen.ui.CommonActionBar;
import com.syvabex.lockscreen.ui.CommonRippleButton;
import com.syvabex.lockscreen.ui.CustomFontTextView;
import com.syvabex.lockscreen.ui.base.ActionSheetBase;
import com.syvabex.lockscreen.util.SystemHelper;
import com.locker.lockscreen.security.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WeatherMorePage extends ActionSheetBase implements View.OnClickListener, NativeAdHelper.NativeAdCallback {
    /**
     * Static, so every instance of this page shares one ad object, and each instance's loader
     * below wraps this same object.
     */
    public static final DuNativeAd nativeAd = new DuNativeAd(LockerApp.appContext, AppConfig.SCENE_CODE_2);

    private WeatherManager.WeatherForecast weatherData;
    private ImageView weatherIcon;
    private CustomFontTextView temperatureText;
    private CustomFontTextView weekdayText;
    private CustomFontTextView tempRangeText;
    private CustomFontTextView areaText;
    private ListView listView;
    private View headView;
    private View footerView;
    private GridView gridView;
    private DuNativeAd currentAd;
    private ImageLoader imageLoader;
    private DisplayImageOptions iconOptions;
    private DisplayImageOptions bigImageOptions;
    private ImageView adBigImage;
    private ImageView adIcon;
    private CustomFontTextView adTitle;
    private CustomFontTextView adDesc;
    private CommonRippleButton adButton;
    private View adLayout;
    private ImageView adTagImage;
    /**
     * Created per instance with this page as its callback, so the ad loader reports back through
     * the NativeAdCallback methods implemented here.
     */
    private final NativeAdHelper.NativeAdLoader adLoader = NativeAdHelper.create(nativeAd, this);
    private View rateView;

    @Override
    protected void onCreateContent() {
        super.onCreateContent();
        setContentView(R.layout.lk_weather_more);
        setupViews();
    }

    /**
     * Must run after setContentView, because the findViewById calls search the sheet's layout; the
     * footer is inflated with no parent so that it can later be added to the list as a footer
     * view.
     */
    public void setupViews() {
        imageLoader = ImageLoaderHelper.getImageLoader(getContext());
        footerView = LockerApp.getLayoutInflater().inflate(R.layout.lk_weather_grideview_layout, null);
        adLayout = footerView.findViewById(R.id.lk_ad_layout);
        rateView = footerView.findViewById(R.id.view_rate);

        // The store page opens only after the lock screen is unlocked, because the call is
        // deferred through runAfterUnlock.
        View.OnClickListener l = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LockScreenWindow.getInstance().runAfterUnlock(new Runnable() {
                    @Override
                    public void run() {
                        SystemHelper.openStorePage();
                    }
                });
            }
        };
        rateView.findViewById(R.id.bt_go_rate).setOnClickListener(l);

        adBigImage = (ImageView) footerView.findViewById(R.id.lk_ad_big_img);
        adIcon = (ImageView) footerView.findViewById(R.id.lk_ad_icon);
        adTitle = (CustomFontTextView) footerView.findViewById(R.id.lk_ad_title);
        adDesc = (CustomFontTextView) footerView.findViewById(R.id.lk_ad_des);
        adButton = (CommonRippleButton) footerView.findViewById(R.id.lk_weather_ad_btn);
        adTagImage = (ImageView) footerView.findViewById(R.id.lk_ad_tag_img);

        // The icon and big-image option sets both decode as RGB_565 and cache on disk but not in
        // memory; they differ only in the drawable shown while loading, for an empty URI and on
        // failure.
        iconOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.lk_ad_samll_icon_default)
                .showImageForEmptyUri(R.drawable.lk_ad_samll_icon_default)
                .showImageOnFail(R.drawable.lk_ad_samll_icon_default)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .decodingOptions(new BitmapFactory.Options())
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .build();

        bigImageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.lk_ad_big_img_bg)
                .showImageForEmptyUri(R.drawable.lk_ad_big_img_bg)
                .showImageOnFail(R.drawable.lk_ad_big_img_bg)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .decodingOptions(new BitmapFactory.Options())
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .build();

        // A null forecast selects the else branch, which shows a not-available header instead of
        // the current temperature.
        weatherData = WeatherManager.getForecast();
        if (weatherData != null) {

            LinearLayout llHead = (LinearLayout) findViewById(R.id.lk_current_weather_head);
            headView = LockerApp.getLayoutInflater().inflate(R.layout.lk_weather_more_head_layout, llHead, false);
            gridView = (GridView) footerView.findViewById(R.id.lk_grideview);

            headView.findViewById(R.id.lk_current_weather_head).setOnClickListener(this);
            TextView tvFooter = (TextView) footerView.findViewById(R.id.lk_weather_more_footer_text);
            tvFooter.setText(getContext().getString(R.string.lk_weather_more_title_text) + " >");
            tvFooter.setOnClickListener(this);

            weatherIcon = (ImageView) headView.findViewById(R.id.lk_current_weather_img);
            // The icon and temperature come from a separate current-weather call, not from
            // weatherData.
            WeatherManager.CurrentTemperature currentTemp = WeatherManager.getCurrentWeather();
            weatherIcon.setImageResource(currentTemp.iconRes);

            temperatureText = (CustomFontTextView) headView.findViewById(R.id.lk_weather_current_temperature);
            temperatureText.setText(currentTemp.toDisplayString());
            weekdayText = (CustomFontTextView) headView.findViewById(R.id.lk_weather_more_current_weekday);
            weekdayText.setText(getContext().getString(R.string.lk_weather_more_current_day));

            tempRangeText = (CustomFontTextView) headView.findViewById(R.id.lk_weather_more_current_temp);
            // Today's high and low are read from days index 0 before that entry is removed below,
            // so this line must stay ahead of the removal.
            tempRangeText.setText(weatherData.days.get(0).high + "°-" + weatherData.days.get(0).low + "°");

            listView = (ListView) findViewById(R.id.lk_weather_listview);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,
                        long id) {
                    WeatherMoreActivity activity = new WeatherMoreActivity();
                    activity.openWeatherDetail();
                    StatsReporter.reportEventNumber("wpak", "wpc", 1);
                }
            });

            // Drops the first day, which the header already shows, so the grid starts at the next
            // day; if the list is empty, nothing is removed.
            Iterator<WeatherManager.DailyForecast> itr = weatherData.days.iterator();
            if (itr.hasNext()) {
                itr.next();
                itr.remove();
            }

            areaText = (CustomFontTextView) findViewById(R.id.lk_weather_area);
            areaText.setText(WeatherManager.getSavedCity());
            DayForecastAdapter adapter = new DayForecastAdapter(weatherData.days, getContext());
            // Clearing the adapter before adding the header keeps the call order that older
            // ListView versions require, where headers may only be added before an adapter is set.
            // Setting null again after the footer leaves header and footer as the list's only
            // rows, because the day entries live in the grid.
            listView.setAdapter(null);
            listView.addHeaderView(headView);
            // The day entries are bound to the grid inside the footer, not to the list itself.
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,
                        long id) {
                    WeatherMoreActivity activity = new WeatherMoreActivity();
                    activity.openWeatherDetail();
                    StatsReporter.reportEventNumber("wpak", "wpc", 1);
                }

            });

            listView.addFooterView(footerView);
            listView.setAdapter(null);
            adapter.notifyDataSetChanged();
        } else {

            // Five identical ranges make the loop below produce five entries; after the first is
            // removed, the grid shows four.
            List<WeatherLoader.CachedWeather.DailyRange> daily = new ArrayList<WeatherLoader.CachedWeather.DailyRange>();
            daily.add(new WeatherLoader.CachedWeather.DailyRange(65, 78, 0));
            daily.add(new WeatherLoader.CachedWeather.DailyRange(65, 78, 0));
            daily.add(new WeatherLoader.CachedWeather.DailyRange(65, 78, 0));
            daily.add(new WeatherLoader.CachedWeather.DailyRange(65, 78, 0));
            daily.add(new WeatherLoader.CachedWeather.DailyRange(65, 78, 0));

            WeatherLoader.CachedWeather cachedWeather = new WeatherLoader.CachedWeather(System.currentTimeMillis(), "", daily);
            List<WeatherManager.DailyForecast> days = new ArrayList<WeatherManager.DailyForecast>();
            if (cachedWeather != null) {
                for (int i = 0; i < cachedWeather.dailyRanges.size(); i++) {
                    // Each entry uses the unknown-weather icon and Integer.MAX_VALUE for both
                    // temperatures, so the range values above only set how many entries there are.
                    days.add(new WeatherManager.DailyForecast(
                            R.drawable.lk_weather_unknow,
                            R.string.lk_weather_more_current_temp,
                            "06/07",
                            Integer.MAX_VALUE, Integer.MAX_VALUE));
                }
                weatherData = new WeatherManager.WeatherForecast(days, cachedWeather.link);
            }
            LinearLayout llHead = (LinearLayout) findViewById(R.id.lk_current_weather_head);
            headView = LockerApp.getLayoutInflater().inflate(R.layout.lk_weather_more_head_layout, llHead, false);
            // Hides the temperature block and shows the not-available view; unlike the other
            // branch, this one sets no icon, weekday, range or area text.
            headView.findViewById(R.id.lk_weather_current_temperature_layout).setVisibility(View.GONE);
            headView.findViewById(R.id.lk_weather_na).setVisibility(View.VISIBLE);

            headView.findViewById(R.id.lk_current_weather_head).setOnClickListener(this);
            gridView = (GridView) footerView.findViewById(R.id.lk_grideview);
            TextView tvFooter = (TextView) footerView.findViewById(R.id.lk_weather_more_footer_text);
            tvFooter.setText(getContext().getString(R.string.lk_weather_more_title_text) + " >");
            tvFooter.setOnClickListener(this);
            listView = (ListView) findViewById(R.id.lk_weather_listview);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    WeatherMoreActivity activity = new WeatherMoreActivity();
                    activity.openWeatherDetail();
                    StatsReporter.reportEventNumber("wpak", "wpc", 1);
                }
            });
            Iterator<WeatherManager.DailyForecast> itr = weatherData.days.iterator();
            if (itr.hasNext()) {
                itr.next();
                itr.remove();
            }
            DayForecastAdapter adapter = new DayForecastAdapter(weatherData.days, getContext());
            listView.setAdapter(null);
            listView.addHeaderView(headView);
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    WeatherMoreActivity activity = new WeatherMoreActivity();
                    activity.openWeatherDetail();
                    StatsReporter.reportEventNumber("wpak", "wpc", 1);
                }
            });
            listView.addFooterView(footerView);
            listView.setAdapter(null);
            adapter.notifyDataSetChanged();
        }

        // Left action dismisses the sheet; right action opens weather settings.
        CommonActionBar actionBar = (CommonActionBar) findViewById(R.id.actionbar);
        actionBar.setOnLeftClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        actionBar.setOnRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the reshow extra to the settings screen, launches it through the lock
                // screen window, and then dismisses this sheet.
                Intent intent = new Intent(LockerApp.appContext, WeatherSettingActivity.class);
                intent.putExtra("extra_reshow_lk_on_finish", true);
                LockScreenWindow.getInstance().launchIntent(intent);
                StatsReporter.reportEventNumber("wpak", "wpsbc", 1);
                dismiss();
            }
        });
    }

    /**
     * Shared handler for the header and the footer text, doing the same as the list and grid item
     * listeners.
     */
    @Override
    public void onClick(View v) {
        WeatherMoreActivity activity = new WeatherMoreActivity();
        activity.openWeatherDetail();
        StatsReporter.reportEventNumber("wpak", "wpc", 1);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The request flag lives on the LockScreenWindow singleton, so only a resume that finds it
        // unset starts a load. Later resumes bind the loader's ad only if it already has ad data;
        // otherwise the rating prompt stays visible.
        if (!LockScreenWindow.getInstance().isAdRequested()) {
            this.adLoader.load();
            // loading ad
            LockScreenWindow.getInstance().setAdRequested(true);
        } else if (this.adLoader.getAd() != null
                && this.adLoader.getAd().getDuAdData() != null) {
            this.bindNativeAd(this.adLoader.getAd());
        }
        // The show event is reported on every resume, whether or not an ad is bound.
        StatsReporter.reportEventNumber("wpak", "wps", 1);
    }

    @Override
    public boolean isAdEnabled() {
        return true;
    }

    /**
     * Called from onResume, and available to the loader through the NativeAdCallback interface. It
     * fills the footer's ad views from the ad, counts the impression and swaps the rate prompt for
     * the ad layout.
     */
    @Override
    public int bindNativeAd(DuNativeAd duNativeAd) {
        adTagImage.setVisibility(View.VISIBLE);
        adButton.setVisibility(View.VISIBLE);
        currentAd = duNativeAd;
        // Registers the whole ad layout with the ad for interaction, not just the button.
        currentAd.registerViewForInteraction(adLayout);
        adTitle.setText(currentAd.getTitle());
        adButton.setText(currentAd.getCallToAction());
        adDesc.setText(currentAd.getShortDesc());
        imageLoader.displayImage(currentAd.getIconUrl(), adIcon, iconOptions);
        // The icon and big image load asynchronously with their own options, so the default
        // drawables show until each image arrives.
        imageLoader.displayImage(currentAd.getImageUrl(), adBigImage, bigImageOptions, null);
        JSONObject js = new JSONObject();
        try {
            // The ad's source is reported as a JSON event; a JSONException skips the report but
            // not the rest of the binding.
            js.put("wadsss", currentAd.getSource());
            StatsReporter.reportJson("wadssc", js);
        } catch (JSONException e) {
            // ignore
        }
        // Count this ad impression
        LockerPrefs.setWeatherAdShowTimesOneDay(LockerPrefs.getWeatherAdShowTimesOneDay() + 1);
        // The rate prompt and the ad share the footer slot, so binding hides the prompt before it
        // shows the ad.
        rateView.setVisibility(View.GONE);
        adLayout.setVisibility(View.VISIBLE);
        trackAdExposure();
        // Always returns 0.
        return 0;
    }

    private void trackAdExposure() {
        // Report when the ad lies below the visible content area
        Rect r = new Rect();
        // getGlobalVisibleRect fills r in screen coordinates; for example, with a root height of
        // 1920, a layout top of 2100 reports exposure and a top of 1500 does not.
        adLayout.getGlobalVisibleRect(r);
        if (r.top > getRootView().getHeight()){
            NativeAdHelper.reportExposure(10);
        }
    }
}
