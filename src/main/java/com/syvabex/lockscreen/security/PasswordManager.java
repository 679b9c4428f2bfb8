/*
 * Keeps the lock secret and the active security type in LockerPrefs. Choosing the none type also
 * clears the stored secret. Recovery is possible when either a bound email or a device Google
 * account is present.
 */
package com.syvabex.lockscreen.security;

import android.text.TextUtils;

import com.syvabex.lockscreen.LockerPrefs;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class PasswordManager {
	
	public static final int SECURITY_TYPE_NONE = 0;
	public static final int SECURITY_TYPE_PATTERN = 2;

	public static boolean hasRecoveryAccount() {
		return !TextUtils.isEmpty(LockerPrefs.getSecEmail())
				|| !TextUtils.isEmpty(AuthUtils.getGoogleAccountName());
	}

    /**
     * A non-empty input is stored as its MD5 digest bytes decoded into a String. Null or empty
     * input is stored unchanged, and that is how setSecurityType clears the secret.
     */
    public static void savePassword(String password) {
        if (!TextUtils.isEmpty(password)) {
            try {
                MessageDigest md = MessageDigest.getInstance("MD5");
                byte[] bytes = md.digest(password.getBytes());
                password = new String(bytes);

            } catch (NoSuchAlgorithmException e) {
            }
        }
        LockerPrefs.setSecurityKey(password);
    }

    /**
     * Hashes the candidate the same way savePassword does, so the two stored strings can be
     * compared. Empty input returns false before prefs are read.
     */
    public static boolean verifyPassword(String password) {
        if (TextUtils.isEmpty(password)) {
            return false;
        }
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] bytes = md.digest(password.getBytes());
            password = new String(bytes);

        } catch (NoSuchAlgorithmException e) {
        }
        final String storedKey = LockerPrefs.getSecurityKey();
        return password.equals(storedKey);
    }
	
	public static boolean isSecurityEnabled() {
		return getSecurityType() != SECURITY_TYPE_NONE;
	}

	/**
	 * The none type clears the secret through savePassword(null). Any other type marks in prefs
	 * that security has been set.
	 */
	public static void setSecurityType(int type) {
		LockerPrefs.setSecurityType(type);
        if (type == SECURITY_TYPE_NONE) {
            savePassword(null);
        } else {
            LockerPrefs.markSecurityHasSet();
        }

	}
	
	public static int getSecurityType() {
		return LockerPrefs.getSecurityType();
	}
}
