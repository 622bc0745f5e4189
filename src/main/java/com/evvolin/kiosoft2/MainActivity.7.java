package com.evvolin.kiosoft2;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.PopupWindow;
import androidx.fragment.app.FragmentManager;

import com.alibaba.fastjson.JSON;
import com.evvolin.kiosoft2.config.AppConfig;
import com.evvolin.kiosoft2.config.ConfigManager;
import com.evvolin.kiosoft2.databinding.ContentMainBinding;
import com.evvolin.kiosoft2.flow.TerminalInfo;
import com.evvolin.kiosoft2.models.CoinCollectionResponse;
import com.evvolin.kiosoft2.models.QRCodeResponse;
import com.evvolin.kiosoft2.models.QRCodeTimeoutBySave;
import com.evvolin.kiosoft2.models.UploadReaderInfo;
import com.evvolin.kiosoft2.modules.WbApiModule;
import com.evvolin.kiosoft2.refactor.bt.IBTMainView;
import com.evvolin.kiosoft2.responseModels.HistoryRecord;
import com.evvolin.kiosoft2.responseModels.ShellKeyResponse;
import com.evvolin.kiosoft2.responseModels.TokenResponse;
import com.evvolin.kiosoft2.services.BluetoothLeService;
import com.evvolin.kiosoft2.utils.AutoRefillErrorDialog;
import com.evvolin.kiosoft2.utils.ByteUtils;
import com.evvolin.kiosoft2.utils.CenterDialog;
import com.evvolin.kiosoft2.utils.CommonDialog;
import com.evvolin.kiosoft2.utils.Encrypt;
import com.evvolin.kiosoft2.utils.EncryptionFilter;
import com.evvolin.kiosoft2.utils.StartMachineTipsDialog;
import com.evvolin.kiosoft2.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends BaseActivity implements IBTMainView, CenterDialog.OnCenterItemClickListener, View.OnClickListener {
    public ContentMainBinding binding;
    public Long lastTickTime = 0L;
    public String pendingDevice;
    public String deviceAddress;
    public boolean isVendingMachine;
    public boolean fixedAmountMode;
    public TerminalInfo terminalInfo;
    public boolean supportRsa = false;
    public boolean supportReader = false;
    public boolean supportPulseMachine = false;
    public boolean supportNativeBalance;
    public boolean supportNewPulseMachine = false;
    public int machineTypeId = 1;
    public boolean terminalFlag = false;
    public boolean btConnected = false;
    public String balanceAmount = "0";
    public byte[] viRandom;
    public String keyMaterial = "";
    public BluetoothLeService bluetoothService;
    public boolean cardPresent = false;
    public int connectionState;
    public String creditToken = "";
    public int amount;
    public int callbackCounter;
    public Dialog dialog;
    public int bannerLoaded = 0;
    public boolean cycleDone = false;
    public Dialog dialog2;
    public ProgressDialog progressDialog;
    public int progressStep;
    public int payMode = 1;
    public PopupWindow popupWindow;
    public boolean requestingToken = false;
    public int baseOffset = 0;
    public int bonusPoints = 0;
    public boolean encryptedFlow = false;
    public boolean sessionFlag = false;
    public int chargeAmount = 0;
    public boolean pendingFlag = false;
    public byte[] flagBytes;
    public byte[] balanceBytes;
    public byte[] firstBalanceBytes;
    public byte[] newTokenBytes;
    public byte[] payloadBytes;
    public StringBuffer dataBuffer;
    public StringBuffer receiveBuffer;
    public HashMap<String, ArrayList<String>> stringListMap;
    public CountDownTimer countDownTimer;
    public View.OnClickListener clickListener;
    public Callback<CoinCollectionResponse> coinCollectionCallback;

    public final Callback<TokenResponse> oldTokenCallback;

    public final Callback<TokenResponse> tokenCallback;

    public byte[] lastCommand;
    public final Callback<ShellKeyResponse> shellKeyCallback;

    public final void fetchPublicKey(Map<String, String> scopeMap) {
        WbApiModule.getCertificatePublicKey(new Callback<ResponseBody>() {
            
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response.code() == 200) {
                        JSONObject json = new JSONObject(response.body().string());
                        int status = json.getInt("status");
                        if (status == 200) {
                            // Decode the public key
                            String decodedKey = Encrypt.aesDecode(json.getString("message"), getAesKey(MainActivity.this));
                            Log.e("mainlog", "onResponse: " + decodedKey);
                            // This keeps the text up to one character past the last "-", which
                            // removes whatever follows the key. A string with no "-" gives a
                            // lastIndexOf of -1, so only its first character remains.
                            String publicKeyWithoutRemark=decodedKey.substring(0,decodedKey.lastIndexOf("-")+2);
                            ConfigManager.savePublicKey(Base64.encodeToString(publicKeyWithoutRemark.getBytes("UTF-8"), Base64.NO_WRAP));
                            AppConfig.IS_GETBALANCE=true;
                            applyStatusCode(MainActivity.this, 3);
                        }
                    } else {
                        // An empty saved key marks that the fetch failed; this covers a non-200
                        // HTTP code, a parse error and a network failure alike. A non-200 status
                        // in the body leaves the stored key unchanged.
                        ConfigManager.savePublicKey("");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ConfigManager.savePublicKey("");
                }
            }

            
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                ConfigManager.savePublicKey("");
            }
        }, scopeMap);
    }

    // Build the authentication packet
    public final byte[] buildAuthPacket() {
        byte[] messageBytes = "12345678".getBytes();
        byte[] encryptedData = encryptCommand(messageBytes, true);
        byte[] packet = new byte[messageBytes.length + 1 + encryptedData.length];
        System.arraycopy(messageBytes, 0, packet, 0, messageBytes.length);
        // The packet is the plain message, then a zero separator byte, then the encrypted message.
        packet[messageBytes.length] = (byte) 0;
        System.arraycopy(encryptedData, 0, packet, messageBytes.length + 1, encryptedData.length);
        return packet;
    }

    // Save QR Code timeout data
    public final void saveQrCodeTimeout(QRCodeResponse qrResponse) {
        Map<String, String> requestParam = new HashMap<>();
        requestParam.put("user_id", AppConfig.USER_ID);
        requestParam.put("token", AppConfig.USER_TOKEN);
        requestParam.put("sub_id", "");
        requestParam.put("page", "1");
        requestParam.put("limit", "10");

        WbApiModule.getHistoryRecord(requestParam, new Callback<HistoryRecord>() {
            
            public void onResponse(Call<HistoryRecord> call, Response<HistoryRecord> response) {
                progressBarOff();
                // The server's Date header is used as the reference time. Without it nothing is
                // saved, but the QR code is still handled with the local timestamp.
                Date header = response.headers().getDate("Date");
                String timestamp = String.valueOf(System.currentTimeMillis() / 1000);

                if (response.body() != null && response.body().getStatus() == 200) {
                    List<HistoryRecord.SubBean> historyData = response.body().getData();
                    if (historyData != null && historyData.size() > 0) {
                        String transactionTime = historyData.get(0).getTransaction_time();
                        if (header != null) {
                            StringBuilder sb = new StringBuilder();
                            sb.append("header.getData=").append(header).append("::").append(header.getTime());

                            QRCodeTimeoutBySave saveData = new QRCodeTimeoutBySave(AppConfig.USER_ID, header.getTime(), transactionTime);
                            saveData.setSn(qrResponse.getSn());
                            saveData.setVp(qrResponse.getVp());
                            saveData.setSe(qrResponse.getSe());
                            saveData.setTs(timestamp);

                            sb = new StringBuilder();
                            sb.append("save=").append(saveData.toString());
                            ConfigManager.saveQRCodeTimeout(saveData);
                        }
                    }
                }
                // This runs whether or not history was saved, so the QR flow always proceeds.
                handleQrCode(MainActivity.this, qrResponse, timestamp);
                refreshScreen(MainActivity.this);
            }

            
            public void onFailure(Call<HistoryRecord> call, Throwable t) {
                progressBarOff();
                String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
                handleQrCode(MainActivity.this, qrResponse, timestamp);
                refreshScreen(MainActivity.this);
            }
        });
    }

    // Send coin collection result
    public final void sendCoinCollection(byte[] data) {
        // Three leading bytes and two trailing bytes are dropped, then two more leading bytes, so
        // 7 bytes are removed overall. For example, a 20-byte frame yields 13 bytes of data. Input
        // shorter than 7 bytes makes an array size negative and throws.
        byte[] payload = new byte[data.length - 5];
        System.arraycopy(data, 3, payload, 0, payload.length);
        byte[] trimmed = new byte[payload.length - 2];
        System.arraycopy(payload, 2, trimmed, 0, trimmed.length);
        String encodedData = ByteUtils.byteArrayToHexString(trimmed);
        Log.e("mainlog", "sendCoinCollectResult: ");
        WbApiModule.doCoinCollection(coinCollectionCallback, encodedData);
    }

    // Check referring balance and show dialog
    public final void checkReferringBalance() {
        progressBarOn();
        WbApiModule.getReferring(new retrofit2.Callback<ResponseBody>() {
            
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                progressBarOff();
                try {
                    JSONObject json = (response.code() == 200) ? new JSONObject(response.body().string()) : new JSONObject(response.errorBody().string());
                    if ("true".equals(json.optString("success"))) {
                        String amount = json.optString("amount");
                        // The amount arrives in minor units, and a decimal point is inserted
                        // before the last two digits, so "1250" becomes "12.50". Fewer than two
                        // digits makes substring throw.
                        String amountFormatted = amount.substring(0, amount.length() - 2) + "." + amount.substring(amount.length() - 2);
                        // For French on API 24 and above, the currency sign follows the amount;
                        // otherwise it precedes it.
                        String message = AppConfig.CURRENT_LANGUAGE.equals("fr") && Build.VERSION.SDK_INT >= 24
                                ? getString(R.string.main_activity_24) + amountFormatted + getString(R.string.currency_sign)
                                : getString(R.string.main_activity_24) + getString(R.string.currency_sign) + amountFormatted + " .";

                        CommonDialog.openDoubleDialog(
                                mContext,
                                getString(R.string.dialog_ok),
                                "",
                                getString(R.string.main_activity_23),
                                message,
                                (dialogInterface, which) -> MainActivity.onReferringConfirmed(MainActivity.this),
                                null,
                                null
                        );
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }
            }


            
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                progressBarOff();
            }
        });
    }

    // Build price packet for the transaction
    public final byte[] buildPricePacket() {
        if (cardPresent) {
            balanceAmount = "" + amount;
        }
        // Integer.parseInt throws NumberFormatException on a non-numeric or empty balanceAmount,
        // and that is outside the try block. When a card is present, the amount field overrides
        // the balance.
        byte[] priceBytes = ByteUtils.Int2Bytes_LE(Integer.parseInt(balanceAmount));
        Log.e("mainlog", "sendEAbtGetPrice: " + balanceAmount);
        Log.e("mainlog", "sendEA1: " + payMode);
        // Bytes 0 to 3 hold the price in little-endian order and bytes 4 to 7 stay zero, giving an
        // 8-byte block. For example, a price of 250 becomes FA 00 00 00 00 00 00 00.
        byte[] payload = new byte[8];
        System.arraycopy(priceBytes, 0, payload, 0, priceBytes.length);
        for (int i = 4; i < 8; i++) {
            payload[i] = 0;
        }
        // This appends the first 8 characters to keyMaterial on every call, so calling the method
        // twice keeps growing the key; a 16-character value becomes 24, then 32. keyMaterial must
        // hold at least 8 characters or substring throws.
        keyMaterial = keyMaterial + keyMaterial.substring(0, 8);
        byte[] fullKey = ByteUtils.hexStringToByteArray(ByteUtils.strTo16(keyMaterial));
        Log.e("mainlog", "sendEA2: ");
        try {
            // A null return means encryption failed, and callers must handle that case.
            return Encrypt.encodevi(payload, fullKey);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // Retry fetching the shell key if necessary
    public final void retryShellKey() {
        // After three retries the session is torn down; the counter is reset first so a later
        // login starts fresh.
        if (callbackCounter > 2) {
            disconnectBtUN();
            callbackCounter = 0;
            logout(getString(R.string.err_session_expired_msg));
        } else {
            callbackCounter++;
            WbApiModule.getShellKey(shellKeyCallback);
        }
    }

    // Build vend packet
    public final byte[] buildVendPacket() {
        Log.e("mainlog", "sendLP: ");
        try {
            HashMap<String, String> postParam = new HashMap<>();
            postParam.put("trans_type", "1");
            postParam.put("user_id", AppConfig.USER_ID);
            postParam.put("main_id", "");
            postParam.put("card_number", "");
            postParam.put("vend_price", chargeAmount + "");
            String jsonStr = JSON.toJSONString(postParam);
            byte[] hexData = ByteUtils.hexStringToByteArray(ByteUtils.strTo16(jsonStr));
            // The length prefix is stored in a single byte, so hex data longer than 127 bytes
            // wraps to a negative value and longer than 255 bytes is truncated.
            byte[] buffer = new byte[hexData.length + 3];
            Log.e("mainlog", "sendCI: vendorIdData:" + AppConfig.VENDOR_ID);
            buffer[0] = (byte) 1;
            buffer[1] = (byte) 39;
            buffer[2] = (byte) hexData.length;
            System.arraycopy(hexData, 0, buffer, 3, hexData.length);
            return buffer;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // With RSA support, subtract the base offset (never going below zero)
    public final int subtractOffset(int value) {
        if (!supportRsa) {
            return value;
        }
        // With RSA support the result is clamped at zero. For example, 30 with an offset of 50
        // gives 0, and 80 gives 30.
        return value >= baseOffset ? value - baseOffset : 0;
    }

    // Build packet for machine status
    public final byte[] buildSePacket() {
        Log.e("mainlog", "sendsE: ");
        // The packet is sized from the old balanceBytes, but the bytes copied in are the array
        // chosen on the next line. If firstBalanceBytes or newTokenBytes differs in length from
        // balanceBytes, the second arraycopy throws IndexOutOfBoundsException.
        byte[] packet = new byte[lastCommand.length + balanceBytes.length];
        System.arraycopy(lastCommand, 0, packet, 0, lastCommand.length);
        // This reassigns the balanceBytes field as a side effect, so later readers see
        // firstBalanceBytes in the encrypted flow and newTokenBytes otherwise.
        balanceBytes = encryptedFlow ? firstBalanceBytes : newTokenBytes;
        System.arraycopy(balanceBytes, 0, packet, lastCommand.length, balanceBytes.length);
        StringBuilder sb = new StringBuilder();
        // Only the hex form of balanceBytes would be logged, so the builder has no output and can
        // be dropped without changing the packet.
        sb.append("send SE:").append(Utils.getBalanceFromValue(balanceBytes, false)).append("\n")
                .append(balanceBytes).append("\n")
                .append(ByteUtils.byteArrayToHexString(balanceBytes));
        return packet;
    }

    // Get remaining minutes for the device
    public final int getRemainingMinutes(String deviceName) {
        int minutes = 0;
        for (int i = 0; i < cycleList.size(); i++) {
            if (cycleList.get(i).getDeviceName().equals(deviceName)) {
                // The remaining time is in milliseconds and is rounded up to whole minutes, so
                // 61000 ms gives 2. If several entries match, the last one wins, and 0 is returned
                // when none match.
                minutes = (int) Math.ceil(cycleList.get(i).getRemainingTime() / 60000.0f);
            }
        }
        return minutes;
    }

    // Build initialization packet
    public final byte[] buildInitPacket() {
        // Per-session counters and receive buffers are reset before each new handshake, so
        // leftover data from the previous connection is not mixed in.
        baseOffset = 0;
        bonusPoints = 0;
        sessionFlag = false;
        cycleDone = false;
        dataBuffer.setLength(0);
        receiveBuffer.setLength(0);

        // The packet is laid out as vendor ID, then the 3-byte tag, then 2 marker bytes, then 24
        // random bytes, then a trailing 4. That totals vendor length + 6 + 24, which leaves room
        // for the final byte only because fastRandomNumber returns exactly 24 single-byte
        // characters.
        byte[] packet = new byte[AppConfig.VENDOR_ID.length() + 6 + 24];
        byte[] vendorIdBytes = AppConfig.VENDOR_ID.getBytes();
        byte[] tagBytes = "TTI".getBytes();
        String randomNumber = EncryptionFilter.get().fastRandomNumber(24);
        // The first random byte modulo 9 gives an offset of 0 to 8, so the 16-character slice ends
        // at index 24 at most and stays inside the 24-character string. A negative byte would make
        // the offset negative and substring would throw.
        int randomSize = randomNumber.getBytes()[0] % 9;
        pendingDevice = randomNumber.substring(randomSize, randomSize + 16);
        // The 16 characters plus their first 8 characters give 24 characters. This value is later
        // passed to ByteUtils.getVIRandom.
        pendingDevice = pendingDevice + pendingDevice.substring(0, 8);
        byte[] randomBytes = randomNumber.getBytes();

        int startPos = 0;
        System.arraycopy(vendorIdBytes, 0, packet, startPos, vendorIdBytes.length);
        startPos += vendorIdBytes.length;
        System.arraycopy(tagBytes, 0, packet, startPos, tagBytes.length);
        startPos += tagBytes.length;
        packet[startPos++] = (byte) 155;
        packet[startPos++] = (byte) 207;
        System.arraycopy(randomBytes, 0, packet, startPos, randomBytes.length);
        packet[startPos + randomBytes.length] = (byte) 4;
        return packet;
    }

    // Request token from server
    public final void requestToken(int tokenOnCreate) {
        showProgress();
        new Thread() {
            public void run() {
                super.run();
                // Five one-second ticks post message 273 to drive the progress display. The thread
                // stops once progressStep reaches 5, so progressStep must be lowered before each
                // call or the loop ends at once.
                while (progressStep < 5) {
                    try {
                        sleep(1000L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    progressStep++;
                    getHandler(MainActivity.this).sendEmptyMessage(273);
                }
            }
        }.start();
        requestingToken = true;
        if (tokenOnCreate == 1) {
            if (!progressDialog.isShowing()) {
                if (!progressBar.isShown()) {
                    progressBarOn();
                }
            }
        }
        connectionState = tokenOnCreate;
        Log.e("mainlog", "2onItemClick:mainId:为 " + mainId);
        StringBuilder sb = new StringBuilder();
        sb.append("getToken:tokenOnCreate=").append(tokenOnCreate);
        // The main-account endpoints are used for mode 3, or for mode 2 when there is no mainId.
        // Both the old and new token calls are always sent together.
        if ((TextUtils.isEmpty(mainId) && connectionState == 2) || connectionState == 3) {
            WbApiModule.getTokenoldMainAccount(oldTokenCallback, mainId);
            WbApiModule.getTokenMainAccount(tokenCallback, mainId);
        } else {
            WbApiModule.getTokenold(oldTokenCallback, mainId);
            WbApiModule.getToken(tokenCallback, mainId);
        }
    }

    public final void markReferred() {
        WbApiModule.setReferredMark(
                new retrofit2.Callback<ResponseBody>() {
                    
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        progressBarOff();
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject = (response.code() == 200)
                                    ? new JSONObject(response.body().string())
                                    : new JSONObject(response.errorBody().string());

                            if ("true".equals(jsonObject.optString("success"))) {
                                ConfigManager.saveReferred("1", "1");
                                onReferredMarked(MainActivity.this);
                            }
                        } catch (JSONException | IOException e) {
                            e.printStackTrace();
                        }
                    }

                    
                    public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                        progressBarOff();
                    }
                }
        );
    }

    public final void fetchUploadToken() {
        WbApiModule.getCurrentToken(new Callback<UploadReaderInfo>() {
            
            public void onResponse(Call<UploadReaderInfo> call, retrofit2.Response<UploadReaderInfo> response) {
                if (response.body() != null) {
                    if (response.body().getStatus_code() == 200) {
                        AppConfig.UPLOADREADER_TOKEN = response.body().getToken();
                        sendReaderInfo(MainActivity.this);
                        refreshReaderInfo(MainActivity.this);
                    }
                }
            }

            
            public void onFailure(Call<UploadReaderInfo> call, Throwable t) {
            }
        });
    }

    public final void showAutoRefillError() {
        FragmentManager fragmentManager1 = getSupportFragmentManager();
        String TAG1 = AutoRefillErrorDialog.TAG;

        // Check if the dialog is already added to prevent duplicates
        AutoRefillErrorDialog dialogFragment1 = (AutoRefillErrorDialog) fragmentManager1.findFragmentByTag(TAG1);
        if (dialogFragment1 == null) {
            dialogFragment1 = AutoRefillErrorDialog.newInstance("");
        }

        dialogFragment1.setOnButtonClickListener(new AutoRefillErrorDialog.OnButtonClickListener() {
            @Override
            public void onButtonClicked() {
                Intent intent = new Intent(MainActivity.this, CreditActivity.class);
                startActivity(intent);
                finish();
            }
        });

        // Check if the dialog is already showing before trying to dismiss it
        if (dialogFragment1.isShowing()) {
            dialogFragment1.dismiss();
        }

        dialogFragment1.show(fragmentManager1, TAG1);

        dialogFragment1.setCancelable(false);
    }


    public final void handleDeviceInfo(byte[] deviceInfo, byte[] sessionKey) {
        // All capability flags are cleared first, so short device info leaves every feature off.
        supportNativeBalance = false;
        supportRsa = false;
        supportReader = false;
        supportPulseMachine = false;
        supportNewPulseMachine = false;
        fixedAmountMode = false;
        terminalFlag = false;


        // The session key is taken from bytes 6 to 9 of balanceBytes. When balanceBytes is empty,
        // the caller's sessionKey is kept as it is.
        AppConfig.ACCOUNT_BALANCE = Utils.getBalanceFromValue(balanceBytes, false);

        // 取session key
        for (int i = 0; i < 4; i++) {
            if (!ByteUtils.isEmpty(balanceBytes)) {
                sessionKey[i] = balanceBytes[i + 6];
            }
        }
        this.payloadBytes = sessionKey;


        // A length of 9 passes this check, yet the copy reads index 9 and needs at least 10 bytes.
        if (deviceInfo.length >= 9) {
            flagBytes = new byte[1];
            System.arraycopy(deviceInfo, 9, flagBytes, 0, 1);

            fixedAmountMode = ByteUtils.getSupportNewTopOff(deviceInfo);
            isVendingMachine = ByteUtils.getSupportVendingMachine(deviceInfo);
            supportPulseMachine = ByteUtils.getSupportPulseMachine(deviceInfo);
            machineTypeId = ByteUtils.getVIMachineType(deviceInfo);
            supportNativeBalance = ByteUtils.getSupportNativeBalance(deviceInfo);
            supportNewPulseMachine = ByteUtils.isSupportNewPulseMachine(deviceInfo);
            //机器是否支持加密流程
            supportRsa = EncryptionFilter.get().isSupportRSA(deviceInfo);
            Log.e("mainlog", "是否支持isSupportRSA：" + supportRsa);
            Log.e("mainlog", "NewIsNetworkFlow：" + supportPulseMachine);
            Log.e("mainlog", "isSupportReader: " + ByteUtils.isSupportReader(deviceInfo));
            Log.e("mainlog", "支持加密key: " + ByteUtils.isSupportserrionkey(deviceInfo));
            Log.e("mainlog", "isSupportNewTopOff: " + fixedAmountMode);
            supportReader = ByteUtils.isSupportReader(deviceInfo);
            terminalInfo = new TerminalInfo(deviceInfo);
            if (terminalInfo.isSupportBTSessionKey()) {
                Log.e("mainlog", "getVIRandom: " + Arrays.toString(ByteUtils.getVIRandom(deviceInfo, pendingDevice)));
                viRandom = ByteUtils.getVIRandom(deviceInfo, pendingDevice);
            } else {
                viRandom = null;
            }

            // When session-key support is set but no VI random could be derived, the method
            // returns before either flow starts.
            if (terminalInfo.isSupportBTSessionKey() && ByteUtils.isEmpty(viRandom)) {
                return;
            }
        } else {
            terminalInfo = new TerminalInfo(new byte[0]);
        }

        if (!terminalInfo.isSupportRSA()) {
            runOriginalCommonFlow(sessionKey);
        } else {
            runOriginalEncryptionFlow();
        }
    }

    public final void showBonusBalance() {
        if ("1".equals(AppConfig.APP_SETTING_WALLET)) {
            binding.tvBonusBalance.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void btConnectCancel() {
        Log.e("mainlog", "bt connect cancel: ");
        DrawableCanOpen();
        hideBtConnectLayout();
        rl_bt_message.setVisibility(View.GONE);
    }

    @Override
    public void btConnectOk() {
        Log.e("mainlog", "bt connect Ok: ");
        DrawableCanOpen();
        rl_bt_message.setVisibility(View.GONE);
        btConnected = true;

        // Banner state 3 opens the top-off dialog and state 11 opens the cycle selection. Any
        // other state shows the start tips dialog and connects to the stored address.
        if (bannerLoaded == 3) {
            showSingleTopOffDialog();
        } else if (bannerLoaded == 11) {
            showCycleSelectDialog();
        } else {
            FragmentManager fragmentManager1 = getSupportFragmentManager();
            String TAG1 = StartMachineTipsDialog.TAG;
            // Check if the dialog is already added to prevent duplicates
            StartMachineTipsDialog dialogFragment1 = (StartMachineTipsDialog) fragmentManager1.findFragmentByTag(TAG1);
            if (dialogFragment1 == null) {
                dialogFragment1 = StartMachineTipsDialog.newInstance("");
            }

            dialogFragment1.setOnButtonClickListener(() -> noOpSimple());

            // Check if the dialog is already showing before trying to dismiss it
            if (dialogFragment1.isShowing()) {
                dialogFragment1.dismiss();
            }

            dialogFragment1.show(fragmentManager1, TAG1);

            dialogFragment1.setCancelable(false);
            showBtConnectView();
            bluetoothService.connect(deviceAddress);
        }
    }

    public final boolean hasCardNumber() {
        // This is true even when CARD_NO is null.
        return !"".equals(AppConfig.CARD_NO);
    }

    public final void showAddFundsIcon() {
        if ("1".equals(AppConfig.APP_SETTING_WALLET)) {
            binding.ivAddFunds.setVisibility(View.VISIBLE);
        }
    }

}
