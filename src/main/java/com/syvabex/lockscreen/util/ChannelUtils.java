/*
 * Works out a short channel code, preferring one already saved in preferences. Otherwise it hashes
 * the app's first signing certificate, maps a few known digests to fixed codes, and saves the
 * result so later calls skip the package lookup.
 */
package com.syvabex.lockscreen.util;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.syvabex.lockscreen.LockerApp;
import com.syvabex.lockscreen.LockerPrefs;

public class ChannelUtils {

    /**
     * 获得渠道号
     */
    public static String getChannelCode() {
        // A saved code short-circuits everything, so once stored the signature is not read again.
        String tag = LockerPrefs.getStag();
        if (tag != null) {
            return tag;
        }

        final PackageManager manager = LockerApp.appContext.getPackageManager();
        try {
            PackageInfo pi = manager.getPackageInfo(LockerApp.appContext.getPackageName(), PackageManager.GET_SIGNATURES);
            if (pi != null) {
                final Signature[] signatures = pi.signatures;
                if (signatures != null && signatures.length > 0) {
                    tag = HashUtil.md5Base36(signatures[0].toByteArray());
                    if (tag != null) {
                        // Several digests can share one code, as the first two both give "r1"; any
                        // unlisted digest is cut to its first five characters.
                        if ("4pgpqq2w5on0ltf4ndi6ndqt4".equals(tag)) {
                            tag = "r1";
                        } else if ("2wioi4tb9idxctczzhx8jk2pa".equals(tag)) {
                            tag = "r1";
                        } else if ("3ya3kmvchr0sy572vwothpb3c".equals(tag)) {
                            tag = "r2";
                        } else if ("4xdm7oblwioop9e9sihzdiceo".equals(tag)) {
                            tag = "d1";
                        } else if ("6q2f72pbvsundumlbh8qo54ta".equals(tag)) {
                            tag = "d2";
                        } else {
                            tag = tag.substring(0, 5);
                        }
                        LockerPrefs.setStag(tag);
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException ex) {
        }
        // If the package has no signatures or the lookup fails, tag stays null, nothing is saved,
        // and the next call tries again.
        return tag;
    }
}
