/*
 * Checks how BTMainPresenter.handleVI answers a stored VI reply, with a view and a send method
 * that only record what they are given. Each recorded call goes into one ordered list: view
 * callbacks as short names, and sends as their command code. The sent bytes go into a second list.
 * When the reader flags RSA, the presenter sends CS with the shell key or gives up; without RSA it
 * sends GP with four bytes taken from the value token.
 */
package com.evvolin.kiosoft2.refactor.bt.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evvolin.kiosoft2.config.AppConfig;
import com.evvolin.kiosoft2.refactor.bt.IBTMainView;
import com.evvolin.kiosoft2.services.BluetoothLeService;
import com.evvolin.kiosoft2.utils.ByteUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BTMainPresenterTest {
    /**
     * View callbacks and send codes share this list, so the assertions also check their order.
     */
    final List<String> calls = new ArrayList<>();
    final List<byte[]> sent = new ArrayList<>();

    final IBTMainView view = new IBTMainView() {
        public void ui_dialog_start_fail() { calls.add("start_fail"); }
        public void ui_dialog_get_noInfo() { calls.add("noInfo"); }
        public void ui_dialog_refill_account() { calls.add("refill"); }
        public void disconnectBt() { calls.add("disconnect"); }
        public void progressBarOn() { }
        public void progressBarOff() { }
        public void btConnectOk() { }
        public void btConnectCancel() { }
        public BluetoothLeService getBluetoothLeService() { return null; }
    };

    /**
     * Overriding sendBtData keeps Bluetooth out of the test and always reports the send as
     * accepted.
     */
    final BTMainPresenter<IBTMainView> presenter = new BTMainPresenter<IBTMainView>(view) {
        @Override
        public boolean sendBtData(byte[] bytes, String code) {
            calls.add(code);
            sent.add(bytes);
            return true;
        }
    };

    @Test
    public void viSendsCsWithTheShellKeyOrGpWithTheTokenBytes() {
        // The presenter's model field is cast to BTMainModel so the test can feed replies straight
        // into it.
        BTMainModel model = (BTMainModel) presenter.model;
        // "VI", error 0, type info, machine type, empty tag list, capabilities, flags: RSA
        model.saveResponse(ByteUtils.hexStringToByteArray("564900" + "010000" + "01" + "00" + "000000" + "08"));
        // 38 hex digits, a 19-byte shell key, which is sent as it stands.
        String shellKey = "0A0B0C00112233445566778899AABBCCDDEEFF";
        AppConfig.SHELL_KEY = shellKey;
        presenter.handleVI();
        assertEquals(List.of("CS"), calls);
        assertArrayEquals(ByteUtils.hexStringToByteArray(shellKey), sent.get(0));

        calls.clear();
        // Dropping the first byte leaves 18 bytes; the presenter then reports a failed start and
        // disconnects instead of sending.
        AppConfig.SHELL_KEY = shellKey.substring(2);
        presenter.handleVI();
        assertEquals(List.of("start_fail", "disconnect"), calls);

        // No RSA: GP with bytes 6..9 of the value token, or four zeros for a short token
        calls.clear();
        sent.clear();
        model.saveResponse(ByteUtils.hexStringToByteArray("564900" + "010000" + "01" + "00" + "000000" + "00"));
        // Bytes 6 to 9 of this 12-byte token are CA FE BA BE, the bytes GP must carry.
        AppConfig.VALUE_TOKEN = "000000000000CAFEBABE0000";
        presenter.handleVI();
        // A 5-byte token has no bytes 6 to 9, so GP carries four zero bytes.
        AppConfig.VALUE_TOKEN = "0102030405";
        presenter.handleVI();
        assertEquals(List.of("GP", "GP"), calls);
        assertArrayEquals(ByteUtils.hexStringToByteArray("CAFEBABE"), sent.get(0));
        assertArrayEquals(new byte[4], sent.get(1));
        // handleVI also sets a deadline later than the current time.
        assertTrue(presenter.deadline > System.currentTimeMillis());
    }
}
