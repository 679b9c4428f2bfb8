// Stand-in for the stats library's task runner: runs the task on the main looper after the delay.
package com.daldato.library.dxbase;

import android.os.Handler;
import android.os.Looper;

public class f {
    public static void a(Runnable task, long delayMs) {
        new Handler(Looper.getMainLooper()).postDelayed(task, delayMs);
    }
}
