/*
 * Fetches one page of wallpaper entries over HTTP with a Volley string request, parses the JSON
 * body into ListResponseData with fastjson and passes its list to a ResultCallback. The request
 * queue is created on first use and shared by every fetch. cancelAll cancels the tagged requests
 * and drops the queue, so the next fetch builds a new one.
 */
package com.syvabex.lockscreen.wallpaper.requester;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.syvabex.lockscreen.LockerApp;
import com.syvabex.lockscreen.wallpaper.requester.ListResponseData.WallpaperInfo;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.List;
import java.util.Locale;

public class WallpaperRequester {

    static RequestQueue requestQueue;

    /**
     * The host comes from the lockscreen.wallpaper.base system property or a built-in default.
     * Country, remote type and page vary; size, order and a count of 30 are fixed. Example: type
     * 1015 and page 2 put type=1015 and page=2 in the query.
     */
    private static String buildUrl(int type, int page) {
        return String.format(Locale.US,
                System.getProperty("lockscreen.wallpaper.base", "http://wallpaper.example") + "/mobowp/getList?_branch=%s&order=2&type=%s&width=480&height=800&page=%d&count=30&_language=en_US",
                Locale.getDefault().getCountry(), String.valueOf(type), page);
    }

    public static void fetchPage(int type, int page, final ResultCallback<List<WallpaperInfo>> callback) {
        StringRequest request = new StringRequest(buildUrl(type, page),
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String responseString) {
                        try {
                            ListResponseData rd = JSON.parseObject(responseString, ListResponseData.class);
                            if (callback != null) {
                                if (rd == null) {
                                    // A body that parses to null is reported as success with no
                                    // list, which the loader reads as the last page.
                                    callback.onSuccess(null);
                                } else {
                                    callback.onSuccess(rd.getList());
                                }
                            }
                        } catch (JSONException e) {
                            // Malformed JSON is reported as a failure, the same as a network
                            // error.
                            if (callback != null) {
                                callback.onFailure();
                            }
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (callback != null) {
                            callback.onFailure();
                        }
                    }
                });
        // The tag lets cancelAll remove only these requests.
        request.setTag("WallpaperRequester");
        getQueue().add(request);
    }

    private static RequestQueue getQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(LockerApp.appContext);
        }
        return requestQueue;
    }

    public static void cancelAll() {
        if (requestQueue != null) {
            requestQueue.cancelAll("WallpaperRequester");
            // Stopping and dropping the queue makes a later fetchPage start a new one through
            // getQueue.
            requestQueue.stop();
            requestQueue = null;
        }
    }

    public abstract static class ResultCallback<T> {
        protected abstract void onSuccess(T result);
        protected abstract void onFailure();
    }
}
