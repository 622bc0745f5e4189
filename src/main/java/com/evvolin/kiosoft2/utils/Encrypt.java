package com.evvolin.kiosoft2.utils;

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
}
