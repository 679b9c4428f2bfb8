package com.syvabex.lockscreen.settings;

import static com.syvabex.lockscreen.TestSupport.*;
import static org.junit.Assert.*;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.TextView;

import com.locker.lockscreen.security.R;
import com.syvabex.lockscreen.LockerApp;
import com.syvabex.lockscreen.LockerPrefs;
import com.syvabex.lockscreen.main.MainActivity;
import com.syvabex.lockscreen.wallpaper.MyWallPaperActivity;
import com.syvabex.lockscreen.weather.WeatherSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

/** The mine tab of the main screen, on a phone that offers the notification-access settings. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MineSettingsTest.ListenerSettingsPhone.class)
public class MineSettingsTest {

    /** The app started on a phone whose settings offer the notification-access page. */
    public static class ListenerSettingsPhone extends LockerApp {
        /**
         * The settings activity is registered before super.onCreate, so the app finds it from its
         * start.
         */
        @Override
        public void onCreate() {
            ComponentName listener = new ComponentName("com.android.settings", "com.android.settings.Listeners");
            shadowOf(getPackageManager()).addActivityIfNotPresent(listener);
            IntentFilter filter = new IntentFilter("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
            // startActivity adds CATEGORY_DEFAULT to implicit intents, so the filter needs it to
            // resolve.
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            shadowOf(getPackageManager()).addIntentFilterForActivity(listener, filter);
            super.onCreate();
        }
    }

    static MainActivity main(int tab) {
        // Tab 2 is mine and tab 1 is tools.
        Intent intent = new Intent(app(), MainActivity.class).putExtra("EXTRAS_SHOW_TAB", tab);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    static boolean checked(MainActivity a, int item) {
        // Reads the row's box, not the pref.
        return ((SettingItemView) a.findViewById(item)).getCheckBox().isChecked();
    }

    @Test
    public void mineRows() {
        // The city is id,name. The weather's 68 shows as 20, as in °F to °C: (68 − 32) × 5 / 9 =
        // 20.
        LockerPrefs.setCurrentCity("123,Paris");
        LockerPrefs.setCurrentWeather("1,68");
        MainActivity a = main(2);

        String sub = ((TextView) a.findViewById(R.id.item_weather).findViewById(R.id.tv_setting_subtitle)).getText().toString();
        assertTrue(sub, sub.contains("Paris") && sub.contains("20"));
        a.findViewById(R.id.item_weather).performClick();
        assertEquals(Arrays.asList(WeatherSettingActivity.class.getName()), started());

        // Messages on: the system's notification-access page.
        assertEquals(View.VISIBLE, a.findViewById(R.id.item_message).getVisibility());
        // The box starts off, since notification access is not granted.
        assertFalse(checked(a, R.id.item_message));
        a.findViewById(R.id.item_message).performClick();
        // The first tap opens the system page and turns the takeover pref on before access is
        // granted.
        assertEquals(Arrays.asList("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"), started());
        assertTrue(LockerPrefs.isNotificationTakeOver());
        // A second tap turns it off again.
        a.findViewById(R.id.item_message).performClick();
        assertFalse(LockerPrefs.isNotificationTakeOver());

        // Carousel on/off.
        boolean carousel = LockerPrefs.isWallpaperCarouselOn();
        a.findViewById(R.id.item_wallpaper_carousel).performClick();
        assertEquals(!carousel, LockerPrefs.isWallpaperCarouselOn());

        // My wallpapers: opened, and the main screen closes.
        a.findViewById(R.id.item_wallpaper).performClick();
        assertEquals(Arrays.asList(MyWallPaperActivity.class.getName()), started());
        // Opening my wallpapers closes the main screen.
        assertTrue(a.isFinishing());
    }
}
