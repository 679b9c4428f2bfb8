/*
 * Two static helpers for the password-recovery flow: one encodes a string for use in a URL query,
 * and one reads the name of the first Google account registered on the device.
 */
package com.syvabex.lockscreen.security;

import android.accounts.Account;
import android.accounts.AccountManager;

import com.syvabex.lockscreen.LockerApp;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class AuthUtils {

    public static String urlEncode(String seq) {
        String encoded = "";
        try {
            encoded = URLEncoder.encode(seq, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        // If the UTF-8 encoding throws, the result stays the empty string rather than null.
        return encoded;
    }

    public static String getGoogleAccountName() {
        AccountManager am = AccountManager.get(LockerApp.appContext);
        Account[] accounts = am.getAccountsByType("com.google");
        // Returns null when the device has no account of type com.google. When there are several,
        // only the first in the array is used.
        return accounts == null || accounts.length <= 0 ? null : accounts[0].name;
    }
}
