/*
 * Turns cached weather from WeatherLoader into display models and runs city-name searches for
 * autocomplete. Stored temperatures are treated as Fahrenheit and are converted to Celsius,
 * truncated toward zero, unless the imperial preference is set. getCurrentWeather clamps the
 * current reading into the first cached day's range. getForecast builds one row per cached day,
 * dated from the cache time. CitySearchTask queues each query on a lazily started HandlerThread
 * that calls WeatherLoader.searchCities and posts back via LockerApp.postToMainThread; the
 * callback fires only if that query is still the latest.
 */
package com.syvabex.lockscreen.weather;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.syvabex.lockscreen.ConnectivityChangeReceiver;
import com.syvabex.lockscreen.LockerApp;
import com.syvabex.lockscreen.LockerPrefs;
import com.syvabex.lockscreen.weather.WeatherLoader.CachedWeather;
import com.syvabex.lockscreen.weather.WeatherLoader.CachedWeather.DailyRange;
import com.syvabex.lockscreen.weather.WeatherLoader.CityInfo;
import com.syvabex.lockscreen.weather.WeatherLoader.CurrentWeather;
import com.locker.lockscreen.security.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class WeatherManager {
  /**
   * temperature stays in raw stored units and is not final, so getCurrentWeather can clamp it
   * after construction.
   */
  public static class CurrentTemperature {
    public final int iconRes;
    public int temperature;

    CurrentTemperature(CurrentWeather ct) {
      this.iconRes = iconForCondition(ct.icon);
      this.temperature = ct.temperature;
    }

    public String toDisplayString() {
      String temperature;

      if (isAvailable()) {
        final int temp;
        final String unit;
        if (!LockerPrefs.isImperialTempUnit()) {
          // Example: 70 gives 38 / 1.8 = 21.1, which becomes 21. The cast truncates toward zero,
          // so 30 gives -1.1, which becomes -1.
          temp = (int) ((this.temperature - 32) / 1.8);
        } else {
          temp = this.temperature;
        }
        unit = LockerApp.instance.getString(LockerPrefs.isImperialTempUnit() ? R.string.lk_fahrenheit
            : R.string.lk_celsius);
        temperature = temp + unit;
      } else {
        temperature = LockerApp.instance.getString(R.string.lk_unknow_weather);
      }
      return temperature;
    }

    /**
     * Availability rests only on the condition code: code 0 maps to the unknown icon, so that
     * reading shows as unknown whatever its temperature.
     */
    public boolean isAvailable() {
      return iconRes != R.drawable.lk_weather_unknow;
    }
  }

  /**
   * Expects the pref as "key,name", e.g. "id,Paris" gives "Paris"; everything after the first comma
   * is the name, and a value without a comma is taken whole.
   */
  public static String getSavedCity() {
    // the city name is the second comma-separated part
    String currentCity;
    String nameCity = LockerPrefs.getCurrentCity();
    if (!TextUtils.isEmpty(nameCity)) {
      String[] parts = nameCity.split(",", 2);
      currentCity = parts[parts.length - 1];
    } else {
      currentCity = "";
    }
    return currentCity;

  }

  /**
   * Each call makes a fresh task; its worker thread starts on the first connected search and runs
   * until stop().
   */
  public static CitySearchTask createSearchTask(CitySearchCallback callback) {
    return new CitySearchTask(callback);
  }

  public static CurrentTemperature getCurrentWeather() {
    CurrentWeather current = WeatherLoader.getCurrentWeather();
    CurrentTemperature ct = createCurrentTemperature(current);
    // Clamping happens only for a known condition and a cached forecast with at least one day.
    if (ct.isAvailable()) {
      CachedWeather cw = WeatherLoader.getCachedForecast();
      if (cw != null && cw.dailyRanges != null && cw.dailyRanges.size() > 0) {
        DailyRange range = cw.dailyRanges.get(0);
        // Compares raw stored values before any unit conversion. Example: a reading of 90 with a
        // 60–85 range becomes 85.
        if (ct.temperature > range.maxTemp) {
          ct.temperature = range.maxTemp;
        } else if (ct.temperature < range.minTemp) {
          ct.temperature = range.minTemp;
        }
      }
    }
    return ct;
  }

  /**
   * Returns null when nothing is cached. Dates are computed rather than read: the first entry gets
   * the cache timestamp's date, and each later entry is one calendar day further.
   */
  public static WeatherForecast getForecast() {
    CachedWeather cw = WeatherLoader.getCachedForecast();
    List<DailyForecast> forecasts = new ArrayList<WeatherManager.DailyForecast>();
    WeatherForecast wf = null;

    if (cw != null) {
      Date today = new Date(cw.time);
      for (int i = 0; i < cw.dailyRanges.size(); i++) {
        int high = cw.dailyRanges.get(i).maxTemp;
        int low = cw.dailyRanges.get(i).minTemp;

        // A day with condition code 0 skips the Celsius conversion and keeps its raw numbers.
        if (cw.dailyRanges.get(i).icon != 0) {
          if (!LockerPrefs.isImperialTempUnit()) {
            high = (int) ((high - 32) / 1.8);
            low = (int) ((low - 32) / 1.8);
          }
        }

        // The pattern "MM/dd" renders March 5 as "03/05".
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd", Locale.getDefault());
        DailyForecast f =
            new DailyForecast(iconForCondition(cw.dailyRanges.get(i).icon), getDayNameRes(today),
                dateFormat.format(today), high, low);
        forecasts.add(f);
        today = nextDay(today);
      }
      wf = new WeatherForecast(forecasts, cw.link);
    }

    return wf;
  }

  public static int getDayNameRes(Date day) {
    Calendar c = Calendar.getInstance();
    c.setTime(day);
    // DAY_OF_WEEK runs from SUNDAY = 1 to SATURDAY = 7, so subtracting 1 gives an array index from
    // 0. Example: a Wednesday gives 4 − 1 = 3.
    int dayOfWeek = c.get(Calendar.DAY_OF_WEEK) - 1;
    return new int[] { R.string.lk_weather_more_sunday,
        R.string.lk_weather_more_monday, R.string.lk_weather_more_tuesday,
        R.string.lk_weather_more_wednesday, R.string.lk_weather_more_thursday,
        R.string.lk_weather_more_friday, R.string.lk_weather_more_saturday }[dayOfWeek];
  }

  private static Date nextDay(Date today) {
    Calendar c = Calendar.getInstance();
    c.setTime(today);
    // Adding to DAY_OF_MONTH rolls over month and year ends, so Jan 31 becomes Feb 1.
    c.add(Calendar.DAY_OF_MONTH, 1);
    return c.getTime();
  }

  /**
   * icon is a drawable resource id and weekday a string resource id; high and low are already in
   * the display unit.
   */
  public static class DailyForecast {
    public final int icon;
    public final int weekday;
    public final String dateLabel;
    public final int high;
    public final int low;

    public DailyForecast(int icon, int weekday, String dateLabel, int high, int low) {
      this.icon = icon;
      this.weekday = weekday;
      this.dateLabel = dateLabel;
      this.high = high;
      this.low = low;
    }
  }

  public static class WeatherForecast {
    public final List<DailyForecast> days;
    public final String link;

    public WeatherForecast(List<DailyForecast> days, String link) {
      this.days = days;
      this.link = link;
    }
  }

  public static CurrentTemperature createCurrentTemperature(CurrentWeather current) {
    return new CurrentTemperature(current);
  }

  /**
   * Maps condition codes 0 to 15 onto drawables. Any other code throws IllegalArgumentException,
   * which escapes from CurrentTemperature and from getForecast.
   */
  private static int iconForCondition(int weatherCondition) {
    final int icon;
    if (weatherCondition == 0) {
      icon = R.drawable.lk_weather_unknow;
    } else if (weatherCondition == 1) {
      icon = R.drawable.lk_weather_sunny;
    } else if (weatherCondition == 2) {
      icon = R.drawable.lk_weather_partly_sunny;
    } else if (weatherCondition == 3) {
      icon = R.drawable.lk_weather_cloudy;
    } else if (weatherCondition == 4) {
      icon = R.drawable.lk_weather_showers;
    } else if (weatherCondition == 5) {
      icon = R.drawable.lk_weather_m_showers;
    } else if (weatherCondition == 6) {
      icon = R.drawable.lk_weather_storms;
    } else if (weatherCondition == 7) {
      icon = R.drawable.lk_weather_rain;
    } else if (weatherCondition == 8) {
      icon = R.drawable.lk_weather_flurries;
    } else if (weatherCondition == 9) {
      icon = R.drawable.lk_weather_m_flurries;
    } else if (weatherCondition == 10) {
      icon = R.drawable.lk_weather_snow;
    } else if (weatherCondition == 11) {
      icon = R.drawable.lk_weather_ice;
    } else if (weatherCondition == 12) {
      icon = R.drawable.lk_weather_rain_and_snow;
    } else if (weatherCondition == 13) {
      icon = R.drawable.lk_weather_hot;
    } else if (weatherCondition == 14) {
      icon = R.drawable.lk_weather_cold;
    } else if (weatherCondition == 15) {
      icon = R.drawable.lk_weather_windy;
    } else {
      throw new IllegalArgumentException("weather:" + weatherCondition);
    }
    return icon;
  }

  public interface CitySearchCallback {
    void onResults(List<CityItem> cities);
  }

  /**
   * One row of the search list. It is either a real city (TYPE_NORMAL, with an id and a name) or a
   * single status row whose label is a localized message and whose id and name are null.
   */
  public static class CityItem {

    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_NO_NETWORK = 1;
    public static final int TYPE_NO_RESULT = 2;
    public static final int TYPE_SEARCHING = 3;

    public final String cityId;
    public final String cityName;
    public final String label;
    public final int type;

    public CityItem(CityInfo city) {
      this.cityId = city.cityKey;
      this.cityName = city.cityName;
      // The label joins the name and the admin area with a comma, e.g. "Lyon" and "Rhône" give
      // "Lyon,Rhône".
      this.label = city.cityName + "," + city.adminArea;
      this.type = TYPE_NORMAL;
    }

    /**
     * The status constructor rejects TYPE_NORMAL, which needs city data, and any unknown type
     * throws IllegalStateException.
     */
    public CityItem(int type) {
      if (type == TYPE_NORMAL) {
        throw new IllegalArgumentException();
      }
      this.type = type;
      cityId = null;
      cityName = null;
      if (type == TYPE_NO_NETWORK) {
        label = LockerApp.instance.getString(R.string.lk_city_search_no_network);
      } else if (type == TYPE_NO_RESULT) {
        label = LockerApp.instance.getString(R.string.lk_city_search_no_results);
      } else if (type == TYPE_SEARCHING) {
        label = LockerApp.instance.getString(R.string.lk_city_searching);
      } else {
        throw new IllegalStateException();
      }
    }

    @Override
    public String toString() {
      return label;
    }
  }

  /**
   * Each new query replaces any still-queued one, and lastQuery is rechecked at every stage so
   * that results from a superseded query never reach the callback.
   */
  public static class CitySearchTask {

    private final CitySearchCallback callback;
    private String lastQuery;
    private Handler handler;
    /**
     * -1 means no status has been shown since creation or reset(); otherwise it holds one of the
     * CityItem TYPE_ constants.
     */
    private int searchState = -1;

    CitySearchTask(CitySearchCallback callback) {
      if (callback == null) {
        throw new NullPointerException("Null args isn't acceptable");
      }
      this.callback = callback;
    }

    private List<CityItem> buildStatusResults(int type) {
      List<CityItem> results = new ArrayList<WeatherManager.CityItem>();
      final CityItem status = new CityItem(type);
      results.add(status);
      return results;
    }

    public void reset() {
      searchState = -1;
    }

    public void search(final String query) {
      if (!TextUtils.isEmpty(query)) {
        if (!ConnectivityChangeReceiver.isConnected()) {
          // The offline check runs on the caller's thread before any worker exists, so nothing is
          // queued.
          callback.onResults(buildStatusResults(CityItem.TYPE_NO_NETWORK));
          searchState = CityItem.TYPE_NO_NETWORK;
        } else {
          // Once results, no-results or no-network rows are showing, later keystrokes leave them
          // visible until fresh results arrive.
          if ((searchState == -1) || (searchState == CityItem.TYPE_SEARCHING)) {
            callback.onResults(buildStatusResults(CityItem.TYPE_SEARCHING));
            searchState = CityItem.TYPE_SEARCHING;
          }

          if (handler == null) {
            HandlerThread searchThread = new HandlerThread("WeatherCitiesAutoCompleteWorker");
            searchThread.start();
            handler = new Handler(searchThread.getLooper()) {
              @Override
              public void handleMessage(Message msg) {
                final String requested = (String) msg.obj;
                // Skips the network call if a newer query arrived while this message waited.
                if (lastQuery.equals(requested)) {
                  // Blocking call on the worker thread; a null result is reported as no network
                  // and an empty list as no match.
                  List<CityInfo> results = WeatherLoader.searchCities((String) msg.obj);

                  if (results == null) {
                    // The callback and searchState are touched only on the main thread. The check
                    // is repeated there because typing can continue while the post is pending.
                    LockerApp.postToMainThread(new Runnable() {
                      @Override
                      public void run() {
                        if (lastQuery.equals(requested)) {
                          callback.onResults(buildStatusResults(CityItem.TYPE_NO_NETWORK));
                          searchState = CityItem.TYPE_NO_NETWORK;
                        }
                      }
                    });
                  } else if (lastQuery.equals(requested)) {
                    final List<CityItem> items = new ArrayList<WeatherManager.CityItem>();
                    for (CityInfo city : results) {
                      items.add(new CityItem(city));
                    }

                    LockerApp.postToMainThread(new Runnable() {
                      @Override
                      public void run() {
                        if (lastQuery.equals(requested)) {
                          if (items.isEmpty()) {
                            callback.onResults(buildStatusResults(CityItem.TYPE_NO_RESULT));
                            searchState = CityItem.TYPE_NO_RESULT;
                          } else {
                            callback.onResults(items);
                            searchState = CityItem.TYPE_NORMAL;
                          }
                        }
                      }
                    });
                  }
                }
              }
            };
          }

          // lastQuery must be set before sending so the worker's checks see this query. Clearing
          // the queue drops any older query not yet started. Example: typing "Pa" then "Par"
          // quickly runs only "Par".
          lastQuery = query;
          handler.removeCallbacksAndMessages(null);
          Message msg = Message.obtain();
          msg.obj = query;
          handler.sendMessage(msg);
        }
      }
    }

    /**
     * Clears pending queries and quits the worker looper; a search already running still finishes,
     * and its result is posted only if lastQuery matches.
     */
    public void stop() {
      if (handler != null) {
        handler.removeCallbacksAndMessages(null);
        handler.getLooper().quit();
      }
    }
  }
}
