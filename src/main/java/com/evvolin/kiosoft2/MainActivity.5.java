package com.evvolin.kiosoft2;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import androidx.core.content.res.ResourcesCompat;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evvolin.kiosoft2.adapters.HomeCyclesAdapter;
import com.evvolin.kiosoft2.config.AppConfig;
import com.evvolin.kiosoft2.config.ConfigManager;
import com.evvolin.kiosoft2.databinding.ContentMainBinding;
import com.evvolin.kiosoft2.flow.TerminalInfo;
import com.evvolin.kiosoft2.models.RoomStatus;
import com.evvolin.kiosoft2.modules.WbApiModule;
import com.evvolin.kiosoft2.refactor.bt.IBTMainView;
import com.evvolin.kiosoft2.services.BluetoothLeService;
import com.evvolin.kiosoft2.utils.ByteUtils;
import com.evvolin.kiosoft2.utils.CenterDialog;
import com.evvolin.kiosoft2.utils.CommonDialog;
import com.evvolin.kiosoft2.utils.EncryptionFilter;
import com.evvolin.kiosoft2.utils.Utils;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class MainActivity extends BaseActivity implements
        IBTMainView, CenterDialog.OnCenterItemClickListener, View.OnClickListener {
    public static BaseActivity.CycleTimer cycleTimer;
    public long cycleSavedTime;
    public HashMap<String, ArrayList<String>> deviceNameMap;
    public byte[] valueToken;
    public byte[] oldValueToken;
    public byte[] newValueToken;
    public Gson gson;
    public byte[] verifyToken;
    public byte[] verifyResponse;
    public ContentMainBinding binding;
    public HomeCyclesAdapter cyclesAdapter;
    public BluetoothLeService bluetoothService;
    public TerminalInfo terminalInfo;
    public String accountId = "";
    public boolean verifying = false;
    public int btStep = 0;
    public int counter = 0;
    public String pendingText = "";
    public boolean useOldToken = false;
    public boolean skipTokenCheck = false;
    public boolean autoRefresh = true;
    public boolean refreshPending = false;
    public int offlineAttempts = 0;
    public boolean isUpdateRecord = false;
    public String tokenListHex = "";
    public boolean searchDeviceFlag = false;
    public boolean extraFlag = false;
    public View.OnClickListener leftClickListener;
    public View.OnClickListener rightClickListener;
    public View.OnClickListener extraClickListener;

    public final void executeOriginalCommonFlow(byte[] currentByte) {
        EncryptionFilter.get().setSupportRSA();
        // The first four bytes of the outgoing buffer come from bytes 6 to 9 of the old value
        // token, or are zeroed when there is no old token. A non-empty old token must therefore be
        // at least 10 bytes long.
        for (int i = 0; i < 4; i++) {
            if (ByteUtils.isEmpty(oldValueToken)) {
                currentByte[i] = 0;
            } else {
                currentByte[i] = oldValueToken[i + 6];
            }
        }
        Log.e("debuglog", "onReceive没有升级token: " + AppConfig.VALUE_TOKEN_OLD);
        new StringBuilder().append("executeOriginalCommonFlow:").append(Utils.getBalanceFromValue(valueToken, false))
                .append("\n").append(oldValueToken).append("\n").append(ByteUtils.byteArrayToHexString(valueToken));

        // Without a stored old token the flow can only go on when the terminal supports the
        // current network; otherwise status 3 is set and the Bluetooth link is closed.
        if (TextUtils.isEmpty(AppConfig.VALUE_TOKEN_OLD) && !terminalInfo.isSupportCurrentNet()) {
            AppConfig.APP_TRANSACTION_STATUS = 3;

            initTransStatus();

            ui_dialog_tnvalid_token();
            disconnectBt();
        } else {
            useOldToken = true;
            valueToken = oldValueToken;
            verifyToken = currentByte;

            // With points enabled on a main account whose balance is below points times redeem
            // points, the verify payload is replaced by the points-percent bytes. ACCOUNT_BALANCE
            // must parse as an integer here, or parseInt throws.
            if (AppConfig.LOCATION_OPEN_POINTS && TextUtils.isEmpty(BaseActivity.mainId) &&
                    Integer.parseInt(AppConfig.ACCOUNT_BALANCE) < (AppConfig.accountPointsInfo.getPoints()*
                            AppConfig.accountPointsInfo.getRedeem_points())) {
                verifyToken = getPointsPercentBytes();
            }

            // Step 1021 is set only after the GI request has been sent; a failed send ends the
            // session instead.
            if (!bluetoothService.sendData(new byte[]{0x02}, "GI")) {
                ui_dialog_get_noInfo();
                disconnectBt();
            } else {
                btStep = 1021;
                progressBarOff();
            }
        }
    }

    @Override
    @SuppressLint("NonConstantResourceId")
    public void OnCenterItemClick(CenterDialog dialog, View view) {
        int id = view.getId();
        switch (id) {

            case R.id.dialog_privacy_cancel:
                logout(null);
                break;
            // Accepting the privacy terms stores "0" so the dialog stays hidden, and records the
            // current user id.
            case R.id.dialog_privacy_ok:   //同意协议
                AppConfig.SHOW_PIRVACY = "0";
                ConfigManager.savePrivacy(AppConfig.SHOW_PIRVACY);
                new StringBuilder("USER_ID").append(AppConfig.USER_ID);
                ConfigManager.savePrivacyList(AppConfig.USER_ID);
                break;

            default:
                break;
        }
    }

    @SuppressLint("SetTextI18n")
    public final void refreshBalance() {
        Log.e("debuglog", "refreshBalance:AppConfig.APP_SETTING_WALLET: " + AppConfig.APP_SETTING_WALLET);
        Log.e("debuglog", "refreshBalance:AppConfig.APP_SUPPORT_WALLET_LIST.size: " + AppConfig.APP_SUPPORT_WALLET_LIST.size());


        hideCreditCard();
        showTouchNet();
        binding.tvAddCard.setVisibility(View.GONE);
        // The balance is fetched at most once per autoRefresh arm, and only when the network is up
        // and IS_GETBALANCE is set.
        if (AppConfig.IS_GETBALANCE && autoRefresh && Utils.isNetworkAvailable(mContext)) {
            autoRefresh = false;
            fetchNewBalance(4);
        }
        // The wallet switcher appears only for main accounts with at least two successful wallets.
        if (AppConfig.APP_SUCCESS_WALLET_LIST.size() >= 2 && TextUtils.isEmpty(BaseActivity.mainId)) {
            binding.llChangeWallet.setVisibility(View.VISIBLE);
        } else {
            binding.llChangeWallet.setVisibility(View.GONE);
        }

        for (int i = 0; i < AppConfig.APP_SUPPORT_WALLET_LIST.size(); i++) {
            if (AppConfig.APP_SETTING_WALLET.equals(AppConfig.APP_SUPPORT_WALLET_LIST.get(i).getTransType())) {
                AppConfig.APP_SETTING_WALLETNAME = AppConfig.APP_SUPPORT_WALLET_LIST.get(i).getName();
                binding.tvChangeWalletName.setText(AppConfig.APP_SETTING_WALLETNAME);

                AppConfig.APP_SETTING_BALANCE = Utils.formatTouchBalance(AppConfig.APP_SUPPORT_WALLET_LIST.get(i).getBalance() + "");

                if ("success".equals(AppConfig.APP_SUPPORT_WALLET_LIST.get(i).getStatus())) {
                    AppConfig.APP_WALLETCARD_SUCCESS = true;
                } else {
                    AppConfig.APP_WALLETCARD_SUCCESS = false;
                }

                // A card number is taken only for wallet types other than "1"; type "1" uses the
                // token-based balance branch below.
                if (!"1".equals(AppConfig.APP_SETTING_WALLET)) {
                    AppConfig.APP_SETTING_CARDNUM = AppConfig.APP_SUPPORT_WALLET_LIST.get(i).getCardNumber();
                }
            }
        }

        Log.e("debuglog", "1refreshBalance: " + AppConfig.APP_SETTING_WALLET);

        if (!"1".equals(AppConfig.APP_SETTING_WALLET)) {
            Log.e("debuglog", "refreshBalance: 不是kosoft");

            binding.tvPointsBalance.setVisibility(View.GONE);
            binding.ultvTransStatus.setVisibility(View.GONE);
            binding.tvBonusBalance.setVisibility(View.GONE);
            binding.ivAddFunds.setVisibility(View.GONE);

            // Offline with a stored card number longer than one character, the cached balance is
            // still shown even when the wallet status was not success.
            if (!Utils.isNetworkAvailable(mContext) && AppConfig.APP_SETTING_CARDNUM.length() > 1) {
                binding.tvCreditBalance.setText(Utils.formatMoney(AppConfig.APP_SETTING_BALANCE));
                binding.tvCreditBalance.setVisibility(View.VISIBLE);
            } else {
                if (AppConfig.APP_WALLETCARD_SUCCESS) {
                    binding.tvCreditBalance.setText(Utils.formatMoney(AppConfig.APP_SETTING_BALANCE));
                    binding.tvCreditBalance.setVisibility(View.VISIBLE);
                } else {
                    binding.tvCreditBalance.setVisibility(View.GONE);
                    if (AppConfig.APP_SUPPORT_WALLET_LIST.size() == 1) {
                        binding.tvAddCard.setText(getString(R.string.add_onecard) + " " + AppConfig.APP_SETTING_WALLETNAME);
                    } else {
                        binding.tvAddCard.setText(getString(R.string.add_new_account));
                    }

                    binding.tvAddCard.setVisibility(View.VISIBLE);
                }
            }
        } else {

            if (AppConfig.LOCATION_OPEN_POINTS && TextUtils.isEmpty(BaseActivity.mainId) && "1".equals(AppConfig.APP_SETTING_WALLET)) {
                binding.tvPointsBalance.setVisibility(View.VISIBLE);
            } else {
                binding.tvPointsBalance.setVisibility(View.GONE);
            }

            if (TextUtils.isEmpty(BaseActivity.mainId) && !"0".equals(AppConfig.BONUS_BALANCE)) {
                showBonusBalance();
            }

            if (TextUtils.isEmpty(BaseActivity.mainId)) {
                showAddFundsIcon();
            }

            binding.ultvTransStatus.setVisibility(View.GONE);
            binding.tvCreditBalance.setVisibility(View.VISIBLE);

            binding.tvAddCard.setVisibility(View.GONE);

            if (!Utils.isNetworkAvailable(mContext)) {
                initTransStatus();
            }
            // Token checks run when online, or offline while offlineAttempts is zero or less. They
            // are skipped while a verification is already running or skipTokenCheck is set.
            if (Utils.isNetworkAvailable(mContext) || offlineAttempts <= 0) {
                if (!skipTokenCheck) {
                    // A stored token list starts verification; an empty one requests a new token
                    // first.
                    if (!"".equals(AppConfig.TOKEN_LIST)) {
                        if (!verifying)
                            startTokenVerification();
                    } else {
                        if (!verifying)
                            requestToken(1);
                    }
                }
            }
        }
    }

    public final void executeOriginalEncryptionFlow() {
        if (TextUtils.isEmpty(AppConfig.VALUE_TOKEN_NEW) && !terminalInfo.isSupportCurrentNet()) {
            AppConfig.APP_TRANSACTION_STATUS = 3;

            initTransStatus();

            ui_dialog_tnvalid_token();
            disconnectBt();
        } else {
            useOldToken = false;
            valueToken = newValueToken;
            new StringBuilder().append("executeOriginalEncryptionFlow:").append(Utils.getBalanceFromValue(valueToken, false))
                    .append("\n").append(valueToken).append("\n").append(ByteUtils.byteArrayToHexString(valueToken));

            // The shell key is accepted only at exactly 38 characters. Only then is the encrypted
            // key sent as CS and the step moved to 21; any other length ends the session.
            if (null != AppConfig.SHELL_KEY && AppConfig.SHELL_KEY.length() == 38) {
                if (bluetoothService.sendData(ByteUtils.hexStringToByteArray(AppConfig.SHELL_KEY_ENCRYPT), "CS")) {
                    btStep = 21;
                } else {
                    ui_dialog_start_fail();
                    disconnectBt();
                }
            } else {
                ui_dialog_start_fail();
                disconnectBt();
            }
        }
    }

    public final void restoreCycleList() {
        // Restores from storage only when the in-memory list exists and is empty; otherwise the
        // current list is just redrawn. A null list returns at once and the adapter is not
        // touched.
        if (ConfigManager.getCycleList() != null && BaseActivity.cycleList != null && BaseActivity.cycleList.isEmpty()) {
            // Stored form is the JSON list, the separator "/=0=/", then the save time in epoch
            // milliseconds. Anything that does not split into exactly two parts leaves an empty
            // list.
            String[] cycleListAndTime = ConfigManager.getCycleList().split("/=0=/");
            BaseActivity.cycleList = new ArrayList<>();
            if (cycleListAndTime.length == 2) {
                String localCycleListString = cycleListAndTime[0];
                String savedTime = cycleListAndTime[1];
                BaseActivity.cycleList = gson.fromJson(localCycleListString, new TypeToken<List<RoomStatus>>() {
                }.getType());
                if (BaseActivity.cycleList.size() > 0) {
                    // Time elapsed since the list was saved, in milliseconds; it is subtracted
                    // from every entry's remaining time so timers resume from where they would be
                    // now.
                    Long passTime = new Date().getTime() - Long.parseLong(savedTime);
                    List<RoomStatus> cycleLessThanHour = new ArrayList<RoomStatus>();
                    List<RoomStatus> cycleShouldInHour = new ArrayList<RoomStatus>();
                    for (int i = 0; i < BaseActivity.cycleList.size(); i++) {
                        RoomStatus status = BaseActivity.cycleList.get(i);
                        Long remainTime = status.getRemainingTime();
                        // Entries still running keep their in-hour flag and only lose the elapsed
                        // time. Entries past both their time and the extra hour fall through every
                        // branch and are dropped.
                        if (remainTime > passTime && !status.isInHour()) {
                            status.setRemainingTime(remainTime - passTime);
                            status.setInHour(false);
                            cycleLessThanHour.add(status);
                        } else if (remainTime > passTime && status.isInHour()) {
                            status.setRemainingTime(remainTime - passTime);
                            status.setInHour(true);
                            cycleShouldInHour.add(status);
                        } else if (remainTime + 60 * 60 * 1000 > passTime) {
                            // Expired past the saved remaining time but within the following hour:
                            // the hour is counted from the moment remaining time hit zero.
                            // Example: remaining 10 min, passed 25 min, so 60 - (25 - 10) = 45 min
                            // left in the hour window.
                            Long tempTime = 60 * 60 * 1000 - (passTime - remainTime);
                            status.setRemainingTime(tempTime);
                            status.setInHour(true);
                            cycleShouldInHour.add(status);
                        }
                    }
                    // In-hour entries are put ahead of still-running ones, so the adapter shows
                    // that group first.
                    BaseActivity.cycleList.clear();
                    BaseActivity.cycleList.addAll(cycleShouldInHour);
                    BaseActivity.cycleList.addAll(cycleLessThanHour);
                    if (BaseActivity.cycleList.size() > 0) {
                        binding.gMyCyclesGroup.setVisibility(View.VISIBLE);
                    } else {
                        binding.gMyCyclesGroup.setVisibility(View.GONE);
                    }
                    // The pruned list is saved again with a fresh timestamp, so the next restore
                    // measures elapsed time from now and does not subtract the same interval
                    // twice.
                    cycleSavedTime = new Date().getTime();
                    ConfigManager.saveCycleList(gson.toJson(BaseActivity.cycleList) + "/=0=/" + cycleSavedTime);
                    // Old timers are cleared before new ones start; each key is uln, room id and
                    // label id joined by commas, one countdown per cycle ticking every minute.
                    BaseActivity.machineTimerMap.clear();
                    for (int i = 0; i < BaseActivity.cycleList.size(); i++) {
                        cycleTimer = new BaseActivity.CycleTimer(BaseActivity.cycleList.get(i).getRemainingTime(), 60 * 1000L, BaseActivity.statusMap, BaseActivity.parentList, BaseActivity.cycleList.get(i));
                        cycleTimer.start();
                        BaseActivity.machineTimerMap.put(BaseActivity.cycleList.get(i).getUln() + "," + BaseActivity.cycleList.get(i).getRoomId() + "," + BaseActivity.cycleList.get(i).getLabelId(), cycleTimer);
                    }

                    // More than four cycles turns on blue, clickable paging arrows; exactly four
                    // shows gray arrows that do nothing; fewer hides them.
                    if (BaseActivity.cycleList.size() > 4) {
                        Drawable iMLeft = ResourcesCompat.getDrawable(getResources(), R.drawable.click_right_blue, null);
                        binding.ivCyclesClickRight.setImageDrawable(iMLeft);
                        Drawable iLLeft = ResourcesCompat.getDrawable(getResources(), R.drawable.click_left_blue, null);
                        binding.ivCyclesClickLeft.setImageDrawable(iLLeft);
                        binding.ivCyclesClickRight.setVisibility(View.VISIBLE);
                        binding.ivCyclesClickLeft.setVisibility(View.VISIBLE);
                        binding.ivCyclesClickRight.setClickable(true);
                        binding.ivCyclesClickLeft.setClickable(true);
                        binding.ivCyclesClickRight.setOnClickListener(rightClickListener);
                        binding.ivCyclesClickLeft.setOnClickListener(leftClickListener);
                    } else if (BaseActivity.cycleList.size() == 4) {
                        Drawable iMLeft = ResourcesCompat.getDrawable(getResources(), R.drawable.click_right_gray, null);
                        binding.ivCyclesClickRight.setImageDrawable(iMLeft);
                        Drawable iLLeft = ResourcesCompat.getDrawable(getResources(), R.drawable.click_left_gray, null);
                        binding.ivCyclesClickLeft.setImageDrawable(iLLeft);
                        binding.ivCyclesClickRight.setVisibility(View.VISIBLE);
                        binding.ivCyclesClickLeft.setVisibility(View.VISIBLE);
                        binding.ivCyclesClickRight.setClickable(false);
                        binding.ivCyclesClickLeft.setClickable(false);
                    } else {
                        binding.ivCyclesClickRight.setVisibility(View.GONE);
                        binding.ivCyclesClickLeft.setVisibility(View.GONE);
                    }
                    cyclesAdapter.updateAdapter(BaseActivity.cycleList);
                }
            }
        } else {
            if (BaseActivity.cycleList == null) {
                return;
            }
            if (BaseActivity.cycleList.size() > 0) {
                binding.gMyCyclesGroup.setVisibility(View.VISIBLE);
            } else {
                binding.gMyCyclesGroup.setVisibility(View.GONE);
            }
            if (BaseActivity.cycleList.size() > 4) {
                Drawable iMLeft = ResourcesCompat.getDrawable(getResources(), R.drawable.click_right_blue, null);
                binding.ivCyclesClickRight.setImageDrawable(iMLeft);
                Drawable iLLeft = ResourcesCompat.getDrawable(getResources(), R.drawable.click_left_blue, null);
                binding.ivCyclesClickLeft.setImageDrawable(iLLeft);
                binding.ivCyclesClickRight.setVisibility(View.VISIBLE);
                binding.ivCyclesClickLeft.setVisibility(View.VISIBLE);
                binding.ivCyclesClickRight.setClickable(true);
                binding.ivCyclesClickLeft.setClickable(true);
                binding.ivCyclesClickRight.setOnClickListener(rightClickListener);
                binding.ivCyclesClickLeft.setOnClickListener(leftClickListener);
            } else if (BaseActivity.cycleList.size() == 4) {
                Drawable iMLeft = ResourcesCompat.getDrawable(getResources(), R.drawable.click_right_gray, null);
                binding.ivCyclesClickRight.setImageDrawable(iMLeft);
                Drawable iLLeft = ResourcesCompat.getDrawable(getResources(), R.drawable.click_left_gray, null);
                binding.ivCyclesClickLeft.setImageDrawable(iLLeft);
                binding.ivCyclesClickRight.setVisibility(View.VISIBLE);
                binding.ivCyclesClickLeft.setVisibility(View.VISIBLE);
                binding.ivCyclesClickRight.setClickable(false);
                binding.ivCyclesClickLeft.setClickable(false);
            } else {
                binding.ivCyclesClickRight.setVisibility(View.GONE);
                binding.ivCyclesClickLeft.setVisibility(View.GONE);
            }
        }
        cyclesAdapter.updateAdapter(BaseActivity.cycleList);
    }

    public final void requestReferralBonus() {
        progressBarOn();
        WbApiModule.updateReferring(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                progressBarOff();
                JSONObject object = new JSONObject();
                try {
                    // Non-200 replies are parsed from the error body. A parse failure leaves an
                    // empty object, so success is false and nothing follows.
                    if (response.code() == 200) {
                        String json = response.body().string();
                        object = new JSONObject(json);
                    } else {
                        object = new JSONObject(response.errorBody().string());
                    }

                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }

                if ("true".equals(object.optString("success"))) {
                    onReferralUpdated(MainActivity.this);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                progressBarOff();

                CommonDialog.openSingleDialog(mContext, getString(R.string.err_get_referral_bonus), "");
            }
        });
    }

    public final void onVerifyComplete() {
        // Runs only at step 31; calls made at any other step are ignored.
        if (btStep != 31) {
            return;
        }
        progressBarOff();
        try {
            byte[] response = verifyResponse;
            byte[] packed = Utils.packVerify(response);
            if (TextUtils.isEmpty(BaseActivity.mainId)) {
                // The value token is saved before the three token fields are reloaded from
                // AppConfig, so the reloaded values already hold the new token. It is saved only
                // when mainId is empty.
                ConfigManager.saveValueToken(Utils.getMyTFromTs(packed), useOldToken);
            }
            valueToken = ByteUtils.hexStringToByteArray(AppConfig.VALUE_TOKEN);
            oldValueToken = ByteUtils.hexStringToByteArray(AppConfig.VALUE_TOKEN_OLD);
            newValueToken = ByteUtils.hexStringToByteArray(AppConfig.VALUE_TOKEN_NEW);
            if (TextUtils.isEmpty(BaseActivity.mainId)) {
                ConfigManager.saveValueToken(Utils.getMyTFromTs(packed), useOldToken);
            }
            String acntBal = Utils.getBalanceFromValue(valueToken, false);
            new StringBuilder().append("acntBal===").append(acntBal);
            ConfigManager.saveAcntBalance(acntBal);
            if (TextUtils.isEmpty(BaseActivity.mainId)) {
                updateBalances(acntBal);
                showAddFundsIcon();
            } else {
                ConfigManager.saveAcntBalance(acntBal);
                binding.tvCreditBalance.setText(Utils.formatMoney(acntBal));
                binding.ivAddFunds.setVisibility(View.GONE);
            }
            String tsTmp = ByteUtils.byteArrayToHexString(packed);
            ConfigManager.saveTokenList(tsTmp);
            tokenListHex = tsTmp;
            // Marks the record as an update when the response is longer than 6 bytes and byte 5 is
            // not 17.
            isUpdateRecord = response.length > 6 && response[5] != 17;
            // Online, the token list is verified again straight away. Offline, the record is kept
            // locally for later, and the dialog flag is set to false.
            if (Utils.isNetworkAvailable(mContext)) {
                searchDeviceFlag = true;
                startTokenVerification();
                ConfigManager.saveNeedShowDialog(true);
            } else {
                saveTransactionRecord(isUpdateRecord, tokenListHex);
                ConfigManager.saveNeedShowDialog(false);
            }
            //解绑
            Method method = bluetoothService.getClass().getDeclaredMethod("unexpectedClose");
            method.setAccessible(true);
            method.invoke(bluetoothService);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void checkCutOffDate(String guid) {
        WbApiModule.getCutOffDate(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response.code() == 200) {
                        String json = response.body().string();
                        JSONObject object = new JSONObject(json);
                        // The lock state is applied only when both the HTTP code and status_code
                        // are 200; network failure is ignored.
                        if (object.getInt("status_code") == 200) {
                            setLocked(MainActivity.this, object.getBoolean("data"));
                        }
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        }, guid);
    }

    /**
     * Each account keeps one list. Plain tokens are appended, while at most one "UPDATE-" entry is
     * kept and replaced in place. The whole map is then written to file as JSON.
     */
    public final void saveTransactionRecord(boolean isDetergent, String token) {
        if (!isDetergent) {
            ArrayList<String> deviceNames = deviceNameMap != null
                    && deviceNameMap.get(accountId) != null
                    ? deviceNameMap.get(accountId)
                    : new ArrayList<>();
            deviceNames.add(token);
            // If deviceNameMap is null, the ternary above gives a new list but put throws
            // NullPointerException, so the map has to be set up before this is called.
            deviceNameMap.put(accountId, deviceNames);
        } else {
            String updateLog = "UPDATE-" + token;
            ArrayList<String> deviceNames = deviceNameMap != null
                    && deviceNameMap.get(accountId) != null
                    ? deviceNameMap.get(accountId)
                    : new ArrayList<>();
            if (deviceNames.size() != 0) {
                boolean isChange = false;
                for (int i = 0; i < deviceNames.size(); i++) {
                    if (deviceNames.get(i).startsWith("UPDATE-")) {
                        deviceNames.set(i, updateLog);
                        isChange = true;
                        break;
                    }
                }
                if (!isChange) {
                    deviceNames.add(updateLog);
                }
            } else {
                deviceNames.add(updateLog);
            }
            deviceNameMap.put(accountId, deviceNames);
        }
        Utils.writeStringToFile(gson.toJson(deviceNameMap));
    }

}
