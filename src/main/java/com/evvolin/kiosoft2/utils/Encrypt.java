package com.evvolin.kiosoft2.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encryption for the reader and the server.
 */
public class Encrypt {

    /** Triple DES (24-byte key) over whole 8-byte blocks, as the reader expects pulse data. */
    public static byte[] encodevi(byte[] data, byte[] key) throws Exception {
        Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DESede"));
        return cipher.doFinal(data);
    }

    /** The user's QR code text: the JSON in Base64, so any reader can read it back. */
    public static String encode(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
