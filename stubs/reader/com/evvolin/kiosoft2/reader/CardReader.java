package com.evvolin.kiosoft2.reader;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * A stand-in of the card reader inside a laundry machine, on Robolectric's Bluetooth shadows (the
 * real reader is hardware). advertise() shows it to the app's LE scan callbacks under its
 * 18-character name; it accepts the GATT connection with the service and characteristics
 * BluetoothLeService looks for (service type 1 or 2), reassembles the frames the app writes
 * (STX 0x02 clear or 0x04 encrypted, 2-byte body length, body, XOR, ETX 0x03; see
 * Utils.packetFormater and EncryptionFilter) and answers each command in a clear frame in 20-byte
 * notifications, from its machine state below.
 */
public class CardReader {
    public static final UUID SERVICE_1 = UUID.fromString("49535343-fe7d-4ae5-8fa9-9fafd205e455");
    public static final UUID WRITE_1 = UUID.fromString("49535343-8841-43F4-A8D4-ECBE34729BB3");
    public static final UUID NOTIFY_1 = UUID.fromString("49535343-1E4D-4BD9-BA61-23C647249616");
    public static final UUID SERVICE_2 = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    public static final UUID DATA_2 = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");

    // Machine state
    public int price = 250;
    public int topOffPrice = 100;
    public int topOffMinutes = 10;
    public int cycleMinutes = 30;
    public int machineType = 1;
    /** Capability bytes of VI (see ByteUtils): byte 1 bit 0 = BT session key, bit 1 = current network. */
    public byte[] capabilities = {0, 0x02, 0};
    /** VI flag byte: bit 3 = RSA, the reader then takes GP only encrypted. */
    public int flags = 0;
    /** GP flag byte (see GPResponse). */
    public int gpFlags = 0x10;
    public boolean running = false;
    public int minutesLeft = 0;
    public final byte[] sn = "SN00000000000001".getBytes(StandardCharsets.US_ASCII);

    public final String name;
    public final String address;
    public BluetoothGattService service;
    public BluetoothDevice device;
    public BluetoothGatt gatt;
    public BluetoothGattCallback appCallback;
    /** Every piece the app wrote, as written. */
    public final List<byte[]> written = new ArrayList<>();

    // Session state
    public byte[] sessionShellKey;
    public byte[] sessionKey;
    public byte[] viRandom;
    public byte[] eaKey;
    public final ByteArrayOutputStream rx = new ByteArrayOutputStream();
    public final SecureRandom random = new SecureRandom();
    public final Handler main = new Handler(Looper.getMainLooper());

    public CardReader(String name, String address, int serviceType) {
        this.name = name;
        this.address = address;
        if (serviceType == 1) {
            service = new BluetoothGattService(SERVICE_1, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            service.addCharacteristic(new BluetoothGattCharacteristic(WRITE_1,
                    BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
            service.addCharacteristic(new BluetoothGattCharacteristic(NOTIFY_1,
                    BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ));
        } else {
            service = new BluetoothGattService(SERVICE_2, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            service.addCharacteristic(new BluetoothGattCharacteristic(DATA_2,
                    BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                    BluetoothGattCharacteristic.PERMISSION_WRITE | BluetoothGattCharacteristic.PERMISSION_READ));
        }
    }

    /** Shows the machine to every running LE scan (the phone's Bluetooth must be on). */
    public void advertise() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
        byte[] nameBytes = name.getBytes(StandardCharsets.US_ASCII);
        byte[] scanRecord = join(new byte[]{(byte) (nameBytes.length + 1), 0x09}, nameBytes);
        for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
            callback.onLeScan(device, -50, scanRecord);
        }
    }

    public void accept(BluetoothGatt newGatt) {
        gatt = newGatt;
        ShadowBluetoothGatt shadowGatt = Shadow.extract(newGatt);
        shadowGatt.addDiscoverableService(service);
        appCallback = shadowGatt.getGattCallback();
        shadowGatt.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                // As on a phone, the link change comes later, not inside the app's connect()/disconnect().
                later(g, () -> appCallback.onConnectionStateChange(g, status, newState));
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                appCallback.onServicesDiscovered(g, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic ch, int status) {
                byte[] piece = shadowGatt.getLatestWrittenBytes();
                written.add(piece);
                appCallback.onCharacteristicWrite(g, ch, status);
                receive(piece);
            }
        });
        later(newGatt, () -> appCallback.onConnectionStateChange(newGatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED));
    }

    /** Calls the app back on its main thread; as on a phone, a GATT the app has closed gets nothing. */
    public void later(BluetoothGatt g, Runnable callback) {
        main.post(() -> {
            if (!((ShadowBluetoothGatt) Shadow.extract(g)).isClosed()) {
                callback.run();
            }
        });
    }

