/*
 * Fetches current conditions and a five-day forecast for a stored city or for an automatically
 * located one. It keeps them as comma-separated strings in LockerPrefs and turns those strings
 * back into CurrentWeather and CachedWeather for callers. Requests go as messages to a handler on
 * one background thread, which makes the HTTP calls in order. Location comes from an IP lookup
 * when online, or from the location providers when offline. A successful current-conditions fetch
 * also fetches the forecast, notifies the WeatherListeners and schedules the next refresh four
 * hours later; the auto-position setting is checked again at each deferred step because
 * setAutoLocate can turn it off in between.
 */
package com.syvabex.lockscreen.weather;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.syvabex.lockscreen.ConnectivityChangeReceiver;
import com.syvabex.lockscreen.LockerApp;
import com.syvabex.lockscreen.LockerPrefs;
import com.syvabex.lockscreen.StatsReporter;
import com.syvabex.lockscreen.util.NetworkUtils;

import java.net.HttpURLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeatherLoader {
    /**
     * Registered listeners; every access synchronizes on the list because it is changed by callers
     * and iterated in the task posted after a fetch.
     */
    private static final ArrayList<WeatherListener> listeners = new ArrayList<WeatherListener>();
    /**
     * Created lazily by getHandler; all network messages are handled in order on its background
     * thread.
     */
    private static Handler handler;
    /**
     * True from a refresh call until the worker handles its next message, whatever kind that
     * message is.
     */
    private static boolean loading;
    /**
     * Run both directly from refresh and after the delay set by scheduleRefresh; it picks
     * location-based or stored-city loading from the auto-position setting at the moment it runs.
     */
    private static final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            if (LockerPrefs.isCityAutoPos()) {
                requestLocation();
            } else {
                String currentCity = LockerPrefs.getCurrentCity();
                if (!TextUtils.isEmpty(currentCity)) {
                    // The stored city has the form "key,name" (see saveCity and handleCityResult),
                    // so the part before the first comma is the lookup key.
                    requestWeatherByCityKey(currentCity.split(",")[0]);
                }
            }
        }
    };

    public static void refresh() {
        // Set here and cleared when the worker takes up the request, so a refresh is not queued twice.
        if (loading) {
            return;
        }
        // With no city stored yet, requestLocation still returns at once unless auto-positioning
        // is enabled; then nothing is queued and the flag stays clear.
        loading = LockerPrefs.getCurrentCity() != null || LockerPrefs.isCityAutoPos();
        // With no city stored, the first city has to come from location; once found,
        // handleCityResult stores it.
        if (LockerPrefs.getCurrentCity() == null) requestLocation();
        else {
            long reqTime = LockerPrefs.getLastWeatherReqTime();
            // This is the time elapsed since the last request, not the time
            // remaining; scheduleRefresh turns it into the remaining delay.
            long elapsed = System.currentTimeMillis() - reqTime;
            // Worked example: a request one hour ago gives elapsed 3,600,000 ms, so the next
            // refresh is posted in three hours. An elapsed time of zero or less, or of four hours
            // or more, loads at once.
            if (elapsed > 0 && elapsed < 4 * 60 * 60 * 1000) {
                scheduleRefresh(elapsed);
            } else {
                refreshTask.run();
            }
        }
    }

    /**
     * Rebuilds the forecast from the string written by parseForecast; returns null when nothing
     * usable is stored.
     */
    public static CachedWeather getCachedForecast() {
        final String data = LockerPrefs.getSevenDayForecast();
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        // Stored as: date,link,min|max|icon x5
        String[] parts = data.split(",");
        // A stored value with the wrong number of fields starts a fresh forecast download for the
        // stored city key on the worker thread, and this call still returns null, so the caller
        // gets data only on a later call.
        if (parts.length != 7) {
            final String city = LockerPrefs.getCurrentCity();
            if (!TextUtils.isEmpty(city)) {
                Message msg = getHandler().obtainMessage(MSG_WEATHER_FORECAST);
                msg.obj = city.split(",")[0];
                msg.sendToTarget();
            }
            return null;
        }
        long time;
        try {
            time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(parts[0]).getTime();
        } catch (ParseException e) {
            // An unparseable date falls back to the current time, so the cached forecast still
            // loads.
            time = System.currentTimeMillis();
        }
        String link = parts[1];
        List<CachedWeather.DailyRange> ranges = new ArrayList<CachedWeather.DailyRange>(5);
        for (int i = 2; i < 7; i++) {
            String dayRange = parts[i];
            String[] rangeParts = dayRange.split("\\|");
            // Any day without exactly min, max and icon makes the whole forecast unusable.
            if (rangeParts.length != 3) {
                return null;
            }
            // Icons are stored as raw codes and only mapped here, when read back.
            CachedWeather.DailyRange range = new CachedWeather.DailyRange(Integer.valueOf(rangeParts[0]), Integer.valueOf(rangeParts[1]), mapIconCode(Integer.valueOf(rangeParts[2])));
            ranges.add(range);
        }
        return new CachedWeather(time, link, ranges);
    }

    /**
     * Takes the time already elapsed since the last request. Removing the pending task first keeps
     * at most one refresh queued, and passing 0 waits the full four hours.
     */
    private static void scheduleRefresh(long timeLeft) {
        LockerApp.removeCallbacks(refreshTask);
        timeLeft = 4 * 60 * 60 * 1000 - timeLeft;
        LockerApp.postDelayed(refreshTask, timeLeft);
    }

    // Online: look the city up by IP. Offline: wait for connectivity and meanwhile try the location providers.
    private static void requestLocation() {
        // Only auto-position mode looks up a location; a manually chosen city is left alone.
        if (!LockerPrefs.isCityAutoPos()) {
            return;
        }
        // When online, the IP lookup is queued and no provider is consulted; the true result ends
        // the method here.
        if (runWhenOnline(new Runnable() {
            @Override
            public void run() {
                if (LockerPrefs.isCityAutoPos()) {
                    getHandler().obtainMessage(MSG_CITY_BY_IP_REQ).sendToTarget();
                }
            }
        })) return;

        final LocationManager locationManager = LockerApp.getLocationManager();
        List<String> providers = new ArrayList<String>();

        // The network provider is tried before GPS; with neither enabled the list is empty and
        // nothing happens until a later refresh.
        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) providers.add(LocationManager.NETWORK_PROVIDER);
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) providers.add(LocationManager.GPS_PROVIDER);

        Location location = null;
        for(String provider : providers) {
            // A last known fix ends the search. Providers tried before it that had no fix keep
            // their registered listeners until a fix arrives or setAutoLocate(false) runs.
            location = locationManager.getLastKnownLocation(provider);
            if (location != null) break;
            LocationListener listener = new LocationListener() {
                @Override
                public void onLocationChanged(final Location location) {
                    synchronized (pendingLocationListeners) {
                        // Every pending listener is removed once any of them acts, so this check
                        // lets only the first fix to arrive be used and makes later callbacks
                        // return.
                        if (!pendingLocationListeners.contains(this)) return;
                        if (location == null) {
                            pendingLocationListeners.remove(this);
                            locationManager.removeUpdates(this);
                            while (!pendingLocationListeners.isEmpty()) {
                                locationManager.removeUpdates(pendingLocationListeners.pop());
                            }
                            return;
                        }
                        try {
                            if (LockerPrefs.isCityAutoPos()) {
                                runWhenOnline(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (LockerPrefs.isCityAutoPos()) {
                                            requestWeatherByLocation(location);
                                        }
                                    }
                                });
                            }
                        } finally {
                            pendingLocationListeners.remove(this);
                            locationManager.removeUpdates(this);
                            while (!pendingLocationListeners.isEmpty()) {
                                locationManager.removeUpdates(pendingLocationListeners.pop());
                            }
                        }
                    }
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) { }

                @Override
                public void onProviderEnabled(String provider) { }

                @Override
                public void onProviderDisabled(String provider) { }
            };
            synchronized (pendingLocationListeners) {
                pendingLocationListeners.add(listener);
            }
            // Updates come at most every 10 seconds or 10 meters; the first one received ends all
            // of them.
            locationManager.requestLocationUpdates(provider, 10000L, 10.0F, listener);
        }
        if (location != null) {
            final Location lastKnownLocation = location;
            // This path is reached only while offline, so the request waits until connectivity
            // returns.
            runWhenOnline(new Runnable() {
                @Override
                public void run() {
                    if (LockerPrefs.isCityAutoPos()) {
                        requestWeatherByLocation(lastKnownLocation);
                    }
                }
            });
        }
    }

    /**
     * Listeners registered with the location manager and still waiting for a fix. requestLocation,
     * its callbacks and setAutoLocate share them under the list's own lock.
     */
    private static final LinkedList<LocationListener> pendingLocationListeners = new LinkedList<LocationListener>();

    /**
     * Calls WeatherUrls.searchCity directly rather than through the worker, so it runs on the
     * caller's thread. It returns null on a failed call, a non-200 status or an empty body, and
     * throws on an empty name.
     */
    public static List<CityInfo> searchCities(String cityName) {
        if (TextUtils.isEmpty(cityName)) {
            throw new IllegalArgumentException();
        }
        HttpResult response = WeatherUrls.searchCity(cityName);
        if (response == null || response.statusCode != HttpURLConnection.HTTP_OK || TextUtils.isEmpty(response.body)) {
            return null;
        }
        return parseCitySearch(response.body);
    }

    private static Handler getHandler() {
        if (handler == null) {
            // Only one worker thread is started, because the handler field is set on the first
            // call and reused afterwards.
            HandlerThread handlerThread = new HandlerThread("Weather_Req");
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper()) {
                // A null result means the request failed; the message is resent once online.
                private boolean checkResponse(HttpResult result, final Message original) {
                    // A null result resends a copy of the original message once the device is
                    // online; the copy is made now because the original is recycled after handling.
                    // A non-200 status or an empty body is simply dropped.
                    if (result == null) {
                        final Message copy = Message.obtain(original);
                        runWhenOnline(new Runnable() {
                            @Override
                            public void run() {
                                retryLater(copy);
                            }
                        });
                        return false;
                    }
                    if (result.statusCode == HttpURLConnection.HTTP_OK && !TextUtils.isEmpty(result.body)) return true;
                    return false;
                }

                // parseCityKey returns "key,name"; that pair is stored as the current city, and
                // the key alone is used to fetch weather, which in turn fetches the forecast.
                private void handleCityResult(String response) {
                    String cityKey = parseCityKey(response);
                    if (!TextUtils.isEmpty(cityKey)) {
                        LockerPrefs.setCurrentCity(cityKey);
                        fetchCurrentWeather(cityKey.split(",")[0]);
                    }
                }

                // Shared by every kind of message, so failures of different requests count
                // together. It is reset after a successful current-conditions fetch or when the
                // limit is hit.
                private int retries;

                // A failed request is sent again after a minute, at most twice; then the 4-hour
                // refresh takes over.
                private void retryLater(Message msg) {
                    // Worked example: with retries at 0 and then 1 the message is resent; at 2 the
                    // counter resets, the message is recycled and a refresh is scheduled four
                    // hours ahead.
                    if (retries++ < 2) {
                        sendMessageDelayed(msg, 60 * 1000L);
                        return;
                    }
                    retries = 0;
                    msg.recycle();
                    scheduleRefresh(0);
                }

                @Override
                public void handleMessage(Message msg) {
                    // Any handled message clears the flag, which lets refresh queue a new request.
                    loading = false;
                    if (msg.what == MSG_WEATHER_REQ) {
                        String cityKey;
                        try {
                            cityKey = (String)msg.obj;
                            if (cityKey == null) return;
                        } catch (ClassCastException e) {
                            return;
                        }
                        fetchCurrentWeather(cityKey);
                        return;
                    } else if (msg.what == MSG_CITY_BY_LOCATION_REQ) {
                        if (!(msg.obj instanceof Location)) return;
                        Location location = (Location)msg.obj;
                        if (location == null) return;
                        HttpResult cityResponse = WeatherUrls.getCityByLocation(location);
                        if (!checkResponse(cityResponse, msg)) return;
                        handleCityResult(cityResponse.body);
                    } else if (msg.what == MSG_CITY_BY_IP_REQ) {
                        HttpResult ipResponse = WeatherUrls.getIpAddressRequest();
                        if (!checkResponse(ipResponse, msg)) return;
                        String ip = extractResponse(ipResponse.body);
                        if (TextUtils.isEmpty(ip)) return;
                        HttpResult cityResponse = WeatherUrls.getCityByIp(ip);
                        if (!checkResponse(cityResponse, msg)) return;
                        handleCityResult(cityResponse.body);
                    } else if (msg.what == MSG_WEATHER_FORECAST) {
                        // Forecast messages come from getCachedForecast or from a failed
                        // fetchForecast being retried.
                        String cityKey = (String)msg.obj;
                        if (cityKey == null) return;
                        fetchForecast(cityKey);
                    }
                }

                private void fetchCurrentWeather(final String cityKey) {
                    HttpResult response = WeatherUrls.getCurrentConditions(cityKey);
                    // A null response means the network call failed; the request is queued again
                    // once connectivity returns, after a pause.
                    if (response == null) {
                        runWhenOnline(new Runnable() {
                            @Override
                            public void run() {
                                retryLater(obtainMessage(MSG_WEATHER_REQ, cityKey));
                            }
                        });
                        return;
                    }
                    // A non-200 status, an empty body or an unparseable one is dropped, with no
                    // retry and no further refresh scheduled.
                    if (response.statusCode == HttpURLConnection.HTTP_OK && !TextUtils.isEmpty(response.body)) {
                        String currentWeather = parseCurrentConditions(response.body);
                        if (!TextUtils.isEmpty(currentWeather)) {
                            // On success, the "icon,temperature" string and the request time are
                            // stored before the forecast is fetched, so a later refresh call
                            // measures from this moment.
                            retries = 0;
                            LockerPrefs.setCurrentWeather(currentWeather);
                            LockerPrefs.setLastWeatherReqTime(System.currentTimeMillis());
                            fetchForecast(cityKey);
                            scheduleRefresh(0);
                            // Listeners are called through LockerApp.post rather than on the
                            // worker thread, and each gets the weather read back from the stored
                            // string.
                            LockerApp.post(new Runnable() {
                                @Override
                                public void run() {
                                    CurrentWeather weather = getCurrentWeather();
                                    synchronized (listeners) {
                                        for (WeatherListener listener : listeners) {
                                            listener.onWeatherChanged(weather);
                                        }
                                    }
                                }
                            });
                        }
                    }
                }

                private void fetchForecast(String cityKey) {
                    if (TextUtils.isEmpty(cityKey)) return;
                    HttpResult response = WeatherUrls.getDailyForecast(cityKey);
                    // This message is used only if the call fails, in which case checkResponse
                    // resends a copy of it later.
                    Message msg = obtainMessage(MSG_WEATHER_FORECAST);
                    msg.obj = cityKey;
                    if (checkResponse(response, msg)) {
                        parseForecast(response.body);
                    }
                }

                // Returns the "response" string of a JSON object, or null if the body is not such
                // an object.
                private String extractResponse(String json) {
                    try {
                        return new JSONObject(json).getString("response");
                    } catch (JSONException e) {
                        return null;
                    }
                }
            };
        }
        return handler;
    }

    // Runs the task now if online and returns true; otherwise runs it once connectivity returns.
    private static boolean runWhenOnline(final Runnable task) {
        if (NetworkUtils.isNetworkAvailable(LockerApp.instance)) {
            task.run();
            return true;
        }
        ConnectivityChangeReceiver.addListener(new ConnectivityChangeReceiver.NetworkListener() {
            @Override
            public void onConnectivityChanged(boolean isOnline) {
                // The task runs at the first change online only; the listener then goes.
                if (isOnline) {
                    ConnectivityChangeReceiver.removeListener(this);
                    task.run();
                }
            }
        });
        return false;
    }

    /**
     * Message codes read by the worker's handleMessage: weather for a city key, city from a
     * location, city from the IP address, and the five-day forecast.
     */
    private static final int MSG_WEATHER_REQ = 1;
    private static final int MSG_CITY_BY_LOCATION_REQ = 2;
    private static final int MSG_CITY_BY_IP_REQ = 3;
    private static final int MSG_WEATHER_FORECAST = 4;

    private static void requestWeatherByCityKey(String cityKey) {
        if (TextUtils.isEmpty(cityKey)) return;
        Message msg = getHandler().obtainMessage(MSG_WEATHER_REQ);
        msg.obj = cityKey;
        msg.sendToTarget();
    }

    private static void requestWeatherByLocation(Location location) {
        Message msg = getHandler().obtainMessage(MSG_CITY_BY_LOCATION_REQ);
        msg.obj = location;
        msg.sendToTarget();
    }

    /**
     * Does nothing unless auto-positioning is on.
     */
    public static void relocate() {
        requestLocation();
    }

    /**
     * Reads the "icon,temperature" string stored by a successful fetch, with the temperature in
     * Fahrenheit as stored. With nothing stored it returns icon 0 and temperature 0.
     */
    public static WeatherLoader.CurrentWeather getCurrentWeather() {
        String currentWeather = LockerPrefs.getCurrentWeather();
        WeatherLoader.CurrentWeather result;
        if (TextUtils.isEmpty(currentWeather)) {
            result = new WeatherLoader.CurrentWeather(0, 0);
        } else {
            String[] parts = currentWeather.split(",");
            result = new CurrentWeather(
                    mapIconCode(Integer.valueOf(parts[0])),
                    Integer.valueOf(parts[1])
            );
        }
        return result;
    }

    public static void addListener(WeatherListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public static void removeListener(WeatherListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }
    public static void saveCity(String cityName, String cityKey) {
        if (TextUtils.isEmpty(cityName) || TextUtils.isEmpty(cityKey)) {
            throw new IllegalArgumentException();
        }
        // Stored in the same "key,name" form that refreshTask and getCachedForecast split on the
        // first comma.
        LockerPrefs.setCurrentCity(cityKey + "," + cityName);
        // With auto-positioning off, pending location callbacks and deferred tasks skip their
        // request when they next run.
        LockerPrefs.setCityAutoPos(false);
        requestWeatherByCityKey(cityKey);
    }
    public static void setAutoLocate(boolean autoLocate) {
        LockerPrefs.setCityAutoPos(autoLocate);
        if (autoLocate) {
            requestLocation();
        } else {
            // Unregisters every listener still waiting for a fix and empties the list under the
            // same lock the callbacks use.
            synchronized (pendingLocationListeners) {
                for (LocationListener listener : pendingLocationListeners) {
                    LockerApp.getLocationManager().removeUpdates(listener);
                }
                pendingLocationListeners.clear();
            }
        }
    }

    /**
     * Every entry must be of Type "City"; any other type reports the body and returns null. A JSON
     * error stops parsing and returns the cities read up to that point, possibly none.
     */
    private static List<CityInfo> parseCitySearch(String response) {
        if (TextUtils.isEmpty(response)) throw new IllegalArgumentException();

        ArrayList<CityInfo> cityInfos = new ArrayList<CityInfo>();
        try {
            JSONArray jsonArray = new JSONArray(response);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonCity = jsonArray.getJSONObject(i);
                if (!"City".equals(jsonCity.getString("Type"))) {
                    reportBadResponse(response);
                    return null;
                }
                String cityName = jsonCity.getString("LocalizedName");
                String cityKey = jsonCity.getString("Key");
                String adminArea = jsonCity.getJSONObject("AdministrativeArea").getString("LocalizedName");
                cityInfos.add(new CityInfo(cityKey, cityName, adminArea));
            }
        } catch (JSONException e) { }
        return cityInfos;
    }
    /**
     * Returns "key,name", using LocalizedName and falling back to EnglishName when it is empty.
     * Other types and malformed JSON are reported and give null.
     */
    private static String parseCityKey(String response) {
        if (TextUtils.isEmpty(response)) throw new IllegalArgumentException();
        try {
            JSONObject jsonCity = new JSONObject(response);
            if (!"City".equals(jsonCity.getString("Type"))) {
                reportBadResponse(response);
                return null;
            }

            String cityKey = jsonCity.getString("Key");
            String cityName = jsonCity.getString("LocalizedName");
            if (TextUtils.isEmpty(cityName)) {
                cityName = jsonCity.getString("EnglishName");
            }
            return cityKey + "," + cityName;
        } catch (JSONException e) {
            reportBadResponse(response);
            return null;
        }
    }
    /**
     * Reads the first element of the array and returns "icon,temperature" with the temperature in
     * Fahrenheit. A missing element, another unit or malformed JSON is reported and gives null.
     */
    private static String parseCurrentConditions(String response) {
        try {
            JSONArray jsonArray = new JSONArray(response);
            if (jsonArray.isNull(0)) {
                reportBadResponse(response);
                return null;
            }
            JSONObject conditions = jsonArray.getJSONObject(0);
            int weatherIcon = conditions.getInt("WeatherIcon");
            JSONObject imperialTemp = conditions
                    .getJSONObject("Temperature")
                    .getJSONObject("Imperial");
            if (!"F".equals(imperialTemp.getString("Unit"))) {
                reportBadResponse(response);
                return null;
            }
            int tempFahrenheit = imperialTemp.getInt("Value");
            return weatherIcon + "," + tempFahrenheit;
        } catch (JSONException ignored) {
            reportBadResponse(response);
            return null;
        }
    }

    /**
     * Builds "date,link" followed by five "min|max|icon" groups, such as ",50|68|3", which gives
     * the seven fields getCachedForecast expects. Any count other than five, or any JSON error,
     * leaves the stored forecast unchanged.
     */
    private static void parseForecast(String response) {
        try {
            JSONObject object = new JSONObject(response);
            JSONObject jsonHeadline = object.getJSONObject("Headline");
            String effectiveDate = jsonHeadline.getString("EffectiveDate");
            String link = jsonHeadline.getString("MobileLink");
            JSONArray jsonArray = object.getJSONArray("DailyForecasts");
            if (jsonArray == null || jsonArray.length() != 5) return;
            String result = effectiveDate + "," + link;
            for (int i = 0; i < 5; i++) {
                result += ",";
                object = jsonArray.getJSONObject(i);
                JSONObject temperature = object.getJSONObject("Temperature");
                result += temperature.getJSONObject("Minimum").getInt("Value") + "|";
                result += temperature.getJSONObject("Maximum").getInt("Value") + "|";
                result += object.getJSONObject("Day").getInt("Icon");
            }
            LockerPrefs.setSevenDayForecast(result);
        } catch (JSONException error) { }
    }

    /**
     * Sends the raw body as a stats event; an empty body sends nothing.
     */
    private static void reportBadResponse(String respBody) {
        if (TextUtils.isEmpty(respBody)) return;
        StatsReporter.reportEvent("wjpfc", respBody);
    }

    /**
     * Folds the provider's icon codes into a smaller set of values. Several codes share a value (1
     * and 33 both give 1), and any code not listed, including 0, gives 0.
     */
    private static int mapIconCode(int newCode) {
        switch (newCode) {
            case 1:
            case 33:
                return 1;
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 34:
            case 35:
            case 36:
            case 37:
            case 46:
                return 2;
            case 7:
            case 8:
            case 11:
            case 38:
                return 3;
            case 12:
                return 4;
            case 13:
            case 14:
            case 39:
            case 40:
                return 5;
            case 15:
            case 16:
            case 17:
            case 41:
            case 42:
                return 6;
            case 18:
                return 7;
            case 19:
                return 8;
            case 20:
            case 21:
            case 43:
                return 9;
            case 22:
            case 23:
            case 44:
                return 10;
            case 24:
            case 25:
            case 26:
                return 11;
            case 29:
                return 12;
            case 30:
                return 13;
            case 31:
                return 14;
            case 32:
                return 15;
            default:
                return 0;
        }
    }

    /**
     * A search result: the key used in later requests, the city name and the administrative area
     * name.
     */
    public static class CityInfo {
        public final String cityKey;
        public final String cityName;
        public final String adminArea;

        CityInfo(String cityKey, String cityName, String adminArea) {
            this.cityKey = cityKey;
            this.cityName = cityName;
            this.adminArea = adminArea;
        }
    }

    /**
     * icon has already been passed through mapIconCode; temperature is the whole Fahrenheit value
     * as stored.
     */
    public static class CurrentWeather {
        public final int icon;
        public final int temperature;
        public CurrentWeather(int icon, int temperature) {
            this.icon = icon;
            this.temperature = temperature;
        }
    }

    /**
     * Called through LockerApp.post after each successful current-conditions fetch.
     */
    public interface WeatherListener {
        void onWeatherChanged(CurrentWeather weather);
    }

    /**
     * time comes from the forecast's effective date, or from the load time if that date does not
     * parse.
     */
    public static class CachedWeather {
        public final long time;
        public final String link;
        public final List<DailyRange> dailyRanges;

        CachedWeather(long time, String link, List<DailyRange> dailyRanges) {
            this.time = time;
            this.link = link;
            // Wrapped read-only so callers can't change the ranges; the wrapper still reads the
            // list passed in.
            this.dailyRanges = Collections.unmodifiableList(dailyRanges);
        }

        public static class DailyRange {
            public final int minTemp;
            public final int maxTemp;
            public final int icon;

            DailyRange(int minTemp, int maxTemp, int icon) {
                this.minTemp = minTemp;
                this.maxTemp = maxTemp;
                this.icon = icon;
            }
        }
    }
}
