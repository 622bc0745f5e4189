package com.evvolin.kiosoft2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.app.hubert.guide.core.Controller;
import com.google.gson.Gson;
import com.evvolin.kiosoft2.adapters.HomeCyclesAdapter;
import com.evvolin.kiosoft2.ads.AdvertisingManager;
import com.evvolin.kiosoft2.api.data.AdLevel;
import com.evvolin.kiosoft2.config.AppConfig;
import com.evvolin.kiosoft2.config.ConfigManager;
import com.evvolin.kiosoft2.databinding.ContentMainBinding;
import com.evvolin.kiosoft2.dialog.AlertDialog;
import com.evvolin.kiosoft2.flow.TerminalInfo;
import com.evvolin.kiosoft2.models.AccountInfoResponse;
import com.evvolin.kiosoft2.models.CheckInviteResponse;
import com.evvolin.kiosoft2.models.CheckMachine;
import com.evvolin.kiosoft2.models.CoinCollectionResponse;
import com.evvolin.kiosoft2.models.PolicyVersionResponse;
import com.evvolin.kiosoft2.models.RoomStatus;
import com.evvolin.kiosoft2.models.SelectLanguageResponse;
import com.evvolin.kiosoft2.models.ValidateUserResponse;
import com.evvolin.kiosoft2.refactor.bt.IBTMainPresenter;
import com.evvolin.kiosoft2.refactor.bt.IBTMainView;
import com.evvolin.kiosoft2.responseModels.AutoRefillResponse;
import com.evvolin.kiosoft2.responseModels.BalanceResponse;
import com.evvolin.kiosoft2.responseModels.LocationResponse;
import com.evvolin.kiosoft2.responseModels.NewMessageResponse;
import com.evvolin.kiosoft2.responseModels.ShellKeyResponse;
import com.evvolin.kiosoft2.responseModels.TokenResponse;
import com.evvolin.kiosoft2.responseModels.VerifyTokenResponse;
import com.evvolin.kiosoft2.services.BluetoothLeService;
import com.evvolin.kiosoft2.utils.CenterDialog;
import com.evvolin.kiosoft2.utils.DisplayQRCodeDialog;
import com.evvolin.kiosoft2.utils.Utils;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Timer;

import retrofit2.Call;
import retrofit2.Response;

public class MainActivity extends BaseActivity implements IBTMainView, CenterDialog.OnCenterItemClickListener, View.OnClickListener {

    // Resends the PT command every 3 seconds while the activity is alive.
    public static class MySendPTHandler extends Handler {
        public static final int MSG_SEND_PT = 4230;
        /**
         * The handler holds the activity only weakly, so a pending delayed message cannot keep a
         * finished activity in memory.
         */
        public final WeakReference<MainActivity> activityRef;

        public MySendPTHandler(MainActivity activity) {
            super(Looper.getMainLooper());
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(@NonNull Message message) {
            super.handleMessage(message);
            MainActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // Runs on the main looper, so the send happens on the UI thread. A null activity means
            // it has been collected, and returning without re-posting ends the loop.
            MainActivity.getBluetoothService(activity).sendData((byte[]) message.obj, "PT");
            // The same payload object is re-posted under the same what code, so the PT resend
            // repeats every 3000 ms until someone removes message 4230 from this handler.
            sendMessageDelayed(obtainMessage(4230, message.obj), 3000L);
        }
    }

