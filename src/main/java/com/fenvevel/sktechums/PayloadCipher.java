package com.fenvevel.sktechums;

/**
 * Stand-in for the app's missing payload cipher (event QR texts and the event-attendance request):
 * CipherHelper under MainActivity.key. decrypt never returns null.
 */
public final class PayloadCipher {

    private PayloadCipher() {
    }

    public static String encrypt(String text) {
        try {
            return new CipherHelper().encryptPlainTextWithRandomIV(text == null ? "" : text, MainActivity.key);
        } catch (Exception e) {
            return "";
        }
    }

    public static String decrypt(String text) {
        if (text == null) {
            return "";
        }
        try {
            return new CipherHelper().decryptCipherTextWithRandomIV(text, MainActivity.key);
        } catch (Exception e) {
            return "";
        }
    }
}
