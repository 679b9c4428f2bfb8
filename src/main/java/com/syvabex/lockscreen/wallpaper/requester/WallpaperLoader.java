/*
 * Keeps an in-memory wallpaper list for each of four list types and fills it page by page from the
 * remote service. Type 1 starts with the images bundled in assets; the others start empty. load
 * maps a list type to its remote type, fetches the next page through WallpaperRequester and
 * appends it. An empty page marks that remote type as finished, and later loads answer
 * WALLPAPER_EMPTY without a request. One load runs at a time: callers asking for the same type
 * wait for its answer, and a request for another type cancels it and answers its waiters as
 * failed.
 */
package com.syvabex.lockscreen.wallpaper.requester;

import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.syvabex.lockscreen.LockerApp;
import com.syvabex.lockscreen.util.CollectionUtil;
import com.syvabex.lockscreen.wallpaper.requester.ListResponseData.WallpaperInfo;
import com.syvabex.lockscreen.wallpaper.requester.WallpaperRequester.ResultCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class WallpaperLoader {

    private static final String LOCAL_WALLPAPER_DIR = "wallpaper";
    // marks a remote type whose pages are all loaded
    private static final int LOAD_PAGE_RESULT_FAILURE = -2;
    public static final int WALLPAPER_LOAD_SUCCEED = 1;
    public static final int WALLPAPER_EMPTY = 2;
    public static final int WALLPAPER_LOAD_FAIL = 3;

    private static WallpaperLoader instance;
    /**
     * List type of the load in flight; -1 once it ends.
     */
    private int currentType;

    private SparseArray<List<WallpaperInfo>> wallpapersByType;
    /**
     * Next page to fetch for each remote type: 0 when absent, or the finished marker.
     */
    private SparseIntArray pageByType;
    private ResultCallback<List<WallpaperInfo>> callback;
    /**
     * Callers of the load in flight, all answered together by answerAll.
     */
    private final List<LoadCallback> waiting = new ArrayList<LoadCallback>();
    // Ends the load in flight and answers every caller that asked for it.
    private final LoadCallback answerAll = new LoadCallback() {
        @Override
        public void onStatus(int result) {
            // Pending state is cleared before any caller runs, so a caller that starts a new load
            // from its callback isn't queued onto the finished one.
            clearPending();
            // Copied and cleared first, so callbacks that add to waiting don't change the list
            // being walked.
            List<LoadCallback> callers = new ArrayList<LoadCallback>(waiting);
            waiting.clear();
            for (LoadCallback c : callers) {
                if (c != null) {
                    c.onStatus(result);
                }
            }
        }
    };

    private WallpaperLoader() {
        wallpapersByType = new SparseArray<List<WallpaperInfo>>();
        pageByType = new SparseIntArray();
        // local wallpaper
        List<WallpaperInfo> localWallpapers = new ArrayList<WallpaperInfo>();
        loadAssetWallpapers(localWallpapers);
        wallpapersByType.put(1, localWallpapers);
        wallpapersByType.put(2, new ArrayList<WallpaperInfo>());
        wallpapersByType.put(3, new ArrayList<WallpaperInfo>());
        wallpapersByType.put(4, new ArrayList<WallpaperInfo>());
    }

    public static WallpaperLoader getInstance() {
        // Built lazily. The check is repeated inside the lock so that two first callers create
        // only one instance.
        if (instance == null) {
            synchronized (WallpaperLoader.class) {
                if (instance == null) {
                    instance = new WallpaperLoader();
                }
            }
        }
        return instance;
    }

    public void reset() {
        WallpaperRequester.cancelAll();
        // Loads cancelled here are answered as failed, so no caller waits for ever.
        answerAll.onStatus(WALLPAPER_LOAD_FAIL);
    }

    private void loadAssetWallpapers(List<WallpaperInfo> localInfos) {
        if (localInfos == null) {
            return;
        }
        AssetManager am = LockerApp.appContext.getAssets();
        String[] files;
        try {
            files = am.list(LOCAL_WALLPAPER_DIR);
        } catch (IOException e) {
            return;
        }
        if (files == null) {
            return;
        }
        for (String file : files) {
            if (TextUtils.isEmpty(file)) {
                continue;
            }
            // The suffix test is case-sensitive and has no dot, so upper-case extensions are
            // skipped.
            if (!file.endsWith("jpg") && !file.endsWith("png")) {
                continue;
            }
            final WallpaperInfo info = new WallpaperInfo();
            // The same asset URI serves as both thumbnail and full image.
            String assetUri = "assets://" + LOCAL_WALLPAPER_DIR + "/" + file;
            info.setThumbnail(assetUri);
            info.setImg(assetUri);
            localInfos.add(info);
        }
    }

    /**
     * Returns a new list, so callers can change it without touching the cache; an unknown type
     * gives an empty list.
     */
    public List<WallpaperInfo> getWallpapers(int type) {
        final List<WallpaperInfo> src = wallpapersByType.get(type);
        final List<WallpaperInfo> dst = new ArrayList<WallpaperInfo>();
        if (!CollectionUtil.isNullOrEmpty(src)) {
            dst.addAll(src);
        }
        return dst;
    }

    public void load(int type, LoadCallback loadCallback) {
        // A load already in flight for the same type answers this caller too when it finishes;
        // currentType returns to -1 once it does.
        if (currentType == type) {
            waiting.add(loadCallback);
            return;
        }
        // reset runs before this caller is queued, so the cancelled load's failure goes only to
        // the old waiters.
        reset();
        waiting.add(loadCallback);
        // From here every result goes through answerAll, which also answers anyone who joins while
        // the request runs.
        loadCallback = answerAll;
        currentType = type;
        switch (type) {
            case 1:
                // A finished remote type answers at once. answerAll then sets currentType back to
                // -1, so the next load starts afresh.
                if (pageByType.get(1036, 0) == LOAD_PAGE_RESULT_FAILURE) {
                    loadCallback.onStatus(WALLPAPER_EMPTY);
                    return;
                }
                requestPage(type, 1036, loadCallback);
                break;
            case 2:
                if (pageByType.get(1015, 0) == LOAD_PAGE_RESULT_FAILURE) {
                    loadCallback.onStatus(WALLPAPER_EMPTY);
                    return;
                }
                requestPage(type, 1015, loadCallback);
                break;
            case 3:
                if (pageByType.get(1001, 0) == LOAD_PAGE_RESULT_FAILURE) {
                    loadCallback.onStatus(WALLPAPER_EMPTY);
                    return;
                }
                requestPage(type, 1001, loadCallback);
                break;
            case 4:
                if (pageByType.get(1012, 0) == LOAD_PAGE_RESULT_FAILURE) {
                    loadCallback.onStatus(WALLPAPER_EMPTY);
                    return;
                }
                requestPage(type, 1012, loadCallback);
                break;
        }
    }

    public interface LoadCallback {
        public void onStatus(int result);
    }

    private void requestPage(final int listType, final int remoteType, final LoadCallback loadCallback) {
        // The first request for a remote type asks for page 0.
        final int page = pageByType.get(remoteType, 0);
        if (page == LOAD_PAGE_RESULT_FAILURE) {
            return;
        }
        // Kept in a field that clearPending empties when the load ends.
        callback = new ResultCallback<List<WallpaperInfo>>() {

            @Override
            protected void onSuccess(List<WallpaperInfo> result) {
                if (result == null || result.size() == 0) {
                    // all page loaded.
                    pageByType.put(remoteType, LOAD_PAGE_RESULT_FAILURE);
                    if (loadCallback != null) {
                        loadCallback.onStatus(WALLPAPER_EMPTY);
                    }
                } else {
                    // For type 1, pages are appended after the asset images. Example: a first
                    // success fetched page 0, so 1 is stored as the next page.
                    wallpapersByType.get(listType).addAll(result);
                    pageByType.put(remoteType, page + 1);
                    if (loadCallback != null) {
                        loadCallback.onStatus(WALLPAPER_LOAD_SUCCEED);
                    }
                }
            }
            @Override
            protected void onFailure() {
                // The page number stays the same on failure, so the next load asks for that page
                // again.
                if (loadCallback != null) {
                    loadCallback.onStatus(WALLPAPER_LOAD_FAIL);
                }
            }
        };
        WallpaperRequester.fetchPage(remoteType, page, callback);
    }

    private void clearPending() {
        currentType = -1;
        callback = null;
    }
}
