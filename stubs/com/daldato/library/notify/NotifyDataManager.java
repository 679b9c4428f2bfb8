// Stand-in for the remote-config push library under its NotifyDataManager name; hands on to DataPipe.
package com.daldato.library.notify;

public class NotifyDataManager {
    public interface DataCallback extends DataPipe.Listener {
    }

    public static void registerCallback(String id, DataCallback callback) {
        DataPipe.registerListener(id, callback);
    }

    public static String getData(String id) {
        return DataPipe.getData(id);
    }
}
