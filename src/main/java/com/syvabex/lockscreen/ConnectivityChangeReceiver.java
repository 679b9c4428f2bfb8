package com.syvabex.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.syvabex.lockscreen.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Connectivity changes, registered at run time with the first listener.
 */
public class ConnectivityChangeReceiver extends BroadcastReceiver {

    public interface NetworkListener {
        void onConnectivityChanged(boolean isOnline);
    }

    private static final List<NetworkListener> listeners = new ArrayList<>();
    private static ConnectivityChangeReceiver receiver;

    public static boolean isConnected() {
        return NetworkUtils.isNetworkAvailable(LockerApp.appContext);
    }

    public static synchronized void addListener(NetworkListener listener) {
        // Registered once, on the app context, with the first listener. It stays registered even
        // when the list empties.
        if (receiver == null) {
            receiver = new ConnectivityChangeReceiver();
            LockerApp.appContext.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        // A listener added twice is called twice. removeListener drops one copy.
        listeners.add(listener);
    }

    public static synchronized void removeListener(NetworkListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The state is read once per broadcast and given to every listener.
        boolean online = isConnected();
        List<NetworkListener> copy;
        synchronized (ConnectivityChangeReceiver.class) {
            // Copied under the lock, so listeners may add or remove themselves during their
            // callback.
            copy = new ArrayList<>(listeners);
        }
        for (NetworkListener listener : copy) {
            listener.onConnectivityChanged(online);
        }
    }
}
