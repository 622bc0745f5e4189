/*
 * Holds one BLE GATT client to a single peripheral for components bound in-process, and turns its
 * callbacks into broadcasts limited to the app's own package; receivers register for them with
 * makeGattUpdateIntentFilter. Callers bind through LocalBinder, call initialize with an Activity
 * to obtain the adapter and permissions, then connect with an address. The callback then discovers
 * services, picks one of two known service and characteristic pairs, and records the choice in
 * serviceType. sendData encrypts a payload and writes it in pieces to dataCharacteristic, while
 * notified replies come back as ACTION_DATA_RETURNED. The flags isConnected, manualDisconnect and
 * canClose and both retry counters are shared by the public methods and the GATT callback, and
 * close() resets them when it releases the client.
 */
package com.evvolin.kiosoft2.services;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.evvolin.kiosoft2.MyApplication;
import com.evvolin.kiosoft2.R;
import com.evvolin.kiosoft2.utils.ByteUtils;
import com.evvolin.kiosoft2.utils.EncryptionFilter;
import com.evvolin.kiosoft2.utils.Utils;

import java.util.List;
import java.util.UUID;

public class BluetoothLeService extends Service {
	public static final String ACTION_GATT_CONNECTED = "com.evvolin.kiosoft.ACTION_GATT_CONNECTED";
	public static final String ACTION_GATT_DISCONNECTED = "com.evvolin.kiosoft.ACTION_GATT_DISCONNECTED";
	public static final String ACTION_GATT_SERVICES_DISCOVERED = "com.evvolin.kiosoft.ACTION_GATT_SERVICES_DISCOVERED";
	public static final String ACTION_DATA_AVAILABLE = "com.evvolin.kiosoft.ACTION_DATA_AVAILABLE";
	public static final String ACTION_DATA_RETURNED = "com.evvolin.kiosoft.ACTION_DATA_RETURNED";
	public static final String ACTION_GATT_CHARACTERISTIC_ERROR = "com.evvolin.kiosoft.ACTION_GATT_CHARACTERISTIC_ERROR";
	public static final String ACTION_GATT_SERVICES_ERROR = "com.evvolin.kiosoft.ACTION_GATT_SERVICES_ERROR";
	public static final String ACTION_GATT_UNEXPECTED_DISCONNECT = "com.evvolin.kiosoft.ACTION_GATT_UNEXPECTED_DISCONNECT";
	public static final String ACTION_GATT_RESTART = "com.evvolin.kiosoft.ACTION_GATT_RESTART";
	public static final String EXTRA_DATA = "com.evvolin.kiosoft.EXTRA_DATA";

	/**
	 * Size of a single BLE array (in BYTES)
	 */
	public static final int BYTE_ARRAY_SIZE = 20;

	public BluetoothManager bluetoothManager;
	public BluetoothAdapter bluetoothAdapter;
	public BluetoothLeScanner bluetoothLeScanner;
	public String deviceAddress;
	public BluetoothGatt bluetoothGatt;
	public BluetoothDevice bluetoothDevice;
	public BluetoothGattService gattService;
	public BluetoothGattCharacteristic dataCharacteristic;
	/**
	 * Counts fresh connectGatt attempts made after a status 133 disconnect; reset to 0 when a new
	 * connection starts or the limit of 3 is reached.
	 */
	public int reconnectAttempts = 0;
	/**
	 * Counts gatt.connect() retries after a status 8 disconnect; reset to 0 by connect() and after
	 * the fifth retry.
	 */
	public int connectRetryCount = 0;
	/**
	 * Re-entry guard for close(): it is false only while close() is releasing the client.
	 */
	public boolean canClose = true;
	public boolean isConnected = false;
	/**
	 * Set by disconnect() so the next disconnect callback is reported as ACTION_GATT_DISCONNECTED
	 * instead of an unexpected one.
	 */
	public boolean manualDisconnect = false;
	/**
	 * 0 before discovery, then 1 or 2 depending on which service UUID was found;
	 * setCharacteristicNotification depends on it.
	 */
	public int serviceType = 0;

