// Stand-in for the stats service's device token: a random one made once per run (no server).
package com.daldato.DXStatService.stat;

import android.content.Context;

import java.util.UUID;

public class TokenManager {
    private static final String token = UUID.randomUUID().toString();

    public static String getToken(Context context) {
        return token;
    }
}
