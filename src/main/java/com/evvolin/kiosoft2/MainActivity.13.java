package com.evvolin.kiosoft2;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import com.evvolin.kiosoft2.config.AppConfig;
import com.evvolin.kiosoft2.models.CheckInviteResponse;
import com.evvolin.kiosoft2.models.MachineNameType;
import com.evvolin.kiosoft2.models.RoomStatus;
import com.evvolin.kiosoft2.models.UploadReaderInfo;
import com.evvolin.kiosoft2.modules.WbApiModule;
import com.evvolin.kiosoft2.refactor.bt.IBTMainView;
import com.evvolin.kiosoft2.responseModels.VerifyTokenResponse;
import com.evvolin.kiosoft2.services.BluetoothLeService;
import com.evvolin.kiosoft2.utils.ByteUtils;
import com.evvolin.kiosoft2.utils.CenterDialog;
import com.evvolin.kiosoft2.utils.CommonDialog;
import com.evvolin.kiosoft2.utils.Encrypt;
import com.evvolin.kiosoft2.utils.Utils;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

import retrofit2.Call;
import retrofit2.Response;

public class MainActivity extends BaseActivity implements IBTMainView, CenterDialog.OnCenterItemClickListener, View.OnClickListener {

    public ScanCallback scanCallback;
    public Dialog popupDialog;
    public ProgressDialog progressDialog;
    public Dialog bottomSheetDialog;
    public Timer scanTimer;
    public RoomStatus roomStatus;
    public BluetoothLeService bluetoothService;
    public View contentView;
    public String accountId = "";
    public boolean bluetoothServiceConnected = false;
    public boolean deviceFound = false;
    public boolean verifyingToken = false;
    public boolean bleConnected = false;
    public int pendingCount = 0;
    public String deviceId = "";
    public final List<CheckInviteResponse.DataBean> inviteList = new ArrayList<>();
    public String lastScanName = "";
    public boolean btConnected = false;
    public String balanceAmount = "0";
    public boolean bleBusy = false;
    public boolean cardPresent = false;
    public int bannerLoaded = 0;
    public int payMode = 1;
    public int balanceState = 0;
    public int chargeAmount = 0;
    public boolean cycleTimerRunning = false;
    public View.OnClickListener viewClickListener;
    public final retrofit2.Callback<VerifyTokenResponse> verifyTokenCallback2;
    public final BluetoothAdapter.LeScanCallback leScanCallback;

    /**
     * Sends the reader and machine details from roomStatus to the server. The response and any
     * failure are both ignored, so the upload is best effort.
     */
    public final void uploadReaderInfo() {

        HashMap<String, String> params = new HashMap<>();
        params.put("vendor_id", AppConfig.VENDOR_ID);
        params.put("serial_number", roomStatus.getSerialNumber());
        // A missing or too-short version means nothing is uploaded at all, even though vendor and
        // serial were already put into the map.
        if (roomStatus.getVersion() == null) {
            return;
        }
        if (roomStatus.getVersion().length() < 4) {
            return;
        }
        // Turns a version like "1234" into "1.23.4": the first char, then chars 1-2, then the
        // rest. The length check above ensures the substrings cannot throw.
        params.put("firmware", roomStatus.getVersion().charAt(0) + "." + roomStatus.getVersion().substring(1, 3) + "." + roomStatus.getVersion().substring(3));
        params.put("uln", roomStatus.getUln());
        params.put("device_type", roomStatus.isDryer() ? "1" : "0");
        params.put("room_number", roomStatus.getRoomId());
        params.put("machine_number", roomStatus.getLabelId());
        params.put("machine_id", roomStatus.getMachineId());
        // An empty or null manufacturer or type is sent as "" rather than left out of the map.
        String manufacturer = TextUtils.isEmpty(roomStatus.getMachine_manufacturer()) ? "" : roomStatus.getMachine_manufacturer();
        params.put("machine_manufacturer", manufacturer);
        String machineType = TextUtils.isEmpty(roomStatus.getMachine_type()) ? "" : roomStatus.getMachine_type();
        params.put("machine_type", machineType);

        WbApiModule.uploadReaderData(new retrofit2.Callback<UploadReaderInfo>() {
            @Override
            public void onResponse(Call<UploadReaderInfo> call, Response<UploadReaderInfo> response) { }

            @Override
            public void onFailure(Call<UploadReaderInfo> call, Throwable t) { }
        }, params);
    }

