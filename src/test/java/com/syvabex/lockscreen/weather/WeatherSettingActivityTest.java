package com.syvabex.lockscreen.weather;

import static com.syvabex.lockscreen.weather.WeatherRefreshTest.texts;
import static com.syvabex.lockscreen.weather.WeatherRefreshTest.waitFor;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.accuweather.WeatherServer;
import com.daldato.dxservice.core.b;
import com.syvabex.lockscreen.LockerPrefs;
import com.syvabex.lockscreen.TestSupport;
import com.syvabex.lockscreen.main.MainActivity;
import com.locker.lockscreen.security.R;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WeatherSettingActivityTest {
    WeatherSettingActivity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        // This reuses WeatherRefreshTest's server and system properties.
        WeatherRefreshTest.startServer();
    }

    @AfterClass
    public static void stopServer() {
        WeatherRefreshTest.stopServer();
    }

    @Before
    public void open() throws Exception {
        // The test waits for the city lookup at app start, so the page opens with a current city.
        waitFor(() -> LockerPrefs.getCurrentCity() != null);
        activity = Robolectric.buildActivity(WeatherSettingActivity.class).setup().get();
    }

    /** Types into the city box and waits for the list's first row to read firstRow. */
    ListView search(String text, String firstRow) throws Exception {
        ((EditText) activity.findViewById(R.id.lk_city_search)).setText(text);
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        // A row is compared by its joined, trimmed texts.
        waitFor(() -> list.getAdapter().getCount() > 0 && label(list, 0).equals(firstRow));
        return list;
    }

    static String label(ListView list, int i) {
        // A null convertView makes the adapter build a fresh row.
        return texts(list.getAdapter().getView(i, null, list)).trim();
    }

    /** Unit switch, city search, a chosen city turns auto-locate off and refreshes; auto-locate back on. */
    @Test
    public void chooseUnitAndCity() throws Exception {
        CheckBox auto = (CheckBox) activity.findViewById(R.id.lk_auto_pos_checkbox);
        assertTrue(auto.isChecked());
        assertEquals("Lisbon", ((EditText) activity.findViewById(R.id.lk_city_search)).getText().toString());
        activity.findViewById(R.id.lk_temp).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Choosing Fahrenheit closes the dialog.
        dialog.findViewById(R.id.lk_f_area).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("°F", ((TextView) activity.findViewById(R.id.lk_temp_unit)).getText().toString());

        ListView list = search("wash", "Washington, D.C.,District of Columbia");
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        assertFalse(auto.isChecked());
        assertFalse(LockerPrefs.isCityAutoPos());
        // "7,37" is icon 7 at 37 F: 3 C is 3*1.8+32 = 37.4, truncated to 37.
        waitFor(() -> "7,37".equals(LockerPrefs.getCurrentWeather()));
        assertEquals("1004,Washington, D.C.", LockerPrefs.getCurrentCity());
        assertEquals("Washington, D.C.", ((EditText) activity.findViewById(R.id.lk_city_search)).getText().toString());
        // the settings page shows the whole name and follows the unit: 3 C = 37 F
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(TestSupport.app(), MainActivity.class).putExtra("EXTRAS_SHOW_TAB", 2)).setup().get();
        assertTrue(texts(main.findViewById(R.id.item_weather)).contains("Washington, D.C./ 37°F"));
        main.finish();

        auto.performClick();
        assertTrue(LockerPrefs.isCityAutoPos());
        waitFor(() -> "Lisbon".equals(((EditText) activity.findViewById(R.id.lk_city_search)).getText().toString()));
        assertEquals("1001,Lisbon", LockerPrefs.getCurrentCity());
    }

    /** Search with no result, search with the service down, and a city the service has no data for. */
    @Test
    public void searchWithoutResultServiceDownAndCityWithoutData() throws Exception {
        search("zz", "No city found");

        int port = WeatherRefreshTest.server.port();
        // Stopping the server makes the search fail. The new server uses the same port, so the
        // base in the system properties stays valid for later tests.
        WeatherRefreshTest.server.stop();
        try {
            search("os", "No network connection");
        } finally {
            WeatherRefreshTest.server = new WeatherServer(port);
        }

        ListView list = search("oym", "Oymyakon,Sakha");
        String before = LockerPrefs.getCurrentWeather();
        list.performItemClick(null, 0, 0);
        waitFor(() -> b.events.toString().contains("wjpfc"));
        assertEquals("1005,Oymyakon", LockerPrefs.getCurrentCity());
        // For a city without data, the city is stored and the earlier weather is kept.
        assertEquals(before, LockerPrefs.getCurrentWeather());
        // back to auto-locate for the other test
        ((CheckBox) activity.findViewById(R.id.lk_auto_pos_checkbox)).performClick();
        waitFor(() -> "1001,Lisbon".equals(LockerPrefs.getCurrentCity()));
    }
}
