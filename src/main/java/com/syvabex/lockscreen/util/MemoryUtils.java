/*
 * Reads memory figures in kilobytes: per-process PSS through ActivityManager, and device total and
 * free memory by scanning /proc/meminfo. getMemoryKb returns {free, total}, where free is the sum
 * of MemFree and Cached lines. It falls back to {0, 0} when the file cannot be read or either
 * figure is not positive.
 */
package com.syvabex.lockscreen.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class MemoryUtils {

    public static int getProcessPss(Context context, int pid) {
        return getProcessPss((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE), pid);
    }


    public static int getProcessPss(ActivityManager am, int pid) {
        // Asks about one pid, so only the first result is used; a null or empty answer gives 0.
        Debug.MemoryInfo[] mi = am.getProcessMemoryInfo(new int[]{pid});
        if (mi != null && mi.length > 0) {
            return mi[0].getTotalPss();
        }
        return 0;
    }

    public static int[] getMemoryKb() {
        String file = "/proc/meminfo";
        FileReader fr = null;
        try {
            fr = new FileReader(file);
            final BufferedReader br = new BufferedReader(fr);
            int count = 0;
            String line = null;
            // total
            int totleMem = 0;
            int freeMem = 0;
            while ((line = br.readLine()) != null) {
                if (line.contains("MemTotal")) {
                    // MemTotal replaces its value, while the other matches add to freeMem, so free
                    // is the sum of every counted MemFree or Cached line.
                    totleMem = parseLeadingNumber(line, 0);
                    count++;
                } else if (line.contains("MemFree")) {
                    freeMem += parseLeadingNumber(line, 0);
                    count++;
                } else if (line.contains("Cached")) {
                    freeMem += parseLeadingNumber(line, 0);
                    count++;
                }
                // Stops after three matching lines, e.g. MemTotal, MemFree and Cached, so the rest
                // of the file is not read.
                if (count == 3) {
                    break;
                }

            }
            // A line that never matched leaves its figure at 0, and then both values are reported
            // as 0 rather than as a partial pair.
            if (freeMem <= 0 || totleMem <= 0) {
                return new int[]{0, 0};
            }
            return new int[]{freeMem, totleMem};
        } catch (FileNotFoundException fnfex) {
            return new int[]{0, 0};
        } catch (IOException e) {
            return new int[]{0, 0};
        } catch (ArrayIndexOutOfBoundsException aioin) {
            return new int[]{0, 0};
        } catch (OutOfMemoryError oom) {
            return new int[]{0, 0};
        }
        finally {
            try {
                if (fr != null) {
                    fr.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 返回行中第一个数字，没有数字时返回 defaultValue
     */
    public static int parseLeadingNumber(String line, int defaultValue) {
        // Parses only the first run of digits; for "MemTotal:  2048000 kB" it returns 2048000.
        int len = line.length();
        for (int i = 0; i < len; i++) {
            char c = line.charAt(i);
            if (c >= '0' && c <= '9') {
                int j = i + 1;
                for (; j < len; j++) {
                    c = line.charAt(j);
                    if (c < '0' || c > '9') {
                        break;
                    }
                }
                return Integer.parseInt(line.substring(i, j));
            }
        }
        return defaultValue;
    }

}