    /**
     * Reports the charge as vendor_price with a timestamp in whole seconds since the epoch. The
     * result is ignored.
     */
    public final void uploadTransaction() {

        HashMap<String, String> params = new HashMap<>();
        // Falls back to the configured user id when no main account id is set.
        String userId = TextUtils.isEmpty(mainId) ? AppConfig.USER_ID : mainId;
        params.put("user_id", userId);
        params.put("serial_number", roomStatus.getSerialNumber());
        params.put("vendor_id", AppConfig.VENDOR_ID);
        params.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        params.put("uln", roomStatus.getUln());
        params.put("device_type", roomStatus.isDryer() ? "1" : "0");
        params.put("room_number", roomStatus.getRoomId());
        params.put("machine_number", roomStatus.getLabelId());
        params.put("vendor_price", String.valueOf(chargeAmount));
        WbApiModule.uploadReaderTrandsation(new retrofit2.Callback<UploadReaderInfo>() {
            @Override
            public void onResponse(Call<UploadReaderInfo> call, Response<UploadReaderInfo> response) { }

            @Override
            public void onFailure(Call<UploadReaderInfo> call, Throwable t) { }
        }, params);
    }

    /**
     * Sets payMode (0 for offline "O" types, 1 for the rest) and picks which start message is
     * shown for the machine type. The "F" types need the network first, and an unavailable network
     * returns with an error dialog.
     */
    public final void startMachineByType(int type) {
        // Status 2 or 3 means a transaction is already running. The scan is stopped, the status is
        // pinned to 3 and the user is told; no machine is started.
        if (AppConfig.APP_TRANSACTION_STATUS == 2 || AppConfig.APP_TRANSACTION_STATUS == 3) {
            if (scanTimer != null)
                scanTimer.cancel();

            onConnectFinished();

            AppConfig.APP_TRANSACTION_STATUS = 3;

            initTransStatus();
            CommonDialog.openSingleDialog(mContext, "", getString(R.string.err_trading_msg));
            return;
        }
        payMode = 1;
        btConnected = true;
        cardPresent = false;
        // Any non-empty token list counts as pending tokens. The offline machine types below
        // refuse to start while that is true.
        boolean tokenFlag = !"".equals(AppConfig.TOKEN_LIST);
        onConnectFinished();
        if (type == MachineNameType.MACHINE_CS.getType()) {
            // This type is treated as busy, so the connection flag is cleared again.
            btConnected = false;
            CommonDialog.openSingleDialog(mContext, getString(R.string.err_busy_title), getString(R.string.err_busy_msg));
        } else if (type == MachineNameType.MACHINE_LO.getType() || type == MachineNameType.MACHINE_SO.getType()) {
            payMode = 0;
            // Unlike the AO/BO and CO/DO branches, this one has no return, but it ends the method
            // anyway because it is the last statement run.
            if (tokenFlag) {
                CommonDialog.openSingleDialog(mContext, "", getString(R.string.err_trading_msg));
            } else {
                showStartMachineMessage(1);
            }
        } else if (type == MachineNameType.MACHINE_LF.getType() || type == MachineNameType.MACHINE_SF.getType()) {
            if (!Utils.isNetworkAvailable(mContext)) {
                CommonDialog.openSingleDialog(mContext, getString(R.string.err_title_server_new), getString(R.string.err_msg_try_again_new));
                return;
            }
            showStartMachineMessage(1);
        } else if (type == MachineNameType.MACHINE_AO.getType() || type == MachineNameType.MACHINE_BO.getType()) {
            payMode = 0;
            if (tokenFlag) {
                CommonDialog.openSingleDialog(mContext, "", getString(R.string.err_trading_msg));
                return;
            }
            // cardPresent is only set once the token check has passed. The AF/BF branch below sets
            // it before its network check.
            cardPresent = true;
            showStartMachineMessage(3);
        } else if (type == MachineNameType.MACHINE_AF.getType() || type == MachineNameType.MACHINE_BF.getType()) {
            cardPresent = true;
            if (!Utils.isNetworkAvailable(mContext)) {
                CommonDialog.openSingleDialog(mContext, getString(R.string.err_title_server_new), getString(R.string.err_msg_try_again_new));
                return;
            }
            showStartMachineMessage(3);
        } else if (type == MachineNameType.MACHINE_CO.getType() || type == MachineNameType.MACHINE_DO.getType()) {
            payMode = 0;
            if (tokenFlag) {
                CommonDialog.openSingleDialog(mContext, "", getString(R.string.err_trading_msg));
                return;
            }
            showStartMachineMessage(2);
        } else if (type == MachineNameType.MACHINE_CF.getType() || type == MachineNameType.MACHINE_DF.getType()) {
            if (!Utils.isNetworkAvailable(mContext)) {
                CommonDialog.openSingleDialog(mContext, getString(R.string.err_title_server_new), getString(R.string.err_msg_try_again_new));
                return;
            }
            showStartMachineMessage(2);
        } else if (type == MachineNameType.MACHINE_EO.getType()) {
            // bannerLoaded is set to match the message code 11 that is passed on.
            bannerLoaded = 11;
            payMode = 0;
            showStartMachineMessage(11);
        } else if (type == MachineNameType.MACHINE_EF.getType()) {
            if (!Utils.isNetworkAvailable(mContext)) {
                CommonDialog.openSingleDialog(mContext, getString(R.string.err_title_server_new), getString(R.string.err_msg_try_again_new));
                return;
            }
            bannerLoaded = 11;
            showStartMachineMessage(11);
        }
    }

