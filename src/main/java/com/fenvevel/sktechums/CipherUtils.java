package com.fenvevel.sktechums;

/**
 * Stand-in for the app's missing CipherUtils: encrypts with CipherHelper under MainActivity.key,
 * giving "" when that fails.
 */
public final class CipherUtils {

    private CipherUtils() {
    }

    public static String encrypt(String text) {
        return PayloadCipher.encrypt(text);
    }
}
