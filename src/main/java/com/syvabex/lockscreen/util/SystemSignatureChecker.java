/*
 * Decides once per process whether the "android" system package is signed with a certificate whose
 * RSA public key matches a fixed modulus and exponent. It caches the answer in a static Boolean.
 * Each signature is parsed as an X.509 certificate. A non-RSA key, a certificate that fails to
 * parse, or a missing package cannot produce a match, and the cached answer is then false. Later
 * calls return the cached value without touching PackageManager.
 */
package com.syvabex.lockscreen.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.interfaces.RSAPublicKey;

/**
 * 用于检测系统签名
 *
 */
public class SystemSignatureChecker {


    /**
     * The modulus the key must have, given in hex; BigInteger.equals compares the whole value, so
     * only an exact match counts.
     */
    private static final BigInteger expectedModulus =
            new BigInteger("c786568a9aff253ad74c5d3e6fbffa12fed44cd3244f18960ec5511bb551e413115197234845112cc3df9bbacd3e0f4b3528cd87ed397d577dc9008e9cbc6a25fc0664d3a3f440243786db8b250d40f6f148c9a3cd6fbc2dd8d24039bd6a8972a1bdee28c308798bfa9bb3b549877b10f98e265f118c05f264537d95e29339157b9d2a31485e0c823521cca6d0b721a8432600076d669e20ac43aa588b52c11c2a51f04c6bb31ad6ae8573991afe8e4957d549591fcb83ec62d1da35b1727dc6b63001a5ef387b5a7186c1e68da1325772b5307b1bc739ef236b9efe06d52dcaf1e32768e3403e55e3ec56028cf5680cfb33971ccf7870572bc47d3e3affa385",
                    16);
    /**
     * Public exponent 3 (the same in hex and decimal); both it and the modulus must match for a
     * certificate to count.
     */
    private static final BigInteger expectedExponent = new BigInteger("3", 16);
    /**
     * Null means not yet computed; once set to true or false it is never cleared.
     */
    private static Boolean signatureMatch = null;

    /**
     * 检查签名是否是系统签名
     */
    public static boolean isPlatformSigned(Context ctx) {
        if (signatureMatch != null) {
            return signatureMatch;
        } else {
            // Calls that arrive before the first result is stored wait here one at a time, and
            // each still runs the full check.
            synchronized (SystemSignatureChecker.class) {
                try {
                    final PackageManager packageManager = ctx.getPackageManager();
                    final PackageInfo packageInfo = packageManager.getPackageInfo("android", PackageManager.GET_SIGNATURES);
                    final Signature signatures[] = packageInfo.signatures;
                    // The first matching signature ends the loop with true; false is stored only
                    // after every signature has failed.
                    for (Signature signature : signatures) {
                        ByteArrayInputStream bytes = null;
                        try {
                            final CertificateFactory cf = CertificateFactory.getInstance("X.509");
                            bytes = new ByteArrayInputStream(signature.toByteArray());
                            final Certificate cert = cf.generateCertificate(bytes);
                            final PublicKey publicKey = cert.getPublicKey();
                            // The stream is closed here once the key is read and again in finally;
                            // closing a ByteArrayInputStream has no effect, so the second close
                            // does nothing.
                            if (bytes != null) {
                                try {
                                    bytes.close();
                                } catch (IOException ignore) {
                                }
                            }

                            if (publicKey instanceof RSAPublicKey) {
                                final RSAPublicKey rsaPublicKey = (RSAPublicKey) publicKey;
                                final BigInteger modulus = rsaPublicKey.getModulus();
                                final BigInteger exponent = rsaPublicKey.getPublicExponent();
                                if (exponent.equals(expectedExponent)
                                        && modulus.equals(expectedModulus)) {
                                    signatureMatch = true;
                                    return signatureMatch;
                                }
                            }


                        } catch (CertificateException ignore) {
                        } finally {
                            if (bytes != null) {
                                try {
                                    bytes.close();
                                } catch (IOException ignore) {
                                }
                            }
                        }

                    }

                } catch (PackageManager.NameNotFoundException ignore) {
                }
                signatureMatch = false;
                return signatureMatch;
            }
        }
    }

}