    public void receive(byte[] piece) {
        rx.write(piece, 0, piece.length);
        byte[] buf = rx.toByteArray();
        if (buf.length < 3) {
            return;
        }
        int length = ((buf[1] & 0xFF) << 8) | (buf[2] & 0xFF);
        boolean encrypted = buf[0] == 0x04;
        int bodyLength = encrypted ? (length + 7) / 8 * 8 : length;
        if (buf.length < bodyLength + 5) {
            return;
        }
        rx.reset();
        byte[] body = Arrays.copyOfRange(buf, 3, 3 + bodyLength);
        byte check = 0;
        for (byte b : body) {
            check ^= b;
        }
        // A broken frame, or an encrypted one before the key exchange, gets no answer.
        if ((buf[0] != 0x02 && !encrypted) || buf[3 + bodyLength] != check || buf[4 + bodyLength] != 0x03
                || (encrypted && sessionKey == null)) {
            return;
        }
        if (encrypted) {
            body = Arrays.copyOf(des(Cipher.DECRYPT_MODE, body, sessionKey), length);
        }
        byte[] reply = answer(new String(body, 0, 2, StandardCharsets.US_ASCII), Arrays.copyOfRange(body, 2, body.length), encrypted);
        byte[] frame = new byte[reply.length + 5];
        frame[0] = 0x02;
        frame[1] = (byte) (reply.length >> 8);
        frame[2] = (byte) reply.length;
        System.arraycopy(reply, 0, frame, 3, reply.length);
        check = 0;
        for (byte b : reply) {
            check ^= b;
        }
        frame[frame.length - 2] = check;
        frame[frame.length - 1] = 0x03;
        later(gatt, () -> notifyApp(frame));
    }

    public void notifyApp(byte[] frame) {
        BluetoothGattCharacteristic ch = service.getCharacteristic(service.getUuid().equals(SERVICE_1) ? NOTIFY_1 : DATA_2);
        for (int i = 0; i < frame.length; i += 20) {
            ch.setValue(Arrays.copyOfRange(frame, i, Math.min(frame.length, i + 20)));
            appCallback.onCharacteristicChanged(gatt, ch);
        }
    }

