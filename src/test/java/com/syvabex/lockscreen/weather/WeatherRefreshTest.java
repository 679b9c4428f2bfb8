package com.syvabex.lockscreen.weather;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.accuweather.WeatherServer;
import com.syvabex.lockscreen.LockerApp;
import com.syvabex.lockscreen.LockerPrefs;
import com.syvabex.lockscreen.TestSupport;
import com.syvabex.lockscreen.main.MainActivity;
import com.locker.lockscreen.security.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;

import java.net.ServerSocket;
import java.net.Socket;

@RunWith(RobolectricTestRunner.class)
public class WeatherRefreshTest {
    static WeatherServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new WeatherServer(0);
        System.setProperty("lockscreen.weather.base", server.base());
        // The IP lookup also goes to the test server, which places the device in Lisbon.
        System.setProperty("lockscreen.getip.base", server.base());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Waits (bounded) for the weather thread's work to reach the main thread. */
    static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
        // This runs up to 200 rounds of a 50 ms sleep plus a 10 ms idle, about 12 s in all. The
        // final assertion fails on timeout.
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(50);
            TestSupport.idle(10);
        }
        assertTrue(done.call());
    }

    /**
     * Returns null when no window holds the id.
     */
    static View lockView(int id) {
        for (View w : TestSupport.windows()) {
            View v = w.findViewById(id);
            if (v != null) return v;
        }
        return null;
    }

    static String texts(View v) {
        // Collects the text of every TextView depth-first, each followed by a space. Other leaf
        // views add nothing.
        if (v instanceof TextView) return ((TextView) v).getText() + " ";
        String s = "";
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s += texts(((ViewGroup) v).getChildAt(i));
        return s;
    }

    /** The app's start finds the city by IP, stores current + 5 days; lock and settings pages show them. */
    @Test
    public void appStartFindsCityByIpAndShowsItOnLockAndSettings() throws Exception {
        waitFor(() -> !LockerPrefs.getSevenDayForecast().isEmpty());
        assertEquals("1001,Lisbon", LockerPrefs.getCurrentCity());
        // 18 C = 64 F, icon 2; days 14..20 C = 57..68 F
        assertEquals("2,64", LockerPrefs.getCurrentWeather());
        // Each day is low|high|icon in F. The first day is 57|68.
        assertTrue(LockerPrefs.getSevenDayForecast().contains("/forecast/1001,57|68|2,55|66|12,54|63|18,52|61|7,54|64|1"));
        TestSupport.screen(false);
        TestSupport.screen(true);
        // shown in C, truncated: (64-32)/1.8 = 17
        assertEquals("17°C", ((TextView) lockView(R.id.screen_weather_temp)).getText().toString());
        assertEquals(R.drawable.lk_weather_partly_sunny,
                shadowOf(((ImageView) lockView(R.id.screen_weather_img)).getDrawable()).getCreatedFromResId());

        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(TestSupport.app(), MainActivity.class).putExtra("EXTRAS_SHOW_TAB", 2)).setup().get();
        TestSupport.idle(100);
        assertTrue(texts(main.findViewById(R.id.item_weather)), texts(main.findViewById(R.id.item_weather)).contains("Lisbon/ 17°C"));

        // a configuration change relocates and refreshes; listeners redraw (here in the other unit)
        LockerPrefs.setImperialTempUnit(true);
        // The unit is set before the change. Clearing the current weather makes the wait below see
        // freshly fetched data.
        LockerPrefs.setCurrentWeather(null);
        ((android.app.Application) TestSupport.app()).onConfigurationChanged(new Configuration());
        waitFor(() -> "64°F".equals(((TextView) lockView(R.id.screen_weather_temp)).getText().toString()));
        assertEquals("2,64", LockerPrefs.getCurrentWeather());

        // a refresh within 4 hours of the last request waits for the rest of the 4 hours
        long last = LockerPrefs.getLastWeatherReqTime();
        // The last request is made to look 4 h minus 10 s old, so the refresh waits about 10 s. It
        // has not happened after 5 s and has happened after 11 s.
        LockerPrefs.setLastWeatherReqTime(last - 4 * 60 * 60 * 1000L + 10000);
        WeatherLoader.refresh();
        TestSupport.idle(5000);
        assertEquals(last - 4 * 60 * 60 * 1000L + 10000, LockerPrefs.getLastWeatherReqTime());
        TestSupport.idle(6000);
        waitFor(() -> LockerPrefs.getLastWeatherReqTime() > last);
    }

    /** The network drops during a request: the request goes again once back online, however often the network changes. */
    @Test
    public void requestCutOffWhileOfflineIsSentAgainOnline() throws Exception {
        waitFor(() -> !LockerPrefs.getSevenDayForecast().isEmpty());
        long last = LockerPrefs.getLastWeatherReqTime();
        ConnectivityManager cm = (ConnectivityManager) LockerApp.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        ShadowConnectivityManager net = shadowOf(cm);
        // The socket accepts the request and closes it without an answer, which cuts the request
        // off.
        try (ServerSocket cut = new ServerSocket(0)) {
            // If the app never connects, accept gives up after 10 s.
            cut.setSoTimeout(10000);
            System.setProperty("lockscreen.getip.base", "http://127.0.0.1:" + cut.getLocalPort());
            WeatherLoader.relocate(); // auto-locate asks the address service first
            Socket request = cut.accept();
            // The network drops before the close, so the failure happens while offline.
            net.setActiveNetworkInfo(null);
            request.close();
        } finally {
            // The base is restored even if the socket part fails.
            System.setProperty("lockscreen.getip.base", server.base());
        }
        // The test waits until a connectivity receiver is registered, because a broadcast sent
        // earlier would reach no one.
        waitFor(() -> !shadowOf((Application) LockerApp.appContext).getReceiversForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)).isEmpty());
        net.setActiveNetworkInfo(online);
        LockerApp.appContext.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The broadcast is sent twice: repeated network changes must still end in a sent request.
        LockerApp.appContext.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // 61 s covers a retry delayed by up to a minute.
        TestSupport.idle(61000);
        waitFor(() -> LockerPrefs.getLastWeatherReqTime() > last);
    }
}
