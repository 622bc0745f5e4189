package com.evvolin.kiosoft2.utils;

import java.util.Arrays;

/**
 * Byte and hex helpers for the reader protocol.
 */
public class ByteUtils {

    public static byte[] hexStringToByteArray(String hex) {
        int len = hex.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len - 1; i += 2) {
            data[i / 2] = (byte) ((Character.digit(hex.charAt(i), 16) << 4) + Character.digit(hex.charAt(i + 1), 16));
        }
        return data;
    }

    public static String byteArrayToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }

    /** Bytes from begin to end (exclusive), cut at the end of the array. */
    public static byte[] subByteArray(byte[] data, int begin, int end) {
        end = Math.min(end, data.length);
        if (begin >= end) {
            return new byte[0];
        }
        return Arrays.copyOfRange(data, begin, end);
    }

    public static byte[] subByteArray(byte[] data, int begin) {
        return subByteArray(data, begin, data.length);
    }

    /** The byte at index, 0 when the array is shorter. */
    public static byte subByteArrayForByte(byte[] data, int index) {
        return index < data.length ? data[index] : 0;
    }
}
