/*
 * Reports whether this app's accessibility service, notification listener and usage access are on.
 * When the service is off, it sends the user to the accessibility settings with an overlay guide.
 * One lazily built instance keeps the context given when it was first created. The notification
 * checks defer to NotificationRepository; the other checks read system settings or services
 * directly.
 */
package com.syvabex.lockscreen.guide;

import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.syvabex.lockscreen.LockerApp;
import com.syvabex.lockscreen.accessibility.LockerAccessibilityService;
import com.syvabex.lockscreen.notification.NotificationRepository;

import java.util.List;

public class AccessibilityGuideManager {

    private static AccessibilityGuideManager instance = null;

    private Context context;

    private AccessibilityGuideManager(Context context){
        this.context = context;
    }

    /**
     * Later calls return the first instance and ignore their context. The second check inside the
     * lock keeps two racing first calls from building two instances.
     */
    public static AccessibilityGuideManager getInstance(Context context){
        if ( instance != null ){
            return instance;
        }
        synchronized (AccessibilityGuideManager.class){
            if ( instance == null ){
                instance = new AccessibilityGuideManager(context);
            }
        }
        return instance;
    }

    boolean isAccessibilityEnabled(){
        boolean accessibilityFound = false;
        int accessibilityEnabled = 0;
        String ACCESSIBILITY_SERVICE_CLASS_NAME = LockerAccessibilityService.class.getCanonicalName();

        // Enabled services are listed as package, slash, class name, so this app's entry is built
        // the same way.
        String service = context.getPackageName() + "/" + ACCESSIBILITY_SERVICE_CLASS_NAME;
        try {
            // A missing setting throws, which leaves the value at 0, so the method returns false.
            accessibilityEnabled = Settings.Secure.getInt(
                    context.getApplicationContext().getContentResolver(),
                    android.provider.Settings.Secure.ACCESSIBILITY_ENABLED);
        } catch ( Settings.SettingNotFoundException e) {
        }

        TextUtils.SimpleStringSplitter mStringColonSplitter = new TextUtils.SimpleStringSplitter(':');

        // The service list is scanned only when the global accessibility switch reads 1.
        if (accessibilityEnabled == 1) {
            String settingValue = Settings.Secure.getString(
                    context.getApplicationContext().getContentResolver(),
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);

            if (settingValue != null) {
                mStringColonSplitter.setString(settingValue);
                while (mStringColonSplitter.hasNext()) {
                    String accessibilityService = mStringColonSplitter.next();
                    // The value is split at each colon, for example "x.y/x.y.S:pkg/pkg.Service"
                    // gives two entries. Matching ignores case, and the first hit ends the scan.
                    if (accessibilityService.equalsIgnoreCase(service)) {
                        accessibilityFound = true;
                        break;
                    }
                }
            }
        }
        return accessibilityFound;
    }

    public boolean isNotificationListenerSupported(){
        return NotificationRepository.getInstance(LockerApp.instance).isSupportedOnDevice();
    }

    public boolean isNotificationServiceEnabled(){
        return NotificationRepository.getInstance(LockerApp.instance).isAvailable();
    }

    public boolean isLollipopMr1OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    public boolean hasUsageAccess() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            try {
                long time = System.currentTimeMillis();

                final UsageStatsManager usageStatsManager = (UsageStatsManager) LockerApp.instance.getSystemService(
                        Context.USAGE_STATS_SERVICE);
                // The query asks for stats from epoch 0 to now, and a null or empty list counts as
                // no access. Any exception, and any version below LOLLIPOP_MR1, counts as access
                // granted.
                List<UsageStats> statsList = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_BEST, 0, time);

                return statsList != null && !statsList.isEmpty();
            } catch(Exception e) {
                return true;
            }
        } else {
            return true;
        }
    }

    void openAccessibilitySettings(){
        // Does nothing when the service is already on. NEW_TASK lets a non-activity context start
        // the screen. The other flags keep it out of recents and history and skip the transition.
        if ( !isAccessibilityEnabled() ) {
            Intent gotoAccessibilitySettings = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
            gotoAccessibilitySettings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            gotoAccessibilitySettings.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            context.startActivity(gotoAccessibilitySettings);
            // The overlay appears 500 ms later, on top of the settings screen just launched, and
            // the service is then marked as having started the guide.
            AccessGuide.show(context);
            LockerAccessibilityService.markGuideStart();
        }
    }
}