    /**
     * Without any successful wallet, the result is always false. In wallet mode ("1") the account
     * balance or, when nobody is logged in, the location points must be positive. Otherwise the
     * configured balance setting must be positive.
     */
    public final boolean hasEnoughBalance() {
        if (AppConfig.APP_SUCCESS_WALLET_LIST.size() == 0) {
            return false;
        }

        if ("1".equals(AppConfig.APP_SETTING_WALLET)) {
            if (AppConfig.ACCOUNT_BALANCE != null) {
                try {
                    double acct = Double.parseDouble(AppConfig.ACCOUNT_BALANCE);
                    new StringBuilder().append("validateBalance: acct==").append(acct).append("---").append(TextUtils.isEmpty(mainId));

                    int points = 0;
                    if (AppConfig.LOCATION_OPEN_POINTS && TextUtils.isEmpty(mainId))// points only count when no user is logged in
                    {
                        points = AppConfig.accountPointsInfo.getPoints();
                    }

                    // Example: balance "0.00" with 5 points gives true, while balance "0" with 0
                    // points gives false.
                    if (acct > 0 || points > 0) {
                        return true;
                    } else {
                        return false;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Toast.makeText(this, "Get your balance failed, please login again", Toast.LENGTH_SHORT).show();
                    return false;
                }
            } else {
                Toast.makeText(this, "Get your balance failed, please login again", Toast.LENGTH_SHORT).show();
                return false;
            }
        } else {
            // A non-numeric setting throws NumberFormatException here, because this branch has no
            // catch.
            int amount = Integer.parseInt(AppConfig.APP_SETTING_BALANCE);
            if (amount > 0) {
                return true;
            } else
                return false;
        }
    }

    @Override
    public void ui_dialog_get_noInfo() {
        CommonDialog.openSingleDialog(mContext, getString(R.string.err_cannot_get_information_title), getString(R.string.err_cannot_connect_msg));
    }

    @Override
    public void ui_dialog_refill_account() {
        CommonDialog.openSingleDialog(mContext, getString(R.string.insufficient_funds), getString(R.string.refill_account));
    }

    @Override
    public void ui_dialog_start_fail() {
        CommonDialog.openSingleDialog(mContext, getString(R.string.err_cannot_connect_title), getString(R.string.err_cannot_connect_msg));
    }

    public void ui_dialog_tnvalid_token() {
        CommonDialog.openSingleDialog(mContext, getString(R.string.err_cannot_connect_title), getString(R.string.token_not_valid));
    }

    /**
     * Index 5 is the top-off count. Indexes 6-8 are recomputed from it as base plus step times
     * count (6 and 8 from [1]+[2], 7 from [3]+[4]). The count never drops below 0, and false means
     * there was nothing to remove.
     */
    public final boolean decrementCycle(int[] topOffInfo) {
        if (topOffInfo[5] > 0) {
            topOffInfo[5]--;
            // Example: [1]=100, [2]=25 and count 2 give 150.
            topOffInfo[6] = topOffInfo[1] + (topOffInfo[2] * topOffInfo[5]);
            topOffInfo[7] = topOffInfo[3] + (topOffInfo[4] * topOffInfo[5]);
            topOffInfo[8] = topOffInfo[1] + (topOffInfo[2] * topOffInfo[5]);
            return true;
        }
        return false;
    }

    /**
     * A QR code passes only if it decrypts with the vendor id to non-empty hex whose text contains
     * both "sn" and "vp" and no angle brackets.
     */
    public final Boolean isValidQrCode(String qrCode) {
        String decString = Encrypt.QRCodeDecrypt(AppConfig.VENDOR_ID, qrCode);
        if (TextUtils.isEmpty(decString)) {
            return Boolean.FALSE;
        }

        String asciiStr = ByteUtils.hexStringToString(decString);

        if (asciiStr == null || asciiStr.equals("")) {
            return Boolean.FALSE;
        }

        if (asciiStr.contains("sn") == false || asciiStr.contains("vp") == false || asciiStr.contains("<") == true || asciiStr.contains(">") == true) {
            return Boolean.FALSE;
        }

        return Boolean.TRUE;
    }

    /**
     * Synchronized so that concurrent callers do not add duplicates. Duplicates are found by
     * contains, which relies on the bean's equals.
     */
    public final synchronized void addInvites(List<CheckInviteResponse.DataBean> invites) {
        for (CheckInviteResponse.DataBean bean : invites) {
            if (!inviteList.contains(bean))
                inviteList.add(bean);
        }
    }

    public final void disconnectService() {
        if (bluetoothService != null) {
            bluetoothService.disconnect();
            bluetoothService.close();
        }
    }

    /**
     * The flag is set before the async call so that other code can tell that a verification is in
     * flight. The spinner is only turned on if no progress UI is already visible.
     */
    public final void startTokenVerification() {
        verifyingToken = true;

        if (!progressDialog.isShowing() && !progressBar.isShown())
            progressBarOn();

        WbApiModule.verifyToken(verifyTokenCallback2);
    }

    /**
     * Adds one top-off only if the current total at [7], plus one more step [4], plus the minutes
     * left stays within the limit at [0]. The array is changed in place only when true is
     * returned.
     */
    public final boolean tryAddTopOff(int[] topOffInfo, String labelStartTime) {
        int remainingTime = getRemainingMinutes(labelStartTime);

        new StringBuilder().append("remainingTime: ").append(remainingTime);

        new StringBuilder().append("topOffInfo[0]: ").append(topOffInfo[0]);

        new StringBuilder().append("topOffInfo[7] + topOffInfo[4] + remainingTime: ").append((topOffInfo[7] + topOffInfo[4] + remainingTime));

        new StringBuilder().append("topOffInfo[7] + topOffInfo[4] + remainingTime > topOffInfo[0]: ").append((topOffInfo[7] + topOffInfo[4] + remainingTime > topOffInfo[0]));

        // Example: [7]=30, [4]=10, 15 minutes left and [0]=60 gives 55, which is allowed; with
        // [0]=50 it is refused.
        if ((topOffInfo[7] + topOffInfo[4] + remainingTime) > topOffInfo[0]) {
            return false;
        } else {
            topOffInfo[5]++;
            topOffInfo[6] = topOffInfo[1] + (topOffInfo[2] * topOffInfo[5]);
            topOffInfo[7] = topOffInfo[3] + (topOffInfo[4] * topOffInfo[5]);
            topOffInfo[8] = topOffInfo[1] + (topOffInfo[2] * topOffInfo[5]);
            return true;
        }
    }

    /**
     * The dialog must be shown before its window content and size are set. It is not cancelable,
     * so it only closes through the two buttons.
     */
    public final void showCycleBottomSheet() {
        RelativeLayout sheetLayout = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.bottomsheet_cycle_old, null);
        bottomSheetDialog = new Dialog(mContext, R.style.dialog);
        Window window = bottomSheetDialog.getWindow();
        bottomSheetDialog.setCancelable(false);
        bottomSheetDialog.show();
        bottomSheetDialog.getWindow().setContentView(sheetLayout);
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams attributes = bottomSheetDialog.getWindow().getAttributes();
        DisplayMetrics metrics = new DisplayMetrics();
        window.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // full screen width, half the screen height
        attributes.width = metrics.widthPixels;
        attributes.height = metrics.heightPixels / 2;
        bottomSheetDialog.getWindow().setAttributes(attributes);
        ((Button) sheetLayout.findViewById(R.id.btn_bottomsheetcycle_cancel)).setOnClickListener(view -> onCycleCancelClick(view));
        ((Button) sheetLayout.findViewById(R.id.btn_bottomsheetcycle_ok)).setOnClickListener(view -> onCycleOkClick(view));
    }

