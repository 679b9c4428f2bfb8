/*
 * Hashes bytes with MD5 and renders the digest in a chosen radix; md5Base36 uses base 36.
 */
package com.syvabex.lockscreen.util;

import java.security.MessageDigest;

public class HashUtil {
    /**
     * 使用 MD5 哈希输入串，并将结果以36进制的字符串返回
     */
    public static String md5Base36(byte[] data) {
        return md5Radix(data, 36);
    }

    /**
     * 使用 MD5 哈希输入串，并将结果以 radix 指定的符号基础返回，如32进制等
     */
    public static String md5Radix(byte[] data, int radix) {
        String result = null;
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(data);
            // The signed digest's absolute value is used, so leading zero bytes vanish and the
            // length varies; any failure returns null.
            result = new java.math.BigInteger(md5.digest()).abs().toString(radix);
        } catch (Exception e) {
        }

        return result;
    }
}
