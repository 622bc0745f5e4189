package com.evvolin.kiosoft2;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.res.ResourcesCompat;
import com.app.hubert.guide.core.Controller;
import com.google.gson.Gson;
import com.evvolin.kiosoft2.RoomStatus.NotificationCountdown;
import com.evvolin.kiosoft2.config.AppConfig;
import com.evvolin.kiosoft2.config.ConfigManager;
import com.evvolin.kiosoft2.databinding.ContentMainBinding;
import com.evvolin.kiosoft2.dialog.AlertDialog;
import com.evvolin.kiosoft2.models.AccountInfoResponse;
import com.evvolin.kiosoft2.models.AccountPoints;
import com.evvolin.kiosoft2.models.CheckMachine;
import com.evvolin.kiosoft2.models.PolicyVersionResponse;
import com.evvolin.kiosoft2.modules.WbApiModule;
import com.evvolin.kiosoft2.refactor.bt.IBTMainView;
import com.evvolin.kiosoft2.responseModels.LocationResponse;
import com.evvolin.kiosoft2.responseModels.NewMessageResponse;
import com.evvolin.kiosoft2.responseModels.NormalResponse;
import com.evvolin.kiosoft2.services.BluetoothLeService;
import com.evvolin.kiosoft2.utils.ByteUtils;
import com.evvolin.kiosoft2.utils.CenterDialog;
import com.evvolin.kiosoft2.utils.CommonDialog;
import com.evvolin.kiosoft2.utils.DisplayQRCodeDialog;
import com.evvolin.kiosoft2.utils.SharedPreferencesUtils;
import com.evvolin.kiosoft2.utils.Utils;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class MainActivity extends BaseActivity implements IBTMainView,
        CenterDialog.OnCenterItemClickListener, View.OnClickListener {
    private static final String TAG = "kiosk_debug";
    private static final int MYSG_GETCB = 297;
    private static final int MYSG_CB = 4230;
    private static final int NOTIFICATION_CODE = 274;
    private static final int UPDATE_APK_CODE = 288;
    private static final int MYSG_REMAINING_TIME = 278;
    private static final int MYSG_COUNT_DOWN = 279;
    public String btDeviceName;
    public long cycleSavedTime;
    public byte[] balanceBytes;
    public HashMap<String, CheckMachine> checkMachineMap;
    public byte[] firstBalanceBytes;
    public AlertDialog alertDialog;
    public byte[] newTokenBytes;
    public AlertDialog alertDialog2;
    public boolean isVendingMachine;
    public MySendPTHandler sendHandler;
    public Dialog cycleDialog;
    public Dialog dialog;
    public Controller guideController;
    public String amountText;
    public ProgressDialog progressDialog;
    public DisplayQRCodeDialog qrCodeDialog;
    public Dialog bottomSheetDialog2;
    public Dialog cycleSelectDialog;
    public ContentMainBinding binding;
    public ImageView popupImageView;
    public int progressStep;
    public Boolean skipDismissDialog = false;
    public Boolean bluetoothDenied = false;
    public boolean popupShowState = true;
    public boolean bleConnected = false;
    public int pendingCount = 0;
    public int pulseCount = 1;
    public boolean showProcessPopup = false;
    public boolean serverErrorShown = false;
    public boolean autoRefresh = true;
    public boolean cardPresent = false;
    public String currentCycleId = "";
    public boolean cycleTimerRunning = false;
    public boolean adLevelLoaded = false;
    public final BroadcastReceiver btReceiver;
    public View.OnClickListener viewClickListener;
    public final BroadcastReceiver aclReceiver;
    public final retrofit2.Callback<AccountInfoResponse> accountInfoCallback;
    public final retrofit2.Callback<PolicyVersionResponse> policyVersionCallback;
    public final retrofit2.Callback<NewMessageResponse> newMessageCallback;
    public final retrofit2.Callback<LocationResponse> locationCallback;

    @Override
    @SuppressLint({"SetTextI18n", "WrongConstant"})
    public void onResume() {
        Map<String, String> params;
        super.onResume();
        AppConfig.IS_MAIN_ACCOUNT = SharedPreferencesUtils.getBoolean(this, "main_account", true);

        if (cycleTimerRunning) {
            cycleTimerRunning = false;
            if (qrCodeDialog != null && qrCodeDialog.isShowing()) qrCodeDialog.dismiss();
        }
        // Only one of these flags is consumed per resume; dialogs are dismissed only when neither
        // flag was set.
        if (skipDismissDialog) {
            skipDismissDialog = false;
        } else if (bluetoothDenied) {
            bluetoothDenied = false;
        } else {
            CommonDialog.dismissDialog(mContext);

        }
        // Stored points info is restored from its JSON form; with nothing stored an empty
        // AccountPoints is used so later getPoints() calls have an object to read.
        String accountPointsInfoValue = ConfigManager.getAccountPointsInfo();
        if (!TextUtils.isEmpty(accountPointsInfoValue)) {
            AppConfig.accountPointsInfo = new Gson().fromJson(accountPointsInfoValue, AccountPoints.class);
        } else {
            AppConfig.accountPointsInfo = new AccountPoints();
        }
        if (AppConfig.LOCATION_OPEN_POINTS
                && (TextUtils.isEmpty(mainId))
                && "1".equals(AppConfig.APP_SETTING_WALLET)) {
            binding.tvPointsBalance.setVisibility(View.VISIBLE);
        } else {
            binding.tvPointsBalance.setVisibility(View.GONE);
        }
        WbApiModule.getLocation(locationCallback);

        fetchClientPublicKey();
        checkCutOffDate(AppConfig.VENDOR_ID);
        AppConfig.IS_GETBALANCE = true;
        autoRefresh = true;
        if (progressStep == 5) dismissProgressDialog();
        if (!TextUtils.isEmpty(AppConfig.LOCATION_CODE) && isNetworkAvailable()) {
            params = new HashMap<>();
            params.put("uln", AppConfig.LOCATION_CODE);
            WbApiModule.getAdLevel(adLevelCallback, params);
        } else {
            adLevelLoaded = false;
        }
        mNavigationView.getMenu().findItem(R.id.nav_home).setChecked(true);
        // From Android 13 on, runtime-registered receivers must declare whether they are exported,
        // so both receivers are registered as not exported there.
        if (isAndroid13OrLater()) {
            this.registerReceiver(this.aclReceiver, BluetoothLeService.makeGattUpdateIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
            this.registerReceiver(this.btReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION), Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.registerReceiver(this.aclReceiver, BluetoothLeService.makeGattUpdateIntentFilter());
            this.registerReceiver(this.btReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }

        if (isNetworkAvailable()) {
            // The delay equals the time already elapsed since the last EA send, so a send 3
            // seconds ago schedules MYSG_GETCB 3 seconds from now; sends older than 10 seconds are
            // not repeated.
            if (System.currentTimeMillis() - AppConfig.APP_SENDEATIME <= 10 * 1000) {     // re-send last EA if it was sent within the last 10 seconds
                handler.sendEmptyMessageDelayed(MYSG_GETCB, System.currentTimeMillis() - AppConfig.APP_SENDEATIME);
            }
            if (!progressDialog.isShowing() && !progressBar.isShown()) progressBarOn();
            {
                long valueC = Utils.getNumberFromString(AppConfig.LAUNDRY_PORTAL_VERSION);
                long valueC2 = 2100L;
                // Account info is requested only when the portal version number is above 2100.
                if (valueC2 < valueC) {
                    WbApiModule.getAccountInfo(accountInfoCallback);
                }
            }

            // An update time of "-1" means no stored time, so messages are requested from "1"
            // instead.
            if ("-1".equals(ConfigManager.getUpdateTime())) {
                WbApiModule.getNewMessage(newMessageCallback, "1");
            } else {
                WbApiModule.getNewMessage(newMessageCallback, ConfigManager.getUpdateTime());
            }
            if (!hasCardNumber()) {
                Log.e(TAG, "onResume: refreshBlance");
                refreshBalance();
            }

        } else {
            DrawableCanOpen();
            if (AppConfig.APP_SUCCESS_WALLET_LIST.size() >= 2 && TextUtils.isEmpty(mainId)) {
                binding.llChangeWallet.setVisibility(View.VISIBLE);
                for (int i = 0; i < AppConfig.APP_SUCCESS_WALLET_LIST.size(); i++) {
                    if (AppConfig.APP_SETTING_WALLET.equals(AppConfig.APP_SUCCESS_WALLET_LIST.get(i).getTransType())) {
                        binding.tvChangeWalletName.setText(AppConfig.APP_SUCCESS_WALLET_LIST.get(i).getName());
                        break;
                    }
                }
            } else {
                binding.llChangeWallet.setVisibility(View.GONE);
            }
            if (!serverErrorShown) {
                CommonDialog.openSingleDialog(mContext, getString(R.string.err_title_server_new), getString(R.string.err_refill_msg));
            }
            if (!"1".equals(AppConfig.APP_SETTING_WALLET)) {
                binding.ultvTransStatus.setVisibility(View.GONE);
                binding. tvBonusBalance.setVisibility(View.GONE);
                binding.ivAddFunds.setVisibility(View.GONE);
                if (!Utils.isNetworkAvailable(mContext) && AppConfig.APP_SETTING_BALANCE.length() > 1) {
                    binding.tvCreditBalance.setText(Utils.formatMoney(AppConfig.APP_SETTING_BALANCE));
                    binding. tvCreditBalance.setVisibility(View.VISIBLE);
                    // Offline with a cached balance longer than one character, the cached balance
                    // is shown and the rest of onResume is skipped, including the policy version
                    // request and cycle list restore.
                    return;
                } else {
                    if (AppConfig.APP_WALLETCARD_SUCCESS) {
                        binding. tvCreditBalance.setText(Utils.formatMoney(AppConfig.APP_SETTING_BALANCE));
                        binding. tvCreditBalance.setVisibility(View.VISIBLE);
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
            }
            Log.e(TAG, "onResume: kiosoft");
            balanceBytes = ByteUtils.hexStringToByteArray(AppConfig.VALUE_TOKEN);
            firstBalanceBytes = ByteUtils.hexStringToByteArray(AppConfig.VALUE_TOKEN_OLD);
            newTokenBytes = ByteUtils.hexStringToByteArray(AppConfig.VALUE_TOKEN_NEW);
            if (TextUtils.isEmpty(mainId)) {
                binding. tvCreditBalance.setText(Utils.formatMoney(AppConfig.CREDIT_BALANCE));
                Log.e(TAG, "onResume AppConfig.CREDIT_BALANCE: " + AppConfig.ACCOUNT_BALANCE);
                binding.tvPointsBalance.setText(AppConfig.accountPointsInfo.getPoints() + mActivity.getResources().getString(R.string.home_points));
                showAddFundsIcon();
            } else {
                Log.e(TAG, "onResume AppConfig.ACCOUNT_BALANCE: " + AppConfig.ACCOUNT_BALANCE);
                String formattedBalance = Utils.formatMoney(AppConfig.ACCOUNT_BALANCE);
                binding.tvCreditBalance.setText("" + formattedBalance);
                binding.ivAddFunds.setVisibility(View.GONE);
                binding. tvPointsBalance.setVisibility(View.GONE);
            }
            // Bonus balance is shown and the refill area made clickable only for the main account
            // when the bonus is not "0".
            if (TextUtils.isEmpty(mainId) && !"0".equals(AppConfig.BONUS_BALANCE)) {
                showBonusBalance();
                binding.tvBonusBalance.setText("+ " + Utils.formatMoney(AppConfig.BONUS_BALANCE) + getString(R.string.home_bonus));
                binding.rlRefill.setClickable(true);
            } else {
                binding.tvBonusBalance.setVisibility(View.GONE);
                binding.rlRefill.setClickable(false);
            }
            if (showProcessPopup) showProgress(getString(R.string.washboard_process_popup));
        }
        WbApiModule.getPPTCversion(policyVersionCallback);
        restoreCycleList();
    }

    @Override
    @SuppressLint("InvalidWakeLockTag")
    public void onStart() {
        super.onStart();
        NotificationCountdown countdown = new NotificationCountdown(mContext.getApplicationContext());
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.e("lib934042435", "onStop: +");

        // The cycle list is saved as its JSON followed by the "/=0=/" separator and the save time
        // in milliseconds, so the restore side can split the two and know the list's age.
        if (cycleList != null && !cycleList.isEmpty()) {
            cycleSavedTime = new Date().getTime();
            String savedData = new Gson().toJson(cycleList) + "/=0=/" + cycleSavedTime;
            ConfigManager.saveCycleList(savedData);
        }

        ConfigManager.saveTranSactionStatus(AppConfig.APP_TRANSACTION_STATUS);
        ConfigManager.saveSendEATime(AppConfig.APP_SENDEATIME);
        // Pending handler messages are removed so none of these delayed tasks fire while the
        // activity is stopped; onResume schedules them again as needed.
        sendHandler.removeMessages(MYSG_CB);
        handler.removeMessages(NOTIFICATION_CODE);
        handler.removeMessages(UPDATE_APK_CODE);
        handler.removeMessages(MYSG_REMAINING_TIME);
        handler.removeMessages(MYSG_GETCB);
        handler.removeMessages(MYSG_COUNT_DOWN);
        showProcessPopup = false;
        if (guideController != null) {
            guideController.remove();
        }
        progressBarOff();
        progressBarOff1();
        if (alertDialog != null && alertDialog.isShowing()) alertDialog.dismiss();
        if (alertDialog2 != null && alertDialog2.isShowing()) alertDialog2.dismiss();
        btConnectCancel();
        DrawableCanClose();
        rl_bt_message.setVisibility(View.GONE);
        // The cycle selection dialog is also cleared to null so a new one is built on the next
        // use.
        if (cycleSelectDialog != null && cycleSelectDialog.isShowing()) {
            cycleSelectDialog.dismiss();
            cycleSelectDialog = null;
        }
    }

    public void openCycleDialog(Context mContext) {
        RelativeLayout dialogContentView = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.bottomsheet_cycle, null);
        cycleDialog = new Dialog(mContext, R.style.dialog);
        Window win = cycleDialog.getWindow();
        cycleDialog.setCancelable(false);
        cycleDialog.show();
        // The content view and layout attributes are applied after show(), since the window's
        // attributes are set on the live window here.
        cycleDialog.getWindow().setContentView(dialogContentView);
        win.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = cycleDialog.getWindow().getAttributes();
        DisplayMetrics dm = new DisplayMetrics();
        win.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;

        lp.width = width;
        // The bottom sheet spans the full screen width and half the screen height, taken from the
        // default display metrics.
        lp.height = height / 2;
        cycleDialog.getWindow().setAttributes(lp);
        cycleDialog.setCancelable(false);
        Button cancel = (Button) dialogContentView.findViewById(R.id.btn_cycle_cancel);
        cancel.setOnClickListener(v -> cancelConfirmCycle(v));
        progressBarOff();
        onConnectFinished();
    }

    public void openPulseDialog(Context mContext, String deviceAddress) {
        // The pulse count restarts at 1 every time the dialog opens, so a previous selection is
        // never carried over.
        pulseCount = 1;
        RelativeLayout dialogContentView = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.bottomsheet_pulses, null);
        TextView person_num = dialogContentView.findViewById(R.id.bottomsheet_pulse_money);
        TextView labelIdView = dialogContentView.findViewById(R.id.bottomsheet_pulse_labelid);
        if (TextUtils.isEmpty(currentCycleId)) {
            // When no cycle id is set, the last three characters of the device address are used,
            // for example "AA:BB:CC" gives "':CC'" minus nothing, i.e. ":CC"; addresses of three
            // characters or fewer are used whole.
            currentCycleId = deviceAddress.length() > 3 ? deviceAddress.substring(deviceAddress.length() - 3) : deviceAddress;
        }
        // While connected over BLE the dialog shows the device name; otherwise it falls back to
        // the short id derived above.
        if (bleConnected) {
            labelIdView.setText(getString(R.string.bottomsheet_machineid, btDeviceName));
        } else {
            labelIdView.setText(getString(R.string.bottomsheet_machineid, currentCycleId));
        }
        person_num.setText(Utils.formatMoney(amountText));
        dialog = new Dialog(mContext, R.style.dialog);
        Window win = dialog.getWindow();
        dialog.setCancelable(false);
        dialog.show();
        dialog.getWindow().setContentView(dialogContentView);
        win.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        DisplayMetrics dm = new DisplayMetrics();
        win.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;

        lp.width = width;
        lp.height = height / 2;
        dialog.getWindow().setAttributes(lp);
        ImageView add = (ImageView) dialogContentView.findViewById(R.id.btn_add);
        add.setOnClickListener(v -> onIncreaseQuantity(person_num, v));
        ImageView minus = (ImageView) dialogContentView.findViewById(R.id.btn_minus);
        minus.setOnClickListener(v -> onDecreaseQuantity(person_num, v));
        Button selBocxDialogCancelBtn = (Button) dialogContentView.findViewById(R.id.btn_pulse_cancel);
        selBocxDialogCancelBtn.setOnClickListener(v -> onCancelPayment(v));
        Button selBocxDialogOkBtn = (Button) dialogContentView.findViewById(R.id.btn_pulse_ok);
        selBocxDialogOkBtn.setOnClickListener(v -> sendPaymentCommand(v));
    }

    public final void togglePopup(boolean popup) {
        // The sheet is shown only when the requested state equals popupShowState; any other value
        // dismisses it if it is showing.
        if (popup == popupShowState) {
            onConnectFinished();
            Drawable popUpBgR = null;
            // Vending machines get their own popup background image; all other machines use the
            // default one.
            if (isVendingMachine) {
                popUpBgR = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_pop_bg_vending_machine, null);
            } else {
                popUpBgR = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_pop_bg, null);
            }
            popupImageView.setBackground(popUpBgR);
            bottomSheetDialog2.show();
        } else {
            if (bottomSheetDialog2 != null && bottomSheetDialog2.isShowing())
                bottomSheetDialog2.dismiss();
        }
    }

    @Override
    public void progressBarOff() {
        super.progressBarOff();
    }

    @Override
    public void progressBarOn() {
        super.progressBarOn();
    }

    public final void uploadMachineChecks() {
        StringBuilder problem_label_id = new StringBuilder();
        StringBuilder problem_serial_number = new StringBuilder();
        StringBuilder problem_src = new StringBuilder();
        StringBuilder problem_xxx = new StringBuilder();

        Iterator iter = checkMachineMap.keySet().iterator();
        while (iter.hasNext()) {
            String key = (String) iter.next();
            CheckMachine checkMachine = (CheckMachine) checkMachineMap.get(key);

            // Machine names are read by fixed positions: characters 2 to 8 are the source part, 9
            // to 14 the serial part, and 15 onward the label part. A name shorter than 16
            // characters makes these substring calls throw StringIndexOutOfBoundsException.
            if (checkMachine.getMachineName().substring(2, 9).equalsIgnoreCase("XXXXXXX") || checkMachine.getMachineName().substring(15).equalsIgnoreCase("XXX")) {
                checkMachine.setXXXCheck(1);
                problem_xxx.append(checkMachine.getMachineName()).append(",");
            } else {
                checkMachine.setXXXCheck(0);
            }

            // Each machine is compared against a copy of the map with its own key removed, so a
            // machine never matches itself; this costs a full map copy per entry, which is
            // quadratic in the number of machines.
            HashMap<String, CheckMachine> machineMaps = new HashMap<>(checkMachineMap);
            machineMaps.remove(key);
            // The flag is reset to 0 on each non-matching pair and set to 1 only on the first
            // match, after which the loop stops; with no other machines the loop body never runs
            // and the flag keeps its previous value.
            for (String key1 : machineMaps.keySet()) {
                CheckMachine model = (CheckMachine) machineMaps.get(key1);
                if (checkMachine.getMachineName().substring(9, 15).equals(model.getMachineName().substring(9, 15))) {
                    checkMachine.setSerialNumberCheck(1);
                    problem_serial_number.append(checkMachine.getMachineName()).append(",");
                    break;
                } else {
                    checkMachine.setSerialNumberCheck(0);
                }
            }

            // A label of "XXX" is treated as not set up and never counts as a duplicate label,
            // even when several machines share it.
            for (String key1 : machineMaps.keySet()) {
                CheckMachine model = (CheckMachine) machineMaps.get(key1);
                if (!checkMachine.getMachineName().substring(15).equalsIgnoreCase("XXX")
                        && checkMachine.getMachineName().substring(15).equals(model.getMachineName().substring(15))) {
                    checkMachine.setLabelIdCheck(1);
                    problem_label_id.append(checkMachine.getMachineName()).append(",");
                    break;
                } else {
                    checkMachine.setLabelIdCheck(0);
                }
            }

            // The source check is inverted relative to the others: a pair with differing sources
            // marks the machine as a problem, while a pair where either side is "XXXXXXX" counts
            // as passing.
            for (String key1 : machineMaps.keySet()) {
                CheckMachine model = (CheckMachine) machineMaps.get(key1);
                if (!checkMachine.getMachineName().substring(2, 9).equalsIgnoreCase("XXXXXXX") &&
                        !model.getMachineName().substring(2, 9).equalsIgnoreCase("XXXXXXX")) {
                    if (checkMachine.getMachineName().substring(2, 9).equals(
                            model.getMachineName().substring(2, 9))) {
                        checkMachine.setSrcCheck(1);
                    } else {
                        checkMachine.setSrcCheck(0);
                        problem_src.append(checkMachine.getMachineName()).append(",");
                        break;
                    }
                } else {
                    checkMachine.setSrcCheck(1);
                }
            }
        }

        // Each list is built as "name," per hit, so the trailing comma is trimmed here; an empty
        // list stays empty and is skipped by the upload condition below.
        if (problem_label_id.toString().endsWith(",")) {
            problem_label_id = problem_label_id.delete(problem_label_id.length() - 1, problem_label_id.length());
        }
        if (problem_serial_number.toString().endsWith(",")) {
            problem_serial_number = problem_serial_number.delete(problem_serial_number.length() - 1, problem_serial_number.length());
        }
        if (problem_src.toString().endsWith(",")) {
            problem_src = problem_src.delete(problem_src.length() - 1, problem_src.length());
        }
        if (problem_xxx.toString().endsWith(",")) {
            problem_xxx = problem_xxx.delete(problem_xxx.length() - 1, problem_xxx.length());
        }
        new StringBuilder().append("check: problem_label_id==").append(problem_label_id);
        new StringBuilder().append("check: problem_serial_number==").append(problem_serial_number);
        new StringBuilder().append("check: problem_src==").append(problem_src);
        new StringBuilder().append("check: problem_XXX==").append(problem_xxx);
        Map<String, String> map = new HashMap<>();
        map.put("location_id", AppConfig.LOCATION_ID);
        map.put("problem_serial_number", problem_serial_number.toString());
        map.put("problem_machine_number", problem_label_id.toString());
        map.put("problem_src", problem_src.toString());
        map.put("problem_not_setup", problem_xxx.toString());
        // The upload is sent only when at least one problem list is non-empty, and its result is
        // ignored in both callbacks.
        if (!TextUtils.isEmpty(problem_serial_number.toString()) ||
                !TextUtils.isEmpty(problem_label_id.toString()) ||
                !TextUtils.isEmpty(problem_src.toString()) ||
                !TextUtils.isEmpty(problem_xxx.toString())) {
            WbApiModule.uploadCheckMachine(new retrofit2.Callback<NormalResponse>() {
                @Override
                public void onFailure(Call<NormalResponse> call, Throwable t) {
                }

                @Override
                public void onResponse(Call<NormalResponse> call, Response<NormalResponse> response) {
                }
            }, map);
        }
    }

}
