/*
 * Builds weather request URLs for location lookup by coordinates, current conditions, a five-day
 * daily forecast, city search and city lookup by IP, plus one IP lookup, and fetches each through
 * HttpUtils. The weather host comes from the lockscreen.weather.base system property with a
 * built-in default, and the IP service host comes from lockscreen.getip.base. Each method with an
 * argument rejects a null one with IllegalArgumentException, and the city search and IP methods
 * also reject an empty one.
 */
package com.syvabex.lockscreen.weather;

import android.location.Location;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

public class WeatherUrls {

    public static HttpResult getCityByLocation(Location location) {
        if (location == null) {
            throw new IllegalArgumentException();
        }

        // The coordinates are joined as latitude,longitude, for example 51.5,-0.12; only the
        // language code is sent, not the country.
        String cityRequest = System.getProperty("lockscreen.weather.base", "http://api.accuweather.com") + "/locations/v1/cities/geoposition/search.json" +
                "?q=" + location.getLatitude() + "," + location.getLongitude() +
                "&apikey=YOUR_ACCUWEATHER_API_KEY" +
                "&language=" + Locale.getDefault().getLanguage() +
                "&toplevel=true";
        return HttpUtils.fetch(cityRequest);
    }

    public static HttpResult getCurrentConditions(String locationKey) {
        if (locationKey == null) {
            throw new IllegalArgumentException();
        }

        // The location key is placed into the path as given, without URL encoding.
        String currentRequest = System.getProperty("lockscreen.weather.base", "http://api.accuweather.com") + "/currentconditions/v1/" + locationKey + ".json" +
                "?apikey=YOUR_ACCUWEATHER_API_KEY" +
                "&language=" + Locale.getDefault().getLanguage();

        return HttpUtils.fetch(currentRequest);
    }

    public static HttpResult getDailyForecast(String locationKey) {
        if (locationKey == null) {
            throw new IllegalArgumentException();
        }

        // The path fixes the forecast span at five days.
        String forecastRequest = System.getProperty("lockscreen.weather.base", "http://api.accuweather.com") + "/forecasts/v1/daily/5day/" + locationKey + ".json" +
                "?apikey=YOUR_ACCUWEATHER_API_KEY" +
                "&language=" + Locale.getDefault().getLanguage();
        return HttpUtils.fetch(forecastRequest);
    }

    public static HttpResult searchCity(String cityName) {
        if (TextUtils.isEmpty(cityName)) {
            throw new IllegalArgumentException();
        }
        try {
            // The name is URL-encoded as UTF-8, so "New York" becomes New+York; the other methods
            // insert their arguments as given.
            cityName = URLEncoder.encode(cityName, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        String cityRequest = System.getProperty("lockscreen.weather.base", "http://api.accuweather.com") + "/locations/v1/cities/autocomplete.json" +
                "?q=" + cityName +
                "&apikey=YOUR_ACCUWEATHER_API_KEY" +
                "&language=" + getLocaleParam();
        // Uses fetchWithTimeout with 2000 instead of plain fetch, and sends language plus country
        // from getLocaleParam.
        return HttpUtils.fetchWithTimeout(cityRequest, 2000);
    }

    public static HttpResult getCityByIp(String ip) {
        if (TextUtils.isEmpty(ip)) {
            throw new IllegalArgumentException();
        }
        String cityRequest = System.getProperty("lockscreen.weather.base", "http://api.accuweather.com") + "/locations/v1/cities/ipaddress.json" +
                "?q=" + ip +
                "&apikey=YOUR_ACCUWEATHER_API_KEY" +
                "&language=" + Locale.getDefault().getLanguage();
        return HttpUtils.fetch(cityRequest);
    }

    public static HttpResult getIpAddressRequest() {
        // Uses its own base property, separate from the weather host.
        return HttpUtils.fetch(System.getProperty("lockscreen.getip.base", "http://common.locker-service.example") + "/appLock/getIp");
    }

    /**
     * Joins language and country in lower case, so en and US give en-us; with an empty country it
     * returns only the language, such as en.
     */
    private static String getLocaleParam() {
        if (TextUtils.isEmpty(Locale.getDefault().getCountry())) {
            return Locale.getDefault().getLanguage().toLowerCase();
        }
        return (Locale.getDefault().getLanguage() + '-' + Locale.getDefault().getCountry()).toLowerCase();
    }
}