	public final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			// Notifications use their own action, so listeners can tell unsolicited device data
			// apart from read and write results, which use ACTION_DATA_AVAILABLE.
			broadcastCharacteristicValue(ACTION_DATA_RETURNED, characteristic);
		}

		// Result of a characteristic read operation
		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			// A failed read broadcasts nothing.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				broadcastCharacteristicValue(ACTION_DATA_AVAILABLE, characteristic);
				new String(characteristic.getValue());
				Utils.printByteAsHex(characteristic.getValue(), "READ");
			}
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			// Broadcast whatever the status, with the value that was just written.
			broadcastCharacteristicValue(ACTION_DATA_AVAILABLE, characteristic);
		}

		@Override
		@SuppressLint("MissingPermission")
		public void onConnectionStateChange(final BluetoothGatt gatt, int status, int newState) {
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				broadcastAction(ACTION_GATT_CONNECTED);
				try {
					// Waits 600 ms on the callback thread before asking for service discovery; if
					// the sleep is interrupted, discovery is never requested.
					Thread.sleep(600L);

					// Attempt to discover services after we connect
					bluetoothGatt.discoverServices();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				// Status 8 is retried with gatt.connect() on the old handle, one second later on
				// the main thread, at most 5 times. Once the limit is reached the client is closed
				// and listeners are told of an unexpected disconnect.
				if (status == 8) {
					// Retry the same connection up to 5 times
					new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
						@Override
						public void run() {
							// Trace: the first five status 8 events each retry and raise the count
							// to 1..5; the sixth finds 5, resets to 0, closes and reports an
							// unexpected disconnect.
							if (connectRetryCount < 5) {
								connectRetryCount++;
								Log.e("dev", "status == 8 : \u91cd\u8bd5\u8fde\u63a5");
								gatt.connect();
							} else {
								connectRetryCount = 0;
								close();
								broadcastAction(ACTION_GATT_UNEXPECTED_DISCONNECT);
							}
						}
					}, 1000L);
				} else {
					Log.e("dev", "STATE_DISCONNECTED: " + manualDisconnect);
					// The manual flag is read and then cleared before close(), so each
					// disconnect() call classifies at most one following disconnect event as
					// expected (none once close() has dropped the client first).
					String intentAction = manualDisconnect ? ACTION_GATT_DISCONNECTED : ACTION_GATT_UNEXPECTED_DISCONNECT;
					manualDisconnect = false;
					isConnected = false;
					bluetoothGatt.disconnect();
					close();
					// Status 133: open a new connection, up to 3 attempts
					if (status == 133 && reconnectAttempts < 3) {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
							// The retry uses autoConnect false and the same callback, so its
							// outcome lands back in this method. The early return keeps listeners
							// from hearing about the failed attempts.
							bluetoothGatt = bluetoothDevice.connectGatt(BluetoothLeService.this, false, gattCallback, BluetoothDevice.TRANSPORT_LE, BluetoothDevice.PHY_LE_1M_MASK);
						} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							bluetoothGatt = bluetoothDevice.connectGatt(BluetoothLeService.this, false, gattCallback, BluetoothDevice.TRANSPORT_LE);
						} else {
							bluetoothGatt = bluetoothDevice.connectGatt(BluetoothLeService.this, false, gattCallback);
						}
						// Trace: three status 133 disconnects in a row reconnect silently (count 0
						// to 1 to 2 to 3); the fourth falls through, resets the count to 0 and
						// broadcasts.
						reconnectAttempts++;
						return;
					}
					// Reached after any other status, or once the 133 retries run out.
					reconnectAttempts = 0;
					broadcastAction(intentAction);
				}
			}
		}

		// New services discovered
		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				// The first service UUID is tried first; the second is looked up only when it is
				// absent. serviceType records which one matched, and that decides the data
				// characteristic below.
				gattService = gatt.getService(UUID.fromString("49535343-fe7d-4ae5-8fa9-9fafd205e455"));
				serviceType = 1;
				if (gattService == null) {
					serviceType = 2;
					gattService = gatt.getService(UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb"));
				}
				if (gattService == null) {
					broadcastAction(ACTION_GATT_SERVICES_ERROR);
				} else {
					if (serviceType == 1) {
						dataCharacteristic =
								gattService.getCharacteristic(UUID.fromString("49535343-8841-43F4-A8D4-ECBE34729BB3"));
					} else if (serviceType == 2) {
						dataCharacteristic =
								gattService.getCharacteristic(UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb"));
					}
					// With no characteristic found, dataCharacteristic stays null, and sendData
					// refuses to send until a later discovery succeeds.
					if (dataCharacteristic == null) {
						broadcastAction(ACTION_GATT_CHARACTERISTIC_ERROR);
					} else {
						broadcastAction(ACTION_GATT_SERVICES_DISCOVERED);
					}
				}
			} else if (status == 129) {
				// Status 129 also shows a toast on the main thread.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						// Runs on the main looper because a Toast needs a thread with a Looper.
						Toast.makeText(getApplicationContext(), getString(R.string.connection_failed), Toast.LENGTH_LONG).show();
					}
				});
			}
			// Catches status 129 as well, so that case both shows the toast and broadcasts the
			// services error.
			if (status != BluetoothGatt.GATT_SUCCESS) {
				broadcastAction(ACTION_GATT_SERVICES_ERROR);
			}
		}

		@Override
		public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
		}
	};

	public final IBinder binder = new LocalBinder();

	/**
	 * Registers all nine actions declared above. Because every broadcast is limited to this app's
	 * package, only in-app receivers get them.
	 */
	public static IntentFilter makeGattUpdateIntentFilter() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION_GATT_CONNECTED);
		intentFilter.addAction(ACTION_GATT_DISCONNECTED);
		intentFilter.addAction(ACTION_GATT_SERVICES_DISCOVERED);
		intentFilter.addAction(ACTION_DATA_AVAILABLE);
		intentFilter.addAction(ACTION_DATA_RETURNED);
		intentFilter.addAction(ACTION_GATT_CHARACTERISTIC_ERROR);
		intentFilter.addAction(ACTION_GATT_SERVICES_ERROR);
		intentFilter.addAction(ACTION_GATT_UNEXPECTED_DISCONNECT);
		intentFilter.addAction(ACTION_GATT_RESTART);
		return intentFilter;
	}

	@SuppressLint("MissingPermission")
	public boolean connect(String address) {
		if (!isConnected) {
			if (bluetoothAdapter == null || address == null) {
				return false;
			}
			if (deviceAddress != null && address.equals(deviceAddress) && bluetoothGatt != null) {
				if (bluetoothGatt.connect()) {
					isConnected = true;
					return true;
				} else {
					broadcastAction(ACTION_GATT_UNEXPECTED_DISCONNECT);
					return false;
				}
			}
			bluetoothDevice = bluetoothAdapter.getRemoteDevice(address);
			if (bluetoothDevice == null) {
				broadcastAction(ACTION_GATT_UNEXPECTED_DISCONNECT);
				return false;
			} else {
				Log.e("devBluetoothLeService", "connect:\u5f00\u59cb\u8fde\u63a5 ");
				// Only a brand-new client resets the retry counters; reusing the old handle keeps
				// them.
				reconnectAttempts = 0;
				connectRetryCount = 0;
				canClose = true;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					// autoConnect is true on API 26 and above and false on older releases. All
					// three branches use the LE transport where the API has that parameter.
					bluetoothGatt = bluetoothDevice.connectGatt(this, true, gattCallback, BluetoothDevice.TRANSPORT_LE, BluetoothDevice.PHY_LE_1M_MASK);
				} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					bluetoothGatt = bluetoothDevice.connectGatt(this, false, gattCallback, BluetoothDevice.TRANSPORT_LE);
				} else {
					bluetoothGatt = bluetoothDevice.connectGatt(this, false, gattCallback);
				}
				deviceAddress = address;
				isConnected = true;
				return true;
			}
		} else {
			disconnect();
			close();
			return false;
		}
	}

	@SuppressLint("MissingPermission")
	public void disconnect() {
		manualDisconnect = true;
		if (bluetoothAdapter == null || bluetoothGatt == null) {
			isConnected = false;
			return;
		}
		isConnected = false;
		Log.e("devBluetoothLeService", "bluedisconnect\u5f00\u59cb\u5173\u95ed\u4e86\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014: ");
		bluetoothGatt.disconnect();
		// Runs after disconnect(), so the next service discovery does not reuse the cached
		// database.
		refreshGatt();
	}

	// Clears the cached GATT database through the hidden refresh() method
	public final boolean refreshGatt() {
		// Any reflection failure, including a missing method or a null result failing to unbox, is
		// swallowed and gives false.
		boolean result = false;
		try {
			if (bluetoothGatt != null) {
				result = (Boolean) bluetoothGatt.getClass().getMethod("refresh").invoke(bluetoothGatt);
			}
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Used by sendData when the link is not usable. It clears both flags, then releases the
	 * client.
	 */
	public final void resetConnectionState() {
		manualDisconnect = false;
		isConnected = false;
		close();
	}

	/**
	 * A failed write is retried every 100 ms, at most retries more times, recursing each time, and
	 * false is returned once they run out. After a successful queue it waits 50 ms so the next
	 * chunk is not rejected while this one is in flight.
	 */
	public boolean write(BluetoothGatt gatt, BluetoothGattCharacteristic gch, int retries) {
		boolean status = gatt.writeCharacteristic(gch);
		try {
			if (status) {
				// Trace for retries = 3: the first attempt plus up to three more, with 100 ms
				// between them. An interrupted sleep ends the retries and returns that attempt's
				// status.
				Thread.sleep(50L);
			} else if (retries > 0) {
				Thread.sleep(100L);
				return write(gatt, gch, retries - 1);
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
			Log.e("imtest", e.getMessage());
		}
		return status;
	}

	/**
	 * Returns the service object itself, so it only works for clients in the same process.
	 */
	public class LocalBinder extends Binder {
		public BluetoothLeService getService() {
			return BluetoothLeService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	/**
	 * Unbinding always releases the GATT client, so a component that rebinds must call connect
	 * again.
	 */
	@Override
	public boolean onUnbind(Intent intent) {
		// After using a given device, you should make sure that BluetoothGatt.close() is called
		// such that resources are cleaned up properly.  In this particular example, close() is
		// invoked when the UI is disconnected from the Service.
		close();
		return super.onUnbind(intent);
	}

	/**
	 * True means only that an adapter exists. The scanner is set up only when Bluetooth is on and
	 * the Android 12 permissions are held. Otherwise a prompt is started, and request code 5
	 * (permissions, adapter on), 4 (permissions, adapter off) or 3 (enable Bluetooth) tells the
	 * caller's result handler which one it was.
	 */
	public boolean initialize(Activity activity) {

		// For API level 18 and above, get a reference to BluetoothAdapter through
		// BluetoothManager.
		if (bluetoothManager == null) {
			bluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
			if (bluetoothManager == null) {
				Log.e("devBluetoothLeService", "Unable to initialize BluetoothManager.");
				return false;
			}
		}
		bluetoothAdapter = bluetoothManager.getAdapter();
		if (bluetoothAdapter == null) {
			Log.e("devBluetoothLeService", "Unable to obtain a BluetoothAdapter.");
			return false;
		} else if (bluetoothAdapter.isEnabled()) {
			//Android12及以上蓝牙权限申请
			if (isAndroid12() && !hasPermission("android.permission.BLUETOOTH_SCAN")) {
				// Only BLUETOOTH_SCAN is checked here, but both permissions are requested
				// together.
				String[] permissions = new String[]{"android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT"};
				//申请权限
				requestPermission(activity, permissions, 5);
			} else {
				leScanInit();
			}
		} else {
			//Android12及以上蓝牙权限申请
			if (isAndroid12() && !hasPermission("android.permission.BLUETOOTH_CONNECT")) {
				String[] permissions = new String[]{"android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_SCAN"};
				//申请权限
				requestPermission(activity, permissions, 4);
			} else {
				turnOnBluetooth(activity, 3);
			}
		}
		return true;
	}

	//Android 12及以上
	public boolean isAndroid12() {
		// API 31 is the level where the BLUETOOTH_SCAN and BLUETOOTH_CONNECT runtime permissions
		// apply.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
	}

	public boolean leScanInit() {
		// Below Lollipop no scanner exists, and the method still reports true.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			bluetoothLeScanner = bluetoothAdapter.getBluetoothLeScanner();
			if (bluetoothLeScanner == null) {
				Log.e("devBluetoothLeService", "Unable to initialize BluetoothLeScanner.");
				return false;
			}
		}
		return true;
	}

	public void requestPermission(Activity activity, String[] permission, int requestCode) {
		ActivityCompat.requestPermissions(activity, permission, requestCode);
	}

	@SuppressLint("MissingPermission")
	public boolean turnOnBluetooth(Activity activity, int requestCode) {
		if (!bluetoothAdapter.isEnabled()) {
			Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			activity.startActivityForResult(enableBtIntent, requestCode);
			return false;
		} else {
			leScanInit();
		}
		return true;
	}

	@SuppressLint("MissingPermission")
	public void adapterEnable() {
		// Turns the adapter on directly, with no user prompt; does nothing if it is already on.
		if (!bluetoothAdapter.isEnabled()) {
			bluetoothAdapter.enable();
		}
	}

	@SuppressLint("MissingPermission")
	public void close() {
		isConnected = false;
		// A closed client gets no disconnect callback, so a pending manual disconnect ends here.
		manualDisconnect = false;
		if (!canClose) {
			return;
		}
		canClose = false;
		if (bluetoothGatt == null) {
			canClose = true;
			Log.e("isNewBtName", "close:mBluetoothGatt==null: ");
			return;
		}
		refreshGatt();
		Log.e("devBluetoothLeService", "close\u5173\u95ed\u4e86\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014: ");
		bluetoothGatt.close();
		// Nulling the client makes a later connect() to the same address build a fresh connection
		// instead of reusing this handle.
		bluetoothGatt = null;
		canClose = true;
		isConnected = false;
	}

	public final void broadcastAction(String action) {
		Intent intent = new Intent(action);
		// setPackage keeps the implicit broadcast inside this app.
		intent.setPackage(MyApplication.getInstance().getPackageName());
		sendBroadcast(intent);
	}

	/**
	 * The raw bytes go to EncryptionFilter first, then are encoded as uppercase hex pairs, each
	 * followed by a space; for example, bytes 0x0A and 0xFF give "0A FF ". A null or empty value
	 * sends the intent with no EXTRA_DATA.
	 */
	public final void broadcastCharacteristicValue(String action, BluetoothGattCharacteristic characteristic) {
		Intent intent = new Intent(action);
		byte[] vals = characteristic.getValue();
		// Encrypt/decrypt received data if need
		EncryptionFilter.get().observeReceive(action, vals);
		if (vals != null && vals.length > 0) {
			StringBuilder stringBuilder = new StringBuilder(vals.length);
			for (byte v : vals) {
				stringBuilder.append(String.format("%02X ", v));
			}
			intent.putExtra(EXTRA_DATA, stringBuilder.toString());
		}
		intent.setPackage(MyApplication.getInstance().getPackageName());
		sendBroadcast(intent);
	}

	public BluetoothGatt getGatt() {
		return bluetoothGatt;
	}

	public boolean hasPermission(String permission) {
		return ContextCompat.checkSelfPermission(this, permission) ==
				PackageManager.PERMISSION_GRANTED;
	}

	public List<BluetoothGattService> getSupportedGattServices() {
		// Null before the first connect and after close().
		return bluetoothGatt == null ? null : bluetoothGatt.getServices();
	}

	public boolean sendDatabyString(String data, @Nullable String destination) {
		// The string is parsed as hex by ByteUtils before the normal send path.
		return sendData(ByteUtils.hexStringToByteArray(data), destination);
	}

	@SuppressLint("MissingPermission")
	public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
		if (bluetoothAdapter == null || bluetoothGatt == null) {
			return;
		}
		if (serviceType == 1) {
			characteristic = gattService.getCharacteristic(UUID.fromString("49535343-1E4D-4BD9-BA61-23C647249616"));
		} else if (serviceType == 2) {
			characteristic = gattService.getCharacteristic(UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb"));
		}
		bluetoothGatt.setCharacteristicNotification(characteristic, enabled);
	}

	@SuppressLint("MissingPermission")
	public void stopScan(BluetoothAdapter.LeScanCallback scanCallback) {
		Log.e("dev", "stopScan: ");
		// A null callback is ignored, as is a missing adapter.
		if (scanCallback != null) {
			if (bluetoothAdapter != null) {
				bluetoothAdapter.stopLeScan(scanCallback);
			}
		}
	}

	@SuppressLint("MissingPermission")
	public void startScan(BluetoothAdapter.LeScanCallback scanCallback) {
		// Scanning starts only when the adapter state is STATE_ON; otherwise the call does
		// nothing.
		if (bluetoothAdapter.getState() == BluetoothAdapter.STATE_ON) {
			bluetoothAdapter.startLeScan(scanCallback);
		}
	}

	@SuppressLint("MissingPermission")
	public void startScan(ScanCallback scanCallback, BluetoothAdapter.LeScanCallback leScanCallback) {
		// Unlike the one-argument form, this does not check the adapter state and does not use the
		// ScanCallback argument.
		bluetoothAdapter.startLeScan(leScanCallback);
	}

	@SuppressLint("MissingPermission")
	public void stopScan(ScanCallback scanCallback, BluetoothAdapter.LeScanCallback leScanCallback) {
		if (leScanCallback != null) {
			if (bluetoothAdapter != null) {
				bluetoothAdapter.stopLeScan(leScanCallback);
			}
		}
	}

	@SuppressLint("MissingPermission")
	public void readCharacteristic(BluetoothGattCharacteristic ch) {
		if (bluetoothAdapter == null || bluetoothGatt == null) {
			return;
		}
		bluetoothGatt.readCharacteristic(ch);
	}

	@SuppressLint("MissingPermission")
	public void writeCharacteristic(BluetoothGattCharacteristic ch) {
		if (bluetoothAdapter == null || bluetoothGatt == null) {
			return;
		}
		bluetoothGatt.writeCharacteristic(ch);
	}

	/**
	 * Returns false when the link is not ready or a piece is still refused after its retries. Data
	 * is encrypted for the destination, split into pieces of at most 20 bytes, and written one
	 * piece at a time, each write pausing 50 ms after it is queued.
	 */
	public boolean sendData(@Nullable byte[] data, @Nullable String destination) {
		// Check whether data characteristic and bluetooth gatt was initialized
		if (dataCharacteristic == null || bluetoothGatt == null || !bluetoothAdapter.isEnabled()) {
			// A missing characteristic or client, or a disabled adapter, releases whatever is
			// left, so the caller must reconnect before sending again.
			resetConnectionState();
			return false;
		}
		// Notifications are turned on again before every send, so replies reach
		// onCharacteristicChanged.
		setCharacteristicNotification(dataCharacteristic, true);
		try {
			// All data MUST be encrypted/decrypted
			byte[] finalData = EncryptionFilter.get().encrypt(data, destination);
			// Since BLE has 20 byte limit, we have to cut data into lines (20 bytes each max)
			byte[][] dividedData = Utils.divideBytes(finalData, BYTE_ARRAY_SIZE);
			// The log shows the plaintext packet passed through Utils.packetFormater, not the
			// encrypted bytes actually sent.
			Utils.printByteAsHex(Utils.packetFormater(data, destination), "Data Sent to Device");
			for (byte[] d : dividedData) {
				// Set data characteristic's content to the data we are going to send to device
				dataCharacteristic.setValue(d);
				// Send data; a piece still refused after 3 retries fails the whole send
				if (!write(bluetoothGatt, dataCharacteristic, 3)) {
					// Pieces already written stay written; the send stops at the first piece that
					// fails.
					return false;
				}
			}
		} catch (Exception e) {
			// An exception from encryption or splitting is printed, and the method still falls
			// through to return true.
			e.printStackTrace();
		}
		return true;
	}
}