    /** The reply body: the command, an error byte (0 = done), then its fields. */
    public byte[] answer(String cmd, byte[] data, boolean encrypted) {
        byte[] code = cmd.getBytes(StandardCharsets.US_ASCII);
        switch (cmd) {
            case "VI": {
                // A new session; with the BT session key the VI request's random (after "TTI",
                // 9B CF) gives the 24-character key that hides the session random in tag 1.
                sessionShellKey = sessionKey = viRandom = eaKey = null;
                byte[] tags = new byte[0];
                int t = indexOf(data, new byte[]{'T', 'T', 'I', (byte) 0x9B, (byte) 0xCF});
                if ((capabilities[1] & 1) != 0 && t >= 0 && data.length >= t + 5 + 24) {
                    String r = new String(data, t + 5, 24, StandardCharsets.US_ASCII);
                    int offset = r.getBytes()[0] % 9;
                    String key = r.substring(offset, offset + 16) + r.substring(offset, offset + 8);
                    viRandom = randomBytes(24);
                    tags = join(new byte[]{1, 24}, des(Cipher.ENCRYPT_MODE, viRandom, key.getBytes(StandardCharsets.US_ASCII)));
                }
                return join(code, new byte[]{0, 1, 0, 0, (byte) machineType, (byte) tags.length}, tags, capabilities, new byte[]{(byte) flags});
            }
            case "GI":
                return join(code, new byte[]{0, data.length > 0 ? data[0] : 0, (byte) (running ? 1 : 0)});
            case "CS":
                // The app's shell key (19 bytes); the answer is its 3-byte head, a new 16-byte
                // shell key for this session and the serial number.
                if (data.length != 19) {
                    return join(code, new byte[]{1});
                }
                sessionShellKey = randomBytes(16);
                return join(code, new byte[]{0}, Arrays.copyOf(data, 3), sessionShellKey, sn);
            case "AR":
            case "AE":
                // Serial number, the app's 8-byte random, the time (7 bytes).
                if (sessionShellKey == null || data.length < 24 || !Arrays.equals(Arrays.copyOf(data, 16), sn)) {
                    return join(code, new byte[]{1});
                }
                sessionKey = join(sessionShellKey, Arrays.copyOfRange(data, 16, 24));
                return join(code, new byte[]{0});
            case "GP":
                if ((flags & 0x08) != 0 && !encrypted) {
                    return join(code, new byte[]{1});
                }
                return join(code, new byte[]{0, (byte) (price >> 8), (byte) price, (byte) gpFlags,
                        (byte) (topOffPrice >> 8), (byte) topOffPrice, (byte) topOffMinutes});
            case "SE": {
                // The fee (2 bytes), then the value token (balance in cents in its first 4 bytes):
                // the fee is taken off it, and it is handed back as the updated token list.
                int fee = data.length < 2 ? 0 : ((data[0] & 0xFF) << 8) | (data[1] & 0xFF);
                byte[] token = Arrays.copyOfRange(data, Math.min(2, data.length), data.length);
                int balance = token.length < 4 ? 0 : (token[0] & 0xFF) << 24 | (token[1] & 0xFF) << 16 | (token[2] & 0xFF) << 8 | (token[3] & 0xFF);
                byte error = balance < fee ? 2 : running ? topOff(fee) : start(fee);
                if (error == 0) {
                    balance -= fee;
                    System.arraycopy(new byte[]{(byte) (balance >> 24), (byte) (balance >> 16), (byte) (balance >> 8), (byte) balance}, 0, token, 0, 4);
                }
                return join(code, new byte[]{error, (byte) (price >> 8), (byte) price}, error == 0 ? token : new byte[0]);
            }
            case "GV":
                return join(code, new byte[]{0, (byte) (running ? 1 : 0), (byte) minutesLeft});
            case "CI": {
                // A count byte, then tags; tag 41: the app's key material, encrypted with the name's characters 2.. and 2..9.
                for (int i = 1; i + 1 < data.length; i += 2 + (data[i + 1] & 0xFF)) {
                    if (data[i] == 41 && (data[i + 1] & 0xFF) == 16 && i + 18 <= data.length) {
                        String key = name.substring(2) + name.substring(2, 10);
                        String material = new String(des(Cipher.DECRYPT_MODE, Arrays.copyOfRange(data, i + 2, i + 18),
                                key.getBytes(StandardCharsets.US_ASCII)), StandardCharsets.US_ASCII);
                        eaKey = (material + material.substring(0, 8)).getBytes(StandardCharsets.US_ASCII);
                        return join(code, new byte[]{0});
                    }
                }
                return join(code, new byte[]{1});
            }
            case "EA": {
                // The amount paid through the server, little-endian in an 8-byte block under the CI key.
                if (eaKey == null || data.length != 8) {
                    return join(code, new byte[]{1});
                }
                byte[] plain = des(Cipher.DECRYPT_MODE, data, eaKey);
                byte error = start((plain[0] & 0xFF) | (plain[1] & 0xFF) << 8 | (plain[2] & 0xFF) << 16 | (plain[3] & 0xFF) << 24);
                return join(code, new byte[]{error, (byte) (error == 0 ? minutesLeft : 0)}); // and the cycle's minutes
            }
            case "PT": {
                // 24 bytes (see PulseStartMachineRequest): under the session random's key when
                // there is one, and then they must start with that random.
                byte[] plain = data;
                if (viRandom != null && data.length == 24) {
                    plain = des(Cipher.DECRYPT_MODE, data, join(Arrays.copyOfRange(viRandom, 8, 24), Arrays.copyOfRange(viRandom, 8, 16)));
                    if (!Arrays.equals(Arrays.copyOf(plain, 8), Arrays.copyOf(viRandom, 8))) {
                        return join(code, new byte[]{1});
                    }
                }
                if (plain.length != 24) {
                    return join(code, new byte[]{1});
                }
                // The account's balance must cover the price of each pulse (the program number).
                int balance = (plain[8] & 0xFF) << 24 | (plain[9] & 0xFF) << 16 | (plain[10] & 0xFF) << 8 | (plain[11] & 0xFF);
                int pulses = (plain[12] & 0xFF) << 8 | (plain[13] & 0xFF);
                byte error = pulses == 0 || balance < price * pulses ? 2 : start(price);
                return join(code, new byte[]{error, (byte) (error == 0 ? minutesLeft : 0)}); // and the cycle's minutes
            }
            default:
                return join(code, new byte[]{(byte) 0xFF});
        }
    }

    /** Adds time to the running cycle: topOffMinutes for each topOffPrice paid; 2 = not enough. */
    public byte topOff(int amount) {
        if (amount < topOffPrice) {
            return 2;
        }
        minutesLeft += amount / topOffPrice * topOffMinutes;
        return 0;
    }

    /** Starts a cycle for amount: 0 done, 1 busy, 2 not enough. */
    public byte start(int amount) {
        if (running) {
            return 1;
        }
        if (amount < price) {
            return 2;
        }
        running = true;
        minutesLeft = cycleMinutes;
        return 0;
    }

    public byte[] randomBytes(int n) {
        byte[] b = new byte[n];
        random.nextBytes(b);
        return b;
    }

    public static byte[] des(int mode, byte[] data, byte[] key) {
        try {
            Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
            cipher.init(mode, new SecretKeySpec(key, "DESede"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static byte[] join(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) {
            out.write(p, 0, p.length);
        }
        return out.toByteArray();
    }

    public static int indexOf(byte[] data, byte[] part) {
        for (int i = 0; i + part.length <= data.length; i++) {
            if (Arrays.equals(Arrays.copyOfRange(data, i, i + part.length), part)) {
                return i;
            }
        }
        return -1;
    }
}
