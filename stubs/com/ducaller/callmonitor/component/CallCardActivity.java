// Stand-in for the call-monitor SDK's call card: opens nothing, records the card type and number given.
package com.ducaller.callmonitor.component;

public class CallCardActivity {
    public static int lastType;
    public static String lastNumber;

    public static void launchActivity(int type, String number) {
        lastType = type;
        lastNumber = number;
    }
}
