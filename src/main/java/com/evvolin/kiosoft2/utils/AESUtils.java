package com.evvolin.kiosoft2.utils;

import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES for values the app keeps on the phone, such as a remembered password.
 */
public class AESUtils {

    /** Decrypts Base64 AES/ECB/PKCS5 data with the key's first 16 bytes; "" when it can't. */
    public static String decrypt(String key, String data) {
        try {
            // The key is cut or zero-padded to 16 bytes: a 20-byte key uses its first 16, and a
            // 10-byte key gets 6 zero bytes added.
            byte[] keyBytes = Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 16);
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes, "AES"));
            return new String(cipher.doFinal(Base64.decode(data, Base64.NO_WRAP)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            Log.e("AESUtils", "decrypt: " + e);
            // A wrong key, bad Base64 or bad padding all return "", so callers can't tell a
            // failure from an empty value.
            return "";
        }
    }
}
