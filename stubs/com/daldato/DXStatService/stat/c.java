// Stand-in for the stats service's "lc" value; the stand-in service has none to give.
package com.daldato.DXStatService.stat;

import android.content.Context;

public class c {
    public static String a(Context context) {
        return "";
    }
}
