// Stand-in for the remote-config push library: one in-memory store of id -> JSON text.
// A test's push(id, json) stores the text, then calls every listener of that id on the main
// thread. NotifyDataManager and NotifyConfigManager hand on to this class.
package com.daldato.library.notify;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class DataPipe {
    public interface Listener {
        void onDataChanged(String id, String data);
    }

    private static final Map<String, String> store = new ConcurrentHashMap<>();
    private static final Map<String, List<Listener>> listeners = new ConcurrentHashMap<>();

    public static void registerListener(String id, Listener listener) {
        List<Listener> list = listeners.get(id);
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            listeners.put(id, list);
        }
        list.add(listener);
    }

    public static String getData(String id) {
        return store.get(id);
    }

    /** Test call: stores json for id, then calls the listeners of id on the main thread. */
    public static void push(final String id, final String json) {
        store.put(id, json);
        final List<Listener> list = listeners.get(id);
        if (list == null) {
            return;
        }
        Runnable notify = new Runnable() {
            @Override
            public void run() {
                for (Listener l : list) {
                    l.onDataChanged(id, json);
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            notify.run();
        } else {
            new Handler(Looper.getMainLooper()).post(notify);
        }
    }
}
