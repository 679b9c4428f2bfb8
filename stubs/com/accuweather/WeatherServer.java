// Stand-in for the AccuWeather API (city by position, by IP, autocomplete; current conditions; 5-day forecast) and the
// locker service's /appLock/getIp: a loopback HTTP server over the small city table below. Tests point the system
// properties lockscreen.weather.base and lockscreen.getip.base at base().
package com.accuweather;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class WeatherServer {
    // key; name; admin area; lat; lon; IP prefix; current "icon °C"; 5 days "min max icon" in °C (none: no data)
    static final String[][] CITIES = {
            {"1001", "Lisbon", "Lisboa", "38.72", "-9.14", "127.", "2 18", "14 20 2, 13 19 12, 12 17 18, 11 16 7, 12 18 1"},
            {"1002", "Oslo", "Oslo", "59.91", "10.75", "10.", "22 -4", "-7 -2 22, -9 -3 19, -6 0 7, -10 -5 1, -8 -1 22"},
            {"1003", "Osaka", "Osaka", "34.69", "135.50", "192.168.", "1 9", "4 11 1, 5 12 2, 3 10 6, 2 9 12, 4 12 1"},
            {"1004", "Washington, D.C.", "District of Columbia", "38.90", "-77.04", "172.16.", "7 3", "-1 5 7, 0 6 12, -2 4 22, 1 8 2, 2 9 1"},
            {"1005", "Oymyakon", "Sakha", "63.46", "142.79", "100.64.", "", ""},
    };

    private final HttpServer server;

    public WeatherServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        // Only q is read; AccuWeather also requires an apikey parameter, which this stub never
        // checks.
        String q = query(ex.getRequestURI().getRawQuery());
        Object body = null;
        try {
            if (path.equals("/appLock/getIp")) {
                body = new JSONObject().put("response", ex.getRemoteAddress().getAddress().getHostAddress());
            } else if (path.equals("/locations/v1/cities/geoposition/search.json")) {
                String[] ll = q.split(",");
                body = city(nearest(Double.parseDouble(ll[0]), Double.parseDouble(ll[1])));
            } else if (path.equals("/locations/v1/cities/ipaddress.json")) {
                String[] c = byIp(q);
                body = c == null ? null : city(c);
            } else if (path.equals("/locations/v1/cities/autocomplete.json")) {
                JSONArray list = new JSONArray();
                for (String[] c : CITIES) {
                    if (!q.isEmpty() && c[1].toLowerCase(Locale.ROOT).startsWith(q.toLowerCase(Locale.ROOT))) list.put(city(c));
                }
                body = list;
            } else if (path.startsWith("/currentconditions/v1/")) {
                String[] c = byKey(path);
                body = c == null ? null : current(c);
            } else if (path.startsWith("/forecasts/v1/daily/5day/")) {
                String[] c = byKey(path);
                body = c == null ? null : forecast(c, base() + "/forecast/" + c[0]);
            } else if (path.startsWith("/forecast/") && byKey(path + ".json") != null) {
                body = "<html><body><h1>" + byKey(path + ".json")[1] + "</h1></body></html>";
            }
        } catch (JSONException | RuntimeException e) {
            body = null;
        }
        byte[] out = body == null ? new byte[0] : body.toString().getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", body instanceof String ? "text/html" : "application/json");
        ex.sendResponseHeaders(body == null ? HttpURLConnection.HTTP_NOT_FOUND : HttpURLConnection.HTTP_OK, out.length == 0 ? -1 : out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    private static String query(String raw) throws IOException {
        if (raw == null) return "";
        for (String p : raw.split("&")) {
            if (p.startsWith("q=")) return URLDecoder.decode(p.substring(2), "UTF-8");
        }
        return "";
    }

    private static String[] byKey(String path) {
        String key = path.substring(path.lastIndexOf('/') + 1).replace(".json", "");
        for (String[] c : CITIES) {
            if (c[0].equals(key)) return c;
        }
        return null;
    }

    private static String[] byIp(String ip) throws IOException {
        if (InetAddress.getByName(ip).isLoopbackAddress()) ip = "127.0.0.1";
        for (String[] c : CITIES) {
            if (ip.startsWith(c[5])) return c;
        }
        return null;
    }

    private static String[] nearest(double lat, double lon) {
        String[] best = null;
        double bestD = Double.MAX_VALUE;
        for (String[] c : CITIES) {
            double dLat = Math.toRadians(Double.parseDouble(c[3]) - lat);
            double dLon = Math.toRadians(Double.parseDouble(c[4]) - lon) * Math.cos(Math.toRadians(lat));
            double d = dLat * dLat + dLon * dLon;
            if (d < bestD) {
                bestD = d;
                best = c;
            }
        }
        return best;
    }

    static int fahrenheit(int celsius) {
        return Math.round(celsius * 1.8f + 32);
    }

    private static JSONObject city(String[] c) throws JSONException {
        return new JSONObject().put("Version", 1).put("Key", c[0]).put("Type", "City").put("LocalizedName", c[1])
                .put("EnglishName", c[1]).put("AdministrativeArea", new JSONObject().put("LocalizedName", c[2]))
                .put("GeoPosition", new JSONObject().put("Latitude", Double.parseDouble(c[3])).put("Longitude", Double.parseDouble(c[4])));
    }

    private static JSONArray current(String[] c) throws JSONException {
        JSONArray a = new JSONArray();
        if (c[6].isEmpty()) return a;
        String[] v = c[6].split(" ");
        int t = Integer.parseInt(v[1]);
        // Only icon and temperature are given; AccuWeather's current conditions also carry text,
        // observation time and more.
        return a.put(new JSONObject().put("WeatherIcon", Integer.parseInt(v[0])).put("Temperature", new JSONObject()
                .put("Metric", new JSONObject().put("Value", t).put("Unit", "C"))
                .put("Imperial", new JSONObject().put("Value", fahrenheit(t)).put("Unit", "F"))));
    }

    private static JSONObject forecast(String[] c, String link) throws JSONException {
        JSONArray days = new JSONArray();
        long now = System.currentTimeMillis();
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'07:00:00XXX", Locale.ROOT);
        for (String d : c[7].isEmpty() ? new String[0] : c[7].split(", ")) {
            String[] v = d.split(" ");
            // Values are always Fahrenheit and only the day icon is set; AccuWeather gives Celsius
            // with metric=true and also a night part.
            days.put(new JSONObject().put("Date", iso.format(new Date(now + days.length() * 86400000L)))
                    .put("Temperature", new JSONObject()
                            .put("Minimum", new JSONObject().put("Value", fahrenheit(Integer.parseInt(v[0]))).put("Unit", "F"))
                            .put("Maximum", new JSONObject().put("Value", fahrenheit(Integer.parseInt(v[1]))).put("Unit", "F")))
                    .put("Day", new JSONObject().put("Icon", Integer.parseInt(v[2]))));
        }
        return new JSONObject().put("Headline", new JSONObject().put("EffectiveDate", iso.format(new Date(now)))
                .put("MobileLink", link)).put("DailyForecasts", days);
    }
}