    // Drops the Bluetooth connection when the user leaves via the home or recent-apps key.
    public class HomeWatcherReceiverMainAct extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only CLOSE_SYSTEM_DIALOGS is handled. The "reason" extra tells a home-key or
            // recent-apps press apart from other causes, such as a dialog being dismissed.
            if (TextUtils.equals(intent.getAction(), "android.intent.action.CLOSE_SYSTEM_DIALOGS")) {
                String reason = intent.getStringExtra("reason");
                // The built string is thrown away, so this line has no effect on behaviour.
                new StringBuilder().append("reason =").append(reason);
                // TextUtils.equals accepts null, so a broadcast without a reason extra is simply
                // ignored.
                if (TextUtils.equals("homekey", reason) || TextUtils.equals("recentapps", reason)) {
                    MainActivity.this.disconnectBt();
                }
            }
        }
    }

    public static BaseActivity.Callback ct;

    public static final Long POLL_INTERVAL_MS = 200L;

    public static final Long SCAN_TIMEOUT_MS = 30000L;

    public static final Long CONNECT_TIMEOUT_MS = 12000L;

    public PopupWindow popupWindow;
    public int machineTypeId;
    public String btDeviceName;
    public long deadlineMillis;
    public byte[] lastCommand;
    public HashMap<String, ArrayList<String>> cachedDeviceNames;
    public byte[] payloadBytes;
    public HashMap<String, CheckMachine> checkMachines;
    public byte[] balanceBytes;
    public AlertDialog alertDialog;
    public byte[] cardTypeBytes;
    public AlertDialog confirmDialog;
    public byte[] newTokenBytes;
    public byte[] responseBuffer;
    public boolean autoReconnect;
    public Gson gson;
    public byte[] commandBytes;
    public boolean payPalEnabled;
    public boolean balanceLoaded;
    public HomeWatcherReceiverMainAct homeWatcherReceiver;
    public int successTimes;
    public String deviceAddress;
    public androidx.appcompat.app.AlertDialog appCompatAlertDialog;
    public AlertDialog messageDialog;
    public int deviceType;
    public StringBuffer receiveBuffer;
    public IBTMainPresenter presenter;
    public StringBuffer dataBuffer;
    public byte[] receivedBytes;
    public byte[] pendingBytes;
    public LinearLayoutManager cycleLayoutManager;
    public ScanCallback scanCallback;
    public ScanCallback scanCallback2;
    public MySendPTHandler sendPtHandler;
    public Dialog dialog;
    public HashSet<String> scannedAddresses;
    public Dialog cycleDialog;
    public ScanCallback machineInfoScanCallback;
    public Controller guideController;
    public String cardNo;
    public ProgressDialog progressDialog2;
    public DisplayQRCodeDialog qrCodeDialog;
    public Dialog cycleSelectDialog;
    public ProgressDialog processingDialog;
    public CountDownTimer countDownTimer;
    public Dialog bottomSheetDialog;
    public ProgressDialog loadingDialog;
    public Dialog bottomSheetDialog2;
    public Timer scanTimer;
    public Dialog bottomSheetDialog3;
    public ContentMainBinding binding;
    public String newBtInputNum;
    public TextView labelIdText;
    public TextView moneyText;
    public TextView instText;
    public TextView statusTextView;
    public ImageView statusImage;
    public Handler handler;
    public RoomStatus roomStatus;
    public HomeCyclesAdapter cyclesAdapter;
    public int progressValue;
    public BluetoothLeService bluetoothService;
    public long cycleSavedTime;
    public ProgressDialog progressDialog;
    public TerminalInfo terminalInfo;
    public boolean bound;
    public View contentView;
    public int connectAttempts = 0;
    public String currentMachine = "";
    public Boolean bluetoothDenied;
    /**
     * Chained assignment: bluetoothDenied is set to FALSE first, then bluetoothEnabled gets the
     * same FALSE. Both start non-null, so unboxing them does not throw.
     */
    public Boolean bluetoothEnabled = bluetoothDenied = Boolean.FALSE;
    public boolean connected = false;
    public boolean btConnected = false;
    public boolean bleConnected = false;
    public boolean deviceFound = false;
    public boolean canScan = true;
    public boolean bleBusy = false;
    public boolean isPaymentPending = false;
    public int scanMode = 1;
    public int commandState = 0;
    public byte[] deviceFilter = {-1, -1};
    public byte[] commandPrefix = {7};
    public int attemptCount = 0;
    public int retryCount = 0;
    public boolean autoRefresh = true;
    public int amount = 0;
    public String lastScanName = "";
    public boolean canStartPayment = true;
    public String balanceAmount = "";
    public String amountText = "";
    public String creditToken = "";
    public String orderId = "";
    public boolean cardPresent = false;
    public boolean fixedAmountMode = false;
    public int pendingRoomCount = 0;
    public final List<CheckInviteResponse.DataBean> inviteList = new ArrayList<>();
    public String room_name_or_number = "Room";
    public int progressStep = 1;
    public int bonusPoints = 0;
    public boolean cycleDone = false;
    public boolean canSwipeSwitch = true;
    public boolean isVendingMachine = false;
    public boolean cycleTimerRunning = false;
    public boolean drawerLocked = false;
    public boolean adLevelLoaded = false;
    public boolean isSeeAd = false;
    public int balanceState = 0;
    public int countdownSeconds = 0;
    public boolean dataCached = false;
    public String machineCode = "";
    public int selectedIndex = 0;
    public String lastMessage = "";
    public String lastMainId = "";
    public String lastMainName = "";
    public boolean tokenVerified = false;
    public boolean accountLoaded = false;
    public boolean policyChecked = false;
    public int pageIndex = 1;
    public boolean inviteChecked = false;
    public boolean locationLoaded = false;
    public boolean languageLoaded = false;
    public String cycleInfo = "";
    public String statusText = "";
    public boolean refillEnabled = false;
    public boolean firstLoad = true;
    public boolean messageShown = false;
    public String pendingTransactionId = "";
    public String balanceBf = "0";
    public String hourTime = "0";
    public int cycleMinutes = 0;
    public String cachedData = "";
    /**
     * The key is read once, when the field is initialised. A later change to AppConfig.APP_AES_KEY
     * is not seen by this activity.
     */
    public final String aesKey = AppConfig.APP_AES_KEY;
    public Long eaSentTime = 0L;
    public int reconnectCount = 0;
    public boolean scanning = false;
    public boolean cycleGuideEnabled = true;
    public int scanRetryCount = 0;
    public String lastTokenHex = "";
    public boolean startRequested = false;
    public boolean scanFinished = false;
    public boolean cycleStarted = false;
    public int timeoutCount = 0;
    public boolean coinCollected = false;
    public String pendingDevice = "";
    public String lastTimerDevice = "";
    public int errorCode = 0;
    public String cachedAccountId = null;
    public boolean cycleBannerState = true;
    public boolean resumed = false;
    public int machineCount = 1;
    public int selectedCycle = 0;
    @SuppressLint("HandlerLeak")
    public final Handler mainHandler = new Handler(Looper.getMainLooper()) {
        // Bookkeeping after a machine start: success counters, ads, referral check and rating prompt.
        public final void afterStartSuccess() {
            // successTimes is reloaded from storage before it is used, so the rating check below
            // works on the persisted count rather than a stale field.
            MainActivity.this.successTimes = ConfigManager.getSuccTimes();
            MainActivity.setStarting(MainActivity.this, false);
            MainActivity.setRatingAllowed(MainActivity.this, true);
            MainActivity activity = MainActivity.this;
            int times = activity.successTimes;
            // A stored count of -1 is never incremented, so -1 permanently stops counting. Starts
            // are also counted only while balanceState is 0.
            if (times != -1 && activity.balanceState == 0) {
                // The field is updated and saved in one step, so memory and storage hold the same
                // value.
                ConfigManager.saveSuccTimes(activity.successTimes = times + 1);
            }
            AdvertisingManager.getInstance().showNativeAd(MainActivity.this);
            if ("1".equals(AppConfig.REFERRED) && "0".equals(AppConfig.AMOUNT_REFERRED)
                    && Utils.isNetworkAvailable(MainActivity.this.mContext)) {
                MainActivity.checkReferralReward(MainActivity.this);
            }
            // The normal-success counter goes up on every call, with no -1 or balanceState check.
            ConfigManager.saveSuccTimes4Normal(ConfigManager.getSuccTimes4Normal() + 1);
            if (MainActivity.isRatingAllowed(MainActivity.this)) {
                MainActivity current = MainActivity.this;
                int currentTimes = current.successTimes;
                // Ask for a rating on every 32nd successful start.
                if (currentTimes >= 32 && currentTimes % 32 == 0 && Utils.isNetworkAvailable(current.mContext)) {
                    MainActivity.setRatingAllowed(MainActivity.this, false);
                    ConfigManager.saveCanRating(Boolean.TRUE);
                    // Utils.getNumberFromString turns the portal version string into a number.
                    // Portal versions below 2380 get the legacy rating flow.
                    if (2380L > Utils.getNumberFromString(AppConfig.LAUNDRY_PORTAL_VERSION)) {
                        MainActivity.showLegacyRating(MainActivity.this);
                    } else {
                        MainActivity.showRating(MainActivity.this);
                    }
                }
            }
        }

        @Override
        public void handleMessage(Message message) {
            int what = message.what;
            // Message 273 pushes the current progressValue into progressDialog. progressDialog
            // must already exist, or this throws.
            if (what == 273) {
                MainActivity activity = MainActivity.this;
                activity.progressDialog.setProgress(activity.progressValue);
            } else if (what == 297) {
                MainActivity.refreshBalance(MainActivity.this);
                // Message 297 refreshes the balance and re-posts itself only while the retry flag
                // is set. The flag is cleared first, so each pending retry schedules exactly one
                // more refresh.
                if (MainActivity.isBalanceRetryPending(MainActivity.this)) {
                    MainActivity.setBalanceRetryPending(MainActivity.this, false);
                    MainActivity.getMainHandler(MainActivity.this).sendEmptyMessageDelayed(297, MainActivity.getBalanceRetryDelay());
                }
            } else if (what == 2448) {
                // The saved public key is cleared before it is requested again, so nothing reads
                // the old key while the new request is in flight.
                ConfigManager.savePublicKey("");
                MainActivity.requestPublicKey(MainActivity.this);
            } else if (what == 288) {
                // Connect mode 2 marks this as the connection made for message 288. Message 278
                // uses mode 1 for its reconnect paths.
                MainActivity.setConnectMode(MainActivity.this, 2);
                MainActivity.getBluetoothService(MainActivity.this).connect(MainActivity.this.deviceAddress);
            } else if (what == 304) {
                Log.e("quill", "handleMessage: sendCF\u6210\u529f");
                MainActivity.this.disconnectBt();
                MainActivity.stopConnectTimer(MainActivity.this);
            } else if (what == 278) {
                Log.e("quill", "handleMessage:START_SEND_EA ");
                // While waiting for EA to finish, pay mode 1 first reconnects and does not send.
                // Otherwise EA is sent and the finish step, message 294, is scheduled after
                // getEaFinishDelay.
                if (MainActivity.isWaitingForEaFinish(MainActivity.this)) {
                    if (MainActivity.getPayMode(MainActivity.this) == 1) {
                        MainActivity.setConnectMode(MainActivity.this, 1);
                        MainActivity.getBluetoothService(MainActivity.this).connect(MainActivity.this.deviceAddress);
                        return;
                    }
                    if (MainActivity.getBluetoothService(MainActivity.this).sendData(MainActivity.getEaCommand(MainActivity.this), "EA")) {
                        Log.e("quill", "onReceive:\u53d1\u9001EA\u6210\u529f");
                        MainActivity activity = MainActivity.this;
                        // 9990 is the command state recorded once EA has been sent on the
                        // deferred-finish path.
                        activity.commandState = 9990;
                        MainActivity.getMainHandler(activity).sendEmptyMessageDelayed(294, MainActivity.getEaFinishDelay());
                    } else {
                        MainActivity.this.disconnectBt();
                        MainActivity.stopConnectTimer(MainActivity.this);
                    }
                    return;
                }
                // If a reconnect is needed, this message ends after starting the connection.
                // Nothing is sent and the connect timer keeps running.
                if (MainActivity.needsReconnect(MainActivity.this)) {
                    MainActivity.setConnectMode(MainActivity.this, 1);
                    MainActivity.getBluetoothService(MainActivity.this).connect(MainActivity.this.deviceAddress);
                    return;
                }
                // The connect timer is stopped before EA is sent, so its timeout cannot fire while
                // the send succeeds.
                MainActivity.stopConnectTimer(MainActivity.this);
                if (MainActivity.getBluetoothService(MainActivity.this).sendData(MainActivity.getEaCommand(MainActivity.this), "EA")) {
                    Log.e("quill", "handleMessage: sendEA\u6210\u529f");
                    MainActivity.this.eaSentTime = System.currentTimeMillis();
                    // For pay mode 0 with the wallet setting "1", the transaction is marked status
                    // 4 and the send time is stored. Every other case resets both to 0, so a stale
                    // pending state is not kept.
                    if (MainActivity.getPayMode(MainActivity.this) == 0 && "1".equals(AppConfig.APP_SETTING_WALLET)) {
                        AppConfig.APP_TRANSACTION_STATUS = 4;
                        AppConfig.APP_SENDEATIME = System.currentTimeMillis();
                    } else {
                        AppConfig.APP_TRANSACTION_STATUS = 0;
                        AppConfig.APP_SENDEATIME = 0L;
                    }
                    // Both values are persisted right after they are set, so the
                    // pending-transaction state survives a restart of the process.
                    ConfigManager.saveTranSactionStatus(AppConfig.APP_TRANSACTION_STATUS);
                    ConfigManager.saveSendEATime(AppConfig.APP_SENDEATIME);
                    MainActivity.this.progressBarOff();
                    MainActivity.dismissProgress(MainActivity.this);
                    MainActivity.this.disconnectBt();
                    AppConfig.IS_GETBALANCE = true;
                    // Pay mode 0 checks the balance later, through message 297. Pay mode 1
                    // refreshes it at once.
                    if (MainActivity.getPayMode(MainActivity.this) == 0) {
                        MainActivity.getMainHandler(MainActivity.this).sendEmptyMessageDelayed(297, MainActivity.getBalanceCheckDelay());
                    }
                    if (MainActivity.getPayMode(MainActivity.this) == 1) {
                        MainActivity.refreshBalance(MainActivity.this);
                    }
                    afterStartSuccess();
                } else {
                    MainActivity.this.disconnectBt();
                }
            } else if (what == 294) {
                // Message 294 finishes the deferred EA path. It records the same transaction state
                // as the immediate path but closes Bluetooth through closeBluetooth instead of
                // disconnectBt.
                MainActivity.this.eaSentTime = System.currentTimeMillis();
                if (MainActivity.getPayMode(MainActivity.this) == 0 && "1".equals(AppConfig.APP_SETTING_WALLET)) {
                    AppConfig.APP_TRANSACTION_STATUS = 4;
                    AppConfig.APP_SENDEATIME = System.currentTimeMillis();
                } else {
                    AppConfig.APP_TRANSACTION_STATUS = 0;
                    AppConfig.APP_SENDEATIME = 0L;
                }
                ConfigManager.saveTranSactionStatus(AppConfig.APP_TRANSACTION_STATUS);
                ConfigManager.saveSendEATime(AppConfig.APP_SENDEATIME);
                if (MainActivity.getPayMode(MainActivity.this) == 0) {
                    MainActivity.getMainHandler(MainActivity.this).sendEmptyMessageDelayed(297, MainActivity.getBalanceCheckDelay());
                }
                MainActivity.stopConnectTimer(MainActivity.this);
                MainActivity.this.progressBarOff();
                MainActivity.dismissProgress(MainActivity.this);
                MainActivity.closeBluetooth(MainActivity.this);
                AppConfig.IS_GETBALANCE = true;
                afterStartSuccess();
                // The balance is refreshed here for any pay mode other than 0, and also for pay
                // mode 0 when there is no network. Pay mode 0 with a network relies on the delayed
                // message 297 above.
                if (MainActivity.getPayMode(MainActivity.this) != 0 || !Utils.isNetworkAvailable(MainActivity.this.mContext)) {
                    MainActivity.refreshBalance(MainActivity.this);
                }
                Log.e("quill", "handleMessage: FINISH_SEND_EA scan BtName");
            } else if (what == 279) {
                MainActivity activity = MainActivity.this;
                // Scan mode is reset to 1 before restarting, so message 279 always resumes the
                // default scan.
                activity.scanMode = 1;
                MainActivity.restartScan(activity);
            } else if (what == 274) {
                MainActivity.this.progressBarOff();
                MainActivity.dismissProgress(MainActivity.this);
                MainActivity.this.disconnectBt();
                afterStartSuccess();
                Activity activity = MainActivity.this;
                // The value 1 passed to makeText is Toast.LENGTH_LONG.
                Toast.makeText(activity, activity.getString(com.evvolin.kiosoft2.R.string.start_success), 1).show();
                MainActivity.showStartResult(MainActivity.this, 1);
            }
        }
    };
    public int messageCount = 0;
    public boolean receiverRegistered = false;
    public String errorMessage = "";
    public String keyMaterial = "";
    public String roomActive = "";
    public String lastBtName = "";
    public boolean serviceBound = false;
    public int firstVisiblePosition = 0;
    public int lastVisiblePosition = 0;
    public int cycleCount = 0;
    public boolean guideShown = false;
    public boolean qrShown = false;
    public boolean timerStarted = false;
    public boolean userValidated = false;
    // Maps the server's StartApp ad level to the advertising manager's level (1 = low, 2 = medium, 3 = high).
    public final retrofit2.Callback<AdLevel> adLevelCallback = new retrofit2.Callback<AdLevel>() {
        @Override
        public void onFailure(Call<AdLevel> call, Throwable t) {
            AdvertisingManager.sAdFlag = false;
            MainActivity.onAdLevelLoaded(MainActivity.this);
        }

        @Override
        public void onResponse(Call<AdLevel> call, Response<AdLevel> response) {
            // A null body, a non-200 status or a network failure all turn ads off. onAdLevelLoaded
            // runs on every path, so the load step always completes.
            if (response.body() != null) {
                if (response.body().getStatus() == 200) {
                    AdLevel level = response.body();
                    // getStartAppAD() must not be null, or equals throws. Only the exact string
                    // "1" turns ads on.
                    AdvertisingManager.sAdFlag = level.getStartAppAD().equals("1");
                    String startAppLevel = level.getStartAppLevel();
                    // Switching on a null level throws a NullPointerException. Any value other
                    // than "Medium" or "High", including a differently cased one, falls back to
                    // level 1.
                    switch (startAppLevel) {
                        case "Medium":
                            AdvertisingManager.getInstance().setLevel(2);
                            break;
                        case "High":
                            AdvertisingManager.getInstance().setLevel(3);
                            break;
                        default:
                            AdvertisingManager.getInstance().setLevel(1);
                            break;
                    }
                } else {
                    AdvertisingManager.sAdFlag = false;
                }
            } else {
                AdvertisingManager.sAdFlag = false;
            }
            MainActivity.onAdLevelLoaded(MainActivity.this);
        }
    };
    public View.OnClickListener stopScanConfirmListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The scan is stopped with both the modern and the legacy callback, so whichever API
            // started it is stopped.
            MainActivity.getBluetoothService(MainActivity.this)
                    .stopScan(MainActivity.getScanCallback(MainActivity.this), MainActivity.getLeScanCallback(MainActivity.this));
            // scanTimer may never have been created, hence the null check. Cancelling it stops any
            // scheduled scan timeout.
            Timer timer = MainActivity.this.scanTimer;
            if (timer != null) {
                timer.cancel();
            }
            // Debounces the button for 500 ms so a double tap cannot run the confirm action twice.
            Utils.preventCritClick(view, 500);
            MainActivity.onStopScanConfirm(MainActivity.this);
        }
    };
    public View.OnClickListener stopScanCancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Here the debounce comes before stopping the scan. The confirm listener applies it
            // afterwards, but the result is the same.
            Utils.preventCritClick(view, 500);
            MainActivity.getBluetoothService(MainActivity.this)
                    .stopScan(MainActivity.getScanCallback(MainActivity.this), MainActivity.getLeScanCallback(MainActivity.this));
            Timer timer = MainActivity.this.scanTimer;
            if (timer != null) {
                timer.cancel();
            }
            MainActivity.onStopScanCancel(MainActivity.this);
        }
    };
    public View.OnClickListener scanClickListener;
    public View.OnClickListener cancelClickListener;
    public View.OnClickListener retryClickListener;
    public View.OnClickListener closeClickListener;
    public boolean retryScan;
    public View.OnClickListener qrClickListener;
    public final BroadcastReceiver gattUpdateReceiver;
    public final BroadcastReceiver bluetoothStateReceiver;
    public final ServiceConnection serviceConnection;
    public View.OnClickListener cycleClickListener;
    public final BroadcastReceiver networkReceiver;
    public retrofit2.Callback<CoinCollectionResponse> coinCollectionCallback;
    public final BluetoothAdapter.LeScanCallback leScanCallback;
    public final BluetoothAdapter.LeScanCallback nameLeScanCallback;
    public final BluetoothAdapter.LeScanCallback machineLeScanCallback;
    public final retrofit2.Callback<TokenResponse> tokenCallback;
    public final retrofit2.Callback<TokenResponse> refreshTokenCallback;
    public int tokenRetryCount;
    public final retrofit2.Callback<ShellKeyResponse> shellKeyCallback;
    public final retrofit2.Callback<VerifyTokenResponse> verifyTokenCallback;
    public final retrofit2.Callback<VerifyTokenResponse> reverifyTokenCallback;
    public final retrofit2.Callback<BalanceResponse> balanceCallback;
    public final retrofit2.Callback<BalanceResponse> balanceRefreshCallback;
    public final retrofit2.Callback<AccountInfoResponse> accountInfoCallback;
    public final retrofit2.Callback<PolicyVersionResponse> policyVersionCallback;
    public final retrofit2.Callback<AutoRefillResponse> autoRefillCallback;
    public final retrofit2.Callback<CheckInviteResponse> checkInviteCallback;
    public final retrofit2.Callback<ValidateUserResponse> validateUserCallback;
    public final retrofit2.Callback<NewMessageResponse> newMessageCallback;
    public final retrofit2.Callback<LocationResponse> locationCallback;
    public final BluetoothAdapter.LeScanCallback retryLeScanCallback;
    public boolean languageSelected;
    public final retrofit2.Callback<SelectLanguageResponse> selectLanguageCallback;
}
