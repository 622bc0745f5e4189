/*
 * Exercises BluetoothLeService against CardReader, a simulated peripheral on Robolectric's
 * Bluetooth shadows. connect scans for the advertised name, connects and idles the main looper so
 * connection and discovery callbacks run. actions and returned drain the app's recorded
 * broadcasts, so each check sees only what happened since the last drain, and body unwraps one
 * reply frame. The tests cover service discovery for both module types, split writes, the RSA
 * exchange through BTMainPresenter, refused writes, link drops with retries, and failed discovery.
 */
package com.evvolin.kiosoft2.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Looper;

import com.evvolin.kiosoft2.config.AppConfig;
import com.evvolin.kiosoft2.flow.TerminalInfo;
import com.evvolin.kiosoft2.reader.CardReader;
import com.evvolin.kiosoft2.refactor.bt.IBTMainView;
import com.evvolin.kiosoft2.refactor.bt.impl.BTMainModel;
import com.evvolin.kiosoft2.refactor.bt.impl.BTMainPresenter;
import com.evvolin.kiosoft2.refactor.bt.response.GPResponse;
import com.evvolin.kiosoft2.refactor.bt.response.SEResponse;
import com.evvolin.kiosoft2.utils.ByteUtils;
import com.evvolin.kiosoft2.utils.EncryptionFilter;
import com.evvolin.kiosoft2.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class BluetoothLeServiceTest {
    /**
     * The name the reader advertises; connect checks that the scan found exactly this device
     * first.
     */
    static final String NAME = "LO1234567000001101";
    Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Grants the scan and connect permissions and enables the shadow adapter, without which
        // scanning and connecting would not run.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Every test starts with the shared EncryptionFilter's RSA ability off.
        EncryptionFilter.get().setRSAEncryptAbility(false);
    }

    /** Scans, connects to the machine found and lets the connection and discovery run. */
    BluetoothLeService connect(CardReader reader) {
        BluetoothLeService service = Robolectric.buildService(BluetoothLeService.class).create().get();
        assertTrue(service.initialize(Robolectric.buildActivity(Activity.class).get()));
        List<BluetoothDevice> found = new ArrayList<>();
        BluetoothAdapter.LeScanCallback callback = (device, rssi, record) -> found.add(device);
        service.startScan(callback);
        // The reader advertises while the scan is running, so the callback adds it to found.
        reader.advertise();
        service.stopScan(callback);
        assertEquals(NAME, found.get(0).getName());
        assertTrue(service.connect(found.get(0).getAddress()));
        // Connection and discovery results are posted to the main looper and run only when it is
        // idled.
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }

    List<String> actions() {
        List<String> actions = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            actions.add(intent.getAction());
        }
        // Clearing the recorded broadcasts makes the next call report only new actions.
        shadowOf(app).clearBroadcastIntents();
        return actions;
    }

    /** The reply frames that came back as ACTION_DATA_RETURNED since the last call. */
    byte[] returned() {
        // Idles first so replies still queued on the main looper are broadcast before they are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        StringBuilder hex = new StringBuilder();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (BluetoothLeService.ACTION_DATA_RETURNED.equals(intent.getAction())) {
                String extra = intent.getStringExtra(BluetoothLeService.EXTRA_DATA);
                // Each extra must be uppercase hex bytes, each followed by a space; the extra
                // itself is the failure message.
                assertTrue(extra, extra.matches("([0-9A-F]{2} )+"));
                hex.append(extra.replace(" ", ""));
            }
        }
        shadowOf(app).clearBroadcastIntents();
        return ByteUtils.hexStringToByteArray(hex.toString());
    }

    /** The body of one reply frame: STX, 2 length bytes, the body, XOR, ETX. */
    static byte[] body(byte[] frame) {
        assertEquals(0x02, frame[0]);
        // The length is big-endian, so 00 1B means a 27-byte body in a 32-byte frame.
        int length = ((frame[1] & 0xFF) << 8) | (frame[2] & 0xFF);
        assertEquals(length + 5, frame.length);
        assertEquals(0x03, frame[frame.length - 1]);
        return ByteUtils.subByteArray(frame, 3, 3 + length);
    }

    @Test
    public void connectsAndFindsTheServiceOfEitherModule() {
        BluetoothLeService first = connect(new CardReader(NAME, "00:11:22:33:44:01", 1));
        assertEquals(1, first.serviceType);
        // A type 1 module's data characteristic is WRITE_1, while a type 2 module uses DATA_2.
        assertEquals(CardReader.WRITE_1, first.dataCharacteristic.getUuid());
        List<String> actions = actions();
        assertTrue(actions.indexOf(BluetoothLeService.ACTION_GATT_CONNECTED) >= 0);
        assertTrue(actions.indexOf(BluetoothLeService.ACTION_GATT_SERVICES_DISCOVERED) > actions.indexOf(BluetoothLeService.ACTION_GATT_CONNECTED));

        BluetoothLeService second = connect(new CardReader(NAME, "00:11:22:33:44:02", 2));
        assertEquals(2, second.serviceType);
        assertEquals(CardReader.DATA_2, second.dataCharacteristic.getUuid());
        assertTrue(actions().contains(BluetoothLeService.ACTION_GATT_SERVICES_DISCOVERED));

        // A type 1 service without the data characteristic
        CardReader broken = new CardReader(NAME, "00:11:22:33:44:03", 1);
        // The replacement service has no characteristics, so discovery must end with the
        // characteristic error instead of the discovered action.
        broken.service = new BluetoothGattService(CardReader.SERVICE_1, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        connect(broken);
        actions = actions();
        assertTrue(actions.contains(BluetoothLeService.ACTION_GATT_CHARACTERISTIC_ERROR));
        assertFalse(actions.contains(BluetoothLeService.ACTION_GATT_SERVICES_DISCOVERED));
    }

    @Test
    public void sendsFramesIn20BytePiecesAndTheReplyComesBackAsHex() {
        CardReader reader = new CardReader(NAME, "00:11:22:33:44:04", 1);
        BluetoothLeService service = connect(reader);
        actions();
        byte[] token = ByteUtils.hexStringToByteArray("0102030405060708090A0B0C0D0E0F101112131415161718");
        // Two price bytes, 0x012C = 300, followed by the 24-byte token make a 26-byte payload.
        byte[] data = ByteUtils.joinByteArray(new byte[]{0x01, 0x2C}, token);
        assertTrue(service.sendData(data, "SE"));
        // The framed packet is split into 20-byte writes, so two writes arrive and the first is
        // full.
        assertEquals(2, reader.written.size());
        assertEquals(20, reader.written.get(0).length);
        assertArrayEquals(Utils.packetFormater(data, "SE"),
                ByteUtils.joinByteArray(reader.written.get(0), reader.written.get(1)));

        SEResponse se = new SEResponse(body(returned()));
        assertEquals(0, se.getErrorCode());
        // The vend price comes back as 0x00FA = 250.
        assertArrayEquals(new byte[]{0x00, (byte) 0xFA}, se.getVend_Price());
        // Token bytes 2 and 3 were 0x0304 = 772; less the 300 fee that leaves 472 = 0x01D8.
        token[2] = 0x01; // handed back with the fee (300) taken off its balance
        token[3] = (byte) 0xD8;
        assertArrayEquals(token, se.getUpdate_Value_Token_list());
        assertTrue(reader.running);
    }

    @Test
    public void rsaReaderTakesTheKeyExchangeAndThenAnEncryptedGp() {
        CardReader reader = new CardReader(NAME, "00:11:22:33:44:05", 2);
        // Flags 0x08 make the reader ask for RSA.
        reader.flags = 0x08;
        reader.capabilities = new byte[]{0x20, 0x03, 0};
        BluetoothLeService service = connect(reader);
        actions();
        AppConfig.SHELL_KEY = "0A0B0C" + "00112233445566778899AABBCCDDEEFF";
        AppConfig.VALUE_TOKEN = "000000000000CAFEBABE0000";
        // The presenter has no view and sends through the live service, so its replies come back
        // as broadcasts.
        BTMainPresenter<IBTMainView> presenter = new BTMainPresenter<IBTMainView>(null) {
            @Override
            public boolean sendBtData(byte[] bytes, String code) {
                return service.sendData(bytes, code);
            }
        };
        BTMainModel model = (BTMainModel) presenter.model;

        // The VI request carries the random (as MainActivity.buildInitPacket lays it out); the
        // reply hides the session random under the key made from it.
        String random = EncryptionFilter.get().fastRandomNumber(24);
        service.sendData(ByteUtils.joinByteArray("V1TTI".getBytes(), new byte[]{(byte) 155, (byte) 207},
                random.getBytes(), new byte[]{4}), "VI");
        byte[] vi = body(returned());
        assertEquals("VI", model.saveResponse(vi));
        // The key starts at the first character's byte value mod 9: if it is '5' (53), the offset
        // is 8, and the key is characters 8 to 23 followed by characters 8 to 15, 24 in all.
        int offset = random.getBytes()[0] % 9;
        String key = random.substring(offset, offset + 16) + random.substring(offset, offset + 8);
        assertArrayEquals(reader.viRandom, ByteUtils.getVIRandom(vi, key));
        TerminalInfo info = new TerminalInfo(vi);
        assertTrue(info.isSupportRSA() && info.isSupportBTSessionKey() && info.isSupportCurrentNet());
        assertTrue(EncryptionFilter.get().isSupportRSA(vi) && ByteUtils.isSupportReader(vi));
        assertFalse(ByteUtils.getSupportPulseMachine(vi));

        // Each handler answers the previous reply, so the order VI, CS, AR, GP must hold.
        presenter.handleVI();
        assertEquals("CS", model.saveResponse(body(returned())));
        presenter.handleCS();
        assertEquals("AR", model.saveResponse(body(returned())));
        presenter.handleAR();
        byte[] gpFrame = reader.written.get(reader.written.size() - 1);
        // The last piece written, the start of the GP request, begins with 0x04 instead of the
        // 0x02 that plain frames start with.
        assertEquals(0x04, gpFrame[0]);
        assertEquals("GP", model.saveResponse(body(returned())));
        GPResponse gp = (GPResponse) model.getResponse("GP");
        assertEquals(0, gp.getErrorCode());
        assertArrayEquals(new byte[]{0x00, (byte) 0xFA}, gp.getVend_Price());
        assertTrue(presenter.deadline > System.currentTimeMillis());
    }

    @Test
    public void aWriteTheStackKeepsRefusingFailsTheSend() throws InterruptedException {
        CardReader reader = new CardReader(NAME, "00:11:22:33:44:06", 1);
        BluetoothLeService service = connect(reader);
        ShadowBluetoothGatt gatt = shadowOf(service.bluetoothGatt);
        // Makes the shadow GATT refuse every characteristic write.
        gatt.setWriteCharacteristicResult(BluetoothGatt.GATT_FAILURE);
        AtomicReference<Boolean> sent = new AtomicReference<>();
        // The send runs on its own thread so the test can limit it to 5 seconds.
        Thread sender = new Thread(() -> sent.set(service.sendData(new byte[]{0x01}, "GI")));
        sender.start();
        sender.join(5000);
        boolean ended = !sender.isAlive();
        // Interrupting before the final join keeps the test from hanging if the send is still
        // running.
        sender.interrupt(); // ends a send that would go on retrying
        sender.join();
        assertTrue(ended);
        assertFalse(sent.get());
        // A refused write never reaches the reader.
        assertTrue(reader.written.isEmpty());

        // Once the stack takes writes again, the next send goes through.
        gatt.setWriteCharacteristicResult(BluetoothGatt.GATT_SUCCESS);
        assertTrue(service.sendData(new byte[]{0x01}, "GI"));
        assertEquals(1, reader.written.size());
    }

    /** Delivers a link drop as a phone does: on a binder thread, which has no Looper. */
    static void dropFromBinderThread(BluetoothLeService service, int status) throws InterruptedException {
        // Anything the callback throws on the Looper-less thread is caught and made to fail the
        // test, so the callback must work without a Looper.
        AtomicReference<Throwable> thrown = new AtomicReference<>();
        Thread binder = new Thread(() -> {
            try {
                service.gattCallback.onConnectionStateChange(service.bluetoothGatt, status, BluetoothProfile.STATE_DISCONNECTED);
            } catch (Throwable t) {
                thrown.set(t);
            }
        });
        binder.start();
        binder.join();
        assertNull(thrown.get());
    }

    @Test
    public void aSupervisionTimeoutIsRetriedFiveTimesThenReportedAndClosed() throws InterruptedException {
        CardReader reader = new CardReader(NAME, "00:11:22:33:44:07", 2);
        BluetoothLeService service = connect(reader);
        BluetoothGatt gatt = service.bluetoothGatt;
        actions();
        for (int retry = 1; retry <= 5; retry++) {
            // Status 8 is the supervision timeout; the idle below lets the delayed reconnect and
            // its discovery run.
            dropFromBinderThread(service, 8);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // connectRetryCount rises by one per drop while the link comes back each time.
            assertEquals(retry, service.connectRetryCount);
            assertTrue(service.isConnected);
            List<String> actions = actions();
            assertTrue(actions.contains(BluetoothLeService.ACTION_GATT_SERVICES_DISCOVERED));
            assertFalse(actions.contains(BluetoothLeService.ACTION_GATT_UNEXPECTED_DISCONNECT));
        }
        // The sixth drop is past the five retries, so the link is closed and the drop is reported
        // once.
        dropFromBinderThread(service, 8);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(service.isConnected);
        assertTrue(shadowOf(gatt).isClosed());
        assertEquals(List.of(BluetoothLeService.ACTION_GATT_UNEXPECTED_DISCONNECT), actions());
    }

    @Test
    public void aDropAfterConnectHasTornDownALiveLinkIsStillUnexpected() {
        CardReader reader = new CardReader(NAME, "00:11:22:33:44:08", 1);
        BluetoothLeService service = connect(reader);
        // Called on a live link, connect only tears it down; called again, it makes a new one.
        assertFalse(service.connect(reader.address));
        assertTrue(service.connect(reader.address));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(actions().contains(BluetoothLeService.ACTION_GATT_SERVICES_DISCOVERED));

        // The reader ends the link (status 19: closed by the remote end).
        service.gattCallback.onConnectionStateChange(service.bluetoothGatt, 19, BluetoothProfile.STATE_DISCONNECTED);
        assertEquals(List.of(BluetoothLeService.ACTION_GATT_UNEXPECTED_DISCONNECT), actions());
    }

    @Test
    public void aFailedDiscoveryIsReported() {
        BluetoothLeService service = connect(new CardReader(NAME, "00:11:22:33:44:09", 1));
        actions();
        // Status 129 is a failed discovery; it is reported as a services error together with the
        // connection-failed toast.
        service.gattCallback.onServicesDiscovered(service.bluetoothGatt, 129);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(BluetoothLeService.ACTION_GATT_SERVICES_ERROR), actions());
        assertEquals(app.getString(com.evvolin.kiosoft2.R.string.connection_failed), ShadowToast.getTextOfLatestToast());
        // GATT_FAILURE is reported as a services error in the same way.
        service.gattCallback.onServicesDiscovered(service.bluetoothGatt, BluetoothGatt.GATT_FAILURE);
        assertEquals(List.of(BluetoothLeService.ACTION_GATT_SERVICES_ERROR), actions());
    }
}
