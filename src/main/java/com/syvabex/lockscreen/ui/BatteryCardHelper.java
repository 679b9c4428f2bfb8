/*
 * Decides whether the battery card may be shown, and builds that card. Its title shows the current
 * battery level, and its rows estimate browsing, video and game time from that level.
 * canShowBatteryCard compares the stored show time and count with today and clears the count when
 * a new day starts. createBatteryInfoCard inflates the layout and fills each row through
 * buildDurationText, which picks hour and minute strings and passes colorForLevel's string into
 * them. Every string and preference here goes through the app-wide context in LockerApp.
 */
package com.syvabex.lockscreen.ui;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.syvabex.lockscreen.LockerApp;
import com.syvabex.lockscreen.LockerPrefs;
import com.syvabex.lockscreen.StatsReporter;
import com.syvabex.lockscreen.util.BatteryMonitor;
import com.syvabex.lockscreen.util.DateUtils;
import com.syvabex.lockscreen.util.NetworkUtils;
import com.locker.lockscreen.security.R;

import java.util.Calendar;
import java.util.Random;
import java.util.TimeZone;

public class BatteryCardHelper {
    public static boolean canShowBatteryCard() {
        // With a network connection and a stored count below 1, the card is refused before the
        // date is looked at; without a network the date test below decides alone.
        if (NetworkUtils.isNetworkAvailable(LockerApp.appContext) && LockerPrefs.getBatteryCardShowCount() < 1) {
            return false;
        }
        long showTime = LockerPrefs.getBatteryCardShowTime();
        if (showTime == 0) { // 从未显示过，可以显示
            return true;
        }
        // Both calendars use GMT, while the same-day check below uses DateUtils, which may use
        // another zone.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        // calendar starts at the last show time and has its hour and minute cleared, giving
        // roughly the start of that day in GMT.
        calendar.setTimeInMillis(showTime);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        Calendar now = Calendar.getInstance(TimeZone.getTimeZone("GMT")); // 获得当前的GMT0时间
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        // now is compared with that day start, so this holds whenever the clock has not gone back
        // before the last show's day.
        if (now.compareTo(calendar) >= 0) { // 当前时间大于（可显示的时间0点）
            if (!DateUtils.isSameDay(showTime, System.currentTimeMillis())) { // 上次显示和现在不是一天
                // 可以显示了，显示次数清零。
                LockerPrefs.setBatteryCardShowCount(0);
                return true;
            }
        }
        // Reached when DateUtils finds the last show on the same day, and also when the clock
        // reads earlier than that day.
        return false;
    }

    /**
     * Builds a fresh, parentless card view on each call; a click only reports a stats event.
     */
    public static View createBatteryInfoCard() {
        View root = LayoutInflater.from(LockerApp.appContext).inflate(R.layout.view_battery_info_card, null);
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatsReporter.reportEventNumber("kbicc", "bicc", 1);
            }
        });
        // 初始化文案
        TextView title = (TextView) root.findViewById(R.id.tv_title);
        // Fallback used when BatteryMonitor has no current state.
        int level = 50;
        BatteryMonitor.BatteryState state = BatteryMonitor.getInstance(LockerApp.appContext).getCurrent();
        if (state != null) {
            level = state.level;
        }
        title.setText(Html.fromHtml(LockerApp.appContext.getString(R.string.lk_battery_card_title, String.valueOf(level))));

        // 副标题
        TextView subTitle = (TextView) root.findViewById(R.id.tv_subtitle);
        subTitle.setText(Html.fromHtml(LockerApp.appContext.getString(R.string.lk_battery_card_subtitle,
                LockerApp.appContext.getString(R.string.lk_app_name))));

        // 内容
        TextView text = (TextView) root.findViewById(R.id.tv_browser);
        // The browsing estimate is the level times 10 minutes: level 50 gives 500, shown as 8
        // hours and 20 minutes.
        int minutes = level * 600 / 60;
        text.setText(Html.fromHtml(LockerApp.appContext.getString(R.string.lk_battery_card_browser,
                buildDurationText(level, minutes))));

        text = (TextView) root.findViewById(R.id.tv_video);
        // Video time is a random pick between level*150/60 and level*200/60 with integer division:
        // level 50 gives a value from 125 up to 165.
        minutes = randomInRange(level * 150 / 60, level * 200 / 60);
        text.setText(Html.fromHtml(LockerApp.appContext.getString(R.string.lk_battery_card_video,
                buildDurationText(level, minutes))));

        text = (TextView) root.findViewById(R.id.tv_game);
        // Game time works the same way: level 50 gives 41 up to 82, so the rows can change between
        // calls.
        minutes = randomInRange(level * 50 / 60, level * 100 / 60);
        text.setText(Html.fromHtml(LockerApp.appContext.getString(R.string.lk_battery_card_game,
                buildDurationText(level, minutes))));
        return root;
    }

    /**
     * Returns a value from min up to max minus 1, because nextInt excludes its bound; when max is
     * not above min, as with both 0 at level 0, min is returned.
     */
    private static int randomInRange(int min, int max) {
        if (max > min) {
            return min + new Random().nextInt(max - min);
        }
        return min;
    }

    /**
     * Under 60 minutes gives the minutes string alone, exactly 60 gives the hours string with 1,
     * and above that hours and leftover minutes are joined, so 120 gives 2 hours plus 0 minutes.
     */
    private static String buildDurationText(int level, int minutes) {
        if (minutes < 60) {
            return LockerApp.appContext.getString(R.string.lk_battery_card_minutes, colorForLevel(minutes), String.valueOf(minutes));
        } else if (minutes == 60) {
            return LockerApp.appContext.getString(R.string.lk_battery_card_hours, colorForLevel(minutes), "1");
        } else {
            return LockerApp.appContext.getString(R.string.lk_battery_card_hours, colorForLevel(minutes), String.valueOf(minutes / 60))
                    + LockerApp.appContext.getString(R.string.lk_battery_card_minutes, colorForLevel(minutes), String.valueOf(minutes % 60));
        }
    }

    /**
     * It is passed the minute count, so a duration under 5 minutes gets the first string and
     * anything else the second.
     */
    private static String colorForLevel(int level) {
        return level < 5 ? "EC1C51" : "00C150";
    }

}
