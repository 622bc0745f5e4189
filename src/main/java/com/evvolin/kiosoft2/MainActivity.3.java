package com.evvolin.kiosoft2;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import androidx.fragment.app.FragmentManager;

import com.alibaba.fastjson.JSON;
import com.evvolin.kiosoft2.config.AppConfig;
import com.evvolin.kiosoft2.config.ConfigManager;
import com.evvolin.kiosoft2.dialog.AlertDialog;
import com.evvolin.kiosoft2.models.PolicyVersionResponse;
import com.evvolin.kiosoft2.models.QRCodeResponse;
import com.evvolin.kiosoft2.modules.WbApiModule;
import com.evvolin.kiosoft2.refactor.bt.IBTMainView;
import com.evvolin.kiosoft2.utils.CenterDialog;
import com.evvolin.kiosoft2.utils.CommonDialog;
import com.evvolin.kiosoft2.utils.Encrypt;
import com.evvolin.kiosoft2.utils.StartMachineTipsDialog;
import com.evvolin.kiosoft2.utils.Utils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Timer;

import okhttp3.ResponseBody;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends BaseActivity implements IBTMainView, CenterDialog.OnCenterItemClickListener, View.OnClickListener{

    public String deviceAddress;
    public AlertDialog searchDialog;
    public Dialog cycleDialog;
    public ProgressDialog progressDialog;
    public Dialog tipsDialog;
    public Dialog confirmDialog;
    public Dialog messageDialog;
    public Timer scanTimer;
    public Dialog cycleSelectDialog;
    public String machineName;
    public long deadlineMillis;
    public int commandCount = 0;
    public String accountId = "";
    public int connectState = 1;
    public int retryCount = 0;
    public int selectedMode = 1;
    public boolean btReady = false;
    public String statusText = "";
    public String qrDecryptKey = "";
    public String machineNumber = "";
    public String machineType = "";
    public boolean deviceFound = false;
    public boolean firstRun = false;
    public boolean topOffPending = false;
    public boolean autoConnect = false;
    public String lastBtName = "";
    public int scanCount = 0;
    public String pendingCommand = null;
    public String amountText = "";
    public String cycleText = "";
    public String priceText = "";
    public boolean dialogShown = false;
    public boolean needRefresh = false;
    public View.OnClickListener clickListener;
    public final Callback<PolicyVersionResponse> policyVersionCallback;

    /**
     * Sends a deduction request for amountNum to the server. Every early exit and failure path
     * posts message 288 to the handler, so the caller always gets a reply signal. amountNum must
     * parse as an int, or Integer.parseInt throws before any request goes out.
     */
    public final void deductMoney(String amountNum) {

        if (!Utils.isNetworkAvailable(mContext)) {
            Log.e("robin", "onReceive: 没有网络");
            handler.sendEmptyMessage(288);
            return;
        }
        if (ConfigManager.getLocalPublicKey().length() > 0) {
            //判断余额是否充足
            if(!Utils.ChangeBalanceEn(amountNum, TextUtils.isEmpty(mainId))) {
                ui_dialog_refill_account();
                handler.sendEmptyMessage(288);
                return;
            }

            Map<String, Object> itemMap = new HashMap<>();
            String account_no = "";
            if(TextUtils.isEmpty(mainId)) {
                account_no = "" + AppConfig.USER_ID;
            } else {
                //账号类型
                itemMap.put("main_id", mainId);
            }
            // Left-pads account_no with zeros to 12 characters, for example "345" becomes
            // "000000000345". When mainId is set, account_no stays empty and becomes twelve zeros.
            // The padded value is not put into itemMap.
            for (int i = 0; i < 12; i++) {
                if (account_no.length() < 12) {
                    account_no = "0" + account_no;
                } else {
                    break;
                }
            }

            //加密时间
            Calendar calendarTransTime = Calendar.getInstance();
            SimpleDateFormat mTranSec = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String time = mTranSec.format(calendarTransTime.getTime());
            @SuppressLint("SimpleDateFormat") SimpleDateFormat myFmt2 = new SimpleDateFormat("yyyyMMddHHmmss");
            String transactionCode = myFmt2.format(calendarTransTime.getTime());
            Random random = new Random();
            // Appends two random digits, each in 0 to 8 because nextInt(9) excludes 9. A 14-digit
            // timestamp becomes a 16-character random_number, for example "20240101120000" becomes
            // "2024010112000037".
            for (int r = 0; r < 2; r++) {
                transactionCode += random.nextInt(9);
            }
            itemMap.put("account_number", AppConfig.USER_ID);
            itemMap.put("amount", Integer.parseInt(amountNum));
            itemMap.put("app_trans_datetime", time);
            itemMap.put("uln", AppConfig.LOCATION_CODE);
            itemMap.put("bluetooth", accountId);
            itemMap.put("random_number", transactionCode);
            itemMap.put("sign_sub_account", TextUtils.isEmpty(mainId) ? 0:1);
            // card_number is only sent when the selected wallet is not "1".
            if(!"1".equals(AppConfig.APP_SETTING_WALLET)){
                itemMap.put("card_number", AppConfig.APP_SETTING_CARDNUM);
            }
            itemMap.put("trans_type", AppConfig.APP_SETTING_WALLET);
            itemMap.put("supplement_trans_id", lastBtName);

            Log.e("robin", "okhttpdeduct money:  " + itemMap);


            String encryData = Encrypt.encryString(JSON.toJSONString(itemMap));
            // The last 24 characters of the encrypted payload travel separately. They are
            // RSA-wrapped inside trans_conditions, and only the rest goes out as encryption_data.
            // For a 100-character encryData, characters 0 to 75 are sent plain and 76 to 99 go
            // into the RSA block. encryData must be at least 24 characters long, or substring
            // throws.
            String encryption_data = encryData.substring(0, encryData.length() - 24);
            String hex = encryData.substring(encryData.length() - 24);
            // The same 24-character tail is kept in statusText because the success branch below
            // decrypts the server's message with it. It must be set before the request is sent.
            statusText = hex;

            String result = "";

            //使用RSA进行加密
            Log.e("robin", "deductmoney: " + AppConfig.USER_PUBLIC_KEY);
            byte[] binaryData = Base64.decode(AppConfig.USER_PUBLIC_KEY, Base64.NO_WRAP);
            String publickey = new String(binaryData);
            String en_publickey = publickey.replaceAll("(\r\n|\r|\n|\n\r)", "");
            // Strips a 26-character prefix and a 24-character suffix from the newline-free decoded
            // key to leave the bare key body passed to RsaEncrypt. A decoded key shorter than 50
            // characters makes substring throw.
            String public_key = en_publickey.substring(26, en_publickey.length() - 24);
            // Layout is "FF", then the current Unix time in seconds, then the 24-character tail.
            // For example, 1700000000 seconds gives "FF1700000000" followed by the tail.
            String trans_conditions = "FF" + (System.currentTimeMillis() / 1000) + encryData.substring(encryData.length() - 24);
            Log.e("robin", "okhttp99111: " + trans_conditions);
            // If RSA encryption fails, the Bluetooth link is dropped, but execution continues. The
            // request is still sent with an empty trans_conditions.
            try {
                result = Encrypt.RsaEncrypt(trans_conditions, public_key);
            } catch (Exception e) {
                e.printStackTrace();
                disconnectBt();
                hideBtConnectLayout();
            }

            Map<String, Object> params2 = new HashMap<>();
            params2.put("user_id", AppConfig.USER_ID);
            params2.put("encryption_data", encryption_data);
            params2.put("trans_conditions", result);
            if(!TextUtils.isEmpty(mainId)) {
                params2.put("main_id", mainId);
            }
            params2.put("token", AppConfig.USER_TOKEN);

            // the user token is kept out of the log
            Map<String, Object> logParams = new HashMap<>(params2);
            logParams.remove("token");
            Log.e("robin", "deductMoney: " + logParams.toString());
            WbApiModule.machineOffline(new Callback<ResponseBody>() {
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    Log.e("robin", "onResponse: 扣款onFailure");
                    getHandler(MainActivity.this).sendEmptyMessage(288);
                }

                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    progressBarOff();
                    // The payment-pending flag is cleared on every HTTP response, before the body
                    // is checked. The failure callback does not clear it.
                    setPaymentPending(MainActivity.this,false);
                    try {
                        if (response.code() == 200) {
                            //返回成功则发指令
                            String res = response.body().string();
                            JSONObject jsonResult = new JSONObject(res);
                            // error_type "0" means success. "2" triggers message 2448 and the
                            // rejection handler. Any other value, a non-200 code, or a parse error
                            // posts 288.
                            if (jsonResult.getString("error_type").equals("0")) {
                                //服务器返回成功的秘钥
                                String dataTemp = jsonResult.getString("message");
                                String message = Encrypt.decodeString(dataTemp, statusText);
                                Log.e("robin", "onResponse扣款成功1: " + message);

                                JSONObject messageJson = new JSONObject(message);
                                // The server's primary_id is stored as the last request id before
                                // the delayed follow-up is scheduled.
                                setLastRequestId(MainActivity.this, messageJson.getString("primary_id"));

                                if (!isBtEnabled(MainActivity.this)) {
                                    setFirstRun(MainActivity.this,true);
                                }
                                // Message 278 is posted 5 seconds after a successful deduction.
                                getHandler(MainActivity.this).sendEmptyMessageDelayed(278, 5000L);

                        } else if("2".equals(jsonResult.getString("error_type"))){
                                handler.sendEmptyMessage(2448);
                                onDeductRejected(MainActivity.this);
                                progressBarOff();
                            }else {
                                Log.e("robin", "11vendmoney : " + res);
                                handler.sendEmptyMessage(288);
                            }
                        } else {

                            handler.sendEmptyMessage(288);

                        }
                    } catch (JSONException | IOException e) {
                        handler.sendEmptyMessage(288);
                        e.printStackTrace();
                    }
                }
            }, params2);
        } else {
            Log.e("robin", "onReceive: publickey为空");
            handler.sendEmptyMessage(288);

        }

    }

    public final void showBtConnectView() {
        DrawableCanClose();
        rl_bt_connect.setVisibility(View.VISIBLE);
    }

    // 使用二维码扣款
    public final void payByQrCode(QRCodeResponse qrCodeResponse) {

        if (!Utils.isNetworkAvailable(mContext)) {
            Log.e("robin", "QRCodeScanner: 没有网络");
            CommonDialog.openSingleDialog(mContext, mContext.getString(R.string.err_title_server_new), mContext.getString(R.string.err_refill_msg));
            return;
        }
        if (ConfigManager.getLocalPublicKey().length() > 0) {
            //判断余额是否充足
            if(!Utils.ChangeBalanceEn(qrCodeResponse.getVp(), TextUtils.isEmpty(mainId))) {
                CommonDialog.openSingleDialog(mContext, mContext.getString(R.string.insufficient_funds), mContext.getString(R.string.refill_account));
                return;
            }
            Map<String, Object> itemMap = new HashMap<>();
            String account_no = "";
            if(TextUtils.isEmpty(mainId)) {
                account_no = "" + AppConfig.USER_ID;
            } else {
                //账号类型
                itemMap.put("main_id", mainId);
            }
            for (int i = 0; i < 12; i++) {
                if (account_no.length() < 12) {
                    account_no = "0" + account_no;
                } else {
                    break;
                }
            }

            //加密时间
            Calendar calendarTransTime = Calendar.getInstance();
            SimpleDateFormat mTranSec = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String time = mTranSec.format(calendarTransTime.getTime());
            @SuppressLint("SimpleDateFormat") SimpleDateFormat myFmt2 = new SimpleDateFormat("yyyyMMddHHmmss");
            String transactionCode = myFmt2.format(calendarTransTime.getTime());
            Random random = new Random();
            for (int r = 0; r < 2; r++) {
                transactionCode += random.nextInt(9);
            }
            itemMap.put("account_number", AppConfig.USER_ID);
            itemMap.put("amount", Integer.parseInt(qrCodeResponse.getVp()));
            itemMap.put("app_trans_datetime", time);
            itemMap.put("uln", AppConfig.LOCATION_CODE);
            itemMap.put("bluetooth", qrCodeResponse.getBt());
            itemMap.put("random_number", transactionCode);
            itemMap.put("sign_sub_account", TextUtils.isEmpty(mainId) ? 0:1);
            if(!"1".equals(AppConfig.APP_SETTING_WALLET)){
                itemMap.put("card_number", AppConfig.APP_SETTING_CARDNUM);
            }
            itemMap.put("trans_type", AppConfig.APP_SETTING_WALLET);
            itemMap.put("supplement_trans_id", lastBtName);


            String encryData = Encrypt.encryString(JSON.toJSONString(itemMap));
            String encryption_data = encryData.substring(0, encryData.length() - 24);
            String hex = encryData.substring(encryData.length() - 24);
            // Keeps the 24-character tail in qrDecryptKey. The success branch below decrypts with
            // getErrorMessage instead, not with this field.
            qrDecryptKey = hex;

            String result = "";

            //使用RSA进行加密
            byte[] binaryData = Base64.decode(AppConfig.USER_PUBLIC_KEY, Base64.NO_WRAP);
            String publickey = new String(binaryData);
            String en_publickey = publickey.replaceAll("(\r\n|\r|\n|\n\r)", "");
            String public_key = en_publickey.substring(26, en_publickey.length() - 24);
            String trans_conditions = "FF" + (System.currentTimeMillis() / 1000) + encryData.substring(encryData.length() - 24);
            try {
                result = Encrypt.RsaEncrypt(trans_conditions, public_key);
            } catch (Exception e) {
                e.printStackTrace();
                disconnectBt();
                hideBtConnectLayout();
            }

            Map<String, String> params2 = new HashMap<>();
            params2.put("user_id", AppConfig.USER_ID);
            params2.put("encryption_data", encryption_data);
            params2.put("trans_conditions", result);
            if(!TextUtils.isEmpty(mainId)) {
                params2.put("main_id", mainId);
            }
            params2.put("token", AppConfig.USER_TOKEN);

            // Shows the progress bar only if neither progress indicator is already visible, so it
            // is not turned on twice. progressDialog must be non-null here.
            if(!progressDialog.isShowing()&&!progressBar.isShown()){
                progressBarOn();
            }

            WbApiModule.machineOffline(new Callback<ResponseBody>() {
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    Log.e("robin", "onResponse: 扣款onFailure");
                    progressBarOff();
                    CommonDialog.openSingleDialog(mContext, mContext.getString(R.string.err_title_server_new), mContext.getString(R.string.err_refill_msg));
                }

                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        if (response.code() == 200) {
                            //返回成功则发指令
                            String res = response.body().string();
                            JSONObject jsonResult = new JSONObject(res);
                            if (jsonResult.getString("error_type").equals("0")) {
                                //服务器返回成功的秘钥
                                String dataTemp = jsonResult.getString("message");
                                String message = Encrypt.decodeString(dataTemp, getErrorMessage(MainActivity.this));
                                Log.e("robin", "QRCodeScanner message=: " + message);

                                // On success the decrypted message is only logged. Completion is
                                // handed to onQrCodePaid with the original QR response.
                                onQrCodePaid(MainActivity.this, qrCodeResponse);
                            } else if("2".equals(jsonResult.getString("error_type"))){
                                handler.sendEmptyMessage(2448);
                                progressBarOff();
                            } else {
                                Log.e("robin", "QRCodeScanner else" + res);
                                progressBarOff();

                                if (!TextUtils.isEmpty(jsonResult.getString("message"))) {
                                    CommonDialog.openSingleDialog(mContext, "", jsonResult.optString("message"));
                                }
                            }
                        }
                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                    }
                }
            }, params2);
        } else {
            Log.e("robin", "QRCodeScanner: publickey为空");
        }
    }

    /**
     * Opens the Bluetooth search dialog. Found-flag and command count are reset even when a dialog
     * is already showing and the method returns early. type 1 shows the scan text, type 2 the
     * enter-name text with sname, and any other value leaves the layout text unchanged.
     */
    public final void openSearchDialog(int type, String sname) {

        Log.e("robin", "openSearchDialog: " + type);
        deviceFound = false;
        commandCount = 0;
        if (searchDialog != null && searchDialog.isShowing()) {
            return;
        }
        searchDialog = new AlertDialog.Builder(this)
                .setCancelable(false)
                .setContentView(R.layout.dialog_search_bt)   //设置自定义布局
                .create();
        searchDialog.show();

        TextView scanTV = (TextView) searchDialog.getView(R.id.dialog_scab_tv);
        if (type == 1) {
            scanTV.setText(getString(R.string.dialog_search_scan));
        } else if (type == 2) {
            scanTV.setText(String.format(getString(R.string.dialog_search_enter), sname));
        }
        searchDialog.getView(R.id.dialog_search_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("robin", "onClick: dismiss");

                // On cancel, the pending command is sent first, then both scan callbacks are
                // stopped and the scan timer is cancelled before the dialog closes.
                sendPendingCommand(MainActivity.this);

                getBluetoothService(MainActivity.this)
                        .stopScan(getLegacyScanCallback(MainActivity.this), getLeScanCallback(MainActivity.this));
                if (scanTimer != null) {
                    scanTimer.cancel();
                }
                searchDialog.cancel();
            }
        });
    }


    //更新支付方式选择
    public final void updateWalletSelect() {
        // With no successful wallets there is nothing to fall back to, so the selection is left
        // unsaved.
        if (AppConfig.APP_SUCCESS_WALLET_LIST.size() == 0) {
            return;
        }

        for (int i = 0; i < AppConfig.APP_SUPPORT_WALLET_LIST.size(); i++) {
            if (AppConfig.APP_SETTING_WALLET.equals(AppConfig.APP_SUPPORT_WALLET_LIST.get(i).getName())) {
                if (!"success".equals(AppConfig.APP_SUPPORT_WALLET_LIST.get(i).getStatus())) {
                    if(AppConfig.SUPPORT_KIOSOFT) {
                        AppConfig.APP_SETTING_WALLET = "1";
                    } else {
                        AppConfig.APP_SETTING_WALLET = AppConfig.APP_SUCCESS_WALLET_LIST.get(0).getTransType();
                    }
                }
            }
        }
        ConfigManager.saveWallentSelect(AppConfig.APP_SETTING_WALLET, 2);
    }


    /**
     * Status 1 means the machine is still busy. The cycle dialog is kept open, and the poll
     * command is resent every 2 seconds until deadlineMillis passes, then the link is dropped.
     * Status 2 shows the cycle sheet and closes any progress dialog.
     */
    public final void handleBtStatus(int status, final byte[] cmd) {
        if (status == 1) {
            if (cycleDialog == null || !cycleDialog.isShowing()) {
                openCycleDialog(mContext);
            }

            long currentTime = System.currentTimeMillis();
            if (currentTime < deadlineMillis) {
                Handler mHandler = new Handler();
                mHandler.postDelayed(() -> sendPollCommand(cmd), 2000);
            } else {
                disconnectBt();
                // cycleDialog is assumed non-null here because openCycleDialog ran on an earlier
                // status-1 call.
                cycleDialog.dismiss();
            }
        } else if (status == 2) {
            showBottomSheetCycle();
            if(progressDialog != null) {
                if(progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }
    }

    /**
     * Clears the static main-account selection so later deductions fall back to the user's own
     * account and sign_sub_account becomes 0.
     */
    public final void resetMainAccount() {
        BaseActivity.mainId = "";
        BaseActivity.mainName = "";
        userIdView.setText(AppConfig.USER_NAME);
        refreshBalance();
    }

    /**
     * Bottom sheet for choosing a normal or top-off cycle. topOffPending is reset on open and only
     * set again by the top-off choice.
     */
    public final void showCycleSelectDialog () {
        topOffPending = false;
        cycleSelectDialog = new Dialog(this,R.style.dialog);
        View view = View.inflate(this, R.layout.dialog_bottom_select_cycle,null);
        cycleSelectDialog.setContentView(view);

        Window window = cycleSelectDialog.getWindow();
        //设置对齐方式
        window.setGravity(Gravity.BOTTOM);
        //设置宽高
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        cycleSelectDialog.setCancelable(false);
        cycleSelectDialog.show();

        cycleSelectDialog.findViewById(R.id.tv_normal_cycle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cycleSelectDialog.dismiss();
                CommonDialog.openDoubleDialog(MainActivity.this, getString(R.string.dig_btn_home_yes1), getString(R.string.dig_btn_home_no1),
                        "", getString(R.string.dig_correct_normal_cycle), (dialog, way) -> {
                            dialog.dismiss();


                            FragmentManager fm = getSupportFragmentManager();
                            String tag = StartMachineTipsDialog.TAG;
                            // Reuses an already attached tips fragment by tag, so repeated
                            // confirms don't stack copies. An existing one is dismissed before it
                            // is shown again.
                            StartMachineTipsDialog myDialog = (StartMachineTipsDialog) fm.findFragmentByTag(tag);
                            if(myDialog == null) {
                                myDialog = StartMachineTipsDialog.newInstance("");
                            }
                            myDialog.setOnButtonClickListener(() -> {

                            });
                            if(myDialog.isShowing()) {
                                myDialog.dismiss();
                            }
                            myDialog.show(fm, tag);
                            myDialog.setCancelable(false);


                            // Payment starts before the Bluetooth connect call. Both confirm paths
                            // use the same order.
                            startPayment(MainActivity.this);
                            getBluetoothService(MainActivity.this).connect(deviceAddress);
                        }, (dialog, way) -> {
                            //取消
                            dialog.dismiss();
                            onCycleConfirmCancelled(MainActivity.this);
                        }, null);
            }

        });

        cycleSelectDialog.findViewById(R.id.tv_super_cycle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The top-off flag is set before the confirm dialog opens. On cancel,
                // onCycleConfirmCancelled runs, but the flag is not cleared here.
                setTopOffPending(MainActivity.this, true);
                cycleSelectDialog.dismiss();
                CommonDialog.openDoubleDialog(MainActivity.this, getString(R.string.dig_btn_home_yes1), getString(R.string.dig_btn_home_no1),
                        "", getString(R.string.dig_correct_super_cycle), (dialog, way) -> {
                            dialog.dismiss();


                            FragmentManager fm = getSupportFragmentManager();
                            String tag = StartMachineTipsDialog.TAG;
                            StartMachineTipsDialog myDialog = (StartMachineTipsDialog) fm.findFragmentByTag(tag);
                            if(myDialog == null) {
                                myDialog = StartMachineTipsDialog.newInstance("");
                            }
                            myDialog.setOnButtonClickListener(() -> {

                            });
                            if(myDialog.isShowing()) {
                                myDialog.dismiss();
                            }
                            myDialog.show(fm, tag);
                            myDialog.setCancelable(false);
                            
                            startPayment(MainActivity.this);
                            getBluetoothService(MainActivity.this).connect(deviceAddress);
                        }, (dialog, way) -> {
                            //取消
                            dialog.dismiss();
                            onCycleConfirmCancelled(MainActivity.this);
                        }, null);
            }
        });


        cycleSelectDialog.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cycleSelectDialog.dismiss();
            }
        });

    }

}
