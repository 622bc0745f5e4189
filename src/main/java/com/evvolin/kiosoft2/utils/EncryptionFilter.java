package com.evvolin.kiosoft2.utils;

import android.util.Log;

import com.evvolin.kiosoft2.services.BluetoothLeService;

import java.security.SecureRandom;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Every frame to the reader passes here. Once the reader has taken the app's random in AR (RSA
 * readers), frames go out encrypted: STX 0x04 instead of 0x02, the same length (of the clear
 * body), the body zero-padded to 8-byte blocks and Triple DES encrypted with the reader's shell
 * key (16 bytes, from CS) followed by that random (8 bytes), then the XOR of the encrypted bytes
 * and ETX. The handshake (VI, CS, AR, AE) always goes in clear, and VI starts a new session clear.
 */
public class EncryptionFilter {
    private static final String TAG = "EncryptionFilter";
    private static EncryptionFilter instance;

    /**
     * Set only by isSupportRSA, from the reader's VI reply.
     */
    public boolean supportRSA = false;
    public boolean rsaEncryptAbility = false;
    public byte[] shellKey;
    public byte[] randomNum;
    public final SecureRandom secureRandom = new SecureRandom();
    public final Random fastRandom = new Random();

    public static synchronized EncryptionFilter get() {
        if (instance == null) {
            instance = new EncryptionFilter();
        }
        return instance;
    }

    public byte[] encrypt(byte[] data, String destination) throws Exception {
        if ("VI".equals(destination)) {
            // Reset before the checks below, so VI and every frame after it go clear until
            // setRSAEncryptAbility(true).
            rsaEncryptAbility = false; // a new session starts clear
        }
        byte[] frame = Utils.packetFormater(data, destination);
        // A missing shell key or random also sends the frame clear.
        if (!rsaEncryptAbility || shellKey == null || randomNum == null || "VI".equals(destination)
                || "CS".equals(destination) || "AR".equals(destination) || "AE".equals(destination)) {
            return frame;
        }
        // Frame minus STX, the two length bytes, the checksum and ETX. For example, a 13-byte
        // frame has an 8-byte body.
        int length = frame.length - 5;
        // Rounds up to whole 8-byte blocks: 8 stays 8, and 9 becomes 16 with seven trailing zero
        // bytes.
        byte[] body = new byte[(length + 7) / 8 * 8];
        System.arraycopy(frame, 3, body, 0, length);
        // 16-byte shell key plus 8-byte random gives the 24-byte Triple DES key. Other sizes make
        // the cipher init throw.
        byte[] encrypted = Encrypt.encodevi(body, ByteUtils.joinByteArray(shellKey, randomNum));
        // The checksum here is the XOR of the encrypted bytes. The clear length lets the reader
        // drop the zero padding.
        return Utils.frame(0x04, length, encrypted); // the length stays the clear body's
    }

    /** The reader answers in clear frames, so what comes back is only logged. */
    public void observeReceive(String action, byte[] value) {
        if (BluetoothLeService.ACTION_DATA_RETURNED.equals(action)) {
            Utils.printByteAsHex(value, "Data Received from Device");
        }
    }

    /**
     * Takes effect from the next frame that is not part of the handshake.
     */
    public void setRSAEncryptAbility(boolean ability) {
        rsaEncryptAbility = ability;
    }

    /**
     * The common flow keeps what this session's handshake set: encrypted after an RSA reader's AR
     * (CS, AR), else clear (VI starts each session clear; isSupportRSA holds VI's flag).
     */
    public void setSupportRSA() {
    }

    /** The RSA flag (bit 3 of the flag byte) of a VI reply, kept for this session. */
    public boolean isSupportRSA(byte[] vi) {
        supportRSA = ByteUtils.getVICapability(vi, 3, 0x08);
        Log.e(TAG, "isSupportRSA: " + supportRSA);
        return supportRSA;
    }

    public void initShellKeyEncrypt(String shellKeyHex) {
        // This must decode to 16 bytes, and the random to 8, for the 24-byte session key.
        shellKey = ByteUtils.hexStringToByteArray(shellKeyHex);
    }

    public void initRandomNumEncrypt(String randomHex) {
        randomNum = ByteUtils.hexStringToByteArray(randomHex);
    }

    /** length hex digits from a secure random, e.g. 16 digits for an 8-byte key part. */
    public String getRandom(int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            // Upper-case 0-9A-F. For example, getRandom(16) decodes to 8 bytes.
            sb.append(Character.toUpperCase(Character.forDigit(secureRandom.nextInt(16), 16)));
        }
        return sb.toString();
    }

    /** length decimal digits, one byte each. */
    public String fastRandomNumber(int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            // '0' plus 0 to 9 gives the characters '0' to '9'.
            sb.append((char) ('0' + fastRandom.nextInt(10)));
        }
        return sb.toString();
    }

    /** Reverses Encrypt.encodevi: Triple DES (24-byte key) over whole 8-byte blocks. */
    public static byte[] decodevi(byte[] data, byte[] key) throws Exception {
        Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "DESede"));
        return cipher.doFinal(data);
    }

    /** data zero-padded to 8-byte blocks and Triple DES encrypted under the session key. */
    public byte[] encryptData(byte[] data) throws Exception {
        // Same zero padding as encrypt: 5 bytes become 8, and empty data stays empty.
        byte[] padded = new byte[(data.length + 7) / 8 * 8];
        System.arraycopy(data, 0, padded, 0, data.length);
        return Encrypt.encodevi(padded, ByteUtils.joinByteArray(shellKey, randomNum));
    }
}
