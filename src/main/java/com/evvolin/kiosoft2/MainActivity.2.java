package com.evvolin.kiosoft2;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.app.hubert.guide.core.Controller;
import com.app.hubert.guide.core.GuideLayout;
import com.evvolin.kiosoft2.adapters.HomeCyclesAdapter;
import com.evvolin.kiosoft2.ads.AdvertisingManager;
import com.evvolin.kiosoft2.config.AppConfig;
import com.evvolin.kiosoft2.config.ConfigManager;
import com.evvolin.kiosoft2.dialog.AlertDialog;
import com.evvolin.kiosoft2.models.AccountInfoResponse;
import com.evvolin.kiosoft2.models.CheckInviteResponse;
import com.evvolin.kiosoft2.models.CheckMachine;
import com.evvolin.kiosoft2.models.QRCodeResponse;
import com.evvolin.kiosoft2.models.RoomStatus;
import com.evvolin.kiosoft2.models.ValidateUserResponse;
import com.evvolin.kiosoft2.modules.WbApiModule;
import com.evvolin.kiosoft2.refactor.bt.IBTMainView;
import com.evvolin.kiosoft2.responseModels.AutoRefillResponse;
import com.evvolin.kiosoft2.responseModels.BalanceResponse;
import com.evvolin.kiosoft2.responseModels.VerifyTokenResponse;
import com.evvolin.kiosoft2.services.BluetoothLeService;
import com.evvolin.kiosoft2.utils.ByteUtils;
import com.evvolin.kiosoft2.utils.CenterDialog;
import com.evvolin.kiosoft2.utils.CommonDialog;
import com.evvolin.kiosoft2.utils.DisplayQRCodeDialog;
import com.evvolin.kiosoft2.utils.Utils;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MainActivity extends BaseActivity implements IBTMainView,
        CenterDialog.OnCenterItemClickListener,
        View.OnClickListener
{
    /**
     * 12000 ms, which is a 12 second connect timeout.
     */
    public static final Long CONNECT_TIMEOUT_MS = 12000L;
    public long cycleSavedTime;
    public HashMap<String, ArrayList<String>> cachedDeviceNames;
    public byte[] balanceBytes;
    public HashMap<String, CheckMachine> checkMachineMap;
    public AlertDialog alertDialog;
    public AlertDialog alertDialog2;
    public byte[] lastCommand;
    public androidx.appcompat.app.AlertDialog appCompatAlertDialog;
    public int amount;
    public byte[] pendingPacket;
    public byte[] commandPacket;
    public LinearLayoutManager cycleLayoutManager;
    public ScanCallback primaryScanCallback;
    public MySendPTHandler sendPTHandler;
    public Dialog dialog;
    public ScanCallback secondaryScanCallback;
    public Controller guideController;
    public DisplayQRCodeDialog qrCodeDialog;
    public CountDownTimer countDownTimer;
    public Dialog topOffDialog;
    public String selectedMachine;
    public RoomStatus roomStatus;
    public HomeCyclesAdapter cyclesAdapter;
    public BluetoothLeService bluetoothService;
    public boolean scanning;
    public boolean bleConnected = false;
    /**
     * Starts at 1. The scan-stop methods show "scan failed" only while it is still 1.
     */
    public int connectState = 1;
    public int commandState = 0;
    public int responseCode = 0;
    public boolean inviteProcessed = true;
    public String orderId = "";
    public String cardNo = "";
    public String creditToken = "";
    public boolean isPaymentPending = false;
    public boolean resumed = false;
    public int requestCount = 0;
    public final List<CheckInviteResponse.DataBean> inviteList = new ArrayList<>();
    public int paymentCount = 0;
    public boolean inviteCheckPending = false;
    public boolean canScan = true;
    public boolean cycleTimerRunning = false;
    public boolean deviceFound = false;
    public boolean dstMode = false;
    public boolean showInviteAfterBalance = false;
    public boolean qrCodePending = false;
    public String statusText = "";
    public String errorMessage = "";
    public boolean statusChecked = false;
    public boolean cycleGuideEnabled = true;
    public boolean btConnected = false;
    public String cachedData = "";
    /**
     * Held as text, starting at "0".
     */
    public String balanceAmount = "0";
    public String machineCode = "0";
    public int attemptCount = 0;
    public String qrCodeText = "";
    /**
     * Copied once from AppConfig when the activity is created.
     */
    public final String aesKey = AppConfig.APP_AES_KEY;
    public Long lastScanTime = 0L;
    public int connectRetries = 0;
    public boolean progressFlag = false;
    public boolean firstResume = true;
    public int scanAttempts = 0;
    public boolean refillChecked = false;
    public boolean topOffActive = false;
    public boolean guideEnabled = true;
    public int payMode = 1;
    public int selectedIndex = 0;
    public boolean dialogShowing = false;
    public int chargeAmount = 0;
    public int originalAmount = 0;
    public int cycleCount = 0;
    public boolean cyclesLoaded = false;
    public boolean balanceLoaded = false;
    public boolean qrDialogShowing = false;
    public boolean timerRunning = false;
    public View.OnClickListener confirmInviteListener;
    public View.OnClickListener canceledInviteListener;
    public View.OnClickListener declinedInviteListener;
    public View.OnClickListener dismissListener;
    public boolean guideVisible;
    public View.OnClickListener closeListener;
    public final BluetoothAdapter.LeScanCallback leScanCallback;
    public final BluetoothAdapter.LeScanCallback secondLeScanCallback;
    public final BluetoothAdapter.LeScanCallback machineLeScanCallback;
    public final retrofit2.Callback<VerifyTokenResponse> verifyTokenCallback;
    public final retrofit2.Callback<BalanceResponse> balanceCallback;
    public final retrofit2.Callback<AccountInfoResponse> accountInfoCallback;
    public final retrofit2.Callback<AutoRefillResponse> autoRefillCallback;
    public final retrofit2.Callback<CheckInviteResponse> checkInviteCallback;
    public final retrofit2.Callback<ValidateUserResponse> validateUserCallback;
    public boolean drawerLocked;

    /**
     * Prepares and sends the payment for the chosen machine. parsedCommand must hold at least nine
     * entries: index 6 is the amount and index 8 is the fee. balanceBytes must already be set,
     * because both packet layouts copy it. The dialog is dismissed on every path.
     */
    private void sendPaymentCommand(int[] parsedCommand, Context ctx, View dialogView) {
        int value = parsedCommand[6];
        amount = value;
        originalAmount = value;
        chargeAmount = value;
        // Integer.toHexString has no leading zeros, so a fee of 500 gives "1f4".
        String feeHex = Integer.toHexString(parsedCommand[8]); // fee to charge
        StringBuilder builder = new StringBuilder(feeHex);
        // left-pad the fee to four hex digits
        if (feeHex.length() < 4) {
            // The bound stays fixed because feeHex itself never changes; only the builder grows.
            // For example, "1f4" becomes "01f4", which is two bytes: 0x01, 0xF4. A fee above
            // 0xFFFF gives more than four digits and is left as it is.
            for (int index = 0; index < 4 - feeHex.length(); index++) {
                builder.insert(0, "0");
            }
        }
        byte[] packet;
        // In dstMode the packet is fee, then sequence number, then balance. Otherwise it is fee,
        // then balance. lastCommand keeps only the fee bytes in both cases.
        if (dstMode) {
            // The decimal text of paymentCount is passed to the hex parser as it stands.
            byte[] countBytes = ByteUtils.hexStringToByteArray("" + paymentCount); // payment sequence number
            byte[] feeBytes = ByteUtils.hexStringToByteArray(builder.toString());
            packet = new byte[feeBytes.length + balanceBytes.length + countBytes.length];
            lastCommand = feeBytes;
            System.arraycopy(feeBytes, 0, packet, 0, feeBytes.length);
            System.arraycopy(countBytes, 0, packet, feeBytes.length, countBytes.length);
            byte[] balance = balanceBytes;
            System.arraycopy(balance, 0, packet, feeBytes.length + countBytes.length, balance.length);
        } else {
            byte[] feeBytes = ByteUtils.hexStringToByteArray(builder.toString());
            packet = new byte[feeBytes.length + balanceBytes.length];
            lastCommand = feeBytes;
            System.arraycopy(feeBytes, 0, packet, 0, feeBytes.length);
            byte[] balance = balanceBytes;
            System.arraycopy(balance, 0, packet, feeBytes.length, balance.length);
        }
        // State 1022 sends "GV" without the balance check below and moves to state 1032. The
        // packet built above is not sent on this path.
        if (commandState == 1022) {
            if (bluetoothService.sendData(null, "GV")) {
                commandState = 1032;
                showProgress(getString(com.evvolin.kiosoft2.R.string.washboard_process_popup));
            } else {
                isPaymentPending = false;
                ui_dialog_get_noInfo();
                disconnectBt();
            }
            dialog.dismiss();
            return;
        }
        // The balance is checked against the amount at index 6, not against the fee.
        if (Utils.enoughBalance(AppConfig.ACCOUNT_BALANCE, parsedCommand[6])) {
            // dstMode sends "GV" and moves to 1034. Only the non-dst branch sends the built packet
            // with "SE" and moves to state 3.
            if (dstMode) {
                if (bluetoothService.sendData(null, "GV")) {
                    commandState = 1034;
                    showProgress(getString(com.evvolin.kiosoft2.R.string.washboard_process_popup));
                } else {
                    isPaymentPending = false;
                    ui_dialog_get_noInfo();
                    disconnectBt();
                }
            } else if (bluetoothService.sendData(packet, "SE")) {
                commandState = 3;
                showProgress(getString(com.evvolin.kiosoft2.R.string.washboard_process_popup));
            } else {
                isPaymentPending = false;
                CommonDialog.openSingleDialog(ctx, getString(com.evvolin.kiosoft2.R.string.err_cannot_connect_title),
                        getString(com.evvolin.kiosoft2.R.string.err_cannot_connect_msg));
                disconnectBt();
            }
        } else {
            isPaymentPending = false;
            CommonDialog.openSingleDialog(ctx, getString(com.evvolin.kiosoft2.R.string.insufficient_funds),
                    getString(com.evvolin.kiosoft2.R.string.refill_account));
            refreshBalance();
            disconnectBt();
        }
        dialog.dismiss();
    }

    public static retrofit2.Callback getVerifyTokenCallback(MainActivity activity) {
        return activity.verifyTokenCallback;
    }

    public static void accessConnectMachine(MainActivity activity) {
        activity.connectMachine();
    }

    public static byte[] accessBuildUidPacket(MainActivity activity) {
        return activity.buildUidPacket();
    }

    // shrinks both labels by one pixel when the container has collapsed
    public static void shrinkTextIfNarrow(View view, TextView firstLabel, TextView secondLabel) {
        // A width of 2 or less is read as collapsed. Both labels take the first label's size minus
        // one, in pixels (unit 0). Each call shrinks them again.
        if (view.getWidth() <= 2) {
            float textSize = firstLabel.getTextSize() - 1.0F;
            firstLabel.setTextSize(0, textSize);
            secondLabel.setTextSize(0, textSize);
        }
    }

    public static retrofit2.Callback getBalanceCallback(MainActivity activity) {
        return activity.balanceCallback;
    }

    public static void accessSetScanning(MainActivity activity, boolean value) {
        activity.setScanning(value);
    }

    public static byte[] accessBuildPricePacket(MainActivity activity) {
        return activity.buildPricePacket();
    }

    private void onHelpClick(View view) {
        showHelp();
    }

    public static void accessVerifyToken(MainActivity activity) {
        activity.verifyToken();
    }

    /**
     * Setters of this form return the value they store, so a call can be used as an expression.
     */
    public static boolean setInviteCheckPending(MainActivity activity, boolean value) {
        activity.inviteCheckPending = value;
        return value;
    }

    public static boolean isDialogShowing(MainActivity activity) {
        return activity.dialogShowing;
    }

    public static void enableButton(Button button) {
        button.setEnabled(true);
    }

    public static retrofit2.Callback getAutoRefillCallback(MainActivity activity) {
        return activity.autoRefillCallback;
    }

    public static retrofit2.Callback getAccountInfoCallback(MainActivity activity) {
        return activity.accountInfoCallback;
    }

    public static boolean setDialogShowing(MainActivity activity, boolean value) {
        activity.dialogShowing = value;
        return value;
    }

    /**
     * Clears the pending, connected, timer and found flags, closes the top-off dialog and
     * disconnects. The native ad is shown only when no response data was passed in.
     */
    private void resetAfterCancel(byte[] data, View view) {
        isPaymentPending = false;
        bleConnected = false;
        cycleTimerRunning = false;
        deviceFound = false;
        drawerLocked = true;
        topOffDialog.dismiss();
        disconnectBt();
        if (data == null) {
            AdvertisingManager.getInstance().showNativeAd(this);
        }
    }

    public static retrofit2.Callback getCheckInviteCallback(MainActivity activity) {
        return activity.checkInviteCallback;
    }

    public static boolean getCanScan(MainActivity activity) {
        return activity.canScan;
    }

    public static boolean isTopOffActive(MainActivity activity) {
        return activity.topOffActive;
    }

    public static void reenableButton(Button button) {
        button.setEnabled(true);
    }

    public static AlertDialog getAlertDialog(MainActivity activity) {
        return activity.alertDialog;
    }

    public static boolean setCanScan(MainActivity activity, boolean value) {
        activity.canScan = value;
        return value;
    }

    public static void accessHandleMachineCode(MainActivity activity, String code) {
        activity.handleMachineCode(code);
    }

    /**
     * paymentMethod 3 and 4 both charge the top-off amount by sending "GV". They differ in the
     * next state (1032 or 1034) and in the failure dialog. Any other non-zero value goes to
     * handleBtStatus. Zero requests a token with purpose 5.
     */
    private void handleTopOffChoice(int paymentMethod, int topOffAmount, byte[] paymentExtra, View dialogView) {
        Log.e("devtag", "openTopOffDialog:isGp " + paymentMethod);
        if (paymentMethod == 3) {
            topOffDialog.dismiss();
            progressBarOn1();
            if (Utils.enoughBalance(AppConfig.ACCOUNT_BALANCE, topOffAmount)) {
                // originalAmount keeps the full amount, while chargeAmount has subtractOffset
                // applied.
                originalAmount = Integer.parseInt("" + topOffAmount);
                chargeAmount = subtractOffset(Integer.parseInt("" + topOffAmount));
                if (bluetoothService.sendData(null, "GV")) {
                    commandState = 1032;
                    progressBarOff();
                } else {
                    ui_dialog_get_noInfo();
                    disconnectBt();
                }
            } else {
                isPaymentPending = false;
                ui_dialog_refill_account();
                disconnectBt();
            }
            return;
        }
        if (paymentMethod == 4) {
            topOffDialog.dismiss();
            progressBarOn1();
            if (Utils.enoughBalance(AppConfig.ACCOUNT_BALANCE, topOffAmount)) {
                // Unlike method 3, this branch clears the pending flag before sending, so it is
                // already cleared if the send succeeds.
                isPaymentPending = false;
                originalAmount = Integer.parseInt("" + topOffAmount);
                chargeAmount = subtractOffset(Integer.parseInt("" + topOffAmount));
                if (bluetoothService.sendData(null, "GV")) {
                    commandState = 1034;
                    progressBarOff();
                } else {
                    ui_dialog_start_fail();
                    disconnectBt();
                }
            } else {
                isPaymentPending = false;
                ui_dialog_refill_account();
                disconnectBt();
            }
            return;
        }
        if (paymentMethod != 0) {
            topOffDialog.dismiss();
            handleBtStatus(paymentMethod, paymentExtra);
            return;
        }
        Log.e("devtag", "openTopOffDialog: falseisGp " + paymentMethod);
        requestToken(5);
        topOffDialog.dismiss();
        DrawerLayout drawer = this.drawer;
        if (drawer != null) {
            drawerLocked = true;
            // Lock mode 1 is DrawerLayout.LOCK_MODE_LOCKED_CLOSED. It keeps the drawer shut while
            // the token request runs.
            drawer.setDrawerLockMode(1);
        }
    }

    public static AlertDialog getAlertDialog2(MainActivity activity) {
        return activity.alertDialog2;
    }

    public static void accessStartScanTimer(MainActivity activity) {
        activity.startScanTimer();
    }

    public static void accessUpdateUi(MainActivity activity) {
        activity.updateUi();
    }

    /**
     * Stops only the machine scan. "Scan failed" is shown only while connectState is still 1, its
     * starting value. The found-machine map is cleared either way. With no service bound, only the
     * scanning flag changes.
     */
    private void stopMachineScan() {
        scanning = false;
        if (bluetoothService != null) {
            if (connectState == 1) {
                showScanFailed();
            }
            new StringBuilder().append("run: \u7ed3\u675f\u626b\u63cf,map\u5927\u5c0f\uff1a").append(checkMachineMap.size())
                    .append("  \nmap==").append(checkMachineMap);
            checkMachineMap.clear();
            bluetoothService.stopScan(machineLeScanCallback);
        }
    }

    public static void accessShowGuide(MainActivity activity) {
        activity.showGuide();
    }

    public static HashMap getCachedDeviceNames(MainActivity activity) {
        return activity.cachedDeviceNames;
    }

    public static void accessShowConnectResult(MainActivity activity, boolean success, String message) {
        activity.showConnectResult(success, message);
    }

    /**
     * Stops both the primary and secondary scan pairs and then rebuilds the options menu, so menu
     * items tied to scanning reflect the new state. The menu is rebuilt even when no service is
     * bound.
     */
    private void stopAllScans() {
        scanning = false;
        BluetoothLeService service = bluetoothService;
        if (service != null) {
            service.stopScan(primaryScanCallback, leScanCallback);
            if (connectState == 1) {
                showScanFailed();
            }
            checkMachineMap.clear();
            bluetoothService.stopScan(secondaryScanCallback, secondLeScanCallback);
        }
        invalidateOptionsMenu();
    }

    public static void accessShowInvites(MainActivity activity, List list) {
        activity.showInvites(list);
    }

    public static HashMap setCachedDeviceNames(MainActivity activity, HashMap map) {
        activity.cachedDeviceNames = map;
        return map;
    }

    public static void accessHandleResponseData(MainActivity activity, byte[] data) {
        activity.handleResponseData(data);
    }

    /**
     * Sends "0" for a declined invite. Accepting sends "1" to the same endpoint and callback.
     */
    private void onInviteDeclined(String inviteId, View view) {
        appCompatAlertDialog.dismiss();
        inviteProcessed = true;
        progressBarOn();
        WbApiModule.sendInviteOperation(validateUserCallback, inviteId, "0");
    }

    public static void accessLoadRoomStatus(MainActivity activity) {
        activity.loadRoomStatus();
    }

    public static void accessLoadCycles(MainActivity activity) {
        activity.loadCycles();
    }

    public static void accessOpenDrawer(MainActivity activity) {
        activity.openDrawer();
    }

    /**
     * inviteProcessed is set before the request returns, so the result arrives through
     * validateUserCallback.
     */
    private void onInviteAccepted(String inviteId, View view) {
        appCompatAlertDialog.dismiss();
        inviteProcessed = true;
        progressBarOn();
        WbApiModule.sendInviteOperation(validateUserCallback, inviteId, "1");
    }

    public static void accessUpdateBalanceView(MainActivity activity) {
        activity.updateBalanceView();
    }

    public static int getSelectedIndex(MainActivity activity) {
        return activity.selectedIndex;
    }

    public static HomeCyclesAdapter getCyclesAdapter(MainActivity activity) {
        return activity.cyclesAdapter;
    }

    /**
     * saveSuccTimes(-1) is recorded before opening the store, whether or not the store opens.
     */
    private void openStoreFromDialog(androidx.appcompat.app.AlertDialog rateDialog, View view) {
        ConfigManager.saveSuccTimes(-1);
        rateDialog.dismiss();
        // The market: scheme throws when no app handles it, and the https page is used instead.
        try {
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse("market://details?id=" + mContext.getPackageName()));
            startActivity(intent);
        } catch (Exception ex) {
            // no market app installed, fall back to the web store page
            ex.printStackTrace();
            Uri uri = Uri.parse("https://market.android.com/details?id=" + mContext.getPackageName());
            startActivity(new Intent("android.intent.action.VIEW", uri));
        }
    }

    /**
     * Returns the count from before the increment, so the first call gives 0.
     */
    public static int incrementRequestCount(MainActivity activity) {
        return activity.requestCount++;
    }

    public static boolean getStatusChecked(MainActivity activity) {
        return activity.statusChecked;
    }

    public static long getCycleSavedTime(MainActivity activity) {
        return activity.cycleSavedTime;
    }

    /**
     * "Later" resets the success counter to 0 and asks for the prompt again, while store and
     * "never" store -1.
     */
    public static void onRateLater(androidx.appcompat.app.AlertDialog rateDialog, View view) {
        ConfigManager.saveNeedShowDialog(true);
        ConfigManager.saveSuccTimes(0);
        rateDialog.dismiss();
    }

    public static androidx.appcompat.app.AlertDialog getAppCompatAlertDialog(MainActivity activity) {
        return activity.appCompatAlertDialog;
    }

    public static boolean setStatusChecked(MainActivity activity, boolean value) {
        activity.statusChecked = value;
        return value;
    }

    public static long setCycleSavedTime(MainActivity activity, long time) {
        activity.cycleSavedTime = time;
        return time;
    }

    private void openStoreFromRate(DialogInterface dialogInterface, int which) {
        ConfigManager.saveSuccTimes(-1);
        try {
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse("market://details?id=" + mContext.getPackageName()));
            startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
            Uri uri = Uri.parse("https://market.android.com/details?id=" + mContext.getPackageName());
            startActivity(new Intent("android.intent.action.VIEW", uri));
        }
    }

    public static void accessStartCycle(MainActivity activity) {
        activity.startCycle();
    }

    public static int setSelectedIndex(MainActivity activity, int index) {
        activity.selectedIndex = index;
        return index;
    }

    public static byte[] accessBuildTopOffPacket(MainActivity activity) {
        return activity.buildTopOffPacket();
    }

    /**
     * Only records -1. The dialog closes itself.
     */
    public static void onRateNeverClick(DialogInterface dialogInterface, int which) {
        ConfigManager.saveSuccTimes(-1);
    }

    public static boolean setRefillChecked(MainActivity activity, boolean value) {
        activity.refillChecked = value;
        return value;
    }

    public static byte[] accessBuildBalancePacket(MainActivity activity) {
        return activity.buildBalancePacket();
    }

    public static void accessCheckAutoRefill(MainActivity activity) {
        activity.checkAutoRefill();
    }

    public static void accessValidateUser(MainActivity activity, String value) {
        activity.validateUser(value);
    }

    public static byte[] accessBuildTimePacket(MainActivity activity) {
        return activity.buildTimePacket();
    }

    public static void accessStopTimer(MainActivity activity) {
        activity.stopTimer();
    }

    private void openStoreFromPrompt(DialogInterface dialogInterface, int which) {
        ConfigManager.saveSuccTimes(-1);
        try {
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse("market://details?id=" + mContext.getPackageName()));
            startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
            Uri uri = Uri.parse("https://market.android.com/details?id=" + mContext.getPackageName());
            startActivity(new Intent("android.intent.action.VIEW", uri));
        }
    }

    public static void accessRefreshBalance(MainActivity activity) {
        activity.refreshBalance();
    }

    public static void accessCheckInvites(MainActivity activity) {
        activity.checkInvites();
    }

    public static byte[] accessBuildStartPacket(MainActivity activity) {
        return activity.buildStartPacket();
    }

    public static int getPayMode(MainActivity activity) {
        return activity.payMode;
    }

    public static boolean isGuideEnabled(MainActivity activity) {
        return activity.guideEnabled;
    }

    public static Long getConnectTimeout() {
        return CONNECT_TIMEOUT_MS;
    }

    public static String getBalanceAmount(MainActivity activity) {
        return activity.balanceAmount;
    }

    public static void accessStartTimer(MainActivity activity) {
        activity.startTimer();
    }

    // reads the guide's private current layout and asks accessibility services to announce it
    public static void announceGuideLayout(Controller controller) {
        try {
            Field declaredField = controller.getClass().getDeclaredField("currentLayout");
            declaredField.setAccessible(true);
            // The private "currentLayout" field is read by reflection. If it is renamed, only a
            // stack trace is printed and nothing is announced.
            FrameLayout layout = (GuideLayout) declaredField.get(controller);
            if (layout != null) {
                // Event type 8 is AccessibilityEvent.TYPE_VIEW_FOCUSED.
                layout.sendAccessibilityEvent(8);
            }
        } catch (NoSuchFieldException ex) {
            ex.printStackTrace();
        } catch (IllegalAccessException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * After more than 32 successes a neutral "never" button is added. Otherwise only the yes and
     * no buttons are shown.
     */
    private void showRateDialog(DialogInterface dialogInterface, int which) {
        ConfigManager.saveNeedShowDialog(true);
        if (ConfigManager.getSuccTimes() > 32) {
            MainActivity activity = this;
            CommonDialog.openDialog(this, getString(com.evvolin.kiosoft2.R.string.dig_btn_home_yes3),
                    getString(com.evvolin.kiosoft2.R.string.dig_btn_home_neutral),
                    getString(com.evvolin.kiosoft2.R.string.dig_btn_home_no2),
                    getString(com.evvolin.kiosoft2.R.string.dig_title_home_3), "", com.evvolin.kiosoft2.R.mipmap.launcher,
                    false, (innerDialog, button) -> activity.openStoreFromRate(innerDialog, button),
                    (innerDialog, button) -> onRateNeverClick(innerDialog, button),
                    (innerDialog, button) -> onRateDeclined(innerDialog, button), null);
        } else {
            MainActivity activity = this;
            CommonDialog.openDialog(this, getString(com.evvolin.kiosoft2.R.string.dig_btn_home_yes3), "",
                    getString(com.evvolin.kiosoft2.R.string.dig_btn_home_no2),
                    getString(com.evvolin.kiosoft2.R.string.dig_title_home_3), "", com.evvolin.kiosoft2.R.mipmap.launcher,
                    false, (innerDialog, button) -> activity.openStoreFromPrompt(innerDialog, button), null,
                    (innerDialog, button) -> onRateLaterDeclined(innerDialog, button), null);
        }
    }

    public static byte[] accessBuildAuthPacket(MainActivity activity) {
        return activity.buildAuthPacket();
    }

    public static void accessCheckPermissions(MainActivity activity) {
        activity.checkPermissions();
    }

    public static String setBalanceAmount(MainActivity activity, String value) {
        activity.balanceAmount = value;
        return value;
    }

    public static String getErrorMessage(MainActivity activity) {
        return activity.errorMessage;
    }

    /**
     * The balance is refreshed even when no timer was running.
     */
    private void cancelCountDown() {
        CountDownTimer timer = this.countDownTimer;
        if (timer != null) {
            timer.cancel();
            this.countDownTimer = null;
        }
        refreshBalance();
    }

    private void openFeedback(DialogInterface dialogInterface, int which) {
        startActivity(new Intent(this, FeedbackActivity.class));
    }

    public static String getOrderId(MainActivity activity) {
        return activity.orderId;
    }

    public static void accessResetState(MainActivity activity) {
        activity.resetState();
    }

    public static int getAmount(MainActivity activity) {
        return activity.amount;
    }

    public static void accessShowQrCode(MainActivity activity, QRCodeResponse response) {
        activity.showQrCode(response);
    }

    public static String setOrderId(MainActivity activity, String value) {
        activity.orderId = value;
        return value;
    }

    public static void accessRequestToken(MainActivity activity, int purpose) {
        activity.requestToken(purpose);
    }

    public static void accessLoadAccountInfo(MainActivity activity) {
        activity.loadAccountInfo();
    }

    public static void accessHandleQrCodeResult(MainActivity activity, QRCodeResponse response, String code) {
        activity.handleQrCodeResult(response, code);
    }

    private void onCycleClick(int position, View view) {
        selectCycle(position);
    }

    private void showFeedbackDialog(DialogInterface dialogInterface, int which) {
        ConfigManager.saveNeedShowDialog(true);
        MainActivity activity = this;
        CommonDialog.openDialog(this, getString(com.evvolin.kiosoft2.R.string.dig_btn_home_yes2), "",
                getString(com.evvolin.kiosoft2.R.string.dig_btn_home_no2), "",
                String.format(getString(com.evvolin.kiosoft2.R.string.dig_msg_home_2),
                getString(com.evvolin.kiosoft2.R.string.app_name)), -1, false,
                (innerDialog, button) -> activity.openFeedback(innerDialog, button), null,
                (innerDialog, button) -> onFeedbackDeclined(innerDialog, button), null);
    }

    public static String getCardNo(MainActivity activity) {
        return activity.cardNo;
    }
}
