package com.evvolin.kiosoft2.utils;

import android.util.Base64;
import android.util.Log;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encryption for the reader and the server.
 */
public class Encrypt {

    /** Triple DES (24-byte key) over whole 8-byte blocks, as the reader expects pulse data. */
    public static byte[] encodevi(byte[] data, byte[] key) throws Exception {
        // NoPadding means the data length must be a multiple of 8, or doFinal throws. The key must
        // be 24 bytes, for example a 16-byte shell key plus an 8-byte random.
        Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DESede"));
        return cipher.doFinal(data);
    }

    /** The user's QR code text: the JSON in Base64, so any reader can read it back. */
    public static String encode(String text) {
        // NO_WRAP keeps the text on one line with no inserted line breaks.
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /**
     * Encrypts a request for the server under a fresh session key: the Base64 ciphertext followed
     * by the key, 24 Base64 characters of 16 random bytes. The caller sends the ciphertext, wraps
     * the key with RsaEncrypt, and decrypts the reply with decodeString and the same key.
     */
    public static String encryString(String text) {
        // 16 bytes encode to exactly 24 Base64 characters (ending in "=="). This is the fixed
        // length the caller cuts off the end.
        byte[] random = new byte[16];
        new SecureRandom().nextBytes(random);
        String key = Base64.encodeToString(random, Base64.NO_WRAP);
        try {
            // Nothing separates the two parts, so the key is found only by its fixed length of 24
            // characters.
            return Base64.encodeToString(sessionCipher(Cipher.ENCRYPT_MODE, key)
                    .doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP) + key;
        } catch (GeneralSecurityException e) {
            // Turned unchecked, so callers don't have to handle it.
            throw new IllegalStateException(e);
        }
    }

    /** Decrypts what encryString's scheme encrypted with this 24-character session key. */
    public static String decodeString(String data, String key) throws IOException {
        try {
            // Bad Base64 throws IllegalArgumentException, and a wrong key or bad padding throws
            // GeneralSecurityException. Both reach the caller as IOException.
            return new String(sessionCipher(Cipher.DECRYPT_MODE, key)
                    .doFinal(Base64.decode(data, Base64.NO_WRAP)), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new IOException("decodeString: " + e, e);
        }
    }

    /** AES-192/CBC: the key's 24 characters are the AES key, the 16 bytes they encode the IV. */
    private static Cipher sessionCipher(int mode, String key) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The 24 UTF-8 bytes of the key text make a 192-bit AES key. Decoding that same text gives
        // 16 bytes, one AES block, used as the IV.
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(Base64.decode(key, Base64.NO_WRAP)));
        return cipher;
    }

    /** RSA (PKCS#1 v1.5) with the Base64 X.509 public key body; the result in Base64. */
    public static String RsaEncrypt(String text, String publicKey) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT))));
        // PKCS#1 v1.5 limits the text to the key size less 11 bytes, e.g. 245 bytes for a 2048-bit
        // key. Longer text throws.
        return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    /** Decrypts Base64 AES/ECB/PKCS5 data with the key's first 16 bytes (the app's AES key). */
    public static String aesDecode(String data, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // Arrays.copyOf cuts a longer key to 16 bytes and pads a shorter one with zero bytes, so
        // this is always AES-128.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 16), "AES"));
        return new String(cipher.doFinal(Base64.decode(data, Base64.DEFAULT)), StandardCharsets.UTF_8);
    }

    /**
     * A QR code between the app and a machine: the serial number, a comma, then the JSON
     * encrypted with AES/CBC in hex (key: MD5 of the vendor id, IV: MD5 of the serial number).
     */
    public static String QRCodeEncrypt(String sn, String vendorId, String json) {
        try {
            // The serial number travels in clear before the comma, because the other side needs it
            // to rebuild the IV.
            return sn + "," + ByteUtils.byteArrayToHexString(
                    qrCipher(Cipher.ENCRYPT_MODE, sn, vendorId).doFinal(json.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The JSON of a QRCodeEncrypt code, in hex; "" when the text is not such a code. */
    public static String QRCodeDecrypt(String vendorId, String content) {
        try {
            // The last comma is taken, so a serial number containing commas still splits
            // correctly. With no comma, substring throws and the result is "".
            int comma = content.lastIndexOf(',');
            // The result is the decrypted bytes in hex, not the JSON text itself.
            return ByteUtils.byteArrayToHexString(qrCipher(Cipher.DECRYPT_MODE, content.substring(0, comma), vendorId)
                    .doFinal(ByteUtils.hexStringToByteArray(content.substring(comma + 1))));
        } catch (Exception e) {
            Log.e("Encrypt", "QRCodeDecrypt: " + e);
            return "";
        }
    }

    private static Cipher qrCipher(int mode, String sn, String vendorId) throws GeneralSecurityException {
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // MD5 gives 16 bytes, so this is AES-128 with a 16-byte IV. digest() resets md5, so
        // reusing it for the IV is sound.
        cipher.init(mode, new SecretKeySpec(md5.digest(vendorId.getBytes(StandardCharsets.UTF_8)), "AES"),
                new IvParameterSpec(md5.digest(sn.getBytes(StandardCharsets.UTF_8))));
        return cipher;
    }
}
