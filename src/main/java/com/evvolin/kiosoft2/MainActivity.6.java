package com.evvolin.kiosoft2;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.evvolin.kiosoft2.api.data.AccountBalance;
import com.evvolin.kiosoft2.config.AppConfig;
import com.evvolin.kiosoft2.config.ConfigManager;
import com.evvolin.kiosoft2.dialog.AlertDialog;
import com.evvolin.kiosoft2.models.CheckMachine;
import com.evvolin.kiosoft2.models.PolicyVersionResponse;
import com.evvolin.kiosoft2.models.RoomStatus;
import com.evvolin.kiosoft2.models.UploadReaderInfo;
import com.evvolin.kiosoft2.modules.WbApiModule;
import com.evvolin.kiosoft2.refactor.bt.IBTMainView;
import com.evvolin.kiosoft2.services.BluetoothLeService;
import com.evvolin.kiosoft2.utils.ByteUtils;
import com.evvolin.kiosoft2.utils.CenterDialog;
import com.evvolin.kiosoft2.utils.CommonDialog;
import com.evvolin.kiosoft2.utils.Encrypt;
import com.evvolin.kiosoft2.utils.EncryptionFilter;
import com.evvolin.kiosoft2.utils.Utils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.ResponseBody;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends BaseActivity
        implements CenterDialog.OnCenterItemClickListener, IBTMainView, View.OnClickListener {

    public PopupWindow popupWindow;
    public HashMap<String, CheckMachine> checkMachineMap;
    public AlertDialog alertDialog;
    public ScanCallback scanCallback2;
    public Dialog dialog;
    public Dialog infoDialog;
    public Dialog confirmDialog;
    public Timer scanTimer;
    public Handler handler;
    public RoomStatus roomStatus;
    public BluetoothLeService bluetoothService;
    public boolean scanning;
    public String accountId = "";
    public boolean bound = false;
    public boolean deviceFound = false;
    public int connectState = 1;
    public int retryCount = 0;
    public String creditToken = "";
    public boolean scanActive = false;
    public String lastScanName = "";
    public String machineNumber = "";
    public String keyMaterial = "";
    public boolean firstCheck = true;
    public int publicKeyAttempts = 0;
    public boolean extendedScan = false;
    public boolean startFlag = false;
    public boolean refreshPending = false;
    public boolean paused = false;
    public String lastMessage = "";
    public boolean autoStartEnabled = false;
    public int payMode = 1;
    public int walletIndex = 0;
    public int pageIndex = 0;
    public int scanCount = 0;
    public boolean balanceLoaded = false;
    public final BluetoothAdapter.LeScanCallback leScanCallback2;
    public final BluetoothAdapter.LeScanCallback leScanCallbackAlt;
    public final Callback<PolicyVersionResponse> policyVersionCallback;

    public final void checkMachineType() {
        HashMap<String, String> params = new HashMap<>();
        params.put("token", AppConfig.USER_TOKEN);
        params.put("uln", roomStatus.getUln());
        params.put("room_id", roomStatus.getRoomId());
        params.put("label_id", roomStatus.getLabelId());
        params.put("device_type", roomStatus.isDryer() ? "1" : "0");
        WbApiModule.getMachineType(
                new Callback<UploadReaderInfo>() {
                    @Override
                    public void onResponse(
                            Call<UploadReaderInfo> call, Response<UploadReaderInfo> response) {
                        if (response.body() != null
                                && response.body().getStatus() == 200
                                && response.body().getMachine_type() != 2) {
                            onMachineTypeChecked(MainActivity.this);
                        }
                    }

                    @Override
                    public void onFailure(Call<UploadReaderInfo> call, Throwable t) {}
                },
                params);
    }

    public final void startTimedScan() {
        final int maxTries = extendedScan ? 18 : 12;
        scanActive = true;
        handler.postDelayed(() -> stopLeScan(), 6000);
        try {
            scanTimer = new Timer();
            scanTimer.schedule(
                    new TimerTask() {
                        @Override
                        public void run() {
                            final Handler mainHandler = new Handler(Looper.getMainLooper());
                            mainHandler.post(
                                    () -> {
                                        if (connectState < maxTries) {
                                            connectState++;
                                            setHasConnected(MainActivity.this, true);
                                            retryTimedScan(MainActivity.this);
                                        } else {
                                            connectState = 1;
                                            setHasConnected(MainActivity.this, false);
                                            sendPendingCommand(MainActivity.this);
                                            finishScan(MainActivity.this);
                                        }
                                    });
                        }
                    },
                    6000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        scanning = true;
        if (bluetoothService != null) {
            bluetoothService.startScan(leScanCallbackAlt);
        }
    }

    public final void fetchClientPublicKey() {
        if (ConfigManager.getLocalPublicKey().length() >= 1) {
            return;
        }
        // Limit attempts to 2
        if (publicKeyAttempts > 1) {
            return;
        }
        publicKeyAttempts++;
        Map<String, String> params = new HashMap<>();
        params.put("user_id", AppConfig.USER_ID);
        params.put("token", AppConfig.USER_TOKEN);
        if (Utils.getSuitableversion("2.22.3.0", AppConfig.LAUNDRY_PORTAL_VERSION)) {
            fetchPublicKey(params);
        } else {
            requestClientPublicKey(params);
        }
    }

    public final synchronized void scanForMachine(final int scanMode) {
        new StringBuilder().append("tryTimes: ").append(connectState);
        if (scanMode != 2 && TextUtils.isEmpty(creditToken)) {
            if (scanMode == 1) {
                openSearchDialog(scanMode, accountId);
            }
        } else {
            openSearchDialog(2, lastScanName);
        }
        scanActive = true;
        handler.postDelayed(() -> stopScanAndRefresh(), 10000);
        try {
            scanTimer = new Timer();
            scanTimer.schedule(
                    new TimerTask() {
                        @Override
                        public void run() {
                            final Handler mainHandler = new Handler(Looper.getMainLooper());
                            if (!bound) {
                                mainHandler.post(
                                        () -> {
                                            if (connectState < 5) {
                                                connectState++;
                                                Log.e("robin", "run:tryTimes " + connectState);
                                                setHasConnected(MainActivity.this, true);
                                                if (deviceFound) {
                                                    Log.e("robin", "run: \u5220\u9664");
                                                    mainHandler.removeCallbacks(null);
                                                    return;
                                                }
                                                Log.e(
                                                        "robin",
                                                        "run: deviceFound" + deviceFound);
                                                new StringBuilder()
                                                        .append("scanLeDevice:")
                                                        .append(System.currentTimeMillis());
                                                updateStatus(MainActivity.this, scanMode);
                                                Log.e("robin", "scanLeDevice: 12\uff1a" + connectState);
                                            } else {
                                                Log.e(
                                                        "robin",
                                                        "run: tryTimes"
                                                                + connectState
                                                                + getBalanceShown(
                                                                        MainActivity.this));
                                                connectState = 1;
                                                setHasConnected(MainActivity.this, false);
                                                isProgressCanOn = true;
                                                if (alertDialog != null) {
                                                    alertDialog.dismiss();
                                                }
                                                finishScan(MainActivity.this);
                                                if (getBalanceShown(MainActivity.this)) {
                                                    setBalanceShown(MainActivity.this, false);
                                                    return;
                                                }
                                                if (scanMode == 1) {
                                                    Log.e("robin", "run: \u6253\u5f00");
                                                    CommonDialog.openSingleDialog(
                                                            mContext,
                                                            getString(R.string.machine_not_found),
                                                            getString(R.string.please_scan_again));
                                                } else {
                                                    Log.e("robin", "run: \u6253\u5f00");
                                                    CommonDialog.openSingleDialog(
                                                            mContext,
                                                            getString(R.string.machine_not_found),
                                                            getString(
                                                                    R.string.check_machine_number));
                                                }
                                            }
                                        });
                            }
                        }
                    },
                    10000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        scanning = true;
        if (bluetoothService != null) {
            checkMachineMap = new HashMap<>();
            bluetoothService.startScan(scanCallback2, leScanCallback2);
        }
        invalidateOptionsMenu();
    }

    public final void fetchNewBalance(int checkWallet) {
        Log.e("robin", "getNewBalance:\u54ea\u4e00\u4e2a " + checkWallet);
        String localPublicKey = ConfigManager.getLocalPublicKey();
        if (localPublicKey.length() <= 0) {
            Log.e("robin", "toNextActivity: public\u4e3a\u7a7a");
            return;
        }
        StringBuilder paddedUserId = new StringBuilder(AppConfig.USER_ID);
        while (paddedUserId.length() < 12) {
            paddedUserId.insert(0, "0");
        }
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        String getUuid = sdf.format(calendar.getTime());
        Random random = new Random();
        getUuid = getUuid + random.nextInt(9) + random.nextInt(9);
        Map<String, String> params = new HashMap<>();
        params.put("trans_type", "0");
        params.put("account_number", paddedUserId.toString());
        params.put("card_number", "");
        params.put("uln", AppConfig.LOCATION_CODE);
        params.put("uuid", getUuid);
        final String tailorElement = Encrypt.encryString(JSON.toJSONString(params));
        String keyElement = tailorElement.substring(0, tailorElement.length() - 24);
        String cropString = tailorElement.substring(tailorElement.length() - 24);
        String mbb = new String(Base64.decode(AppConfig.USER_PUBLIC_KEY, Base64.NO_WRAP));
        mbb = mbb.replaceAll("(\r\n|\r|\n|\n\r)", "");
        mbb = mbb.substring(26, mbb.length() - 24);
        String strBalance;
        String sessionKey =
                "FF"
                        + System.currentTimeMillis() / 1000L
                        + tailorElement.substring(tailorElement.length() - 24);
        try {
            strBalance = Encrypt.RsaEncrypt(sessionKey, mbb);
        } catch (Exception e) {
            e.printStackTrace();
            strBalance = "";
        }
        params = new HashMap<>();
        params.put("user_id", AppConfig.USER_ID);
        params.put("encryption_data", keyElement);
        params.put("trans_conditions", strBalance);
        params.put("token", AppConfig.USER_TOKEN);
        final String finalCropString = cropString;
        Log.e("0099", "getNewBalance: " + params.keySet());
        WbApiModule.getNewBalance(
                new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(
                            Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                        try {
                            if (response.code() == 200) {
                                ConfigManager.saveShouldRefreshBalance(false);
                                AppConfig.APP_SUPPORT_WALLET_LIST.clear();
                                AppConfig.APP_SUCCESS_WALLET_LIST.clear();
                                JSONObject json = new JSONObject(response.body().string());
                                String encryptionData = json.getString("message");
                                if ("2".equals(json.getString("error_type"))) {
                                    getHandler(MainActivity.this).sendEmptyMessage(2448);
                                    return;
                                }
                                String strDncrypt = Encrypt.decodeString(encryptionData, finalCropString);
                                Gson gson = new Gson();
                                AccountBalance accountBalance =
                                        gson.fromJson(strDncrypt, AccountBalance.class);
                                List<AccountBalance.AccountBalanceBean> account_balance =
                                        accountBalance.getAccountBalance();
                                if ((AppConfig.ATRIUM_SIGN_IN)) {
                                    for (int i = 0; i < account_balance.size(); i++) {
                                        if ("6".equals(account_balance.get(i).getTransType())) {
                                            account_balance.add(0, account_balance.get(i));
                                            account_balance.remove(i + 1);
                                            break;
                                        }
                                    }
                                }
                                Log.e("robin", "onResponse: AppConfig.ATRIUM_SIGNIN" + AppConfig.ATRIUM_SIGN_IN);
                                boolean flagWallet = true;
                                for (int i = 0; i < account_balance.size(); i++) {
                                    if ("1".equals(account_balance.get(i).getTransType())
                                            && "enable"
                                                    .equals(account_balance.get(i).getPayment())) {
                                        AppConfig.SUPPORT_KIOSOFT = true;
                                    } else if ("1".equals(account_balance.get(i).getTransType())) {
                                        AppConfig.SUPPORT_KIOSOFT = false;
                                    }
                                    if (AppConfig.APP_SETTING_WALLET.equals(
                                                    account_balance.get(i).getTransType())
                                            && "enable".equals(account_balance.get(i).getPayment())
                                            && "success"
                                                    .equals(account_balance.get(i).getStatus())) {
                                        flagWallet = true;
                                    } else if (AppConfig.APP_SETTING_WALLET.equals(
                                            account_balance.get(i).getTransType())) {
                                        flagWallet = false;
                                    }
                                    ConfigManager.saveSupportWallet();
                                    if ("enable".equals(account_balance.get(i).getPayment())) {
                                        AppConfig.APP_SUPPORT_WALLET_LIST.add(
                                                account_balance.get(i));
                                        Log.e(
                                                "robin",
                                                "onResponse: "
                                                        + account_balance.get(i).getTransType());
                                        if ("success".equals(account_balance.get(i).getStatus())) {
                                            AppConfig.APP_SUCCESS_WALLET_LIST.add(
                                                    account_balance.get(i));
                                        }
                                    }
                                }
                                if (!flagWallet || AppConfig.APP_SUCCESS_WALLET_LIST.size() == 0) {
                                    if (AppConfig.SUPPORT_KIOSOFT) {
                                        AppConfig.APP_SETTING_WALLET = "1";
                                    } else if (AppConfig.APP_SUCCESS_WALLET_LIST.size() > 0) {
                                        AppConfig.APP_SETTING_WALLET =
                                                AppConfig.APP_SUCCESS_WALLET_LIST
                                                        .get(0)
                                                        .getTransType();
                                    } else {
                                        AppConfig.APP_SETTING_WALLET =
                                                AppConfig.APP_SUPPORT_WALLET_LIST.size() > 0
                                                        ? AppConfig.APP_SUPPORT_WALLET_LIST
                                                                .get(0)
                                                                .getTransType()
                                                        : "1";
                                    }
                                }
                                ConfigManager.saveSupportWalletList(
                                        AppConfig.APP_SUPPORT_WALLET_LIST);
                                if (!isAutoStartEnabledState(MainActivity.this)
                                        && !AppConfig.IS_GETBALANCE) {
                                    Log.e("robin", "onResponse: \u666e\u901a\u7684\u5237\u65b0");
                                    ConfigManager.saveWallentSelect(
                                            AppConfig.APP_SETTING_WALLET, 3);
                                } else {
                                    resetState(MainActivity.this);
                                    AppConfig.IS_GETBALANCE = false;
                                    setScanning(MainActivity.this, true);
                                    setAutoStart(MainActivity.this, false);
                                    Log.e(
                                            "robin",
                                            "\u5237\u65b0account_balance: "
                                                    + AppConfig.APP_SETTING_WALLET);
                                    ConfigManager.saveWallentSelect(
                                            AppConfig.APP_SETTING_WALLET, 3);
                                }
                                onBalanceRefreshed(MainActivity.this);
                                Log.e(
                                        "robin",
                                        " AppConfig.APP_SUPPORT_WALLENT: "
                                                + AppConfig.APP_SETTING_WALLET);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        CommonDialog.openSingleDialog(
                                mContext, getString(R.string.err_get_balance), "");
                    }
                },
                params);
    }

    public final void requestClientPublicKey(final Map<String, String> params) {
        WbApiModule.getClientPublicKey(
                new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(
                            Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                        try {
                            if (response.code() == 200) {
                                JSONObject jsonObject = new JSONObject(response.body().string());
                                if (jsonObject.getInt("status") == 200) {
                                    Log.e(
                                            "robin",
                                            "getClientPublicKeyonResponse: "
                                                    + jsonObject.getString("message"));
                                    ConfigManager.savePublicKey(jsonObject.getString("message"));
                                    if (isAutoStartEnabledState(MainActivity.this)) {
                                        applyStatusCode(MainActivity.this, 2);
                                    }
                                }
                            }
                        } catch (JSONException | IOException e) {
                            e.printStackTrace();
                            ConfigManager.savePublicKey("");
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        ConfigManager.savePublicKey("");
                    }
                },
                params);
    }

    public final byte[] buildCommandPacket() {
        byte[] vendorBytes = AppConfig.VENDOR_ID.getBytes();
        byte[] vendorChunk = new byte[2 + vendorBytes.length];
        Log.e("robin", "sendCI: vendorIdData:" + AppConfig.VENDOR_ID);
        vendorChunk[0] = (byte) 38;
        vendorChunk[1] = (byte) vendorBytes.length;
        System.arraycopy(vendorBytes, 0, vendorChunk, 2, vendorBytes.length);
        Map<String, String> commandParams = new HashMap<>();
        if (!TextUtils.isEmpty(mainId)) {
            commandParams.put("main_id", mainId);
        }
        commandParams.put("trans_type", AppConfig.APP_SETTING_WALLET);
        commandParams.put("user_id", AppConfig.USER_ID);
        commandParams.put("card_number", AppConfig.APP_SETTING_CARDNUM);

        byte[] userInfoPayload =
                ByteUtils.hexStringToByteArray(ByteUtils.strTo16(JSON.toJSONString(commandParams)));
        byte[] userInfoChunk = new byte[2 + userInfoPayload.length];
        userInfoChunk[0] = (byte) 39;
        userInfoChunk[1] = (byte) userInfoPayload.length;
        System.arraycopy(userInfoPayload, 0, userInfoChunk, 2, userInfoPayload.length);

        String targetBalance =
                ("1".equals(AppConfig.APP_SETTING_WALLET))
                        ? AppConfig.ACCOUNT_BALANCE
                        : AppConfig.APP_SETTING_BALANCE;
        byte[] balancePayload = ByteUtils.Int2Bytes_LE(Integer.parseInt(targetBalance));
        byte[] balanceChunk = new byte[2 + balancePayload.length];
        balanceChunk[0] = (byte) 40;
        balanceChunk[1] = (byte) balancePayload.length;
        System.arraycopy(balancePayload, 0, balanceChunk, 2, balancePayload.length);

        keyMaterial = EncryptionFilter.get().fastRandomNumber(16);
        Log.e("robin", "sendCI: CIrandomNum" + keyMaterial);
        byte[] keyMaterialBytes = ByteUtils.hexStringToByteArray(ByteUtils.strTo16(keyMaterial));
        byte[] encryptedKeyMaterial = new byte[16];
        Log.e(
                "robin",
                "sendCI: mDeviceName:"
                        + accountId
                        + "---randomNumData:"
                        + ByteUtils.byteArrayToHexString(keyMaterialBytes));
        if (accountId.length() == 18) {
            String ivSuffix = accountId.substring(2) + accountId.substring(2, 10);
            Log.e("robin", "sendCIsubstring: " + ivSuffix);
            byte[] ivBytes = ivSuffix.getBytes();
            Log.e("robin", "sendCIdeviceNameBytes: " + ByteUtils.byteArrayToHexString(ivBytes));
            try {
                byte[] encryptedMaterial = Encrypt.encodevi(keyMaterialBytes, ivBytes);
                System.arraycopy(encryptedMaterial, 0, encryptedKeyMaterial, 0,
                        encryptedMaterial.length);
            } catch (Exception e1) {
                e1.printStackTrace();
                return null;
            }
        }
        byte[] keyMaterialChunk = new byte[2 + encryptedKeyMaterial.length];
        keyMaterialChunk[0] = (byte) 41;
        keyMaterialChunk[1] = (byte) encryptedKeyMaterial.length;
        System.arraycopy(
                encryptedKeyMaterial,
                0,
                keyMaterialChunk,
                2,
                encryptedKeyMaterial.length);

        byte[] modePayload = new byte[1];
        int paymentModeValue = (payMode == 1) ? 1 : 0;
        modePayload[0] = (byte) paymentModeValue;
        byte[] payModePacket = new byte[2 + modePayload.length];
        payModePacket[0] = (byte) 48;
        payModePacket[1] = (byte) 1;
        System.arraycopy(modePayload, 0, payModePacket, 2, modePayload.length);

        int flagVal = startFlag ? 1 : 0;
        byte[] flagPayload = new byte[1];
        flagPayload[0] = (byte) flagVal;
        byte[] flagPacket = new byte[2 + flagPayload.length];
        flagPacket[0] = (byte) 49;
        flagPacket[1] = (byte) 1;
        System.arraycopy(flagPayload, 0, flagPacket, 2, flagPayload.length);
        Log.e("robin", "sendCI: ++++++4 monetdate" + ByteUtils.byteArrayToHexString(payModePacket));

        int tCLength = 1 + vendorChunk.length + userInfoChunk.length + balanceChunk.length
                + keyMaterialChunk.length + payModePacket.length + flagPacket.length;
        byte[] commandPacket = new byte[tCLength];
        System.arraycopy(
                ByteUtils.hexStringToByteArray("6"),
                0,
                commandPacket,
                0,
                1);
        System.arraycopy(vendorChunk, 0, commandPacket, 1, vendorChunk.length);
        System.arraycopy(
                userInfoChunk,
                0,
                commandPacket,
                1 + vendorChunk.length,
                userInfoChunk.length);
        System.arraycopy(
                balanceChunk,
                0,
                commandPacket,
                1 + vendorChunk.length + userInfoChunk.length,
                balanceChunk.length);
        System.arraycopy(
                keyMaterialChunk,
                0,
                commandPacket,
                1 + vendorChunk.length + userInfoChunk.length + balanceChunk.length,
                keyMaterialChunk.length);
        System.arraycopy(
                payModePacket,
                0,
                commandPacket,
                1 + vendorChunk.length + userInfoChunk.length + balanceChunk.length
                        + keyMaterialChunk.length,
                payModePacket.length);
        System.arraycopy(
                flagPacket,
                0,
                commandPacket,
                1
                        + vendorChunk.length
                        + userInfoChunk.length
                        + balanceChunk.length
                        + keyMaterialChunk.length
                        + payModePacket.length,
                flagPacket.length);
        Log.e("robin", "sendCI\u53d1\u9001\u7684ci\u547d\u4ee4\u4e3a: " + ByteUtils.byteArrayToHexString(commandPacket));
        return commandPacket;
    }

}