    // the reader id sits at a fixed position in the advertised device name
    public final void handleScannedDevice(BluetoothDevice device) {
        // Any named device marks the scan as found and stops the scan and timer, even when the id
        // slice below fails.
        if(device != null){
            String deviceName = device.getName();
            if(deviceName != null){
                deviceFound = true;
                if (deviceName.toUpperCase().startsWith("TTICRBT")) {
                    bluetoothService.stopScan(scanCallback, leScanCallback);
                    scanTimer.cancel();

                    try {
                        // The id is the seven characters at 8-14 for "TTICRBT" names and at 2-8
                        // otherwise. A name that is too short throws, and deviceFound is reset to
                        // false.
                        deviceId = deviceName.substring(8, 15);
                    } catch (Exception ex) {
                        deviceFound = false;
                    }
                } else {
                    bluetoothService.stopScan(scanCallback, leScanCallback);
                    scanTimer.cancel();

                    try {
                        deviceId = deviceName.substring(2, 9);
                    } catch (Exception ex) {
                        deviceFound = false;
                    }
                }
            }
        }
    }

    /**
     * Tears down the BLE link and clears the session state before asking for a label. Cancel
     * disconnects, and OK passes the input view on.
     */
    public final void showVendorIdDialog() {
        if (bluetoothService != null) {
            bluetoothService.disconnect();
            bluetoothService.close();
        }
        bleConnected = false;
        bleBusy = false;
        balanceState = 0;
        balanceAmount = "0";
        bluetoothServiceConnected = false;
        onConnectFinished();
        accountId = "";
        lastScanName = "";
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(mContext);
        builder.setTitle(getString(R.string.washbaord_input_label_title));
        builder.setMessage(getString(R.string.washbaord_input_label_msg));
        View inputView = getLayoutInflater().inflate(R.layout.item_input_vendorid, null);
        builder.setView(inputView);
        builder.setNegativeButton(getString(R.string.dialog_cancel), (dialog, which) -> onDisconnectClick(dialog, which));
        builder.setPositiveButton(getString(R.string.dialog_ok), (dialog, which) -> onVendorIdConfirmed(inputView, dialog, which));
        builder.setCancelable(false);
        androidx.appcompat.app.AlertDialog dialog = builder.create();
        // Opens the keyboard at once so the label can be typed.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();
        Button btn_positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        btn_positive.setTextColor(ContextCompat.getColor(mContext, R.color.color_button_back));
        Button btn_negative = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        btn_negative.setTextColor(ContextCompat.getColor(mContext, R.color.color_button_back));
    }

