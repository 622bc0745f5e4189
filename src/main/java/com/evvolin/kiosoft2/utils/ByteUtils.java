package com.evvolin.kiosoft2.utils;

import java.util.Arrays;

/**
 * Byte and hex helpers for the reader protocol.
 */
public class ByteUtils {

    /**
     * Each byte takes two characters, in either case, and an odd last character is dropped: "ABC"
     * gives AB.
     */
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
            // & 0xFF turns negative bytes into 0..255, and the format pads to two upper-case
            // digits: -1 gives "FF" and 10 gives "0A".
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }

    /** Bytes from begin to end (exclusive), cut at the end of the array. */
    public static byte[] subByteArray(byte[] data, int begin, int end) {
        // begin must not be negative, because copyOfRange throws on it; an end past the array is
        // cut back instead.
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

    /** The hex form of a string's UTF-8 bytes, e.g. "AB" gives "4142". */
    public static String strTo16(String str) {
        return byteArrayToHexString(str.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    /** The string whose UTF-8 bytes a hex string holds, e.g. "4142" gives "AB". */
    public static String hexStringToString(String hex) {
        return new String(hexStringToByteArray(hex), java.nio.charset.StandardCharsets.UTF_8);
    }

    public static boolean isEmpty(byte[] data) {
        return data == null || data.length == 0;
    }

    /** 4 bytes, least significant first, e.g. 250 gives FA 00 00 00. */
    public static byte[] Int2Bytes_LE(int value) {
        return new byte[]{(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)};
    }

    /** 4 bytes, most significant first, e.g. 250 gives 00 00 00 FA. */
    public static byte[] IntToByte(int value) {
        return new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }

    /** The arrays one after the other; a null array adds nothing. */
    public static byte[] joinByteArray(byte[]... arrays) {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        for (byte[] a : arrays) {
            if (a != null) {
                out.write(a, 0, a.length);
            }
        }
        return out.toByteArray();
    }

    // The VI reply ("VI", error byte, 3 bytes of machine type info, the machine type, the tag list
    // as a length byte and that many bytes) is followed by 3 capability bytes and a flag byte:
    // capability byte 0: bit 0 new top-off, bit 1 vending machine, bit 2 pulse machine, bit 3
    // native balance, bit 4 new pulse machine, bit 5 card reader;
    // capability byte 1: bit 0 BT session key, bit 1 current network;
    // flag byte: bit 0 Hercules ADC top-off, bit 1 remote TMS, bit 2 device type, bit 3 RSA.

    /** The offset of the capability bytes in a VI reply, -1 when the reply stops before them. */
    private static int getVICapabilityOffset(byte[] vi) {
        if (vi == null || vi.length <= 7) {
            return -1;
        }
        // The tag list starts at 8 and its length is byte 7. With vi[7] = 4 the tags take 8..11,
        // the capability bytes 12..14 and the flag byte 15, so the reply needs at least 16 bytes.
        int offset = 8 + (vi[7] & 0xFF);
        return vi.length > offset + 3 ? offset : -1;
    }

    /** Bit mask of the capability byte at index (0..2, 3 = the flag byte) of a VI reply. */
    public static boolean getVICapability(byte[] vi, int index, int mask) {
        int offset = getVICapabilityOffset(vi);
        // index must be 0..3, because the offset check guarantees only those four bytes.
        return offset >= 0 && (vi[offset + index] & mask) != 0;
    }

    public static boolean getSupportNewTopOff(byte[] vi) {
        return getVICapability(vi, 0, 0x01);
    }

    public static boolean getSupportVendingMachine(byte[] vi) {
        return getVICapability(vi, 0, 0x02);
    }

    public static boolean getSupportPulseMachine(byte[] vi) {
        return getVICapability(vi, 0, 0x04);
    }

    public static boolean getSupportNativeBalance(byte[] vi) {
        return getVICapability(vi, 0, 0x08);
    }

    public static boolean isSupportNewPulseMachine(byte[] vi) {
        return getVICapability(vi, 0, 0x10);
    }

    public static boolean isSupportReader(byte[] vi) {
        return getVICapability(vi, 0, 0x20);
    }

    /** Whether the reader hands out a BT session key (tag 1 of the VI tag list). */
    public static boolean isSupportserrionkey(byte[] vi) {
        return getVICapability(vi, 1, 0x01);
    }

    /** The machine type byte of a VI reply (byte 6), 0 when the reply is shorter. */
    public static int getVIMachineType(byte[] vi) {
        return vi != null && vi.length > 6 ? vi[6] & 0xFF : 0;
    }

    /**
     * The 24-byte session random of a VI reply: tag 1 of its tag list (entries are tag, length,
     * value) holds it Triple DES encrypted with the 24 characters the app built from the random
     * of its VI request. Empty when the tag is missing or not 24 bytes long.
     */
    public static byte[] getVIRandom(byte[] vi, String key) {
        // The key must be exactly 24 characters; anything else returns an empty array without
        // reading the tags.
        if (vi == null || vi.length <= 7 || key == null || key.length() != 24) {
            return new byte[0];
        }
        // If the length byte claims more bytes than the reply has, the tag list is cut at the end
        // of the reply.
        byte[] tags = subByteArray(vi, 8, 8 + (vi[7] & 0xFF));
        // The loop steps past each tag, its length byte and that many value bytes. It stops when
        // no complete tag and length pair is left, so an entry "01 18" followed by 24 bytes moves
        // i from 0 to 26.
        for (int i = 0; i + 1 < tags.length; i += 2 + (tags[i + 1] & 0xFF)) {
            byte[] value = subByteArray(tags, i + 2, i + 2 + (tags[i + 1] & 0xFF));
            // The first tag 1 with exactly 24 value bytes is used. A value cut short by the end of
            // the list has a different length and is skipped.
            if (tags[i] == 1 && value.length == 24) {
                try {
                    return EncryptionFilter.decodevi(value, key.getBytes(java.nio.charset.StandardCharsets.US_ASCII));
                } catch (Exception e) {
                    // When decoding fails, the search goes on with the later entries and ends with
                    // an empty array if none works.
                    e.printStackTrace();
                }
            }
        }
        return new byte[0];
    }
}
