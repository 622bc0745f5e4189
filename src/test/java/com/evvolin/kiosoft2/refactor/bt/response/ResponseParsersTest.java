/*
 * Feeds hand-built reply frames to the GP, VI, CS and SE parsers and checks how each one finds its
 * fields. GP and VI read optional sections only when their flag bits say they are present. CS and
 * SE keep a field only when the frame is long enough or the error code allows it. Missing parts
 * come back as zero or as empty arrays, never as exceptions.
 */
package com.evvolin.kiosoft2.refactor.bt.response;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evvolin.kiosoft2.utils.ByteUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResponseParsersTest {

    /**
     * Shortens the many hex frames below; "4750" is "GP" in ASCII.
     */
    private static byte[] hex(String s) {
        return ByteUtils.hexStringToByteArray(s);
    }

    @Test
    public void gpReadsFlagBitsAndOnlyThePresentSections() {
        // "GP", error 0, price 0x0190, flags 0x41: super cycle and Hercules ADC top-off only.
        GPResponse shortGp = new GPResponse(hex("4750000190" + "41"));
        assertTrue(shortGp.isSuper_cycle_enabled());
        assertTrue(shortGp.isSupport_Hercules_adc_top_off());
        assertFalse(shortGp.isSupport_new_flow() || shortGp.isStart_button_enabled()
                || shortGp.isPress_start_button() || shortGp.isCan_do_top_off()
                || shortGp.isCan_do_super_cycle());
        // The price stays as its two raw bytes, 0x0190 = 400.
        assertArrayEquals(new byte[]{0x01, (byte) 0x90}, shortGp.getVend_Price());
        // Nothing follows the flags, so the top-off price is an empty array.
        assertEquals(0, shortGp.getTop_off_Vend_Price().length);

        // flags 0x3E with top-off price and time, and Hercules bytes that must be ignored.
        GPResponse topOff = new GPResponse(hex("4750000190" + "3E" + "0064" + "0A" + "00320506"));
        assertTrue(topOff.isCan_do_top_off() && topOff.isCan_do_super_cycle() && topOff.isSupport_new_flow());
        assertArrayEquals(new byte[]{0x00, 0x64}, topOff.getTop_off_Vend_Price());
        assertEquals(10, topOff.getTop_off_Time());
        assertEquals(0, topOff.getHercules_adc_top_off_price().length);

        // With 0x50 the Hercules section is read after the three top-off bytes: price 0x0032 = 50,
        // top-off time 5, vend time 6.
        GPResponse hercules = new GPResponse(hex("4750000190" + "50" + "0064" + "0A" + "00320506"));
        assertArrayEquals(new byte[]{0x00, 0x32}, hercules.getHercules_adc_top_off_price());
        assertEquals(5, hercules.getHercules_adc_top_off_time());
        assertEquals(6, hercules.getHercules_adc_vend_time());
    }

    @Test
    public void viFindsEachFieldByRunningOffsets() {
        // "VI", error 0, type info 3 bytes, machine type 2, tag list (length 2 + 2 bytes),
        // capabilities 3 bytes, flags 0x0C (device type + RSA), device type 7.
        VIResponse vi = new VIResponse(hex("5649" + "00" + "010203" + "02" + "02AABB" + "112233" + "0C" + "07"));
        assertEquals(2, vi.getMachine_Type());
        // The tag list is returned with its length byte, 02 followed by its two bytes.
        assertArrayEquals(hex("02AABB"), vi.getExtra_Tag_list());
        assertTrue(vi.isSupport_RSA_Encryption());
        assertTrue(vi.isSupport_Device_Type());
        assertFalse(vi.isSupport_Remote_TMS());
        assertEquals(7, vi.getDevice_Type());

        // The frame ends after the type info, so machine type defaults to 0 and the tag list to an
        // empty array.
        VIResponse bare = new VIResponse(hex("5649" + "00" + "010203"));
        assertEquals(0, bare.getMachine_Type());
        assertEquals(0, bare.getExtra_Tag_list().length);
    }

    @Test
    public void csReadsKeyAndSerialOnlyWhenLongEnough() {
        StringBuilder key = new StringBuilder();
        for (int i = 0; i < 19; i++) key.append("AB");
        // A 19-byte shell key with no serial after it leaves the serial number empty.
        CSResponse keyOnly = new CSResponse(hex("4353" + "00" + key));
        assertEquals(19, keyOnly.getReader_Shell_key().length);
        assertEquals(0, keyOnly.getReader_SN().length);

        // The 16 bytes after the key are read as the reader serial number.
        CSResponse full = new CSResponse(hex("4353" + "00" + key + "0102030405060708090A0B0C0D0E0F10"));
        assertEquals(16, full.getReader_SN().length);

        // Only two key bytes follow, fewer than 19, so the key is left empty.
        CSResponse tooShort = new CSResponse(hex("4353" + "00" + "ABAB"));
        assertEquals(0, tooShort.getReader_Shell_key().length);
    }

    @Test
    public void seKeepsTheTokenListOnlyForCodes0And17() {
        // Error codes 0x00 and 0x11 (17) keep the token list after the price.
        assertArrayEquals(hex("CAFE"), new SEResponse(hex("5345" + "00" + "0190" + "CAFE")).getUpdate_Value_Token_list());
        assertArrayEquals(hex("CAFE"), new SEResponse(hex("5345" + "11" + "0190" + "CAFE")).getUpdate_Value_Token_list());
        // Error 0x05 drops the token list, but the price is still read.
        SEResponse failed = new SEResponse(hex("5345" + "05" + "0190" + "CAFE"));
        assertEquals(0, failed.getUpdate_Value_Token_list().length);
        assertArrayEquals(hex("0190"), failed.getVend_Price());
    }
}