    // prefixes "CO", appends the account flag byte and encrypts the result
    public final byte[] encryptCommand(byte[] command, boolean isVendorAccount) {
        String co = "CO";
        byte[] coBytes = (co.getBytes());
        // The layout is "CO", then the command bytes, then one flag byte: 0 for a vendor account
        // and 1 for a customer.
        byte[] newBytes = new byte[coBytes.length + command.length + 1];
        System.arraycopy(coBytes, 0, newBytes, 0, coBytes.length);
        System.arraycopy(command, 0, newBytes, coBytes.length, command.length);
        byte isCustomer = isVendorAccount ? (byte) 0 : (byte) 1;
        newBytes[newBytes.length - 1] = isCustomer;
        byte[] encryptedBytes = null;
        try {
            encryptedBytes = mEncrypt.encryptData(newBytes);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Returns null if encryption throws, so callers must check for null.
        return encryptedBytes;
    }

    public final void showProgress(String msg) {
        // A message given while the dialog is already showing is dropped.
        if (!progressDialog.isShowing()) {
            progressDialog.setMessage(msg);
            progressDialog.show();
        }
    }

    // no-op handlers
    public static void noOpTask() {}

    public static void ignoreDialogClick(DialogInterface dialog, int which) {}

    public static void noOpCallback() {}

    public static void ignoreDialogCancel(DialogInterface dialog, int which) {}

    public static boolean ignoreTouch(View view, MotionEvent event) {
        return false;
    }

    public static void ignoreDialogDismiss(DialogInterface dialog, int which) {}

    /**
     * A fresh all-zero block on every call.
     */
    public final byte[] createEmptyBlock() {
        return new byte[8];
    }

    /**
     * Resends the same PT payload every 3 seconds until the messages are removed. The weak
     * reference stops the handler from keeping the activity alive, and the loop stops once the
     * activity is gone.
     */
    public static class MySendPTHandler extends Handler {
        public static final int MSG_SEND_PT = 4230;

        public final WeakReference<MainActivity> mainActivityWeakReference;

        public MySendPTHandler(MainActivity mainActivity) {
            super(Looper.getMainLooper());
            this.mainActivityWeakReference = new WeakReference<>(mainActivity);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            MainActivity mainActivity = mainActivityWeakReference.get();
            if (mainActivity == null) return;

            BluetoothLeService bluetoothLeService = MainActivity.getBluetoothService(mainActivity);
            byte[] paydmd = (byte[]) msg.obj;
            bluetoothLeService.sendData(paydmd, "PT");

            // msg.obj is reused, so every resend carries the identical bytes.
            Message m1 = obtainMessage(MSG_SEND_PT, msg.obj);
            sendMessageDelayed(m1, 3000);
        }
    }

    /**
     * Drops the Bluetooth link when the user leaves with the home or recent-apps key. Other
     * reasons for closing system dialogs are ignored.
     */
    public class HomeWatcherReceiverMainAct extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.equals(action, Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra("reason");
                new StringBuilder().append("reason =").append(reason);
                // home or recent apps pressed: disconnect bt
                if (TextUtils.equals("homekey", reason) || TextUtils.equals("recentapps", reason)) {
                    disconnectBt();
                }
            }
        }
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface MitigationCommandType {}

    @Retention(RetentionPolicy.SOURCE)
    public @interface DeductType {}

}
