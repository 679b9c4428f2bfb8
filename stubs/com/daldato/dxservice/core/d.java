// Stand-in for the stats service's settings: records the environment and server addresses given.
package com.daldato.dxservice.core;

import java.util.Map;

public class d {
    public static String environment;
    public static Map<String, String> urls;

    public static void a(String env) {
        environment = env;
    }

    public static void a(Map<String, String> serverUrls) {
        urls = serverUrls;
    }
}
