// Stand-in for the remote-config push library under its NotifyConfigManager name; hands on to DataPipe.
package com.daldato.library.notify;

public class NotifyConfigManager {
    public interface ConfigListener {
        void onConfigChanged(String id, String config);
    }

    public static void registerListener(String id, final ConfigListener listener) {
        DataPipe.registerListener(id, new DataPipe.Listener() {
            @Override
            public void onDataChanged(String id, String data) {
                listener.onConfigChanged(id, data);
            }
        });
    }

    public static String getCachedConfig(String id) {
        return DataPipe.getData(id);
    }
}
