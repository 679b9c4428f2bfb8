package com.syvabex.lockscreen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.accuweather.WeatherServer;

import example.signin.SignInServer;
import example.wallpaper.WallpaperListServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The start (mvn -q test -Pstart): does the host's part only. Starts the stand-in servers on loopback and points the
 * app at them, launches the manifest's launcher activity, lets the splash move on, turns the screen off and on so the
 * lock screen shows; saves each screen under target/screens/ and prints what it shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
    /**
     * The output directory can be moved with -Dscreens.dir.
     */
    static final File SCREENS = new File(System.getProperty("screens.dir", "target/screens"));

    static WeatherServer weather;
    static WallpaperListServer wallpaper;
    static SignInServer signIn;

    /** Before the app starts, as on a phone whose servers are up: the stand-ins, and the settings naming them. */
    @BeforeClass
    public static void startServers() throws Exception {
        // Port 0 lets each server take a free port; the bases carry the chosen ports.
        weather = new WeatherServer(0);
        wallpaper = new WallpaperListServer(WallpaperListServer.PICTURES, 0).start();
        signIn = new SignInServer().start();
        // Set before the test's application is created, so the app reads these bases when it
        // starts.
        System.setProperty("lockscreen.weather.base", weather.base());
        // The IP lookup goes to the weather server's base as well.
        System.setProperty("lockscreen.getip.base", weather.base());
        System.setProperty("lockscreen.wallpaper.base", wallpaper.getBase());
        System.setProperty("lockscreen.signin.base", signIn.base());
        System.setProperty("lockscreen.userinfo.base", signIn.base());
    }

    @AfterClass
    public static void stopServers() {
        weather.stop();
        wallpaper.stop();
        signIn.stop();
    }

    @Test
    public void start() throws Exception {
        // The launcher resolves MAIN/LAUNCHER in this package, as the home screen does.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(TestSupport.app().getPackageName());
        List<ResolveInfo> found = TestSupport.app().getPackageManager().queryIntentActivities(main, 0);
        // The first match is used; with no launcher activity, get(0) throws.
        ActivityInfo info = found.get(0).activityInfo;
        main.setClassName(info.packageName, info.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Activity splash = start(main);
        shot("1-launcher", splash.getWindow().getDecorView());

        // The splash routes on after 2 s; the system starts what it asks for.
        TestSupport.idle(2500);
        Intent next = shadowOf(splash).getNextStartedActivity();
        // When the splash starts nothing, only the launcher shot is saved.
        if (next != null) {
            Activity nextActivity = start(next);
            // A condition that is never true makes this a plain 3 s wait.
            TestSupport.waitFor(() -> false, 3000); // its loads from the stand-in servers come in meanwhile
            shot("2-" + nextActivity.getClass().getSimpleName(), nextActivity.getWindow().getDecorView());
        }

        // The system's battery broadcasts (Robolectric has none before the app starts), then the screen off and on.
        TestSupport.waitFor(() -> !LockerPrefs.getSevenDayForecast().isEmpty(), 5000); // the weather from its server
        TestSupport.battery(81, 0);
        TestSupport.battery(80, 0);
        TestSupport.screen(false);
        TestSupport.screen(true);
        TestSupport.idle(1000);
        System.out.println("lock showing: " + LockScreenWindow.getInstance().isLockShowing());
        int i = 0;
        for (View window : TestSupport.windows()) {
            // Activity windows are DecorViews; only the other windows, such as the lock screen's,
            // are saved here.
            if (!window.getClass().getSimpleName().equals("DecorView")) { // the activities' windows are shot above
                shot("3-lock-window-" + i++, window);
            }
        }
    }

    private static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static void shot(String name, View view) throws Exception {
        // A window never laid out has width 0. 720x1280 px is the configured 360x640 dp at xhdpi,
        // twice the dp size.
        if (view.getWidth() == 0) {
            View root = view.getRootView();
            root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 720, 1280);
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        SCREENS.mkdirs();
        File file = new File(SCREENS, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        List<String> texts = new ArrayList<>();
        collectTexts(view, texts);
        System.out.println("SCREEN " + file + " (" + view.getWidth() + "x" + view.getHeight() + "): " + texts);
    }

    private static void collectTexts(View view, List<String> texts) {
        // Hidden or gone subtrees are skipped whole, so only what is on screen is printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Newlines become spaces so each screen prints on one line.
            texts.add(((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
