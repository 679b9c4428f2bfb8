package com.syvabex.lockscreen.wallpaper;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.syvabex.lockscreen.LockerApp;
import com.syvabex.lockscreen.LockerPrefs;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The lock-screen wallpaper files: the user's crops and downloads (newest first), the default one
 * copied from the assets, and the current one named by LockerPrefs. Also holds the app's one
 * image loader.
 */
public class WallpaperUtils {
    /** Grid tile size: a third of the screen width, in the screen's proportions. */
    public static final int thumbnailWidth = LockerApp.getScreenWidth() / 3;
    /**
     * Example: a 720x1280 screen gives 240 wide and 240*1280/720 = 426 high; integer division
     * drops the fraction.
     */
    public static final int thumbnailHeight = thumbnailWidth * LockerApp.getScreenHeight() / LockerApp.getScreenWidth();

    private static final String DEFAULT_ASSET = "wallpaper/1.jpg";
    private static DisplayImageOptions displayOptions;

    /**
     * Initialises the shared loader singleton once with this class's options; synchronized so two
     * first callers cannot both call init.
     */
    public static synchronized ImageLoader getImageLoader() {
        ImageLoader loader = ImageLoader.getInstance();
        if (!loader.isInited()) {
            loader.init(new ImageLoaderConfiguration.Builder(LockerApp.appContext)
                    .defaultDisplayImageOptions(getDisplayOptions()).build());
        }
        return loader;
    }

    public static synchronized DisplayImageOptions getDisplayOptions() {
        if (displayOptions == null) {
            // RGB_565 takes half the memory per pixel of ARGB_8888 but keeps no alpha.
            displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565).build();
        }
        return displayOptions;
    }

    /**
     * mkdirs runs on every call so callers can write straight into the directory; its result is
     * not checked.
     */
    static File getUserDir() {
        File dir = new File(LockerApp.appContext.getFilesDir(), "wallpaper");
        dir.mkdirs();
        return dir;
    }

    private static File getDefaultFile() {
        return new File(LockerApp.appContext.getFilesDir(), "defaultwallpager.jpg");
    }

    /** Copies the bundled default wallpaper out of the assets once, so it has a file path. */
    public static void saveDefaultWallpaper() {
        File file = getDefaultFile();
        // Any existing file counts as done. A failed copy was deleted, so it is tried again.
        if (file.exists()) {
            return;
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = LockerApp.appContext.getAssets().open(DEFAULT_ASSET);
            out = new FileOutputStream(file);
            byte[] buf = new byte[8192];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        } catch (IOException e) {
            // Removes the partial file, so a truncated copy is never taken for the default.
            file.delete();
        } finally {
            close(in);
            close(out);
        }
    }

    public static List<Map<String, Object>> listDefaultWallpapers() {
        saveDefaultWallpaper();
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        // Empty, never null, when the asset could not be copied.
        if (getDefaultFile().exists()) {
            list.add(entry(getDefaultFile()));
        }
        return list;
    }

    public static List<Map<String, Object>> listWallpapers() {
        File[] files = getUserDir().listFiles();
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        // listFiles gives null on an I/O error; the caller then gets an empty list.
        if (files == null) {
            return list;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // Descending by name. saveBitmap names start with currentTimeMillis, so this is
                // newest first while the timestamps have the same number of digits.
                return b.getName().compareTo(a.getName()); // names start with the save time
            }
        });
        for (File f : files) {
            if (f.isFile()) {
                list.add(entry(f));
            }
        }
        return list;
    }

    private static Map<String, Object> entry(File f) {
        Map<String, Object> map = new HashMap<String, Object>();
        // Every entry holds only this key, the absolute path.
        map.put("fPath", f.getAbsolutePath());
        return map;
    }

    /** The stored wallpaper while its file exists, else the default one. */
    public static String getCurrentWallpaperPath() {
        String path = LockerPrefs.getWallpaperFilePath();
        // A stored path whose file is gone falls back to the default, which is copied from the
        // assets if needed.
        if (!TextUtils.isEmpty(path) && new File(path).isFile()) {
            return path;
        }
        saveDefaultWallpaper();
        return getDefaultFile().getAbsolutePath();
    }

    /** The current wallpaper decoded no larger than about twice the screen, or null. */
    public static Bitmap getWallpaperBitmap() {
        String path = getCurrentWallpaperPath();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles the sample while a further halving would still cover the screen in both
        // directions. Example: 4000x3000 on 720x1280 stops at 2, decoding 2000x1500. A failed
        // bounds decode leaves the sizes at -1, so sample stays 1.
        while (options.outWidth / (sample * 2) >= LockerApp.getScreenWidth()
                && options.outHeight / (sample * 2) >= LockerApp.getScreenHeight()) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        try {
            return BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    /**
     * Saves the picture into the user's wallpapers (a crop when fromClip) and returns its path, or
     * null when it cannot be written. The caller keeps and recycles the bitmap.
     */
    public static String saveBitmap(Bitmap bitmap, boolean fromClip) {
        // The millisecond prefix is the sort key in listWallpapers. Two saves of the same kind in
        // one millisecond share a name, and the second overwrites the first.
        File file = new File(getUserDir(), System.currentTimeMillis() + (fromClip ? "_clip.jpg" : "_wp.jpg"));
        return writeJpeg(bitmap, file) ? file.getAbsolutePath() : null;
    }

    /** Saves the picture and makes it the lock-screen wallpaper; returns its path or null. */
    public static String applyWallpaper(Bitmap bitmap, boolean fromClip) {
        String path = saveBitmap(bitmap, fromClip);
        if (path != null) {
            LockerPrefs.setWallpaperFilePath(path);
            // Both stored paths name the saved file, and the prefs change only when the save
            // succeeded.
            LockerPrefs.setWallpaperOrigenPathForMine(path);
        }
        return path;
    }

    static boolean writeJpeg(Bitmap bitmap, File file) {
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // Quality 95. The result is compress's own success flag.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (IOException e) {
            return false;
        } finally {
            close(out);
        }
    }

    /** A file path for a picked image: file Uris directly, content Uris through MediaStore; else null. */
    public static String getPathFromUri(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            // The path is returned without checking that the file exists.
            return uri.getPath();
        }
        if (!"content".equals(uri.getScheme())) {
            return null;
        }
        Cursor cursor = null;
        try {
            // Only the DATA column is asked for, and only the first row is read.
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                // getColumnIndex gives -1 when the provider has no such column.
                return column < 0 ? null : cursor.getString(column);
            }
        } catch (RuntimeException e) {
            // a provider without a DATA column
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Children go first because delete fails on a non-empty directory. Failed deletes are ignored.
     */
    public static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }

    /**
     * Close errors are dropped so a finally block cannot replace the method's result with an
     * exception.
     */
    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // nothing to do
            }
        }
    }
}
