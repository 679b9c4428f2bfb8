// Stand-in for the remote-config push library's init (c_2.a(config)): records the config given.
package com.daldato.library.notify;

import android.content.Context;

public class c_2 {
    public static class d {
        public Context a;
        public boolean b;
        public String e;
    }

    public static d config;

    public static void a(d cfg) {
        config = cfg;
    }
}
