// Stand-in for the caller-info SDK's background service: a Service that does nothing.
package com.android.contact.info;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class ContactService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
