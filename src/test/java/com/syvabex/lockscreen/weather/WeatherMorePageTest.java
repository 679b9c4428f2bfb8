package com.syvabex.lockscreen.weather;

import static com.syvabex.lockscreen.weather.WeatherRefreshTest.lockView;
import static com.syvabex.lockscreen.weather.WeatherRefreshTest.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.accuweather.WeatherServer;
import com.duapps.ad.DuNativeAd;
import com.syvabex.lockscreen.LockerKeepActivity;
import com.syvabex.lockscreen.TestSupport;
import com.syvabex.lockscreen.ui.base.ActionSheetBase;
import com.locker.lockscreen.security.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WeatherMorePageTest {
    /**
     * One server is shared by the class. It starts before the first test and stops after the last.
     */
    static WeatherServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new WeatherServer(0);
        System.setProperty("lockscreen.weather.base", server.base());
        // the getIp service is down while the app starts
        System.setProperty("lockscreen.getip.base", "http://127.0.0.1:1");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    static View page() {
        ViewGroup container = (ViewGroup) lockView(R.id.window_container);
        // The weather page is the last child of the lock window's container.
        return container.getChildAt(container.getChildCount() - 1);
    }

    static String temp() {
        return ((TextView) lockView(R.id.screen_weather_temp)).getText().toString();
    }

    /** Service down at start: no weather, the page says N/A; back up: the retry a minute later fills both. */
    @Test
    public void forecastPageFromLockPageWithDetailAndSettings() throws Exception {
        // This ad's title is checked on the weather page below.
        DuNativeAd.placeAd(2, "Umbrella Pro", "Stay dry", "Install", null, null, "test");
        TestSupport.screen(false);
        TestSupport.screen(true);
        // "--" is what the lock page shows when there is no weather.
        assertEquals("--", temp());
        lockView(R.id.lk_weather_area).performClick();
        assertEquals(View.VISIBLE, page().findViewById(R.id.lk_weather_na).getVisibility());
        ActionSheetBase.dispatchBackPressed();

        // The lookup service is reachable again.
        System.setProperty("lockscreen.getip.base", server.base());
        // 61 s is past the one-minute retry.
        TestSupport.idle(61000);
        waitFor(() -> "17°C".equals(temp()));

        lockView(R.id.lk_weather_area).performClick();
        View page = page();
        assertEquals("17°C", ((TextView) page.findViewById(R.id.lk_weather_current_temperature)).getText().toString());
        // 14..20 C served as 57..68 F, shown truncated
        assertEquals("20°-13°", ((TextView) page.findViewById(R.id.lk_weather_more_current_temp)).getText().toString());
        assertEquals("Lisbon", ((TextView) page.findViewById(R.id.lk_weather_area)).getText().toString());
        GridView days = (GridView) page.findViewById(R.id.lk_grideview);
        assertEquals(4, days.getAdapter().getCount());
        TestSupport.idle(1000);
        assertEquals("Umbrella Pro", ((TextView) page.findViewById(R.id.lk_ad_title)).getText().toString());
        assertEquals(View.GONE, page.findViewById(R.id.view_rate).getVisibility());

        page.findViewById(R.id.lk_weather_more_footer_text).performClick();
        WebView web = (WebView) page().findViewById(R.id.lk_weather_webview);
        assertEquals(server.base() + "/forecast/1001", shadowOf(web).getLastLoadedUrl());
        ActionSheetBase.dispatchBackPressed();

        ((ViewGroup) page.findViewById(R.id.actionbar)).getChildAt(2).performClick();
        TestSupport.idle(1000);
        // launched through the keep activity, as over the lock screen
        Intent started = null;
        // This drains every started intent. A keep-activity intent is built, so the intent it
        // starts in turn can be checked as well.
        for (Intent next; (next = shadowOf((android.app.Application) TestSupport.app()).getNextStartedActivity()) != null; ) {
            if (next.getComponent().getClassName().equals(LockerKeepActivity.class.getName())) {
                next = shadowOf(Robolectric.buildActivity(LockerKeepActivity.class, next).setup().get()).getNextStartedActivity();
            }
            if (next != null && next.getComponent().getClassName().equals(WeatherSettingActivity.class.getName())) started = next;
        }
        assertNotNull(started);
        // The settings page is asked to show the lock page again when it finishes.
        assertTrue(started.getBooleanExtra("extra_reshow_lk_on_finish", false));
    }
}
