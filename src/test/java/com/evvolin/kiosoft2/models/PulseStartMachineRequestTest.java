/*
 * Checks the byte layout of PulseStartMachineRequest. The plain request carries the random's first
 * 8 bytes, balance, program number, address and four zero bytes in 24 bytes. The encrypted form
 * must decrypt with triple DES using a key built from the random.
 */
package com.evvolin.kiosoft2.models;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.evvolin.kiosoft2.utils.ByteUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class PulseStartMachineRequestTest {
    /**
     * 24 bytes: the first 8 lead each request, and the last 16 feed the key.
     */
    private static final byte[] RANDOM = ByteUtils.hexStringToByteArray(
            "0102030405060708" + "101112131415161718191A1B1C1D1E1F");

    @Test
    public void plainRequestHasThe24ByteLayout() {
        // Worked: hex balance "3e8" fills 4 bytes as 000003E8, 26 is 001A in 2 bytes, the address
        // fills 6 bytes and 4 zero bytes close the message.
        byte[] data = PulseStartMachineRequest.generate("3e8", 26, "A1B2C3D4E5F6", RANDOM).getData();
        assertEquals("0102030405060708" + "000003E8" + "001A" + "A1B2C3D4E5F6" + "00000000",
                ByteUtils.byteArrayToHexString(data));
    }

    @Test
    public void encryptedRequestDecryptsWithTheKeyFromTheRandom() throws Exception {
        // Nine balance digits, the five hex digits of 0x12345 and a ten-character address all
        // exceed or undershoot their fields, to show truncation and padding.
        byte[] data = PulseStartMachineRequest.generateencrypt("123456789", 0x12345, "B2C3D4E5F6", RANDOM).getData();
        // The key is the random's last 16 bytes followed by their first 8, giving the 24 bytes
        // DESede needs.
        byte[] key = ByteUtils.hexStringToByteArray("101112131415161718191A1B1C1D1E1F" + "1011121314151617");
        // NoPadding works because the message is 24 bytes, three 8-byte blocks.
        Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "DESede"));
        // balance and program number keep their low digits, the address is zero-padded
        assertArrayEquals(ByteUtils.hexStringToByteArray("0102030405060708" + "23456789" + "2345" + "00B2C3D4E5F6" + "00000000"),
                cipher.doFinal(data));
    }
}
