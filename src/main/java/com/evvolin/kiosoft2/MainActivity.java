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
import com.evvolin.kiosoft2.models.PulseStartMachineRequest;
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
import android.content.DialogInterface;
import android.net.Uri;
import android.widget.Button;
import android.widget.FrameLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import com.app.hubert.guide.core.GuideLayout;
import com.evvolin.kiosoft2.models.QRCodeResponse;
import com.evvolin.kiosoft2.modules.WbApiModule;
import com.evvolin.kiosoft2.utils.ByteUtils;
import com.evvolin.kiosoft2.utils.CommonDialog;
import java.lang.reflect.Field;
import android.util.Base64;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import androidx.fragment.app.FragmentManager;
import com.alibaba.fastjson.JSON;
import com.evvolin.kiosoft2.utils.Encrypt;
import com.evvolin.kiosoft2.utils.StartMachineTipsDialog;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;
import java.util.Random;
import okhttp3.ResponseBody;
import org.json.JSONException;
import org.json.JSONObject;
import retrofit2.Callback;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.RelativeLayout;
import com.evvolin.kiosoft2.models.QRCodeParameter;
import com.evvolin.kiosoft2.utils.TipMessageDialog;
import java.nio.ByteBuffer;
import android.graphics.drawable.Drawable;
import androidx.core.content.res.ResourcesCompat;
import com.google.gson.reflect.TypeToken;
import com.evvolin.kiosoft2.utils.EncryptionFilter;
import java.lang.reflect.Method;
import java.util.Date;
import com.evvolin.kiosoft2.api.data.AccountBalance;
import com.evvolin.kiosoft2.models.UploadReaderInfo;
import java.util.TimerTask;
import android.os.Build;
import com.evvolin.kiosoft2.models.QRCodeTimeoutBySave;
import com.evvolin.kiosoft2.responseModels.HistoryRecord;
import com.evvolin.kiosoft2.utils.AutoRefillErrorDialog;
import java.util.Arrays;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import androidx.constraintlayout.widget.ConstraintLayout;
import com.app.hubert.guide.NewbieGuide;
import com.app.hubert.guide.listener.OnGuideChangedListener;
import com.app.hubert.guide.model.GuidePage;
import com.app.hubert.guide.model.HighLight;
import com.app.hubert.guide.model.HighlightOptions;
import com.google.android.gms.ads.AdView;
import com.evvolin.kiosoft2.models.ChangeAccountResponse;
import com.evvolin.kiosoft2.utils.CommmonPopWindow;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;
import com.evvolin.kiosoft2.models.MachineNameType;
import com.evvolin.kiosoft2.utils.AppDict;
import androidx.core.view.GravityCompat;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.evvolin.kiosoft2.utils.SelectPointsStartDialog;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.GsonBuilder;
import com.evvolin.kiosoft2.models.HomeMachineTimerEvent;
import com.evvolin.kiosoft2.refactor.bt.impl.BTMainPresenter;
import com.evvolin.kiosoft2.widget.MyCyclesItemDecoration;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import android.net.ConnectivityManager;
import com.evvolin.kiosoft2.RoomStatus.NotificationCountdown;
import com.evvolin.kiosoft2.models.AccountPoints;
import com.evvolin.kiosoft2.responseModels.NormalResponse;
import com.evvolin.kiosoft2.utils.SharedPreferencesUtils;
import java.util.Iterator;
import android.view.MotionEvent;
import androidx.core.content.ContextCompat;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Main Activity that serves as the central hub of the Kiosoft application.
 * Handles key functionalities including:
 * 1. Navigation drawer management and user profile display
 * 2. My Cycles list management (adding, displaying, and updating machine cycles)
 * 3. Bluetooth scanning for washing machines and dryers
 * 4. Device connection management and communication handling
 * 5. Native advertisement cleanup
 */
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
            sendMessageDelayed(obtainMessage(MSG_SEND_PT, message.obj), 3000L);
        }
    }

    // Drops the Bluetooth connection when the user leaves via the home or recent-apps key.
    public class HomeWatcherReceiverMainAct extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only CLOSE_SYSTEM_DIALOGS is handled. The "reason" extra tells a home-key or
            // recent-apps press apart from other causes, such as a dialog being dismissed.
            if (TextUtils.equals(intent.getAction(), Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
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

    public static final Long EA_FINISH_DELAY_MS = 200L;

    public static final Long BALANCE_RETRY_DELAY_MS = 30000L;

    /**
     * 12000 ms, which is a 12 second connect timeout.
     */
    public static final Long CONNECT_TIMEOUT_MS = 12000L;

    /**
     * 交易状态弹窗
     */
    public PopupWindow popupWindow;
    public int machineTypeId;
    public String btDeviceName;
    public long deadlineMillis;
    public byte[] lastCommand;
    public HashMap<String, ArrayList<String>> deviceNameMap;
    public byte[] payloadBytes;
    public HashMap<String, CheckMachine> checkMachineMap;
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
    public String deviceAddress;                  // 蓝牙MAC地址
    public androidx.appcompat.app.AlertDialog appCompatAlertDialog;
    public AlertDialog messageDialog;
    public int deviceType;
    public StringBuffer receiveBuffer;
    public IBTMainPresenter btMainPresenter;
    public StringBuffer dataBuffer;
    public byte[] receivedBytes;
    public byte[] pendingBytes;
    public LinearLayoutManager layoutManager;
    public ScanCallback scanCallback;
    public ScanCallback scanCallback2;
    public MySendPTHandler sendHandler;
    public Dialog dialog;
    public HashSet<String> deviceAddressSet;
    public Dialog cycleDialog;
    public ScanCallback machineInfoScanCallback;
    public Controller guideController;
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
    public TextView labelIdText;
    public TextView moneyText;
    public TextView instText;
    public TextView statusTextView;
    public ImageView statusImage;
    public Handler handler;
    public RoomStatus roomStatus;
    public HomeCyclesAdapter cyclesAdapter;
    public int progressStep;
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
    public String amountText = "";
    public String creditToken = "";
    public String orderId = "";
    public boolean cardPresent = false;
    public boolean fixedAmountMode = false;
    public int pendingRoomCount = 0;
    public final List<CheckInviteResponse.DataBean> inviteList = new ArrayList<>();
    public String room_name_or_number = "Room";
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
            // Message 273 pushes the current progressStep into progressDialog2. progressDialog2
            // must already exist, or this throws.
            if (what == 273) {
                MainActivity activity = MainActivity.this;
                activity.progressDialog2.setProgress(activity.progressStep);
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
                // on a live link connect only tears it down: called again, it makes the new one
                if (!MainActivity.getBluetoothService(MainActivity.this).isConnected)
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
                Toast.makeText(activity, activity.getString(com.evvolin.kiosoft2.R.string.start_success), Toast.LENGTH_LONG).show();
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

    public AlertDialog alertDialog2;
    public byte[] pendingPacket;
    public byte[] commandPacket;
    public Dialog topOffDialog;
    public String selectedMachine;
    /**
     * Starts at 1. The scan-stop methods show "scan failed" only while it is still 1.
     */
    public int connectState = 1;
    public int responseCode = 0;
    public boolean inviteProcessed = true;
    public String cardNo = "";
    public int requestCount = 0;
    public int paymentCount = 0;
    public boolean inviteCheckPending = false;
    public boolean dstMode = false;
    public boolean showInviteAfterBalance = false;
    public boolean qrCodePending = false;
    public boolean statusChecked = false;
    /**
     * Held as text, starting at "0".
     */
    public String balanceAmount = "0";
    public String machineCode = "0";
    public String qrCodeText = "";
    public Long lastScanTime = 0L;
    public int connectRetries = 0;
    public boolean progressFlag = false;
    public boolean firstResume = true;
    public int scanAttempts = 0;
    public boolean refillChecked = false;
    public boolean topOffActive = false;
    public boolean guideEnabled = true;
    public int payMode = 1;
    public boolean dialogShowing = false;
    public int chargeAmount = 0;
    public int originalAmount = 0;
    public boolean cyclesLoaded = false;
    public boolean qrDialogShowing = false;
    public boolean timerRunning = false;
    public View.OnClickListener confirmInviteListener;
    public View.OnClickListener canceledInviteListener;
    public View.OnClickListener declinedInviteListener;
    public View.OnClickListener dismissListener;
    public boolean guideVisible;
    public View.OnClickListener closeListener;
    public final BluetoothAdapter.LeScanCallback leScanCallback2;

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
            dialog2.dismiss();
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
        dialog2.dismiss();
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
        // one, in pixels. Each call shrinks them again.
        if (view.getWidth() <= 2) {
            float textSize = firstLabel.getTextSize() - 1.0F;
            firstLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            secondLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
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
            // Keeps the drawer shut while the token request runs.
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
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
        return activity.deviceNameMap;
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
            service.stopScan(scanCallback, leScanCallback);
            if (connectState == 1) {
                showScanFailed();
            }
            checkMachineMap.clear();
            bluetoothService.stopScan(scanCallback2, leScanCallback2);
        }
        invalidateOptionsMenu();
    }

    // The scan's time limit: a scan that found nothing ends as stopAllScans ends it; after a find only the menu is rebuilt.
    private void stopScanAndRefresh() {
        if (scanActive && !deviceFound) {
            stopAllScans();
        } else {
            invalidateOptionsMenu();
        }
    }

    public static void accessShowInvites(MainActivity activity, List list) {
        activity.showInvites(list);
    }

    public static HashMap setCachedDeviceNames(MainActivity activity, HashMap map) {
        activity.deviceNameMap = map;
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
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + mContext.getPackageName()));
            startActivity(intent);
        } catch (Exception ex) {
            // no market app installed, fall back to the web store page
            ex.printStackTrace();
            Uri uri = Uri.parse("https://market.android.com/details?id=" + mContext.getPackageName());
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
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
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + mContext.getPackageName()));
            startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
            Uri uri = Uri.parse("https://market.android.com/details?id=" + mContext.getPackageName());
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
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
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + mContext.getPackageName()));
            startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
            Uri uri = Uri.parse("https://market.android.com/details?id=" + mContext.getPackageName());
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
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
                layout.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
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

    public static BluetoothLeService getBluetoothService(MainActivity activity) {
        return activity.bluetoothService;
    }

    public static Handler getMainHandler(MainActivity activity) {
        return activity.mainHandler;
    }

    public static ContentMainBinding getBinding(MainActivity activity) {
        return activity.binding;
    }

    public static String getAesKey(MainActivity activity) {
        return activity.aesKey;
    }

    public static DisplayQRCodeDialog getQrCodeDialog(MainActivity activity) {
        return activity.qrCodeDialog;
    }

    public static ScanCallback getScanCallback(MainActivity activity) {
        return activity.scanCallback;
    }

    public static ScanCallback getLegacyScanCallback(MainActivity activity) {
        return activity.scanCallback2;
    }

    public static String setCardNo(MainActivity activity, String value) {
        activity.cardNo = value;
        return value;
    }

    public static String getCreditToken(MainActivity activity) {
        return activity.creditToken;
    }

    public static String setCreditToken(MainActivity activity, String value) {
        activity.creditToken = value;
        return value;
    }

    public static boolean isAutoStartEnabledState(MainActivity activity) {
        return activity.autoStartEnabled;
    }

    public static boolean setAutoStart(MainActivity activity, boolean value) {
        activity.autoStartEnabled = value;
        return value;
    }

    public static boolean setTopOffPending(MainActivity activity, boolean value) {
        activity.topOffPending = value;
        return value;
    }

    public static boolean setPaymentPending(MainActivity activity, boolean value) {
        activity.isPaymentPending = value;
        return value;
    }

    public static boolean setFirstRun(MainActivity activity, boolean value) {
        activity.firstRun = value;
        return value;
    }

    public static void refreshBalance(MainActivity activity) {
        activity.refreshBalance();
    }

    public static byte[] getEaCommand(MainActivity activity) {
        return activity.buildPricePacket();
    }

    public static void requestPublicKey(MainActivity activity) {
        activity.fetchClientPublicKey();
    }

    public static void checkReferralReward(MainActivity activity) {
        activity.checkReferringBalance();
    }

    public static void showLegacyRating(MainActivity activity) {
        activity.show1ExitDialog();
    }

    public static void showRating(MainActivity activity) {
        activity.showRemindRateDialog();
    }

    public static void addCheckMachine(MainActivity activity, String name, String address) {
        activity.addCheckMachine(name, address);
    }

    public static void onAddFundsGuideRemoved(MainActivity activity) {
        activity.showAddFundsIcon();
    }

    public AlertDialog searchDialog;
    public Dialog tipsDialog;
    public String machineName;
    public int commandCount = 0;
    public String accountId = "";
    public int selectedMode = 1;
    public boolean btReady = false;
    public String qrDecryptKey = "";
    public String machineNumber = "";
    public boolean firstRun = false;
    public boolean topOffPending = false;
    public boolean autoConnect = false;
    public int scanCount = 0;
    public String pendingCommand = null;
    public String cycleText = "";
    public String priceText = "";
    public boolean dialogShown = false;
    public boolean needRefresh = false;
    public View.OnClickListener clickListener;

    /**
     * Sends a deduction request for amountNum to the server. Every early exit and failure path
     * posts message 288 to the handler, so the caller always gets a reply signal. amountNum must
     * parse as an int, or Integer.parseInt throws before any request goes out.
     */
    public final void deductMoney(String amountNum) {

        if (!Utils.isNetworkAvailable(mContext)) {
            Log.e("robin", "onReceive: 没有网络");
            mainHandler.sendEmptyMessage(288);
            return;
        }
        if (ConfigManager.getLocalPublicKey().length() > 0) {
            //判断余额是否充足
            if(!Utils.ChangeBalanceEn(amountNum, TextUtils.isEmpty(mainId))) {
                ui_dialog_refill_account();
                mainHandler.sendEmptyMessage(288);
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
            // The padded value is sent as account_number.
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
            itemMap.put("account_number", account_no);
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
            WbApiModule.machineOffline(new retrofit2.Callback<ResponseBody>() {
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    Log.e("robin", "onResponse: 扣款onFailure");
                    getMainHandler(MainActivity.this).sendEmptyMessage(288);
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

                                if (!isBleConnected(MainActivity.this)) {
                                    setFirstRun(MainActivity.this,true);
                                }
                                // Message 278 is posted 5 seconds after a successful deduction; a pulse
                                // machine already started with its PT, so only the balance is refreshed.
                                if (supportPulseMachine) refreshBalance(MainActivity.this);
                                else getMainHandler(MainActivity.this).sendEmptyMessageDelayed(278, 5000L);

                        } else if("2".equals(jsonResult.getString("error_type"))){
                                mainHandler.sendEmptyMessage(2448);
                                onDeductRejected(MainActivity.this);
                                progressBarOff();
                            }else {
                                Log.e("robin", "11vendmoney : " + res);
                                mainHandler.sendEmptyMessage(288);
                            }
                        } else {

                            mainHandler.sendEmptyMessage(288);

                        }
                    } catch (JSONException | IOException e) {
                        mainHandler.sendEmptyMessage(288);
                        e.printStackTrace();
                    }
                }
            }, params2);
        } else {
            Log.e("robin", "onReceive: publickey为空");
            mainHandler.sendEmptyMessage(288);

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
            itemMap.put("account_number", account_no);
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
            // this field.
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

            WbApiModule.machineOffline(new retrofit2.Callback<ResponseBody>() {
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
                                String message = Encrypt.decodeString(dataTemp, qrDecryptKey);
                                Log.e("robin", "QRCodeScanner message=: " + message);

                                // On success the decrypted message is only logged. Completion is
                                // handed to onQrCodePaid with the original QR response.
                                onQrCodePaid(MainActivity.this, qrCodeResponse);
                            } else if("2".equals(jsonResult.getString("error_type"))){
                                mainHandler.sendEmptyMessage(2448);
                                progressBarOff();
                            } else {
                                Log.e("robin", "QRCodeScanner else" + res);
                                progressBarOff();

                                if (!TextUtils.isEmpty(jsonResult.getString("message"))) {
                                    CommonDialog.openSingleDialog(mContext, "", jsonResult.optString("message"));
                                }
                            }
                        } else {
                            onFailure(call, null);
                        }
                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                        onFailure(call, e);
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
                uploadMachineChecks(MainActivity.this);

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
                new Handler().postDelayed(() -> sendPollCommand(cmd), 2000);
            } else {
                disconnectBt();
                // cycleDialog is assumed non-null here because openCycleDialog ran on an earlier
                // status-1 call.
                cycleDialog.dismiss();
            }
        } else if (status == 2) {
            showCycleBottomSheet();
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

    public int pendingState = 0;
    public boolean isWasherDryer = false;
    public boolean isAutoDry = false;
    public int topOffCount = 0;
    public int topOffAmount = 0;
    public String machineStatus = "";
    public boolean isTopOffFlow = false;
    public boolean machineRunning = false; // GI: the machine is running, so it is offered a top-off
    public boolean scanPending = false;
    public boolean startPending = false;
    public int bannerLoaded = 0;
    public String currentCycleId = "";

    /**
     * Picks the next Bluetooth command from topOffPending (super cycle) and commandState, and clears
     * currentCycleId and bleConnected before anything is sent. In the top-off flow only "GV" goes
     * out, and commandState becomes 1034 rather than 1032.
     */
    public final void sendOkCommands() {
        currentCycleId = "";
        bleConnected = false;
        byte[] sendSCCommand;
        if (topOffPending) {
            isPaymentPending = false;
            Log.e("casey", "detailsOkButton: 发送GV");
            if (bluetoothService.sendData(null, "GV")) {
                commandState = 1034;
                // The progress text depends on the machine kind. Only a washer-dryer without
                // auto-dry shows washboard_process_popup; every other case shows popup2.
                if (isWasherDryer) {
                    if (isAutoDry) {
                        showProgress(getString(R.string.washboard_process_popup2));
                    } else {
                        showProgress(getString(R.string.washboard_process_popup));
                    }
                } else {
                    showProgress(getString(R.string.washboard_process_popup2));
                }
            } else {
                ui_dialog_start_fail();
                disconnectBt();
            }
        } else {
            // States 2 and 3 send "SE" and then fall through to "GV", so one OK press can send two
            // commands. If "SE" fails, start-fail handling and disconnectBt() run, and "GV" is
            // still tried afterwards. States 1022 and 1043 send only "GV". Any other state sends
            // nothing.
            switch (commandState) {
                case 2:
                case 3:
                    // The SE payload is lastCommand followed directly by balanceBytes. For
                    // example, a 4-byte command and a 4-byte balance give 8 bytes. Both arrays
                    // must be non-null here, or arraycopy throws.
                    sendSCCommand = new byte[lastCommand.length + balanceBytes.length];
                    System.arraycopy(lastCommand, 0, sendSCCommand, 0, lastCommand.length);
                    System.arraycopy(balanceBytes, 0, sendSCCommand, lastCommand.length, balanceBytes.length);
                    if (bluetoothService.sendData(sendSCCommand, "SE")) {
                        // commandState is set to 3 here, but the fall-through below overwrites it
                        // with 1032 when "GV" sends.
                        commandState = 3;
                        if (isWasherDryer) {
                            if (isAutoDry) {
                                showProgress(getString(R.string.washboard_process_popup2));
                            } else {
                                showProgress(getString(R.string.washboard_process_popup));
                            }
                        } else {
                            showProgress(getString(R.string.washboard_process_popup2));
                        }
                    } else {
                        ui_dialog_start_fail();
                        disconnectBt();
                        break;
                    }
                    // falls through: GV is requested after a sent SE as well
                case 1022:
                case 1043:
                    if (bluetoothService.sendData(null, "GV")) {
                        commandState = 1032;
                        if (isWasherDryer) {
                            if (isAutoDry) {
                                showProgress(getString(R.string.washboard_process_popup2));
                            } else {
                                showProgress(getString(R.string.washboard_process_popup));
                            }
                        } else {
                            showProgress(getString(R.string.washboard_process_popup2));
                        }
                    } else {
                        ui_dialog_start_fail();
                        disconnectBt();
                    }
                    break;
            }
        }
    }

    /**
     * Records a machine whose Bluetooth name matches the configured name pattern.
     */
    public final void addCheckMachine(String btName, String machineAddress) {


        // An empty or null name is ignored. The map is created lazily on the first non-empty name.
        // Names are upper-cased before they are matched against the pattern.
        if (!TextUtils.isEmpty(btName)) {
            if (checkMachineMap == null) {
                checkMachineMap = new HashMap<>();
            }
            if (btName.toUpperCase().matches(getString(R.string.bt_name_matches))) {
                CheckMachine checkMachine = new CheckMachine();
                checkMachine.setMachineName(btName);
                // Entries are keyed by machine address, so a repeat scan of the same address
                // replaces the earlier entry.
                checkMachineMap.put(machineAddress,checkMachine);
            }
        }


    }

    public final void hideBtConnectLayout() {
        DrawableCanOpen();
        rl_bt_connect.setVisibility(View.GONE);
    }
    /**
     * hideBtConnectLayout() also calls DrawableCanOpen(), so it runs twice on this path.
     */
    public final void onConnectFinished() {
        DrawableCanOpen();
        hideBtConnectLayout();
        if(this.progressDialog != null && this.progressDialog.isShowing()) {
            progressDialog.dismiss();
        }    }


    public final void showStartMachineMessage(final int type) {
        // With accessibility enabled, a fragment dialog offers OK/Cancel in place of the inline
        // banner. An instance already attached under the tag is reused, and its listeners are
        // replaced.
        if (Utils.isAccessibilityEnabled(this)) {
            FragmentManager fm = getSupportFragmentManager();
            String tag = TipMessageDialog.TAG;
            TipMessageDialog dialog = (TipMessageDialog) fm.findFragmentByTag(tag);
            if (dialog == null) {
                dialog = TipMessageDialog.newInstance(type);
            }
            dialog.setOnButtonClickListener(new TipMessageDialog.OnButtonClickListener() {
                @Override
                public void onCancelClicked() {
                    btConnectCancel();
                }
                @Override
                public void onConfirmClicked() {
                    btConnectOk();
                }
            });
            dialog.setCancelable(false);
            // A dialog already showing is dismissed before show(), so the same tag is never shown
            // twice.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog.show(fm, tag);
        } else {
            ImageSpan imageSpan = new ImageSpan(this, R.mipmap.start_machine_continue);
            String strMessage3 = "";
            SpannableString spannableString1 = null;

            if (type == 1) {
                strMessage3 = getString(R.string.startmachine_message13);
                String strMessage4 = getString(R.string.startmachine_message12);


                spannableString1 = new SpannableString(strMessage4);
                // The icon span offsets are fixed character positions inside each localized
                // string. If a translation in strings.xml changes, these offsets must be updated
                // to match. An offset past the string length makes setSpan throw.
                switch (AppConfig.APP_SETTING_LANGUAGE) {
                    case "fr":
                    case "es":
                        // For type 1, the icon replaces the last 11 characters in "fr" and "es"
                        // and the last 10 characters otherwise. A string shorter than that gives a
                        // negative start.
                        spannableString1.setSpan(imageSpan, spannableString1.length() - 11, spannableString1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        break;
                    default:
                        spannableString1.setSpan(imageSpan, spannableString1.length() - 10, spannableString1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        break;
                }
                startmachine_message_lin3.setContentDescription(strMessage4);
            } else if (type == 2) {
                strMessage3 = getString(R.string.startmachine_message13);
                String strMessage4 = getString(R.string.startmachine_message15);
                spannableString1 = new SpannableString(strMessage4);

                switch (AppConfig.APP_SETTING_LANGUAGE) {
                    case "fr":
                        spannableString1.setSpan(imageSpan, 20, 31, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        break;
                    case "es":
                        spannableString1.setSpan(imageSpan, 10, 19, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        break;
                    default:
                        spannableString1.setSpan(imageSpan, 7, 15, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        break;
                }
                startmachine_message_lin3.setContentDescription(strMessage4);
            } else if (type == 11) {
                strMessage3 = getString(R.string.startmachine_message18);
                String strMessage4 = getString(R.string.startmachine_message19);
                spannableString1 = new SpannableString(strMessage4);

                switch (AppConfig.APP_SETTING_LANGUAGE) {
                    case "fr":
                        spannableString1.setSpan(imageSpan, 20, 31, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        break;
                    case "es":
                        spannableString1.setSpan(imageSpan, 10, 19, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        break;
                    default:
                        spannableString1.setSpan(imageSpan, 7, 15, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        break;
                }
                startmachine_message_lin3.setContentDescription(strMessage4);
            } else if (type == 3) {
                strMessage3 = getString(R.string.startmachine_message17);
                String strMessage4 = getString(R.string.startmachine_message16);
                spannableString1 = new SpannableString(strMessage4);
                switch (AppConfig.APP_SETTING_LANGUAGE) {
                    case "fr":
                        spannableString1.setSpan(imageSpan, 13, 23, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        break;
                    case "es":
                        spannableString1.setSpan(imageSpan, 10, 20, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        break;
                    default:
                        spannableString1.setSpan(imageSpan, 6, 15, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        break;
                }
                startmachine_message_lin3.setContentDescription(strMessage4);
            } else {
                spannableString1 = new SpannableString(getResources().getString(R.string.startmachine_message12));
                // The fallback leaves the final character outside the span, which is a different
                // range from type 1. strMessage3 stays empty here, so tv4 is cleared.
                spannableString1.setSpan(imageSpan, spannableString1.length() - 9, spannableString1.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                startmachine_message_lin3.setContentDescription(getString(R.string.startmachine_message12));
            }

            startmachine_message_tv4.setText(strMessage3);
            startmachine_message_tv3.setText(spannableString1);

            DrawableCanClose();
            rl_bt_message.setVisibility(View.VISIBLE);
            startmachine_message_show.setOnClickListener(this::onRefreshClick);
        // The guide is shown only while APP_GUIDE_STATUS is 0. bannerLoaded records the last
        // banner type, and the top-off OK label checks it for value 3. On the accessibility path
        // it is never updated.
        if (AppConfig.APP_GUIDE_STATUS == 0) {
            showGuideStartMachine();
        }
        bannerLoaded= type;
        }


    }

    public final void dismissProgressDialog() {
        if (progressDialog2 != null && progressDialog2.isShowing()) {
            progressDialog2.dismiss();
        }
    }


    public Dialog dialog2;

    public final void showSingleTopOffDialog() {
        // moneyParams layout: [1] is the start amount, [2] is the step, [5] is the press count,
        // and [6] is the shown amount, [1] + [5]*[2]. With 0 presses, 25 + 0*25 = 25 cents. The
        // array is shared with the +/- and OK handlers, which change it in place.
        int[] moneyParams = new int[8];
        moneyParams[5] = 0;       // number of add presses, starts at 0
        moneyParams[1] = 25;      // starting amount in cents
        moneyParams[2] = 25;      // step per press
        moneyParams[0] = 99;
        moneyParams[6] = moneyParams[1] + moneyParams[5] * moneyParams[2];
        View l = LayoutInflater.from(this).inflate(R.layout.bottomsheet_single_topoff, null);
        TextView money = l.findViewById(R.id.bottomsheet_single_money);
        TextView bottomsheet_singel_labelid = l.findViewById(R.id.bottomsheet_single_labelid);

        String showMachine;

        if (bleConnected) {
            showMachine= btDeviceName;
        } else {
            // Only the last three characters of a longer id are shown. For example, "12345" shows
            // "345".
            if (accountId.length() > 3) {
                showMachine = accountId.substring(accountId.length() - 3);
            } else  {
                showMachine = accountId ;
            }
        }
        bottomsheet_singel_labelid.setText(getString(R.string.bottomsheet_machineid, showMachine));

        money.setText(Utils.formatMoney(String.valueOf(moneyParams[6])));
        dialog2 = new Dialog(this, R.style.dialog);
        Window window = dialog2.getWindow();
        dialog2.setCancelable(false);
        // The dialog must be shown before setContentView and the attribute changes, because the
        // window is sized only after show().
        dialog2.show();
        dialog2.getWindow().setContentView(l);
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams params = dialog2.getWindow().getAttributes();
        DisplayMetrics dm = new DisplayMetrics();
        //获取屏幕大小
        window.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;  //获取屏幕的宽度
        int height = dm.heightPixels; //获取屏幕的高度
        params.width = width;     //设置弹窗的宽度
        // The sheet is full screen width and half the screen height.
        params.height = height / 2;  //设置弹窗的高度
        dialog2.getWindow().setAttributes(params);

        ImageView add = l.findViewById(R.id.btn_add);
        add.setOnClickListener(v -> increaseAmountBy25(moneyParams, money, v));

        ImageView minus = l.findViewById(R.id.btn_minus);

        minus.setOnClickListener(v -> decreaseAmountBy25(moneyParams, money, v));

        Button cancel = l.findViewById(R.id.btn_single_cancel);
        cancel.setOnClickListener(this::onCancelDialog2);

        Button ok = l.findViewById(R.id.btn_single_ok);
        if (bannerLoaded == 3) {
            ok.setText(getString(R.string.confirm_next));
        }
        ok.setOnClickListener(v -> onStartMachineClick(moneyParams, v));

        final View space = l.findViewById(R.id.space_minus_right);
        // The text is shrunk after layout, once the spacer's real width is known. The listener is
        // not removed, so it runs on every layout pass.
        space.getViewTreeObserver().addOnGlobalLayoutListener(() -> shrinkTextIfNarrow(space, money, bottomsheet_singel_labelid));
    }

    public final void dismissTopOffDialog() {
        if (topOffDialog != null && topOffDialog.isShowing()) {
            topOffDialog.dismiss();
        }
    }

    public final void showSinglePayDialog(Context context, String macchineid, byte[] data) {
        ByteBuffer b = ByteBuffer.wrap(data);
        // Bit 0x40 of byte 8 gates pay-for-time. Without it, an error is shown and Bluetooth is
        // disconnected. data must hold at least 16 bytes, or an absolute get past the limit
        // throws.
        if ((b.get(8) & 0x40) != 0) {
            int[] moneyParams = new int[9];
            moneyParams[0] = 99;
            // The reads use ByteBuffer's default big-endian order. Bytes 6-7 are the base price
            // and bytes 12-13 are the price step, both signed shorts. Byte 15 is the base time and
            // byte 14 is the time step, both signed bytes.
            moneyParams[1] = b.getShort(6);
            moneyParams[2] = b.getShort(12);
            moneyParams[3] = b.get(15);
            moneyParams[4] = b.get(14);
            moneyParams[5] = 0;
            // [6] is the shown price, [7] is the time, and [8] keeps the price before the offset.
            // With 0 presses, a price of 150 and a time of 30 show 150 (after the offset) for 30.
            moneyParams[6] = moneyParams[1] + moneyParams[5] * moneyParams[2];
            moneyParams[7] = moneyParams[3] + moneyParams[5] * moneyParams[4];
            moneyParams[8] = moneyParams[1] + moneyParams[5] * moneyParams[2];
            // Only the shown price has the offset removed. [8] stays raw.
            moneyParams[6] = subtractOffset(moneyParams[6]);

            View l = LayoutInflater.from(this).inflate(R.layout.bottomsheet_single_topoff, null);
            TextView money = l.findViewById(R.id.bottomsheet_single_money);
            TextView bottomsheet_singel_labelid = l.findViewById(R.id.bottomsheet_single_labelid);

            String showMachine;
                if (macchineid.length() > 3) {
                    showMachine = macchineid.substring(macchineid.length() - 3);
                } else {
                    showMachine = macchineid;
                }
            bottomsheet_singel_labelid.setText(getString(R.string.bottomsheet_machineid, showMachine));

             String money_string = Utils.formatMoney(String.valueOf(moneyParams[6]));
             String time_string = String.valueOf(moneyParams[7]);
            money.setText(String.format(getString(R.string.pay_money_for_time), money_string, time_string));

            dialog2 = new Dialog(this, R.style.dialog);
            Window window = dialog2.getWindow();
            dialog2.setCancelable(false);
            dialog2.show();
            dialog2.getWindow().setContentView(l);
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams params = dialog2.getWindow().getAttributes();
            DisplayMetrics dm = new DisplayMetrics();
            //获取屏幕大小
            window.getWindowManager().getDefaultDisplay().getMetrics(dm);
            int width = dm.widthPixels;  //获取屏幕的宽度
            int height = dm.heightPixels; //获取屏幕的高度
            params.width = width;     //设置弹窗的宽度
            params.height = height / 2;  //设置弹窗的高度
            dialog2.getWindow().setAttributes(params);

            ImageView add = l.findViewById(R.id.btn_add);
            // The add and minus buttons use different handlers, updatePayTextForTime and
            // updatePayText. Both change the shared moneyParams array.
            add.setOnClickListener(v -> updatePayTextForTime(moneyParams, macchineid, money, v));

            ImageView minus = l.findViewById(R.id.btn_minus);
            minus.setOnClickListener(v -> updatePayText(moneyParams, money, v));

            Button cancel = l.findViewById(R.id.btn_single_cancel);
            cancel.setOnClickListener(this::onCancelDialog3);

            Button ok = l.findViewById(R.id.btn_single_ok);
            ok.setOnClickListener(v -> sendPaymentCommand(moneyParams, context, v));

            final View space = l.findViewById(R.id.space_minus_right);
            space.getViewTreeObserver().addOnGlobalLayoutListener(() -> shrinkTextIfNarrow(space, money, bottomsheet_singel_labelid));
        } else {
            CommonDialog.openSingleDialog(context, getString(R.string.err_cannot_connect_title), getString(R.string.err_cannot_connect_msg));
            disconnectBt();
        }

    }


    public final void showTopOffDialog(int isContinue, byte[] T1) {
        // This marks a payment in progress. sendOkCommands clears the flag again in the top-off
        // flow.
        isPaymentPending = true;
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // The count decides the prompt: the first top-off gets bottomsheet_topoff_1 and later ones
        // get _4. topOffAmount has the offset removed on every call, so repeated calls subtract it
        // again each time.
        topOffCount++;
        topOffAmount = subtractOffset(topOffAmount);

        RelativeLayout l;
        // amountText must be a decimal integer string, or parseInt throws and no dialog appears.
        int income = Integer.parseInt(amountText);
        String money_string;
        if (isContinue != 0) {
            money_string=Utils.formatMoney(String.valueOf(subtractOffset(income)));

        } else {
             money_string = Utils.formatMoney(String.valueOf(topOffAmount));
        }

        l = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.bottomsheet_topoff, null);
        TextView tvStart = l.findViewById(R.id.tv_inst);
        TextView btn_bottomsheet_topoff_add = l.findViewById(R.id.bottomsheet_topoff_add);
        TextView text_bottomsheet_tostart = l.findViewById(R.id.text_bottomsheet_tostart);
        TextView btn_bottomsheet_topoff_time = l.findViewById(R.id.bottomsheet_topoff_time);
        TextView btn_bottomsheet_topoff_money = l.findViewById(R.id.bottomsheet_topoff_money);
        if (topOffCount == 1) {
            tvStart.setText(getString(R.string.bottomsheet_topoff_1));
        } else {
            tvStart.setText(getString(R.string.bottomsheet_topoff_4));

        }
        // machineStatus "0" means no remaining time is shown. French replaces the line with a
        // sentence, and other languages show "extra".
        if ("0".equals(machineStatus)) {
            if (AppConfig.CURRENT_LANGUAGE.equals("fr")) {
                btn_bottomsheet_topoff_time.setVisibility(View.GONE);
                text_bottomsheet_tostart.setVisibility(View.GONE);
                btn_bottomsheet_topoff_time.setVisibility(View.GONE);
                btn_bottomsheet_topoff_add.setText("Ajoutez les minutes supplémentaires pour " + money_string);
                SpannableStringBuilder textString = new SpannableStringBuilder("Ajoutez les minutes supplémentaires pour " + money_string);
                // 41 is the length of the French prefix, so the color starts at the amount and
                // covers the shown money_string.
                textString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.col04)), 41, 41 + money_string.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                btn_bottomsheet_topoff_add.setText(textString);
            } else{
                btn_bottomsheet_topoff_time.setText("extra");
            }
        } else {
            btn_bottomsheet_topoff_time.setText(machineStatus);
        }
        btn_bottomsheet_topoff_money.setText(money_string + "");

        topOffDialog = new Dialog(mContext, R.style.dialog2);
        Window window = topOffDialog.getWindow();
        topOffDialog.setCancelable(false);
        topOffDialog.show();
        topOffDialog.getWindow().setContentView(l);
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams params = topOffDialog.getWindow().getAttributes();
        DisplayMetrics dm = new DisplayMetrics();
        //获取屏幕大小
        window.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;  //获取屏幕的宽度
        params.width = width;
        // The top-off sheet has a fixed height of 400dp, unlike the half-screen single dialogs.
        params.height = (int) Utils.dp2px(400, this);  //设置弹窗的高度
        topOffDialog.getWindow().setAttributes(params);

        Button btnCancel = l.findViewById(R.id.btn_bottomsheet_cancel);
        // Both buttons stay disabled for 2 seconds, so a tap meant for a previous screen cannot
        // land on this one.
        btnCancel.setEnabled(false);
        new Handler().postDelayed(() ->  enableButton(btnCancel),2000);

        btnCancel.setOnClickListener(v -> resetAfterCancel(T1, v));
        Button btnOk = l.findViewById(R.id.btn_bottomsheet_ok);
        btnOk.setEnabled(false);

        new Handler().postDelayed(() ->  enableButton(btnOk),2000);
        drawerLocked = false;

        btnOk.setOnClickListener(v -> handleTopOffChoice(isContinue, income, T1, v));


    }

    public final byte[] getPointsRatioBytes() {
        // Points are scaled by 100 before dividing. If both getters return integers, this is
        // integer division and the fraction is lost before rounding. A rounded ratio of 1 or less
        // is sent as 0. Zero redeem points cause an integer division error, or infinity if the
        // getters are floating point.
        double ratio = AppConfig.accountPointsInfo.getPoints() * 100 / AppConfig.accountPointsInfo.getRedeem_points();
        return ByteUtils.IntToByte(Math.round(ratio) > 1L ? (int) Math.round(ratio) : 0);
    }

    public final void showQRCodeDialog(QRCodeResponse qrCodeResponse, String sessionId) {
        String sn = qrCodeResponse.getSn();
        // The QR payload is JSON of sn, vp, se, the user id and the session, encrypted with sn and
        // the vendor id.
        QRCodeParameter qrCodeParameter = new QRCodeParameter(sn, qrCodeResponse.getVp(), qrCodeResponse.getSe(), AppConfig.USER_ID, sessionId);
        String input = gson.toJson(qrCodeParameter);
        String q = Encrypt.QRCodeEncrypt(sn, AppConfig.VENDOR_ID, input);
        FragmentManager fm = getSupportFragmentManager();
        String tag = DisplayQRCodeDialog.TAG;
        qrCodeDialog = (DisplayQRCodeDialog) fm.findFragmentByTag(tag);
        // An attached dialog is reused with the new q, which its view reads when it is shown again.
        if (qrCodeDialog == null) {
            qrCodeDialog = DisplayQRCodeDialog.newInstance(q);
        } else {
            qrCodeDialog.requireArguments().putString("qr", q);
        }
        qrCodeDialog.setOnButtonClickListener(this::cancelCountDown);
        qrCodeDialog.setCancelable(false);
        if (qrCodeDialog.isShowing()) {
            qrCodeDialog.dismiss();
        }
        qrCodeDialog.show(fm, tag);
    }

    public static BaseActivity.CycleTimer cycleTimer;
    public byte[] valueToken;
    public byte[] oldValueToken;
    public byte[] newValueToken;
    public byte[] verifyToken;
    public byte[] verifyResponse;
    public boolean verifyingToken = false;
    public int btStep = 0;
    public int counter = 0;
    public String pendingText = "";
    public boolean useOldToken = false;
    public boolean skipTokenCheck = false;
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
                verifyToken = getPointsRatioBytes();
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
                        if (!verifyingToken)
                            startTokenVerification();
                    } else {
                        if (!verifyingToken)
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
                        // time. Entries past both their time and the extra hour, and in-hour entries
                        // past the rest of their hour, fall through every branch and are dropped.
                        if (remainTime > passTime && !status.isInHour()) {
                            status.setRemainingTime(remainTime - passTime);
                            status.setInHour(false);
                            cycleLessThanHour.add(status);
                        } else if (remainTime > passTime && status.isInHour()) {
                            status.setRemainingTime(remainTime - passTime);
                            status.setInHour(true);
                            cycleShouldInHour.add(status);
                        } else if (!status.isInHour() && remainTime + 60 * 60 * 1000 > passTime) {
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
                        binding.ivCyclesClickRight.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.click_right_blue, null));
                        binding.ivCyclesClickLeft.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.click_left_blue, null));
                        binding.ivCyclesClickRight.setVisibility(View.VISIBLE);
                        binding.ivCyclesClickLeft.setVisibility(View.VISIBLE);
                        binding.ivCyclesClickRight.setClickable(true);
                        binding.ivCyclesClickLeft.setClickable(true);
                        binding.ivCyclesClickRight.setOnClickListener(rightClickListener);
                        binding.ivCyclesClickLeft.setOnClickListener(leftClickListener);
                    } else if (BaseActivity.cycleList.size() == 4) {
                        binding.ivCyclesClickRight.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.click_right_gray, null));
                        binding.ivCyclesClickLeft.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.click_left_gray, null));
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
                binding.ivCyclesClickRight.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.click_right_blue, null));
                binding.ivCyclesClickLeft.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.click_left_blue, null));
                binding.ivCyclesClickRight.setVisibility(View.VISIBLE);
                binding.ivCyclesClickLeft.setVisibility(View.VISIBLE);
                binding.ivCyclesClickRight.setClickable(true);
                binding.ivCyclesClickLeft.setClickable(true);
                binding.ivCyclesClickRight.setOnClickListener(rightClickListener);
                binding.ivCyclesClickLeft.setOnClickListener(leftClickListener);
            } else if (BaseActivity.cycleList.size() == 4) {
                binding.ivCyclesClickRight.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.click_right_gray, null));
                binding.ivCyclesClickLeft.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.click_left_gray, null));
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
    public final void saveTransactionRecord(boolean updateRecord, String token) {
        if (!updateRecord) {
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

    public Dialog infoDialog;
    public boolean scanActive = false;
    public boolean firstCheck = true;
    public int publicKeyAttempts = 0;
    public boolean extendedScan = false;
    public boolean startFlag = false;
    public boolean paused = false;
    public boolean autoStartEnabled = false;
    public int walletIndex = 0;

    public final void checkMachineType() {
        HashMap<String, String> params = new HashMap<>();
        params.put("token", AppConfig.USER_TOKEN);
        params.put("uln", roomStatus.getUln());
        params.put("room_id", roomStatus.getRoomId());
        params.put("label_id", roomStatus.getLabelId());
        params.put("device_type", roomStatus.isDryer() ? "1" : "0");
        WbApiModule.getMachineType(
                new retrofit2.Callback<UploadReaderInfo>() {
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
        handler.postDelayed(() -> stopMachineScan(), 6000);
        try {
            if (scanTimer != null) scanTimer.cancel();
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
                                            uploadMachineChecks(MainActivity.this);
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
            bluetoothService.startScan(machineLeScanCallback);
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
            if (scanTimer != null) scanTimer.cancel();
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
                                                scanForMachine(MainActivity.this, scanMode);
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
        String uuid = sdf.format(calendar.getTime());
        Random random = new Random();
        uuid = uuid + random.nextInt(9) + random.nextInt(9);
        Map<String, String> params = new HashMap<>();
        params.put("trans_type", "0");
        params.put("account_number", paddedUserId.toString());
        params.put("card_number", "");
        params.put("uln", AppConfig.LOCATION_CODE);
        params.put("uuid", uuid);
        final String encrypted = Encrypt.encryString(JSON.toJSONString(params));
        String encryptedHead = encrypted.substring(0, encrypted.length() - 24);
        String encryptedTail = encrypted.substring(encrypted.length() - 24);
        String publicKey = new String(Base64.decode(AppConfig.USER_PUBLIC_KEY, Base64.NO_WRAP));
        publicKey = publicKey.replaceAll("(\r\n|\r|\n|\n\r)", "");
        publicKey = publicKey.substring(26, publicKey.length() - 24);
        String transConditions;
        String sessionKey =
                "FF"
                        + System.currentTimeMillis() / 1000L
                        + encryptedTail;
        try {
            transConditions = Encrypt.RsaEncrypt(sessionKey, publicKey);
        } catch (Exception e) {
            e.printStackTrace();
            transConditions = "";
        }
        params = new HashMap<>();
        params.put("user_id", AppConfig.USER_ID);
        params.put("encryption_data", encryptedHead);
        params.put("trans_conditions", transConditions);
        params.put("token", AppConfig.USER_TOKEN);
        Log.e("0099", "getNewBalance: " + params.keySet());
        WbApiModule.getNewBalance(
                new retrofit2.Callback<ResponseBody>() {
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
                                    getMainHandler(MainActivity.this).sendEmptyMessage(2448);
                                    return;
                                }
                                String strDncrypt = Encrypt.decodeString(encryptionData, encryptedTail);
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
                                    accessResetState(MainActivity.this);
                                    AppConfig.IS_GETBALANCE = false;
                                    accessSetScanning(MainActivity.this, true);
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
                            onFailure(call, e);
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
                new retrofit2.Callback<ResponseBody>() {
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
        Log.e("robin", "sendCI: CIrandomNum");
        byte[] keyMaterialBytes = ByteUtils.hexStringToByteArray(ByteUtils.strTo16(keyMaterial));
        byte[] encryptedKeyMaterial = new byte[16];
        Log.e(
                "robin",
                "sendCI: mDeviceName:"
                        + accountId);
        if (accountId.length() == 18) {
            String ivSuffix = accountId.substring(2) + accountId.substring(2, 10);
            Log.e("robin", "sendCIsubstring: " + ivSuffix);
            byte[] ivBytes = ivSuffix.getBytes();
            Log.e("robin", "sendCIdeviceNameBytes: " + ByteUtils.byteArrayToHexString(ivBytes));
            try {
                byte[] encryptedMaterial = Encrypt.encodevi(keyMaterialBytes, ivBytes);
                System.arraycopy(encryptedMaterial, 0, encryptedKeyMaterial, 0,
                        encryptedMaterial.length);
            } catch (Exception e) {
                e.printStackTrace();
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
                ByteUtils.hexStringToByteArray("06"),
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

    public Long lastTickTime = 0L;
    public boolean supportRsa = false;
    public boolean supportReader = false;
    public boolean supportPulseMachine = false;
    public boolean supportNativeBalance;
    public boolean supportNewPulseMachine = false;
    public boolean terminalFlag = false;
    public byte[] viRandom;
    public int connectionState;
    public int callbackCounter;
    public boolean requestingToken = false;
    public int baseOffset = 0;
    public boolean encryptedFlow = false;
    public boolean sessionFlag = false;
    public boolean pendingFlag = false;
    public byte[] flagBytes;
    public byte[] firstBalanceBytes;

    public final retrofit2.Callback<TokenResponse> oldTokenCallback;

    public final void fetchPublicKey(Map<String, String> scopeMap) {
        WbApiModule.getCertificatePublicKey(new retrofit2.Callback<ResponseBody>() {
            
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

        WbApiModule.getHistoryRecord(requestParam, new retrofit2.Callback<HistoryRecord>() {
            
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
                        // digits are padded with zeros first, so "5" becomes ".05".
                        while (amount.length() < 2) amount = "0" + amount;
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
        // The key is keyMaterial followed by its first 8 characters; keyMaterial itself is left
        // as it is, so every call builds the same key. keyMaterial must
        // hold at least 8 characters or substring throws.
        String fullKeyText = keyMaterial + keyMaterial.substring(0, 8);
        byte[] fullKey = ByteUtils.hexStringToByteArray(ByteUtils.strTo16(fullKeyText));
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
        // This reassigns the balanceBytes field as a side effect, so later readers see
        // firstBalanceBytes in the encrypted flow and newTokenBytes otherwise.
        balanceBytes = encryptedFlow ? firstBalanceBytes : newTokenBytes;
        // The packet is sized from the balanceBytes just chosen, so both copies fit.
        byte[] packet = new byte[lastCommand.length + balanceBytes.length];
        System.arraycopy(lastCommand, 0, packet, 0, lastCommand.length);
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
    public final void requestToken(int purpose) {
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
                    getMainHandler(MainActivity.this).sendEmptyMessage(273);
                }
            }
        }.start();
        requestingToken = true;
        if (purpose == 1) {
            if (!progressDialog.isShowing()) {
                if (!progressBar.isShown()) {
                    progressBarOn();
                }
            }
        }
        connectionState = purpose;
        Log.e("mainlog", "2onItemClick:mainId:为 " + mainId);
        StringBuilder sb = new StringBuilder();
        sb.append("getToken:tokenOnCreate=").append(purpose);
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
        WbApiModule.getCurrentToken(new retrofit2.Callback<UploadReaderInfo>() {
            
            public void onResponse(Call<UploadReaderInfo> call, retrofit2.Response<UploadReaderInfo> response) {
                if (response.body() != null) {
                    if (response.body().getStatus_code() == 200) {
                        AppConfig.UPLOADREADER_TOKEN = response.body().getToken();
                        sendReaderInfo(MainActivity.this);
                        uploadReaderTransaction(MainActivity.this);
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


        // The copy reads index 9, so at least 10 bytes are needed.
        if (deviceInfo.length >= 10) {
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
            executeOriginalCommonFlow(sessionKey);
        } else {
            executeOriginalEncryptionFlow();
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

            dialogFragment1.setOnButtonClickListener(() -> noOpTask());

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

    public int isSkipRender;
    public TextView bottomsheet_money;
    public TextView bottomsheet_labelid;
    public TextView text_bottomsheet_inst;
    public TextView text_bottomsheet_tostart;
    public ImageView iv_top_bac;
    public boolean isReconn = false;
    public boolean isBLEConnected = false;
    public int statusCode = 0;
    public int statusCodeRender = 0;
    public boolean isUpdate = true;
    public boolean isFirstInvitation = true;
    public String email_string = "";
    public int inviteTimes = 0;
    public boolean isGoneV0 = false;
    public boolean cycleFlag = true;
    public String transid = "";
    public int setAmtCount = 0;
    public int renderCount = 0;
    public String bleInfoMApp = null;
    public boolean statuSuccess = true;
    public boolean moneyZero = false;
    public View.OnClickListener okClickListener;
    public View.OnClickListener startClickListener;
    public boolean mainAccountListed;

    //交易状态弹窗
    @SuppressLint("ClickableViewAccessibility")
    public final void initPopTrabsWindow(int popWidth) {
        // Any popup still showing is dismissed first, so repeated taps never stack two status
        // popups.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }

        // The popup is built focusable, but setFocusable(false) below overrides that, so touches
        // are seen by the interceptor while key input stays with the activity.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setFocusable(false);
        popupWindow.setTouchable(true);
        popupWindow.setTouchInterceptor((v, event) -> ignoreTouch(v, event));
        // A background drawable is set so that outside touches can reach the popup and close it.
        // The colour is fully transparent.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        int tvWidth = binding.ultvTransStatus.getWidth();
        // Centres the popup under the status text: the offset is half the width difference.
        // Example: a text 300 px wide and a popup 100 px wide give (300 - 100) / 2 = 100 px. If
        // the popup is wider than the text, the offset goes negative and shifts it left.
        int xOff = (tvWidth - popWidth) / 2;
        Log.e("robin", "initPopTrabsWindow: " + popWidth + "tvWidth" + tvWidth);
        //相对于目标控件的 x，y 轴偏移量
        popupWindow.showAsDropDown(binding.ultvTransStatus, xOff, 10);
    }

    @SuppressLint("SetTextI18n")
    public final void showInvintion() {
        new StringBuilder().append("showInvitationDialog: \u5f53\u524dinviteTimes==").append(inviteTimes);
        // This runs only while inviteTimes is a valid index into inviteList. Once every
        // invitation has been walked through, or when the list is empty, nothing is shown.
        if (inviteTimes <= inviteList.size() - 1) {
            String mail = inviteList.get(inviteTimes).getMain_email();
            String applyId = inviteList.get(inviteTimes).getApply_id();
            View view = LayoutInflater.from(this).inflate(R.layout.layout_del, null);
            TextView content = view.findViewById(R.id.text_content);
            TextView declined = view.findViewById(R.id.tv_Del);
            TextView accept = view.findViewById(R.id.tv_can);
            content.setText(getString(R.string.invitation_from)+mail+getString(R.string.if_accept));
            declined.setText(getString(R.string.declined));
            accept.setText(getString(R.string.accept));

            declined.setOnClickListener(v -> {
                onInviteDeclined(applyId,v);
            });
            accept.setOnClickListener(v -> {
                onInviteAccepted(applyId, v);
            });
            // The dialog is created and shown only for the first invitation. Later calls still
            // build the view and its listeners but never attach them, because isFirstInvitation
            // stays false from here on.
            if (isFirstInvitation) {
                appCompatAlertDialog = new androidx.appcompat.app.AlertDialog.Builder(mContext)
                        .setView(view)
                        .create();
                // Not cancelable, so the user must accept or decline. Back cannot dismiss it.
                appCompatAlertDialog.setCancelable(false);
                appCompatAlertDialog.setTitle(getString(R.string.account_invitation_title));
                isFirstInvitation = false;
                appCompatAlertDialog.show();
            }
        }
    }

    /**
     * 蓝牙断开的共同逻辑
     */
    @Override
    public void disconnectBt() {
        transid = "";
        // isUpdate is reset to true further down, so the verify step is skipped at most once, for
        // a disconnect that follows a call which cleared the flag.
        if (isUpdate) {
            onVerifyComplete();
        }
        // The cycle guide needs at least four cycles and fires once per activity instance.
        // cycleFlag is cleared before showing it, and NewbieGuide also caps it at one showing
        // under the label "guide1".
        if (BaseActivity.cycleList.size() >= 4 && cycleFlag) {
            cycleFlag = false;
            // The scroll view is moved to the top first so the guide layout lines up with the
            // content it covers.
            binding.svRootScrollView.fullScroll(View.FOCUS_UP);
            Controller controller = NewbieGuide.with(mActivity)
                    .setLabel("guide1")//设置引导层标示区分多个引导层，不能为空
                    .setShowCounts(1)//可设置总的显示次数
                    .addGuidePage(GuidePage.newInstance()
                            .setLayoutRes(R.layout.guide_cycle,R.id.guide_adddounds_got)
                            .setEverywhereCancelable(false))
                    .setOnGuideChangedListener(new OnGuideChangedListener() {
                        @Override
                        public void onShowed(Controller controller) {
                            // The cycle arrows and the banner ad are hidden while the guide
                            // overlay is up, and restored in onRemoved. The ad is optional, so
                            // each lookup is null-checked.
                            binding.ivCyclesClickRight.setVisibility(View.GONE);
                            binding.ivCyclesClickLeft.setVisibility(View.GONE);
                            AdView adView = mRlRootFrame.findViewById(R.id.ad_banner);
                            if (adView != null)
                                adView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onRemoved(Controller controller) {
                            binding.ivCyclesClickRight.setVisibility(View.VISIBLE);
                            binding.ivCyclesClickLeft.setVisibility(View.VISIBLE);
                            AdView adView = mRlRootFrame.findViewById(R.id.ad_banner);
                            if (adView != null)
                                adView.setVisibility(View.VISIBLE);


                        }
                    })
                    .alwaysShow(false)//总是显示，调试时可以打开
                    .show();
            // This is delayed by one second so the guide overlay is attached before the
            // accessibility event is sent for it.
            handler.postDelayed(()->{
                announceGuideLayout(controller);
            },1000);
        }
        isUpdate = true;
        onConnectFinished();
        progressBarOff();
        progressBarOff1();
        // The drawer is unlocked only if this activity locked it. drawer may be null, for example
        // on layouts without a drawer.
        if (drawerLocked){
            drawerLocked = false;
            if (drawer != null) {
                drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            }
        }
        togglePopup(isReconn);
        if (bluetoothService != null) {
            bluetoothService.disconnect();
        }
        // The connection state is reset after the service disconnect, so later checks see a clean,
        // unconnected state.
        statusCode = 0;
        bound = false;
        isBLEConnected = false;
        isGoneV0 = false;
        btConnected = false; // a new session starts with the first look at the machine (GP)
        hideBtConnectLayout();
    }

    /**
     * 蓝牙断开的共同逻辑2
     */
    public void disconnectBtUN() {
        onConnectFinished();
        progressBarOff();
        progressBarOff1();
        if (drawerLocked){
            drawerLocked = false;
            if (drawer != null) {
                drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            }
        }
        togglePopup(isReconn);
        if (bluetoothService != null) {
            bluetoothService.disconnect();
        }
        statusCode = 0;
        bound = false;
        isBLEConnected = false;
        isGoneV0 = false;
    }

    public final void initPriceDialog() {
        View v1 = LayoutInflater.from(mContext).inflate(R.layout.bottomsheet_main, null);
        bottomsheet_money = v1.findViewById(R.id.bottomsheet_money);
        bottomsheet_labelid = v1.findViewById(R.id.bottomsheet_labelid);
        text_bottomsheet_inst = v1.findViewById(R.id.text_bottomsheet_inst);
        text_bottomsheet_tostart = v1.findViewById(R.id.text_bottomsheet_tostart);
        iv_top_bac = v1.findViewById(R.id.iv_top_bac);
        Button btnCancel = v1.findViewById(R.id.btn_bottomsheet_cancel);
        // cancelClickListener and okClickListener are read at this moment, so they must be
        // assigned before this call. A listener assigned later is never attached.
        btnCancel.setOnClickListener(cancelClickListener);
        Button btnOk = v1.findViewById(R.id.btn_bottomsheet_ok);
        btnOk.setOnClickListener(okClickListener);

        dialog2 = new Dialog(mContext, R.style.dialog2);
        dialog2.setCancelable(false);
        dialog2.setContentView(v1);
        Window dialogWindow = dialog2.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics d = new DisplayMetrics();
        dialogWindow.getWindowManager().getDefaultDisplay().getMetrics(d);
        // The sheet spans the full screen width and is fixed at 400 dp high, anchored to the
        // bottom.
        lp.width = d.widthPixels;
        lp.height = (int) Utils.dp2px(400, this);
        dialog2.getWindow().setAttributes(lp);
        // dialog2 was just created here and has not been shown, so this branch only logs.
        if (dialog2 != null && dialog2.isShowing()) {
            Log.e("robin", "initPriceDialog: 显示");
            dialog2.dismiss();
        } else {
            Log.e("robin", "initPriceDialog: 不显示");

        }
    }

    //切换钱包选择弹窗
    public final void chooseWalletClick() {
        binding.ivChangeWalletIcon.setRotation(180);
        CommmonPopWindow.showWallet(this, binding.llChangeWallet, setAmtCount, AppConfig.APP_SUCCESS_WALLET_LIST, new CommmonPopWindow.UserClickListener() {
            @Override
            public void getUserPosition(int p) {

                setAmtCount = p;
                binding.ivChangeWalletIcon.setRotation(0);
                // The wallet type, name and success flag all come from APP_SUCCESS_WALLET_LIST at
                // index p, the list the popup shows.
                AppConfig.APP_SETTING_WALLET = AppConfig.APP_SUCCESS_WALLET_LIST.get(p).getTransType();
                AppConfig.APP_SETTING_BALANCE = Utils.formatTouchBalance("" + AppConfig.APP_SUCCESS_WALLET_LIST.get(p).getBalance());
                AppConfig.APP_WALLETCARD_SUCCESS = "success".equals(AppConfig.APP_SUCCESS_WALLET_LIST.get(p).getStatus());
                ConfigManager.saveWallentSelect(AppConfig.APP_SETTING_WALLET,1);
                binding.tvChangeWalletName.setText(AppConfig.APP_SUCCESS_WALLET_LIST.get(p).getName());
                Log.e("robin", "getUserPosition: 点击了" + AppConfig.APP_SETTING_WALLET);
                // Wallet type "1" is the only one that triggers a Bluetooth connect when not
                // already connected. Other types hide the bonus balance and the add-funds button.
                if ("1".equals(AppConfig.APP_SETTING_WALLET)) {
                    renderWalletStatus(MainActivity.this, 1);

                    binding.tvCreditBalance.setText(Utils.formatMoney(AppConfig.APP_SETTING_BALANCE));
                    if (!isTokenVerified(MainActivity.this)){
                        verifyTokenIfIdle(MainActivity.this);
                    }
                } else {
                    binding.tvBonusBalance.setVisibility(View.GONE);
                    binding.ivAddFunds.setVisibility(View.GONE);
                    renderWalletStatus(MainActivity.this, 1);
                    binding.tvCreditBalance.setText(Utils.formatMoney(AppConfig.APP_SETTING_BALANCE));
                }
            }

            @Override
            public void onDismissL() {
                binding.ivChangeWalletIcon.setRotation(0);
            }
        });
    }


    /**
     * 初始化扫码界面
     */
    public final void updateMachineInputLayout(String statusInfo) {
        int machineTranStatus = 2;
        // An empty or null status falls back to 2, which shows both the scan and input entries. A
        // non-numeric value makes parseInt throw NumberFormatException.
        if (!TextUtils.isEmpty(statusInfo))
            machineTranStatus = Integer.parseInt(statusInfo);
        ConstraintLayout.LayoutParams lp;
        lp = (ConstraintLayout.LayoutParams) binding.rlInputMachineNumber.getLayoutParams();
        switch (machineTranStatus) {
            case 2:
            case 3:
                // Statuses 2 and 3 shift the input box left to a 0.07 bias to make room for the QR
                // scan button. Any other status centres it at 0.5 and hides the scan group.
                lp.horizontalBias = 0.07f;
                binding.rlInputMachineNumber.setLayoutParams(lp);
                binding.gScanQrCodeGroup.setVisibility(View.VISIBLE);
                binding.rlInputMachineNumber.setVisibility(View.VISIBLE);
                binding.rlScanQrCode.setVisibility(View.VISIBLE);
                binding.rlInputMachineNumber.setOnClickListener(scanClickListener);
                binding.rlScanQrCode.setOnClickListener(qrClickListener);
                break;
            default:
                lp.horizontalBias = 0.5f;
                binding.rlInputMachineNumber.setLayoutParams(lp);
                binding.rlInputMachineNumber.setVisibility(View.VISIBLE);
                binding.rlInputMachineNumber.setOnClickListener(scanClickListener);
                binding.gScanQrCodeGroup.setVisibility(View.GONE);
                break;

        }
    }


    @SuppressLint("StringFormatMatches")
    public final void showRemindRateDialog() {
        // The flag is cleared before the dialog is shown, so the rating prompt is not offered
        // again whether the user rates or skips.
        ConfigManager.saveCanRating(false);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_rating, null);
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        // The create() result is discarded. builder.show() below creates and shows a separate
        // dialog, and the buttons dismiss that one.
        builder.setView(dialogView).setCancelable(false).create();
        androidx.appcompat.app.AlertDialog alertDialog = builder.show();
        TextView tvDialogTitle = dialogView.findViewById(R.id.tv_dialog_title);
        tvDialogTitle.setText(getString(R.string.rating_dialog_title, getString(R.string.app_name)));
        View btnRateNow = dialogView.findViewById(R.id.btn_rate_now);
        btnRateNow.setOnClickListener( v-> openStoreFromDialog(alertDialog,v));
        View btnRemindMeLater = dialogView.findViewById(R.id.btn_remind_me_later);
        btnRemindMeLater.setOnClickListener(v -> onRateLater(alertDialog,v));
    }


    //初始化交易状态弹窗
    @SuppressLint("InflateParams")
    public final void initTransStatus() {
        contentView = getLayoutInflater().inflate(R.layout.popwindow_trans_status, null);
        ImageView popImg = contentView.findViewById(R.id.pop_trans_img);
        Drawable imgDrawable;
        Drawable drawmLeft;
        // Statuses 2 and 4 are yellow/verified, 3 and 5 are red/unverified, and every other value
        // is green/verified.
        switch (AppConfig.APP_TRANSACTION_STATUS) {
            case 2:
            case 4:
                imgDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.trans_status_warn, null);
                binding.ultvTransStatus.setTextColor(getResources().getColor(R.color.trans_status_yellow));
                binding.ultvTransStatus.setText(getResources().getString(R.string.trans_verified));

                drawmLeft = ResourcesCompat.getDrawable(getResources(), R.mipmap.pop_trans_yellow, null);
                popImg.setContentDescription(getString(R.string.trans_status_yellow));
                popImg.setImageDrawable(drawmLeft);
                break;
            case 3:
            case 5:
                imgDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.trans_status_err, null);
                binding.ultvTransStatus.setTextColor(getResources().getColor(R.color.machine_use2));
                binding.ultvTransStatus.setText(getResources().getString(R.string.trans_unverified));

                drawmLeft = ResourcesCompat.getDrawable(getResources(), R.mipmap.pop_trans_red, null);
                popImg.setContentDescription(getString(R.string.trans_status_red));
                popImg.setImageDrawable(drawmLeft);
                break;
            default:
                imgDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.trans_status_right, null);
                binding.ultvTransStatus.setTextColor(getResources().getColor(R.color.color_green));
                binding.ultvTransStatus.setText(getResources().getString(R.string.trans_verified));

                drawmLeft = ResourcesCompat.getDrawable(getResources(), R.mipmap.pop_trans_green, null);
                popImg.setContentDescription(getString(R.string.trans_status_green));
                popImg.setImageDrawable(drawmLeft);
                break;
        }
        // The status is persisted after the UI is updated, whichever branch ran.
        ConfigManager.saveTranSactionStatus(AppConfig.APP_TRANSACTION_STATUS);
        if (imgDrawable != null) {
            // setCompoundDrawables needs explicit bounds. Without them the icon draws at zero
            // size.
            imgDrawable.setBounds(0, 0, imgDrawable.getMinimumWidth(), imgDrawable.getMinimumHeight());
            binding.ultvTransStatus.setCompoundDrawables(null, null, imgDrawable, null);
        }
        // The popup width is taken from the chosen icon and captured for the click handler, which
        // uses it to centre the popup. A null drawable here would throw NullPointerException.
        int popWindWidth = drawmLeft.getIntrinsicWidth();
        binding.ultvTransStatus.setOnClickListener(v -> initPopTrabsWindow(popWindWidth));
    }

    @SuppressLint("StringFormatMatches")
    public final void show1ExitDialog() {
        ConfigManager.saveCanRating(false);
        CommonDialog.openDialog(this, getString(R.string.dig_btn_home_yes1),"",getString(R.string.dig_btn_home_no1),
                "",String.format(getString(R.string.dig_msg_home_1), getString(R.string.app_name)),-1,false,this::showRateDialog,null,this::showFeedbackDialog,null);
    }

    @Override
    public BluetoothLeService getBluetoothLeService() {
        return bluetoothService;
    }

    /**
     * 获取子账号列表
     */
    public void getSubAccountList(boolean v) {
        // The progress bar is turned off on every response path and on failure. A failure does
        // nothing else, so the scan or step flow simply stays where it is.
        progressBarOn();
        WbApiModule.getMainAccount(new retrofit2.Callback<ChangeAccountResponse>() {
            @Override
            public void onResponse(Call<ChangeAccountResponse> call, Response<ChangeAccountResponse> response) {
                progressBarOff();
                // A 200 response with a null body would throw NullPointerException on getData.
                if (response.code() == 200) {
                    ChangeAccountResponse changeAccountResponse = response.body();
                    List<ChangeAccountResponse.DataBean> list = changeAccountResponse.getData();
                    mainAccountListed = false;

                    if (list != null && list.size() > 0) {
                        for (ChangeAccountResponse.DataBean dataBean : list) {
                            // A null email on an account entry would throw NullPointerException
                            // here.
                            if (dataBean.getEmail().equals(BaseActivity.mainName)) {
                                mainAccountListed = true;
                                break;
                            }
                        }
                        if (mainAccountListed) {
                            if (v){
                                useMainAccount(MainActivity.this,6);
                            }else {
                                finishScan(MainActivity.this);
                            }
                        } else {
                            useOwnAccount(MainActivity.this);
                        }
                    } else {
                        useOwnAccount(MainActivity.this);
                    }
                } else {
                    // On a non-200 response the branches are swapped compared with the success
                    // path: v goes back to the own account, and !v finishes the scan.
                    if (v){
                        useOwnAccount(MainActivity.this);
                    }else {
                        finishScan(MainActivity.this);
                    }
                }
            }

            @Override
            public void onFailure(Call<ChangeAccountResponse> call, Throwable t) {
                progressBarOff();
            }
        });
    }


    // 判断当前Android版本是否为 Android 13 及以上版本
    public final boolean isAndroid13OrLater() {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU;
    }

    public final void showGuideStartMachine() {
        // The guide status is saved before showing. setShowCounts(99) with the label "guide3"
        // limits how often NewbieGuide will display it.
        ConfigManager.saveguideStatus(1);

        HighlightOptions options = new HighlightOptions.Builder()
                .setOnHighlightDrewListener((canvas, rectF) -> {
                    drawDashedRect(canvas,rectF);
                })
                .build();
        guideController = NewbieGuide.with(mActivity)
                .setLabel("guide3")
                .addGuidePage(GuidePage.newInstance()
                        .setLayoutRes(R.layout.guide_stratmachine_message3,R.id.startmachine_got_img)
                        .addHighLightWithOptions(startmachine_message_lin3, HighLight.Shape.RECTANGLE, 0, 0, options)
                        .setEverywhereCancelable(true)
                )
                .setOnGuideChangedListener(new OnGuideChangedListener() {
                    @Override
                    public void onShowed(Controller controller) {
                    }

                    @Override
                    public void onRemoved(Controller controller) {
                        startmachine_message_tv3.setTextColor(getResources().getColor(R.color.color_bonus));
                        startmachine_message_tv3_left.setTextColor(getResources().getColor(R.color.color_bonus));
                        startmachine_message_lin3.setBackgroundColor(getResources().getColor(R.color.col01));
                    }
                })
                .alwaysShow(false)//总是显示，调试时可以打开
                .setShowCounts(99)
                .show();
        // These lines run right after show() and darken the highlighted row to match the overlay.
        // onRemoved restores the normal colours.
        startmachine_message_tv3.setTextColor(getResources().getColor(R.color.col01));
        startmachine_message_tv3_left.setTextColor(getResources().getColor(R.color.col01));
        startmachine_message_lin3.setBackgroundColor(0xB1000000);

    }

    // =========================================================================
    //   成员变量
    // =========================================================================



    public boolean isStackMachine = false;
    public final retrofit2.Callback<TokenResponse> tokenRefreshCallback;

    // =========================================================================
    //   蓝牙服务和连接
    // =========================================================================
    public int machineType = 0;

    public final void showHomeTab() {
        mTitle.setVisibility(View.GONE);
        bar_userinfo_line.setVisibility(View.VISIBLE);
        bottom_home_tv.setTextColor(getResources().getColor(R.color.color_bottom_button));
        bottom_home_tv.setTextColor(getResources().getColor(R.color.color_bottom_button));
        bottom_room_status_tv.setTextColor(getResources().getColor(R.color.col03));
        bottom_request_service_tv.setTextColor(getResources().getColor(R.color.col03));

        bottom_home_img.setImageResource(R.drawable.bottom_home_on);
        bottom_home_img.setColorFilter(getResources().getColor(R.color.color_bottom_button));
        bottom_room_status_img.setImageResource(R.drawable.bottom_roomstatus_off);
        bottom_request_service_img.setImageResource(R.drawable.bottom_request_off);
    }

    /**
     * Maps an advertised Bluetooth name to a machine type by its prefix. Calling it also resets
     * the connection state fields, so it must only run when starting a new machine session. The
     * first matching prefix wins, so the order of checks matters if one prefix starts another.
     */
    public final int resolveMachineType(String deviceName) {
        btReady = false;
        machineCode = "0";
        attemptCount=0;
        cycleInfo = "";
        lastBtName="";
        bleConnected=false;
        Log.e("quinn", "isNewBtName: " + deviceName + "---deviceAddress: " + deviceAddress );
        machineType=0;
        if (deviceName.startsWith(MachineNameType.MACHINE_LO.getName())) {
            return MachineNameType.MACHINE_LO.getType();
        } else if (deviceName.startsWith(MachineNameType.MACHINE_LF.getName())) {
            return MachineNameType.MACHINE_LF.getType();
        } else if (deviceName.startsWith(MachineNameType.MACHINE_CO.getName())) {
            return MachineNameType.MACHINE_CO.getType();
        } else if (deviceName.startsWith(MachineNameType.MACHINE_CF.getName())) {
            return MachineNameType.MACHINE_CF.getType();
        } else if (deviceName.startsWith(MachineNameType.MACHINE_SO.getName())) {
            return MachineNameType.MACHINE_SO.getType();
        } else if (deviceName.startsWith(MachineNameType.MACHINE_SF.getName())) {
            return MachineNameType.MACHINE_SF.getType();
        } else if (deviceName.startsWith(MachineNameType.MACHINE_DO.getName())) {
            return MachineNameType.MACHINE_DO.getType();
        } else if (deviceName.startsWith(MachineNameType.MACHINE_DF.getName())) {
            return MachineNameType.MACHINE_DF.getType();
        }else if (deviceName.startsWith(MachineNameType.MACHINE_AO.getName())){
            return MachineNameType.MACHINE_AO.getType();
        }else if (deviceName.startsWith(MachineNameType.MACHINE_AF.getName())){
            return MachineNameType.MACHINE_AF.getType();
        }else if (deviceName.startsWith(MachineNameType.MACHINE_BO.getName())){
            return MachineNameType.MACHINE_BO.getType();
        }else if (deviceName.startsWith(MachineNameType.MACHINE_BF.getName())){
            return MachineNameType.MACHINE_BF.getType();
        }else if (deviceName.startsWith(MachineNameType.MACHINE_EO.getName())&& AppDict.isHASH()){
            return MachineNameType.MACHINE_EO.getType();
        }else if (deviceName.startsWith(MachineNameType.MACHINE_EF.getName())&& AppDict.isHASH()){
            return MachineNameType.MACHINE_EF.getType();
        }else if (deviceName.startsWith(MachineNameType.MACHINE_SC.getName())
                || deviceName.startsWith(MachineNameType.MACHINE_SD.getName())
                || deviceName.startsWith(MachineNameType.MACHINE_WS.getName())
                || deviceName.startsWith(MachineNameType.MACHINE_CS.getName())
                || deviceName.startsWith(MachineNameType.MACHINE_CE.getName())) {
            return MachineNameType.MACHINE_CS.getType();
        }
        // machineType was set to 0 above, so an unrecognised name returns 0.
        return machineType;
    }

    public int selectedPosition = 0;
    public int currentPage = 1;
    public boolean statusDa0 = false, statusDa1 = false, statusDa2 = false, statusDa3 = false;

    /**
     * Reserves 80dp at the bottom of the first nested layout so the banner added above the bottom
     * bar does not cover content.
     */
    public final void initBannerAd() {
        ConstraintLayout childAt = (ConstraintLayout) ((ViewGroup) binding.rlContentMain.getChildAt(0)).getChildAt(0);
        childAt.setPadding(0, 0, 0, Utils.dip2px(this, 80.0F));
        AdvertisingManager.getInstance().addBannerToRelativeLayoutLocByWidget(MainActivity.this, MainActivity.class.getSimpleName(), mRlRootFrame, R.id.bottom_bar, 2);
        // adLevelLoaded suppresses exactly one native-ad load and is then cleared, so the next
        // call loads again.
        if (adLevelLoaded) {
            adLevelLoaded = false;
        } else {
            AdvertisingManager.getInstance().loadNativeAd(MainActivity.this);
        }
    }
    public String newBtInputNum="";

    public int deviceCount = 0;
    public String pendingMessage = "";

    /**
     * The scan callbacks are created only on API 21 and above; on older versions all three fields
     * stay null.
     */
    public void initScanCallback() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            scanCallback = new ScanCallback() {
                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    BluetoothDevice device = result.getDevice();
                    if (device != null) {
                        String name = device.getName();
                        // Only 18-character advertised names are considered; the fixed substring
                        // offsets used below (2..9, 9..15, 15..18) depend on this exact length, so
                        // a shorter name would throw StringIndexOutOfBoundsException without this
                        // check.
                        if (name != null && name.length() == 18) {
                            Log.e("quinn", "onScanResult:BTname " + name);
                            // Characters 2..8 of the name form the seven-character machine field
                            // used for all matching in this callback.
                            String phMachine = name.substring(2, 9);
                            // A machine field of all X characters is skipped entirely and never
                            // counted or stored.
                            if(!phMachine.equalsIgnoreCase("XXXXXXX")) {
                                // Names whose machine field starts with "DS" or "BOX" are ignored
                                // by this callback.
                                if (!"DS".equalsIgnoreCase(phMachine.substring(0, 2))&&!"BOX".equalsIgnoreCase(phMachine.substring(0, 3))) {
                                    new StringBuilder().append("onScanResult: deviceCount[0]==").append(deviceCount)
                                            .append(" ")
                                            .append(name);
                                    // deviceCount is incremented by the SRC and two-device checks
                                    // below and never reset here, so only the first device that
                                    // passes one of them triggers handleScannedDevice.

                                    // The set stores whole names, not addresses, so the same
                                    // advertised name seen twice is counted once.
                                    deviceAddressSet.add(name);
                                    // When the machine field equals AppConfig.SRC the connection
                                    // path does not wait for a second sighting.
                                    if (phMachine.equals(AppConfig.SRC)){
                                        deviceCount++;
                                        MainActivity.getBluetoothService(MainActivity.this).stopScan(MainActivity.getLegacyScanCallback(MainActivity.this), MainActivity.getLeScanCallbackBackup(MainActivity.this));
                                        if (deviceCount == 1) MainActivity.handleScannedDevice(MainActivity.this, device);
                                    }else {
                                        // connect only once this machine id has been seen on at least two devices
                                        int count = 0;
                                        // Every entry in deviceAddressSet passed the 18-character
                                        // check before being added, so substring(2, 9) on it
                                        // cannot go out of range.
                                        for (String seenName : deviceAddressSet)
                                            if (phMachine.equals(seenName.substring(2, 9))) count++;

                                        // Because the current name was just added, a count of 2
                                        // means at least one other distinct name carries the same
                                        // machine field.
                                        if (count >= 2) {
                                            deviceCount++;
                                            MainActivity.getBluetoothService(MainActivity.this).stopScan(MainActivity.getLegacyScanCallback(MainActivity.this), MainActivity.getLeScanCallbackBackup(MainActivity.this));
                                            if(deviceCount == 1)  MainActivity.handleScannedDevice(MainActivity.this, device);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            };

            // Finds the target machine by comparing fixed segments of its 18-character name with
            // the user id, typed label, machine and order numbers, or credit token, then connects
            // to it or reports an error code.
            scanCallback2 = new ScanCallback() {
                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    BluetoothDevice device = null;
                    if (result.getDevice() != null) {
                        device = result.getDevice();
                    }
                    // When AppDict.isPILIP() is true this callback ignores every result, even
                    // after a device has been read.
                    if (AppDict.isPILIP()) return;

                    if (device != null && MainActivity.getBluetoothService(MainActivity.this) != null) {
                        String name = device.getName();
                        MainActivity.addCheckMachine(MainActivity.this, name, device.getAddress());
                        new StringBuilder().append("onScanResult111111111111: ").append(name);
                        // The branches below are tried in order and only the first match acts; a
                        // name matching several criteria is handled by the earliest one.
                        // Characters 15..17 are a three-character label compared here with the
                        // label the user last scanned or typed.
                        if (name != null && name.length() == 18 && name.substring(15, 18).equals(MainActivity.getLastScanName(MainActivity.this))) {
                            MainActivity.chooseMachine(MainActivity.this, name);
                            MainActivity.getBluetoothService(MainActivity.this).stopScan(MainActivity.getLegacyScanCallback(MainActivity.this), MainActivity.getLeScanCallback(MainActivity.this));
                            deviceAddress = device.getAddress();
                            MainActivity.setMinutesLeft(MainActivity.this, MainActivity.getRemainingMinutes(MainActivity.this, name));
                            // Minutes left in My Cycles lead to offerTopOff instead of connect;
                            // zero or less connects to the stored address.
                            if (MainActivity.getMinutesLeft(MainActivity.this) > 0) {
                                MainActivity.getBluetoothService(MainActivity.this).stopScan(MainActivity.getLegacyScanCallback(MainActivity.this), MainActivity.getLeScanCallback(MainActivity.this));
                                newBtInputNum = "";
                                MainActivity.setOrderId(MainActivity.this, "");
                                MainActivity.setCardNo(MainActivity.this, "");
                                MainActivity.offerTopOff(MainActivity.this, MainActivity.getMinutesLeft(MainActivity.this));
                            } else {
                                MainActivity.getBluetoothService(MainActivity.this).stopScan(MainActivity.getLegacyScanCallback(MainActivity.this), MainActivity.getLeScanCallback(MainActivity.this));
                                MainActivity.getBluetoothService(MainActivity.this).connect(deviceAddress);
                                newBtInputNum = "";
                                MainActivity.setOrderId(MainActivity.this, "");
                                MainActivity.setCardNo(MainActivity.this, "");
                            }
                        }else if (name != null && name.length() == 18 && name.substring(15, 18).equals(newBtInputNum)){
                            MainActivity.chooseMachine(MainActivity.this, name);
                            MainActivity.getBluetoothService(MainActivity.this).stopScan(MainActivity.getLegacyScanCallback(MainActivity.this), MainActivity.getLeScanCallback(MainActivity.this));
                            deviceAddress = device.getAddress();
                            MainActivity.setMinutesLeft(MainActivity.this, MainActivity.getRemainingMinutes(MainActivity.this, name));
                            if (MainActivity.getMinutesLeft(MainActivity.this) > 0) {
                                MainActivity.getBluetoothService(MainActivity.this).stopScan(MainActivity.getLegacyScanCallback(MainActivity.this), MainActivity.getLeScanCallback(MainActivity.this));
                                newBtInputNum = "";
                                MainActivity.offerTopOff(MainActivity.this, MainActivity.getMinutesLeft(MainActivity.this));
                            } else {
                               new StringBuilder().append("onScanResult: 输入labelID  ")
                                        .append(deviceAddress);

                                MainActivity.getBluetoothService(MainActivity.this).stopScan(MainActivity.getLegacyScanCallback(MainActivity.this), MainActivity.getLeScanCallback(MainActivity.this));
                                MainActivity.getBluetoothService(MainActivity.this).connect(deviceAddress);
                                newBtInputNum = "";
                            }
                        }else if (name != null && name.length() == 18
                                && name.substring(0, 2).equals(MainActivity.getCardNo(MainActivity.this))
                                && name.substring(9, 15).equals(MainActivity.getOrderId(MainActivity.this))) {
                            MainActivity.chooseMachine(MainActivity.this, name);
                            MainActivity.getBluetoothService(MainActivity.this).stopScan(MainActivity.getLegacyScanCallback(MainActivity.this), MainActivity.getLeScanCallback(MainActivity.this));
                            deviceAddress = device.getAddress();
                            MainActivity.setMinutesLeft(MainActivity.this, MainActivity.getRemainingMinutes(MainActivity.this, name));
                            if (MainActivity.getMinutesLeft(MainActivity.this) > 0) {
                                MainActivity.getBluetoothService(MainActivity.this).stopScan(MainActivity.getLegacyScanCallback(MainActivity.this), MainActivity.getLeScanCallback(MainActivity.this));
                                MainActivity.setOrderId(MainActivity.this, "");
                                MainActivity.setCardNo(MainActivity.this, "");
                                MainActivity.offerTopOff(MainActivity.this, MainActivity.getMinutesLeft(MainActivity.this));
                            } else {
                                MainActivity.getBluetoothService(MainActivity.this).stopScan(MainActivity.getLegacyScanCallback(MainActivity.this), MainActivity.getLeScanCallback(MainActivity.this));
                                MainActivity.getBluetoothService(MainActivity.this).connect(deviceAddress);
                                MainActivity.setOrderId(MainActivity.this, "");
                                MainActivity.setCardNo(MainActivity.this, "");
                            }
                        }else if (name != null && name.length() == 18 && name.startsWith("Nn")) {
                            String tempLabel1 = name.substring(15, 18);
                            // A label of "xxx" in any case has no numeric slot and is skipped.
                            if (!tempLabel1.equalsIgnoreCase("xxx")) {
                                int tem;
                                try {
                                    // A non-numeric label ends this scan result without trying the
                                    // later branches.
                                    tem = Integer.parseInt(tempLabel1);
                                } catch (NumberFormatException e) {
                                    return;
                                }
                                // The companion label is the next number, padded back to three
                                // digits: "007" gives "008", "099" gives "100", "999" gives "1000"
                                // with no padding.
                                String tempLabel2 = String.valueOf(tem + 1);
                                if (tempLabel2.length() == 1) {
                                    tempLabel2 = "00" + Integer.parseInt(tempLabel2);
                                } else if (tempLabel2.length() == 2) {
                                    tempLabel2 = "0" + Integer.parseInt(tempLabel2);
                                }
                                new StringBuilder().append("onScanResult: 扫描stack machine   tempLabel1==")
                                        .append(tempLabel1)
                                        .append("   tempLabel2==")
                                        .append(tempLabel2)
                                        .append("   mOldQrCode==")
                                        .append(MainActivity.getCreditToken(MainActivity.this))
                                        .append("   newBTInputNum==")
                                        .append(newBtInputNum);
                                // Within a stacked machine an order-id match takes precedence over
                                // a label match.
                                if (name.substring(9, 15).equals(MainActivity.getOrderId(MainActivity.this))) {
                                    MainActivity.chooseMachine(MainActivity.this, name);
                                    new StringBuilder().append("onScanResult: 扫描stack machine，mDeviceSNO==")
                                            .append(MainActivity.getOrderId(MainActivity.this));
                                    MainActivity.getBluetoothService(MainActivity.this).stopScan(MainActivity.getLegacyScanCallback(MainActivity.this), MainActivity.getLeScanCallback(MainActivity.this));
                                    deviceAddress = device.getAddress();
                                    MainActivity.setMinutesLeft(MainActivity.this, MainActivity.getRemainingMinutes(MainActivity.this, name));
                                    if (MainActivity.getMinutesLeft(MainActivity.this) > 0) {
                                        MainActivity.getBluetoothService(MainActivity.this).stopScan(MainActivity.getLegacyScanCallback(MainActivity.this), MainActivity.getLeScanCallback(MainActivity.this));
                                        MainActivity.setOrderId(MainActivity.this, "");
                                        isStackMachine = true;
                                        // The display name joins both labels, for example
                                        // "007/#008".
                                        btDeviceName =tempLabel1+"/#"+tempLabel2;
                                        MainActivity.offerTopOff(MainActivity.this, MainActivity.getMinutesLeft(MainActivity.this));
                                    } else {
                                        MainActivity.getBluetoothService(MainActivity.this).stopScan(MainActivity.getLegacyScanCallback(MainActivity.this), MainActivity.getLeScanCallback(MainActivity.this));
                                        MainActivity.getBluetoothService(MainActivity.this).connect(deviceAddress);
                                        MainActivity.setOrderId(MainActivity.this, "");
                                        isStackMachine = true;
                                        btDeviceName =tempLabel1+"/#"+tempLabel2;
                                    }


                                }
                                else if ( tempLabel1.equals(newBtInputNum) || tempLabel2.equals(newBtInputNum)
                                        || tempLabel1.equals(MainActivity.getCreditToken(MainActivity.this) ) || tempLabel2.equals(MainActivity.getCreditToken(MainActivity.this) )) {
                                    MainActivity.chooseMachine(MainActivity.this, name);
                                    MainActivity.getBluetoothService(MainActivity.this).stopScan(MainActivity.getLegacyScanCallback(MainActivity.this), MainActivity.getLeScanCallback(MainActivity.this));
                                    deviceAddress = device.getAddress();
                                    MainActivity.setMinutesLeft(MainActivity.this, MainActivity.getRemainingMinutes(MainActivity.this, name));
                                    if (MainActivity.getMinutesLeft(MainActivity.this) > 0) {
                                        MainActivity.getBluetoothService(MainActivity.this).stopScan(MainActivity.getLegacyScanCallback(MainActivity.this), MainActivity.getLeScanCallback(MainActivity.this));
                                        newBtInputNum = "";
                                        MainActivity.setCreditToken(MainActivity.this, "");
                                        MainActivity.offerTopOff(MainActivity.this, MainActivity.getMinutesLeft(MainActivity.this));
                                    } else {
                                        MainActivity.getBluetoothService(MainActivity.this).stopScan(MainActivity.getLegacyScanCallback(MainActivity.this), MainActivity.getLeScanCallback(MainActivity.this));
                                        MainActivity.getBluetoothService(MainActivity.this).connect(deviceAddress);
                                        newBtInputNum = "";
                                        MainActivity.setCreditToken(MainActivity.this, "");

                                    }
                                }
                            }
                        }
                        else if (name != null && name.length() == 18 && name.substring(15, 18).equals(MainActivity.getCreditToken(MainActivity.this))) {
                            MainActivity.chooseMachine(MainActivity.this, name);
                            MainActivity.getBluetoothService(MainActivity.this).stopScan(MainActivity.getLegacyScanCallback(MainActivity.this), MainActivity.getLeScanCallback(MainActivity.this));
                            deviceAddress = device.getAddress();
                            MainActivity.setMinutesLeft(MainActivity.this, MainActivity.getRemainingMinutes(MainActivity.this, name));
                            if (MainActivity.getMinutesLeft(MainActivity.this) > 0) {
                                MainActivity.getBluetoothService(MainActivity.this).stopScan(MainActivity.getLegacyScanCallback(MainActivity.this), MainActivity.getLeScanCallback(MainActivity.this));
                                MainActivity.offerTopOff(MainActivity.this, MainActivity.getMinutesLeft(MainActivity.this));
                            } else {
                                MainActivity.getBluetoothService(MainActivity.this).stopScan(MainActivity.getLegacyScanCallback(MainActivity.this), MainActivity.getLeScanCallback(MainActivity.this));
                                MainActivity.getBluetoothService(MainActivity.this).connect(deviceAddress);
                                MainActivity.setCreditToken(MainActivity.this, "");
                            }
                        }else if (name != null && name.length() == 18 && name.substring(9, 15).equals(MainActivity.getOrderId(MainActivity.this))) {
                            MainActivity.chooseMachine(MainActivity.this, name);
                            MainActivity.getBluetoothService(MainActivity.this).stopScan(MainActivity.getLegacyScanCallback(MainActivity.this), MainActivity.getLeScanCallback(MainActivity.this));
                            deviceAddress = device.getAddress();
                            MainActivity.setMinutesLeft(MainActivity.this, MainActivity.getRemainingMinutes(MainActivity.this, name));
                            if (MainActivity.getMinutesLeft(MainActivity.this) > 0) {
                                MainActivity.getBluetoothService(MainActivity.this).stopScan(MainActivity.getLegacyScanCallback(MainActivity.this), MainActivity.getLeScanCallback(MainActivity.this));
                                MainActivity.offerTopOff(MainActivity.this, MainActivity.getMinutesLeft(MainActivity.this));
                            } else {
                                MainActivity.getBluetoothService(MainActivity.this).stopScan(MainActivity.getLegacyScanCallback(MainActivity.this), MainActivity.getLeScanCallback(MainActivity.this));
                                MainActivity.getBluetoothService(MainActivity.this).connect(deviceAddress);
                                MainActivity.setCreditToken(MainActivity.this, "");
                            }
                        }
                    }
                }
            };
            //check machine id
            machineInfoScanCallback = new ScanCallback() {
                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    BluetoothDevice device = result.getDevice();
                    String btName = device.getName();
                    new StringBuilder().append("onScanResult: ").append(btName);
                    String deviceAddress = device.getAddress();
                    // Results with no advertised name are ignored; nothing is recorded for them.
                    if (TextUtils.isEmpty(btName)) {
                        return;
                    }
                    // The name is upper-cased before the match, so the pattern in
                    // R.string.bt_name_matches only needs to cover upper-case names.
                    if (btName.toUpperCase().matches(getString(R.string.bt_name_matches))) {
                        CheckMachine checkMachine = new CheckMachine();
                        checkMachine.setMachineName(btName);
                        // Keyed by device address, so a repeated advertisement from the same
                        // device replaces its entry instead of adding one.
                        checkMachineMap.put(deviceAddress, checkMachine);
                    }

                }
            };
        }
    }

    public Dialog mainDialog;
    public Dialog tipDialog;
    public boolean bluetoothServiceConnected = false;
    public int readerState = 0;
    public int foundCount = 0;
    public int readRetries = 0;
    public boolean updateReader = false;
    public boolean hasMachineModel = false;
    public int machineModel = 1;
    public boolean isSupportPulseMachine = false;
    public boolean qrScanned = false;
    public String selectedName = null;
    public int pointsBalance = 0;
    public boolean flagTimer = false;

    public final void showSelectPayDialog() {
        Log.e("mainlog", "startSelectPay: ");
        final FragmentManager fm = getSupportFragmentManager();

        // An existing dialog found under the same tag is reused, so its amounts are not
        // recomputed. Listeners are attached again on every call so they point at the current
        // instance.
        SelectPointsStartDialog newFragment = (SelectPointsStartDialog) fm.findFragmentByTag(SelectPointsStartDialog.TAG);
        if (newFragment == null) {
            String totalAmount = chargeAmount + "";
            // The maximum shown combines the points balance with the bonus points through
            // Utils.formatPoints.
            String maxAmount = "" + Utils.formatPoints(pointsBalance, bonusPoints);
            newFragment = SelectPointsStartDialog.newInstance(totalAmount, maxAmount);
        }
        final SelectPointsStartDialog finalNewFragment = newFragment;
        newFragment.setOnButtonOkClickListener(point -> onPointsSelected(finalNewFragment, point));
        newFragment.setOnButtonCancelClickListener(() -> onDisconnectClick());
        // A dialog that is already showing is dismissed before show, so the same tag is not added
        // twice.
        if (newFragment.isShowing()) {
            newFragment.dismiss();
        }
        newFragment.show(fm, SelectPointsStartDialog.TAG);
        // Not cancelable, so the user must either pick points or take the cancel path, which
        // disconnects.
        newFragment.setCancelable(false);
    }

    public final void startSessionTimer() {
        // Session countdown of 900000 ms, which is 15 minutes, ticking once per second. Only
        // onFinish does work; onTick is left empty.
        countDownTimer = new CountDownTimer(900000, 1000) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                // The expiry flag is set first, whether or not a QR code dialog is open. Only a
                // dialog that is showing gets dismissed and reported as expired.
                MainActivity.setTimerExpired(MainActivity.this, true);
                if (MainActivity.getQrCodeDialog(MainActivity.this) != null
                        && MainActivity.getQrCodeDialog(MainActivity.this).isShowing()) {
                    MainActivity.getQrCodeDialog(MainActivity.this).dismiss();
                    MainActivity.onQrCodeExpired(MainActivity.this);
                }
            }
        };
        countDownTimer.start();
        // flagTimer goes back to false every time a new countdown starts.
        flagTimer = false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("mainlog", "onActivityResult:requestCode: " + requestCode + "resultCode---: " + resultCode);
        switch (requestCode) {
            case 101:
                // Only result code 102 from request 101 carries the chosen main account. Setting
                // canScan to false comes before the sub-account list is reloaded.
                if (resultCode == 102) {
                    mainName = data.getStringExtra("mainName");
                    mainId = data.getStringExtra("mainId");
                    canScan = false;
                    getSubAccountList(true);
                }
                break;
            //请求打开蓝牙的结果
            case 1:
                // Request code 1 comes from turnOnBluetooth in startQrScan. On success, the scan
                // is re-initialised and the QR scanner is opened.
                if (resultCode == Activity.RESULT_OK) {
                    bluetoothService.leScanInit();
                    accountId = "";
                    lastScanName = "";
                    startLeScan();
                } else {
                    CommonDialog.openSingleDialog(mContext, getString(R.string.unable_use_bt), getString(R.string.turn_on_bt));
                    progressBarOff();
                }
                break;
            //请求打开蓝牙的结果
            case 2:
                // Request code 2 comes from turnOnBluetooth in startBtScan. On success, the vendor
                // id dialog is shown.
                if (resultCode == Activity.RESULT_OK) {
                    bluetoothService.leScanInit();
                    showVendorIdDialog();
                } else {
                    CommonDialog.openSingleDialog(mContext, getString(R.string.unable_use_bt), getString(R.string.turn_on_bt));
                    progressBarOff();
                }
                break;
            case 3:
                // Request 3 restarts the timed scan without checking resultCode.
                bluetoothService.leScanInit();
                startLeScanWithTimeout();
                break;
            case 333:
                // The result is handled 100 ms later on the main thread. resultCode is captured by
                // the Runnable.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (resultCode == Activity.RESULT_OK) {
                            MainActivity.startBtScan(MainActivity.this);
                        } else {
                            CommonDialog.openSingleDialog(mContext, getString(R.string.unable_use_bt), getString(R.string.location_permission));
                            progressBarOff();
                        }
                    }
                }, 100);
                break;
            case 334:
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (resultCode == Activity.RESULT_OK) {
                            MainActivity.startQrScan(MainActivity.this);
                        } else {
                            CommonDialog.openSingleDialog(mContext, getString(R.string.unable_use_bt), getString(R.string.location_permission));
                            progressBarOff();
                        }
                    }
                }, 100);
                break;
            case IntentIntegrator.REQUEST_CODE:
                // 处理扫描二维码后的结果
                IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
                String contents = result.getContents();
                new StringBuilder().append("onActivityResult contents=").append(contents);
                // This branch only runs in cpmobile builds, and only for contents that pass
                // isValidQrCode. All other scans take the device-name branch.
                if (AppDict.isCpmobile() && contents != null && isValidQrCode(contents)) {
                    skipDismissDialog = true;
                    if (!Utils.isNetworkAvailable(this)) {
                        CommonDialog.openSingleDialog(mContext, getString(R.string.err_title_server_new), getString(R.string.err_refill_msg));
                        return;
                    } else if (!TextUtils.isEmpty(mainId)) {
                        CommonDialog.openSingleDialog(mContext, getString(R.string.account_error), getString(R.string.use_primary_account));
                        return;
                    }
                    // The scanned text is decrypted with the vendor id, converted from hex to a
                    // string, and parsed as JSON into a QRCodeResponse.
                    String QRCodeDecrypt = ByteUtils.hexStringToString(Encrypt.QRCodeDecrypt(AppConfig.VENDOR_ID, result.getContents()));
                    QRCodeResponse response = gson.fromJson(QRCodeDecrypt, QRCodeResponse.class);
                    payByQrCode(response);
                } else {
                    qrScanned = true;
                    isProgressCanOn = false;
                    creditToken = "";
                    if (result.getContents() != null) {
                        contents = result.getContents();
                        // 二维码内容中 <...> 包含设备名
                        Matcher matcher = Pattern.compile("<(.*?)>").matcher(contents);
                        while (matcher.find()) {
                            String deviceName = matcher.group(1);
                            Log.e("mainlog", "onActivityResult: matcher.find() deviceName" + deviceName);
                            // A 3-character name is used as credit token, cycle id, last scan name
                            // and account id all at once.
                            if (deviceName.length() == 3) {
                                creditToken = deviceName;
                                currentCycleId = deviceName;
                                lastScanName = creditToken;
                                accountId = creditToken;
                            } else if (deviceName.length() == 18 && deviceName.startsWith("TTI")) {
                                // An 18-character "TTI..." name uses its last six characters
                                // (indexes 12 to 17) as the order id. For example,
                                // "TTIxxxxxxxxx123456" gives "123456". The whole name becomes the
                                // account id.
                                orderId = deviceName.substring(12, 18);
                                accountId = deviceName;
                            } else if (deviceName.length() == 16) {
                                // A 16-character name gives the order id from indexes 10 to 15 and
                                // the card number from indexes 8 to 9. For example,
                                // "ABCDEFGH01654321" gives order "654321" and card "01". The
                                // account id is the order id, and the cycle id is cleared.
                                orderId = deviceName.substring(10, 16);
                                cardNo = deviceName.substring(8, 10);
                                accountId = orderId;
                                currentCycleId = "";
                            }
                        }
                    } else {
                        // A cancelled or empty scan clears the account id. The later checks on
                        // accountId then show neither the network path nor the invalid-code
                        // dialog.
                        accountId = "";
                        if (progressBar.isShown()) {
                            progressBarOff();
                        }
                        onConnectFinished();
                    }
                    // Any running BLE scan is stopped before the result is acted on, so a late
                    // advertisement cannot race the QR path.
                    if (scanning) {
                        bluetoothService.stopScan(scanCallback2, leScanCallback2);
                        scanning = false;
                    }
                    //  QR code scan success
                    if (!"".equals(accountId) && resultCode == Activity.RESULT_OK && data != null) {
                        if (isNetworkAvailable()) {
                            requestToken(2);
                        } else if ("0".equals(AppConfig.OFFLINE)) {
                            skipDismissDialog = true;
                            CommonDialog.openSingleDialog(mContext, getString(R.string.err_title_server_new), getString(R.string.err_refill_msg));
                        } else {
                            DrawableCanClose();
                            showBtConnectView();
                            new StringBuilder().append("onActivityResult:").append(System.currentTimeMillis());
                            scanForMachine(1);
                        }
                    } else if ("".equals(accountId) && resultCode == Activity.RESULT_OK && data != null) {
                        // The scan succeeded but no <...> group had a known length, so the code is
                        // rejected as invalid.
                        skipDismissDialog = true;
                        CommonDialog.openSingleDialog(mContext, getString(R.string.invalid_qr_code), getString(R.string.scan_valid_qr_code));
                    }
                }
                break;
            default:
                break;

        }

    }

    @Override
    public void onBackPressed() {
        // Back presses are handled in order: first close an open drawer, then hide a visible
        // progress bar. The activity is left only when neither is present.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer != null && drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (progressBar.isShown()) {
            progressBarOff();
        } else {
            super.onBackPressed();
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_add_card:
                if (isNetworkAvailable()) {
                    Intent intent = new Intent(MainActivity.this, MyAccountWebActivity.class);
                    startActivity(intent);
                } else {
                    CommonDialog.openSingleDialog(mContext, getString(R.string.err_title_server_new), getString(R.string.err_refill_msg));
                }
                break;
        }

    }

    public final void judgeMachineType() {
        Log.e("mainlog", "judgeMachineType: updateReader\uff1a" + updateReader + "--isSupportPulseMachine--" + isSupportPulseMachine);
        // A pulse-capable reader being updated connects right away and skips the model mapping.
        if (updateReader && isSupportPulseMachine) {
            startMachineConnect();
        } else if (hasMachineModel) {
            // 根据机器型号设置厂商和类型
            switch (machineModel) {
                case 1:
                    roomStatus.setMachine_manufacturer("12");
                    roomStatus.setMachine_type("2");
                    break;
                case 5:
                    roomStatus.setMachine_manufacturer("11");
                    roomStatus.setMachine_type("2");
                    break;
                case 6:
                    roomStatus.setMachine_manufacturer("10");
                    roomStatus.setMachine_type("1");
                    break;
                case 7:
                    roomStatus.setMachine_manufacturer("10");
                    roomStatus.setMachine_type("2");
                    break;
                default:
                    break;
            }
            startMachineConnect();
        } else {
            // With no machine model known, the machine info is queried instead of connecting.
            queryMachineInfo();
        }
    }

    public final void startBtScan() {
        // Both scan entry points share this shape. With enough balance they check location,
        // permissions and Bluetooth. Without it they show the refill dialog, or the add-funds
        // guide when the wallet setting is "1".
        if (hasEnoughBalance()) {
            if (!Utils.checkLocation(mActivity, 1)) {
                return;
            }
            // Retry counters reset at the start of each user-started scan.
            connectRetries = 0;
            readRetries = 0;
            // On Android 12 and later, missing BLUETOOTH_SCAN triggers a permission request with
            // code 7 here, or code 6 in startQrScan, and the method stops. The user has to start
            // again after granting it.
            if (bluetoothService.isAndroid12() && !bluetoothService.hasPermission("android.permission.BLUETOOTH_SCAN")) {
                bluetoothService.requestPermission(this,
                        new String[]{"android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT"}, 7);
                return;
            }
            // turnOnBluetooth returns false when it had to ask the user. The flow then continues
            // from onActivityResult case 2.
            if (bluetoothService.turnOnBluetooth(mActivity, 2)) {
                // A sub account needs network access before the vendor id dialog. A main account
                // goes straight to it.
                if (!TextUtils.isEmpty(mainId)) {
                    if (isNetworkAvailable()) {
                        showVendorIdDialog();
                    } else {
                        CommonDialog.openSingleDialog(mContext, getString(R.string.err_title_server_new), getString(R.string.err_refill_msg));
                    }
                } else {
                    showVendorIdDialog();
                }
            }
        } else {
            if (!"1".equals(AppConfig.APP_SETTING_WALLET)) {
                ui_dialog_refill_account();
                return;
            }
            binding.svRootScrollView.fullScroll(View.FOCUS_UP);
            // 余额不足时显示充值引导
            Controller controller = NewbieGuide.with(mActivity).setLabel("guide2")
                    .addGuidePage(GuidePage.newInstance()
                            .setLayoutRes(R.layout.guide_add_funds, R.id.guide_adddounds_remove)
                            .setEverywhereCancelable(false))
                    .setOnGuideChangedListener(new OnGuideChangedListener() {
                        @Override
                        public void onRemoved(Controller controller) {
                            if (TextUtils.isEmpty(mainId)) {
                                MainActivity.onAddFundsGuideRemoved(MainActivity.this);
                            }
                        }

                        @Override
                        public void onShowed(Controller controller) {
                            MainActivity.getBinding(MainActivity.this).ivAddFunds.setVisibility(View.GONE);
                        }
                    }).alwaysShow(true).show();
            // The guide is passed to announceGuideLayout one second after it is shown.
            handler.postDelayed(() -> announceGuideLayout(controller), 1000);
            // Bluetooth is disconnected while funds are insufficient.
            disconnectBt();
        }
    }

    public final void startQrScan() {
        if (hasEnoughBalance()) {
            if (!Utils.checkLocation(mActivity, 0)) {
                return;
            }
            connectRetries = 0;
            readRetries = 0;
            if (bluetoothService.isAndroid12()) {
                if (bluetoothService.hasPermission("android.permission.BLUETOOTH_SCAN")) {
                    if (bluetoothService.turnOnBluetooth(mActivity, 1)) {
                        // Any earlier scan is stopped, and the account id and last scan name are
                        // cleared before the scanner opens. This keeps a stale name from the last
                        // scan out of the new one.
                        bluetoothService.stopScan(scanCallback2, leScanCallback2);
                        accountId = "";
                        lastScanName = "";
                        if (!TextUtils.isEmpty(mainId)) {
                            if (isNetworkAvailable()) {
                                startLeScan();
                            } else {
                                CommonDialog.openSingleDialog(mContext, getString(R.string.err_title_server_new), getString(R.string.err_refill_msg));
                            }
                        } else {
                            startLeScan();
                        }
                    }
                } else {
                    bluetoothService.requestPermission(this,
                            new String[]{"android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT"}, 6);
                }
            } else if (bluetoothService.turnOnBluetooth(mActivity, 1)) {
                bluetoothService.stopScan(scanCallback2, leScanCallback2);
                accountId = "";
                lastScanName = "";
                if (!TextUtils.isEmpty(mainId)) {
                    if (isNetworkAvailable()) {
                        startLeScan();
                    } else {
                        CommonDialog.openSingleDialog(mContext, getString(R.string.err_title_server_new), getString(R.string.err_refill_msg));
                    }
                } else {
                    startLeScan();
                }
            }
        } else {
            if (!"1".equals(AppConfig.APP_SETTING_WALLET)) {
                ui_dialog_refill_account();
                return;
            }
            binding.svRootScrollView.smoothScrollTo(0, 0);
            // 余额不足时显示充值引导
            Controller controller = NewbieGuide.with(mActivity).setLabel("guide2")
                    .addGuidePage(GuidePage.newInstance()
                            .setLayoutRes(R.layout.guide_add_funds, R.id.guide_adddounds_remove)
                            .setEverywhereCancelable(false))
                    .setOnGuideChangedListener(new OnGuideChangedListener() {
                        @Override
                        public void onRemoved(Controller controller) {
                            if (TextUtils.isEmpty(mainId)) {
                                MainActivity.onAddFundsGuideRemoved(MainActivity.this);
                            }
                        }

                        @Override
                        public void onShowed(Controller controller) {
                            MainActivity.getBinding(MainActivity.this).ivAddFunds.setVisibility(View.GONE);
                        }
                    }).alwaysShow(true).show();
            handler.postDelayed(() -> announceGuideLayout(controller), 1000);
            disconnectBt();
        }
    }

    /**
     * The current BLE connection is dropped, and the read and connection state is reset before the
     * QR scanner opens. The scan result comes back through onActivityResult under
     * IntentIntegrator.REQUEST_CODE.
     */
    public final void startLeScan() {
        if (bluetoothService != null) {
            bluetoothService.disconnect();
            bluetoothService.close();
        }
        bleConnected = false;
        bleBusy = false;
        balanceState = 0;
        balanceAmount = "0";
        bluetoothServiceConnected = false;
        // 打开二维码扫描界面
        IntentIntegrator integrator = new IntentIntegrator(this);
        integrator.setCaptureActivity(AnyOrientationCaptureActivity.class);
        integrator.setPrompt(getString(R.string.qr_code_viewfinder));
        // Orientation is unlocked so the capture screen can rotate.
        integrator.setOrientationLocked(false);
        integrator.setBeepEnabled(false);
        integrator.initiateScan();
    }

    public final void startLeScanWithTimeout() {
        foundCount = 0;
        // A fresh address set and found counter are made for each timed scan.
        deviceAddressSet = new HashSet<>();
        if (bluetoothStateReceiver != null && !receiverRegistered) {
            receiverRegistered = true; // once: onDestroy unregisters it
            // From Android 13, a receiver registered at runtime must declare whether it is
            // exported. Earlier versions use the two-argument form.
            if (isAndroid13OrLater()) {
                registerReceiver(bluetoothStateReceiver, createBluetoothFilter(), RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(bluetoothStateReceiver, createBluetoothFilter());
            }
        }
        try {
            if (scanTimer != null) scanTimer.cancel();
            scanTimer = new Timer();
            // 5 秒后停止扫描
            scanTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (MainActivity.getBluetoothService(MainActivity.this) != null) {
                        MainActivity.getBluetoothService(MainActivity.this).stopScan(
                                MainActivity.getScanCallback(MainActivity.this),
                                MainActivity.getLeScanCallback(MainActivity.this));
                    }
                    // deviceFound is read from the timer thread.
                    if (!deviceFound) {
                        runOnUiThread(() -> {
                        });
                    }
                }
            }, 5000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public Dialog currentDialog;

    public int receiveState = 0;

    public boolean isPaused = false;
    public boolean retryPending = false;
    public boolean checkPending = false;

    public String lastDeviceName = null;

    public boolean fromSignIn = false;
    public boolean nativeAdShown = false;

    public View.OnClickListener addFundsClickListener;

    @SuppressLint("WrongConstant")
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Config values are loaded before the base class setup, which may read AppConfig.
        ConfigManager.initData();
        super.onCreate(savedInstanceState);

        // Initialize view binding
        binding = ContentMainBinding.inflate(getLayoutInflater());
        View rootView = binding.getRoot();

        initFrame(rootView);
        showHomeTab();
        showBottomBar();
        initPriceDialog();

        // Check if SRC is empty (not scanned), then navigate to SrcActivity
        if ("".equals(AppConfig.SRC)) {
            Intent src = new Intent(this,
                    AppDict.isCoinamatic() ? SrcAutoScanActivity.class : SrcActivity.class);
            startActivity(src);
            MainActivity.this.finish();
            return;
        }
        // Check if user ID is empty (not logged in), then navigate to SignInActivity
        else if ("".equals(AppConfig.USER_ID)) {
            startActivity(SignInActivity2.getCallingIntent(this));
            MainActivity.this.finish();
            return;
        }
        Log.e("robin", "onCreate AppConfig.ACCOUNT_BALANCE: " + AppConfig.ACCOUNT_BALANCE );
        Intent intent = getIntent();
        fromSignIn = intent.getBooleanExtra("signin", false);
        if ("".equals(AppConfig.SRC)) {
            Utils.changeActivity(this, AppDict.isCoinamatic()
                    ? SrcAutoScanActivity.class
                    : SrcActivity.class);
        }
        alertDialog = new AlertDialog.Builder(this)
                .setCancelable(false)
                .fullWidth()
                .setContentView(R.layout.dialog_alert_pp_tc).create();
        alertDialog2 = new AlertDialog.Builder(this)
                .setCancelable(false)
                .fullWidth()
                .setContentView(R.layout.dialog_alert_pp_tc).create();
        updateMachineInputLayout(AppConfig.MACHINE_METHOD);
        progressDialog2 = new ProgressDialog(mContext, 0);
        progressDialog2.setProgressPercentFormat(null);
        progressDialog2.setProgressNumberFormat("");
        progressDialog2.setCancelable(true);
        progressDialog2.setMax(5);
        progressDialog2.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        gson = new GsonBuilder().enableComplexMapKeySerialization().create();

        // Shown by default; only an account found in the saved privacy list skips it, and a null
        // list means it is shown.
        boolean needShowPrivacyPolicy = true;
        List<String> accountIds = ConfigManager.getPrivacyList();
        if (accountIds != null) {
            for (int i = 0; i < accountIds.size(); i++) {
                if (AppConfig.USER_ID.equals(accountIds.get(i))) {
                    needShowPrivacyPolicy = false;
                }
            }
        }

        // A server-side "1" forces the privacy dialog even for accounts already in the list.
        if ("1".equals(AppConfig.SHOW_PIRVACY) || needShowPrivacyPolicy) {
            final CenterDialog thanksDialog = new CenterDialog(this, R.layout.dialog_privacy, new int[]{R.id.dialog_privacy_cancel, R.id.dialog_privacy_ok});
            thanksDialog.setOnCenterItemClickListener(this);
            thanksDialog.setCancelable(false);
            thanksDialog.setOnCancelListener(di -> onLogoutDismiss(di));
            thanksDialog.show();
        }

        initTransStatus();
        progressDialog = new ProgressDialog(MainActivity.this);
        progressDialog.setCancelable(false);
        loadingDialog = new ProgressDialog(MainActivity.this);
        loadingDialog.setCancelable(false);
        processingDialog = new ProgressDialog(MainActivity.this);
        processingDialog.setCancelable(false);
        mTitleImg.setVisibility(View.GONE);
        mTitle.setVisibility(View.GONE);

        homeWatcherReceiver = new HomeWatcherReceiverMainAct();
        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // Receivers registered at runtime must state an export flag on newer Android versions;
        // NOT_EXPORTED keeps other apps from sending this broadcast.
        if (isAndroid13OrLater()) {
            registerReceiver(homeWatcherReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(homeWatcherReceiver, filter);
        }
        layoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, true);
        // Read before the manager is attached to a RecyclerView, so there are no children and this
        // yields RecyclerView.NO_POSITION (-1).
        firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
        // Reversed and stacked from the end, so position 0 is drawn at the right edge of the
        // horizontal list.
        layoutManager.setStackFromEnd(true);
        layoutManager.setReverseLayout(true);
        binding.rvCycleList.setLayoutManager(layoutManager);
        binding.rvCycleList.addItemDecoration(new MyCyclesItemDecoration(this));
        binding.rvCycleList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (layoutManager == null) return;
                int firstCompletelyVisibleItemPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
                if (firstCompletelyVisibleItemPosition == 0) {
                    // Arrow images change only when there are more than 4 cycles; with fewer the
                    // list is treated as fitting without scrolling.
                    if (cycleList.size() > 4)
                        getBinding(MainActivity.this).ivCyclesClickRight.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.click_right_gray, null));
                }
                int lastCompletelyVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition();
                // At the last item, the left arrow turns gray; at the first, the right arrow does;
                // anywhere between, both turn blue.
                if (lastCompletelyVisibleItemPosition == layoutManager.getItemCount() - 1) {
                    if (cycleList.size() > 4)
                        getBinding(MainActivity.this).ivCyclesClickLeft.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.click_left_gray, null));
                }
                if (firstCompletelyVisibleItemPosition > 0 && lastCompletelyVisibleItemPosition < (layoutManager.getItemCount() - 1)) {
                    if (cycleList.size() > 4) {
                        getBinding(MainActivity.this).ivCyclesClickLeft.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.click_left_blue, null));
                        getBinding(MainActivity.this).ivCyclesClickRight.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.click_right_blue, null));
                    }
                }
            }
        });

        cyclesAdapter = new HomeCyclesAdapter(this, null);
        binding.rvCycleList.setAdapter(cyclesAdapter);
        dataBuffer = new StringBuffer();
        receiveBuffer = new StringBuffer();
        retryCount = 0;
        initScanCallback();
        mNavigationView.getMenu().findItem(R.id.nav_home).setChecked(true);
        DrawableCanClose();

        // Created on the thread running onCreate, which is the main thread, so posted work runs on
        // the UI thread.
        handler = new Handler();

        Intent serviceIntent = new Intent(this, BluetoothLeService.class);
        // BIND_AUTO_CREATE starts the service if needed; bluetoothService is set later through
        // serviceConnection, so it may still be null right after this call.
        serviceBound = bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);

        binding.ivAddFunds.setOnClickListener(addFundsClickListener);
        binding.rlRefill.setOnClickListener(addFundsClickListener);

        restoreCycleList();

        userIdView.setText(AppConfig.USER_NAME);
        // The tap handler on the user name is attached only for portal versions of 2420 or higher.
        if (Utils.getNumberFromString(AppConfig.LAUNDRY_PORTAL_VERSION) >= 2420L) {
            userIdView.setOnClickListener(clickListener);
        }
        // With no mainId the account's own user name is shown; otherwise mainName replaces it.
        if (TextUtils.isEmpty(mainId)) {
            userIdView.setText(AppConfig.USER_NAME);
        } else {
            userIdView.setText(mainName);
        }

        // Devices without Bluetooth LE cannot use the app's machine features, so the activity
        // closes after the message.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            CommonDialog.openSingleDialog(mContext, getString(R.string.bt_not_support),
                    getString(R.string.device_not_support_bt));
            finish();
        }

        String fromWhat = getIntent().getStringExtra("fromWhat");
        if ("cycleNotification".equals(fromWhat)) {
            CommonDialog.openSingleDialog(this,
                    getIntent().getStringExtra("title"),
                    getIntent().getStringExtra("content"),
                    di -> {
                        clearCycleInfo(di);
                    });
        }

        // Codes sent to the server: en is 1, fr is 2, es is 5. Any other language sends only
        // user_id with no "language" entry.
        if (MyApplication.getInstance().isSelectedLanguage) {
            Log.e("Main_onCreate","set default language");
            HashMap<String, String> params = new HashMap<>();
            params.put("user_id", AppConfig.USER_ID);
            switch (AppConfig.CURRENT_LANGUAGE) {
                case "en":
                    params.put("language", "1");
                    break;
                case "fr":
                    params.put("language", "2");
                    break;
                case "es":
                    params.put("language", "5");
                    break;
            }
            WbApiModule.selectLanguageRequest(selectLanguageCallback, params);
        }

        btMainPresenter = new BTMainPresenter<>(this);
        binding.tvAddCard.setOnClickListener(this);

        checkCutOffDate(AppConfig.VENDOR_ID);

        // Created once here; its messages must be removed before the activity goes away or the
        // send loop keeps running.
        sendHandler = new MySendPTHandler(this);

        binding.llChangeWallet.setOnClickListener(v -> chooseWalletClick());
        // onMachineFinish hears the My Cycles timers
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

        // dismiss and destroy the native advertisement
        AdvertisingManager.getInstance().dismissNativeAd();
        AdvertisingManager.getInstance().destroyNativeAd();

        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so the calls are wrapped to keep onDestroy going.
        try {
            if (homeWatcherReceiver != null) {
                unregisterReceiver(homeWatcherReceiver);
            }
            if (bluetoothStateReceiver != null) {
                unregisterReceiver(bluetoothStateReceiver);
            }
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Scanning stops before the disconnect and the unbind; the field is then cleared so
        // nothing reaches the unbound service.
        if (bluetoothService != null) {
            bluetoothService.stopScan(scanCallback, leScanCallback);
            bluetoothService.disconnect();
            unbindService(serviceConnection);
            bluetoothService = null;
        } else if (serviceBound) {
            unbindService(serviceConnection);
        }

        if (progressDialog2 != null) {
            progressDialog2.dismiss();
        }

        if (btMainPresenter != null) {
            btMainPresenter.onDestroy();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String fromWhat = intent.getStringExtra("fromWhat");
        if ("cycleNotification".equals(fromWhat)) {
            CommonDialog.openSingleDialog(this,
                    intent.getStringExtra("title"),
                    intent.getStringExtra("content"),
                    di -> {
                        clearCycleInfo(di);
                    });
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMachineFinish(HomeMachineTimerEvent event) {
        if (cyclesAdapter != null) {
            cyclesAdapter.updateAdapter(event.getDataSet());
        }
        // With fewer than 4 cycles both scroll arrows are hidden.
        if (BaseActivity.cycleList.size() < 4) {
            binding.ivCyclesClickRight.setVisibility(View.GONE);
            binding.ivCyclesClickLeft.setVisibility(View.GONE);
        }
        // Tag 2 shows the My Cycles group only while the new data set has at least one entry.
        if (event.getTag() == 2) {
            if (event.getDataSet() != null && event.getDataSet().size() > 0) {
                binding.gMyCyclesGroup.setVisibility(View.VISIBLE);
            } else {
                binding.gMyCyclesGroup.setVisibility(View.GONE);
            }
        } else if (event.getTag() == 14) {
            // restart the countdown of this machine with its new remaining time
            cycleTimer = machineTimerMap.get(event.getStatus().getUln() + "," + event.getStatus().getRoomId() + "," + event.getStatus().getLabelId());
            if (cycleTimer != null) {
                // Cancelled first so the old countdown stops ticking alongside the new one.
                cycleTimer.cancel();
            }
            // Ticks every 60000 ms, one minute, counting down from the machine's reported
            // remaining time.
            cycleTimer = new BaseActivity.CycleTimer(event.getStatus().getRemainingTime(), 60000L, statusMap, parentList, event.getStatus());
            cycleTimer.start();
            machineTimerMap.put(event.getStatus().getUln() + "," + event.getStatus().getRoomId() + "," + event.getStatus().getLabelId(), cycleTimer);
            cycleSavedTime = (new Date()).getTime();
            // Stored as the cycle JSON, the "/=0=/" separator, then the save time in epoch
            // milliseconds, e.g. "[...]/=0=/1700000000000"; restoreCycleList relies on this
            // layout.
            ConfigManager.saveCycleList(gson.toJson(cycleList) + "/=0=/" + cycleSavedTime);
        } else if (event.getTag() == 5) {
            cycleSavedTime = (new Date()).getTime();
            ConfigManager.saveCycleList(gson.toJson(cycleList) + "/=0=/" + cycleSavedTime);
            machineTimerMap.remove(event.getStatus().getUln() + "," + event.getStatus().getRoomId() + "," + event.getStatus().getLabelId());
            cyclesAdapter.updateAdapter(cycleList);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.e("lib934042435", "onPause: +");

        // Saved with the pause time so elapsed time can be taken off remaining cycle times when
        // the list is restored.
        cycleSavedTime = (new Date()).getTime();
        ConfigManager.saveCycleList((new Gson().toJson(BaseActivity.cycleList) + "/=0=/" + cycleSavedTime));
        disconnectBt();
        // unregisterReceiver throws if these two receivers are not registered when the activity
        // pauses.
        unregisterReceiver(gattUpdateReceiver);
        unregisterReceiver(networkReceiver);
        // Marks the connection state as paused; isPaused records that the activity left the
        // foreground.
        connectState = 5;
        isPaused = true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request codes 0 and 1 start scanning whatever the result; codes 4 to 7 act only when the
        // first permission is granted.
        switch (requestCode) {
            case 0:
                startLeScan();
                break;
            case 1:
                startBtScan();
                break;
            case 4:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // bluetoothService is set by serviceConnection, so this relies on the service
                    // already being bound when the result arrives.
                    bluetoothService.turnOnBluetooth(this, 3);
                }
                break;
            case 7:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (bluetoothService.turnOnBluetooth(mActivity, 2)) {
                        // With a mainId a network connection is needed before the vendor ID
                        // dialog; without one the dialog opens straight away.
                        if (!TextUtils.isEmpty(mainId)) {
                            if (isNetworkAvailable()) {
                                showVendorIdDialog();
                            } else {
                                CommonDialog.openSingleDialog(mContext,
                                        getString(R.string.err_title_server_new),
                                        getString(R.string.err_refill_msg));
                            }
                        } else {
                            showVendorIdDialog();
                        }
                    }
                } else {
                    CommonDialog.openSingleDialog(mContext,
                            getString(R.string.unable_use_bt),
                            getString(R.string.grant_bt_permission));
                    progressBarOff();
                }
                break;
            case 6:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (bluetoothService.turnOnBluetooth(mActivity, 1)) {
                        // Any previous scan stops and the last scan values are cleared so an
                        // earlier result cannot be mistaken for the new QR scan.
                        bluetoothService.stopScan(scanCallback2, leScanCallback2);
                        accountId = "";
                        lastScanName = "";
                        if (!TextUtils.isEmpty(mainId)) {
                            if (isNetworkAvailable()) {
                                startQrScan();
                            } else {
                                CommonDialog.openSingleDialog(mContext,
                                        getString(R.string.err_title_server_new),
                                        getString(R.string.err_refill_msg));
                            }
                        } else {
                            startQrScan();
                        }
                    }
                } else {
                    // Recorded so later code knows the user refused the Bluetooth permission.
                    bluetoothDenied = true;
                    CommonDialog.openSingleDialog(mContext,
                            getString(R.string.unable_use_bt),
                            getString(R.string.grant_bt_permission));
                    progressBarOff();
                }
                break;
            case 5:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    bluetoothService.leScanInit();
                }
                break;
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Remembers that a native ad was on screen when the activity came back from being stopped.
        if (AdvertisingManager.getInstance().isNativeAdShow()) {
            nativeAdShown = true;
        }
    }

    private static final String TAG = "kiosk_debug";
    private static final int MSG_REFRESH_BALANCE = 297;
    private static final int MSG_START_SUCCESS = 274;
    private static final int MSG_DEDUCT_FAILED = 288;
    private static final int MSG_SEND_EA = 278;
    private static final int MSG_RESTART_SCAN = 279;
    public ImageView popupImageView;
    public Boolean skipDismissDialog = false;
    public boolean popupShowState = true;
    public int pendingCount = 0;
    public int pulseCount = 1;
    public boolean showProcessPopup = false;
    public boolean serverErrorShown = false;
    public View.OnClickListener viewClickListener;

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
        if (AppConfig.SHELL_KEY == null || AppConfig.SHELL_KEY.length() != 38) retryShellKey(); // the readers' shell key (CS)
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
            this.registerReceiver(this.gattUpdateReceiver, BluetoothLeService.makeGattUpdateIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
            this.registerReceiver(this.networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION), Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.registerReceiver(this.gattUpdateReceiver, BluetoothLeService.makeGattUpdateIntentFilter());
            this.registerReceiver(this.networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }

        if (isNetworkAvailable()) {
            // The delay equals the time already elapsed since the last EA send, so a send 3
            // seconds ago schedules MSG_REFRESH_BALANCE 3 seconds from now; sends older than 10 seconds are
            // not repeated.
            if (System.currentTimeMillis() - AppConfig.APP_SENDEATIME <= 10 * 1000) {     // re-send last EA if it was sent within the last 10 seconds
                mainHandler.sendEmptyMessageDelayed(MSG_REFRESH_BALANCE, System.currentTimeMillis() - AppConfig.APP_SENDEATIME);
            }
            if (!progressDialog.isShowing() && !progressBar.isShown()) progressBarOn();
            {
                long portalVersion = Utils.getNumberFromString(AppConfig.LAUNDRY_PORTAL_VERSION);
                // Account info is requested only when the portal version number is above 2100.
                if (2100L < portalVersion) {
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
        new NotificationCountdown(mContext.getApplicationContext());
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
        sendHandler.removeMessages(MySendPTHandler.MSG_SEND_PT);
        mainHandler.removeMessages(MSG_START_SUCCESS);
        mainHandler.removeMessages(MSG_DEDUCT_FAILED);
        mainHandler.removeMessages(MSG_SEND_EA);
        mainHandler.removeMessages(MSG_REFRESH_BALANCE);
        mainHandler.removeMessages(MSG_RESTART_SCAN);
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
        Button cancel = dialogContentView.findViewById(R.id.btn_cycle_cancel);
        cancel.setOnClickListener(v -> cancelConfirmCycle(v));
        progressBarOff();
        onConnectFinished();
    }

    public void openPulseDialog(Context mContext, String deviceAddress) {
        // The pulse count restarts at 1 every time the dialog opens, so a previous selection is
        // never carried over.
        pulseCount = 1;
        RelativeLayout dialogContentView = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.bottomsheet_pulses, null);
        TextView money = dialogContentView.findViewById(R.id.bottomsheet_pulse_money);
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
        money.setText(Utils.formatMoney(amountText));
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
        ImageView add = dialogContentView.findViewById(R.id.btn_add);
        add.setOnClickListener(v -> onIncreaseQuantity(money, v));
        ImageView minus = dialogContentView.findViewById(R.id.btn_minus);
        minus.setOnClickListener(v -> onDecreaseQuantity(money, v));
        Button btnCancel = dialogContentView.findViewById(R.id.btn_pulse_cancel);
        btnCancel.setOnClickListener(v -> onCancelPayment(v));
        Button btnOk = dialogContentView.findViewById(R.id.btn_pulse_ok);
        btnOk.setOnClickListener(v -> sendPaymentCommand(v));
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

        Iterator<String> iter = checkMachineMap.keySet().iterator();
        while (iter.hasNext()) {
            String key = iter.next();
            CheckMachine checkMachine = checkMachineMap.get(key);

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
                CheckMachine model = machineMaps.get(key1);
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
                CheckMachine model = machineMaps.get(key1);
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
                CheckMachine model = machineMaps.get(key1);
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

    public Dialog popupDialog;
    public String deviceId = "";
    public final retrofit2.Callback<VerifyTokenResponse> verifyTokenCallback2;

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
            if (tokenFlag) {
                CommonDialog.openSingleDialog(mContext, "", getString(R.string.err_trading_msg));
                return;
            }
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
        sheetLayout.findViewById(R.id.btn_bottomsheetcycle_cancel).setOnClickListener(view -> onCycleCancelClick(view));
        sheetLayout.findViewById(R.id.btn_bottomsheetcycle_ok).setOnClickListener(view -> onCycleOkClick(view));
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
        byte[] coBytes = "CO".getBytes();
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

    @Retention(RetentionPolicy.SOURCE)
    public @interface MitigationCommandType {}

    @Retention(RetentionPolicy.SOURCE)
    public @interface DeductType {}

    public int minutesLeft = 0;
    public boolean ratingAllowed = true;
    public boolean starting = false;
    public boolean balanceShown = false;
    public boolean hasConnected = false;
    public boolean locked = false;
    public int connectMode = 0;
    public String lastRequestId = "";
    public Timer connectTimer;
    public EncryptionFilter mEncrypt = EncryptionFilter.get();

    {
        // BLE events from BluetoothLeService: connected link, services ready, reply bytes, drops.
        gattUpdateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (BluetoothLeService.ACTION_GATT_CONNECTED.equals(action)) {
                    bleConnected = true;
                    isBLEConnected = true;
                } else if (BluetoothLeService.ACTION_GATT_SERVICES_DISCOVERED.equals(action)) {
                    bound = true;
                    receiveBuffer.setLength(0);
                    // connect mode 1: the link was made again only to send EA (message 278);
                    // mode 2: message 288's link after a failed payment, ended by message 304
                    if (connectMode != 0) {
                        mainHandler.sendEmptyMessage(connectMode == 2 ? 304 : 278);
                        connectMode = 0;
                    } else if (!bluetoothService.sendData(buildInitPacket(), "VI")) {
                        ui_dialog_get_noInfo();
                        disconnectBt();
                    }
                } else if (BluetoothLeService.ACTION_DATA_RETURNED.equals(action)) {
                    handleResponseData(ByteUtils.hexStringToByteArray(intent.getStringExtra(BluetoothLeService.EXTRA_DATA).replace(" ", "")));
                } else if (BluetoothLeService.ACTION_GATT_DISCONNECTED.equals(action)
                        || BluetoothLeService.ACTION_GATT_UNEXPECTED_DISCONNECT.equals(action)
                        || BluetoothLeService.ACTION_GATT_SERVICES_ERROR.equals(action)
                        || BluetoothLeService.ACTION_GATT_CHARACTERISTIC_ERROR.equals(action)) {
                    bleConnected = false;
                    isBLEConnected = false;
                    bound = false;
                    onConnectFinished();
                }
            }
        };
        // Bluetooth switched off while a machine was being talked to: drop the session.
        bluetoothStateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_OFF) {
                    disconnectBt();
                }
            }
        };
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(android.content.ComponentName name, android.os.IBinder service) {
                bluetoothService = ((BluetoothLeService.LocalBinder) service).getService();
                bluetoothServiceConnected = bluetoothService.initialize(MainActivity.this);
            }

            @Override
            public void onServiceDisconnected(android.content.ComponentName name) {
                bluetoothService = null;
                bluetoothServiceConnected = false;
            }
        };
        // Back online: load the balance again.
        networkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (Utils.isNetworkAvailable(context) && !isInitialStickyBroadcast()) {
                    autoRefresh = true;
                    refreshBalance();
                }
            }
        };
        leScanCallback = (device, rssi, scanRecord) -> {
            if (device != null && device.getName() != null) handleScannedDevice(device);
        };
        nameLeScanCallback = (device, rssi, scanRecord) -> {
            if (device != null && device.getName() != null) addCheckMachine(MainActivity.this, device.getName(), device.getAddress());
        };
        // The 6-second machine check: every matching name goes into checkMachineMap.
        machineLeScanCallback = (device, rssi, scanRecord) -> {
            if (device != null && device.getName() != null) addCheckMachine(device.getName(), device.getAddress());
        };
        retryLeScanCallback = leScanCallback;
        // The legacy partner of scanCallback2: the same matching on the same results.
        leScanCallback2 = (device, rssi, scanRecord) -> scanCallback2.onScanResult(android.bluetooth.le.ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(device, null, rssi, 0));
        // The home screen's two ways to start a machine: type its label, or scan its QR code.
        scanClickListener = view -> startBtScan();
        qrClickListener = view -> startQrScan();
        okClickListener = view -> {
            dialog2.dismiss();
            if (AppConfig.LOCATION_OPEN_POINTS && TextUtils.isEmpty(mainId) && AppConfig.accountPointsInfo.getPoints() > 0) {
                chargeAmount = Integer.parseInt(amountText); // the price sheet's price
                pointsBalance = AppConfig.accountPointsInfo.getPoints();
                showSelectPayDialog();
            } else if (payMode == 1) {
                // Server-paid ("F") machines: the reader gets the EA key (CI), then the server takes the money.
                if (!bluetoothService.sendData(buildCommandPacket(), "CI")) {
                    ui_dialog_start_fail();
                    disconnectBt();
                }
            } else {
                sendOkCommands();
            }
        };
        cancelClickListener = view -> {
            dialog2.dismiss();
            disconnectBt();
        };
        tokenCallback = new retrofit2.Callback<TokenResponse>() {
            @Override
            public void onResponse(Call<TokenResponse> call, Response<TokenResponse> response) {
                requestingToken = false;
                progressStep = 5;
                dismissProgressDialog();
                progressBarOff();
                TokenResponse body = response.body();
                if (body == null || body.getStatus() != 200 || TextUtils.isEmpty(body.getToken())) {
                    ui_dialog_tnvalid_token();
                    return;
                }
                // A token fetched for a main account is not this user's own: it is only used.
                if (TextUtils.isEmpty(mainId)) {
                    ConfigManager.saveValueToken(body.getToken(), false);
                } else {
                    AppConfig.VALUE_TOKEN = body.getToken();
                }
                valueToken = ByteUtils.hexStringToByteArray(body.getToken());
                newValueToken = valueToken;
                balanceBytes = valueToken;
                newTokenBytes = valueToken; // what SE hands the reader (buildSePacket)
                String balance = Utils.getBalanceFromValue(valueToken, false);
                ConfigManager.saveAcntBalance(balance);
                if (TextUtils.isEmpty(mainId)) {
                    updateBalances(balance);
                } else {
                    binding.tvCreditBalance.setText(Utils.formatMoney(balance));
                }
                AppConfig.APP_TRANSACTION_STATUS = 0;
                initTransStatus();
                // purpose 2 (a scanned QR code) goes on to look for the machine
                if (connectionState == 2) {
                    scanForMachine(1);
                }
            }

            @Override
            public void onFailure(Call<TokenResponse> call, Throwable t) {
                requestingToken = false;
                progressStep = 5;
                dismissProgressDialog();
                progressBarOff();
                CommonDialog.openSingleDialog(mContext, getString(R.string.err_title_server_new), getString(R.string.err_msg_try_again_new));
            }
        };
        oldTokenCallback = new retrofit2.Callback<TokenResponse>() {
            @Override
            public void onResponse(Call<TokenResponse> call, Response<TokenResponse> response) {
                TokenResponse body = response.body();
                if (body != null && body.getStatus() == 200 && body.getToken() != null && TextUtils.isEmpty(mainId)) {
                    // Only the old slot: saveValueToken would also make it the current token, and
                    // this answer may come after the new token's.
                    AppConfig.VALUE_TOKEN_OLD = body.getToken();
                    Utils.addDataToSharedPref(ConfigManager.sharedPreferences, "value_token_old", AppConfig.VALUE_TOKEN_OLD);
                    oldValueToken = ByteUtils.hexStringToByteArray(body.getToken());
                }
            }

            @Override
            public void onFailure(Call<TokenResponse> call, Throwable t) {
            }
        };
        refreshTokenCallback = tokenCallback;
        tokenRefreshCallback = tokenCallback;
        shellKeyCallback = new retrofit2.Callback<ShellKeyResponse>() {
            @Override
            public void onResponse(Call<ShellKeyResponse> call, Response<ShellKeyResponse> response) {
                ShellKeyResponse body = response.body();
                if (body == null || body.getStatus() != 200 || TextUtils.isEmpty(body.getShellKey())) {
                    retryShellKey();
                    return;
                }
                callbackCounter = 0;
                AppConfig.SHELL_KEY = body.getShellKey();
                AppConfig.SHELL_KEY_ENCRYPT = body.getShellKeyEncrypt();
                ConfigManager.saveShellKey(AppConfig.SHELL_KEY, AppConfig.SHELL_KEY_ENCRYPT);
            }

            @Override
            public void onFailure(Call<ShellKeyResponse> call, Throwable t) {
                retryShellKey();
            }
        };
        // The stored value token checked with the server: a valid one shows its balance, an
        // unknown one is replaced by a new token.
        verifyTokenCallback = new retrofit2.Callback<VerifyTokenResponse>() {
            @Override
            public void onResponse(Call<VerifyTokenResponse> call, Response<VerifyTokenResponse> response) {
                verifyingToken = false;
                progressBarOff();
                VerifyTokenResponse body = response.body();
                if (body != null && body.getStatus() == 200) {
                    tokenVerified = true;
                    ConfigManager.removeTokenList(); // the reader's record is with the server
                    // The verified token is the account's current one: the next SE hands it to the reader (buildSePacket).
                    if (TextUtils.isEmpty(mainId)) ConfigManager.saveValueToken(AppConfig.VALUE_TOKEN, false);
                    valueToken = ByteUtils.hexStringToByteArray(AppConfig.VALUE_TOKEN);
                    balanceBytes = valueToken;
                    newTokenBytes = valueToken;
                    String balance = Utils.getBalanceFromValue(valueToken, false);
                    ConfigManager.saveAcntBalance(balance);
                    updateBalances(balance);
                    if (searchDeviceFlag) {
                        searchDeviceFlag = false;
                        ConfigManager.saveNeedShowDialog(false);
                    }
                } else {
                    tokenVerified = false;
                    ConfigManager.removeTokenList();
                    requestToken(1);
                }
            }

            @Override
            public void onFailure(Call<VerifyTokenResponse> call, Throwable t) {
                verifyingToken = false;
                progressBarOff();
            }
        };
        verifyTokenCallback2 = verifyTokenCallback;
        reverifyTokenCallback = verifyTokenCallback;
        balanceCallback = new retrofit2.Callback<BalanceResponse>() {
            @Override
            public void onResponse(Call<BalanceResponse> call, Response<BalanceResponse> response) {
                progressBarOff();
                if (response.body() != null && response.body().getStatus() == 200) {
                    updateBalances(response.body().getBalance());
                }
            }

            @Override
            public void onFailure(Call<BalanceResponse> call, Throwable t) {
                progressBarOff();
                CommonDialog.openSingleDialog(mContext, getString(R.string.err_get_balance), "");
            }
        };
        balanceRefreshCallback = balanceCallback;
        accountInfoCallback = new retrofit2.Callback<AccountInfoResponse>() {
            @Override
            public void onResponse(Call<AccountInfoResponse> call, Response<AccountInfoResponse> response) {
                progressBarOff();
                AccountInfoResponse body = response.body();
                if (body != null && body.getStatus() == 200) {
                    accountLoaded = true;
                    if (!TextUtils.isEmpty(body.getEmail())) {
                        AppConfig.USER_NAME = body.getEmail();
                        if (TextUtils.isEmpty(mainId)) userIdView.setText(AppConfig.USER_NAME);
                    }
                    checkInvites();
                } else if (response.code() == 401) {
                    logout(getString(R.string.err_session_expired_msg));
                }
            }

            @Override
            public void onFailure(Call<AccountInfoResponse> call, Throwable t) {
                progressBarOff();
            }
        };
        // A newer privacy policy or terms version than the one accepted: ask again.
        policyVersionCallback = new retrofit2.Callback<PolicyVersionResponse>() {
            @Override
            public void onResponse(Call<PolicyVersionResponse> call, Response<PolicyVersionResponse> response) {
                PolicyVersionResponse body = response.body();
                if (body == null || body.getStatus() != 200) return;
                policyChecked = true;
                // The first answer is taken as the accepted versions; a later change asks for
                // the privacy policy again.
                String versions = body.getPrivacyVersion() + "," + body.getTermsVersion();
                String accepted = ConfigManager.sharedPreferences.getString("pptc_version", "");
                if (!TextUtils.isEmpty(accepted) && !versions.equals(accepted)) {
                    ConfigManager.savePrivacy("1");
                }
                Utils.addDataToSharedPref(ConfigManager.sharedPreferences, "pptc_version", versions);
            }

            @Override
            public void onFailure(Call<PolicyVersionResponse> call, Throwable t) {
            }
        };
        autoRefillCallback = new retrofit2.Callback<AutoRefillResponse>() {
            @Override
            public void onResponse(Call<AutoRefillResponse> call, Response<AutoRefillResponse> response) {
                refillChecked = true;
                if (response.body() != null && response.body().getStatus() != 200) {
                    showAutoRefillError();
                }
            }

            @Override
            public void onFailure(Call<AutoRefillResponse> call, Throwable t) {
            }
        };
        checkInviteCallback = new retrofit2.Callback<CheckInviteResponse>() {
            @Override
            public void onResponse(Call<CheckInviteResponse> call, Response<CheckInviteResponse> response) {
                inviteCheckPending = false;
                CheckInviteResponse body = response.body();
                if (body != null && body.getStatus() == 200 && body.getData() != null && !body.getData().isEmpty()) {
                    showInvites(body.getData());
                }
            }

            @Override
            public void onFailure(Call<CheckInviteResponse> call, Throwable t) {
                inviteCheckPending = false;
            }
        };
        // The answer to accepting or declining an invitation: go on with the next one.
        validateUserCallback = new retrofit2.Callback<ValidateUserResponse>() {
            @Override
            public void onResponse(Call<ValidateUserResponse> call, Response<ValidateUserResponse> response) {
                progressBarOff();
                if (appCompatAlertDialog != null) appCompatAlertDialog.dismiss();
                inviteTimes++;
                isFirstInvitation = true;
                showInvintion();
            }

            @Override
            public void onFailure(Call<ValidateUserResponse> call, Throwable t) {
                progressBarOff();
            }
        };
        // New announcements since the last update time: each is shown once, the newest time kept.
        newMessageCallback = new retrofit2.Callback<NewMessageResponse>() {
            @Override
            public void onResponse(Call<NewMessageResponse> call, Response<NewMessageResponse> response) {
                NewMessageResponse body = response.body();
                if (body == null || body.getStatus() != 200 || body.getData() == null || body.getData().isEmpty()) return;
                StringBuilder text = new StringBuilder();
                String newest = "";
                for (NewMessageResponse.DataBean message : body.getData()) {
                    if (text.length() > 0) text.append("\n\n");
                    text.append(message.getMessage());
                    if (message.getUpdateTime().compareTo(newest) > 0) newest = message.getUpdateTime();
                }
                ConfigManager.saveUpdateDate(newest);
                lastMessage = text.toString();
                messageShown = true;
                CommonDialog.openSingleDialog(mContext, "", lastMessage);
            }

            @Override
            public void onFailure(Call<NewMessageResponse> call, Throwable t) {
            }
        };
        locationCallback = new retrofit2.Callback<LocationResponse>() {
            @Override
            public void onResponse(Call<LocationResponse> call, Response<LocationResponse> response) {
                LocationResponse body = response.body();
                if (body != null && body.getStatus() == 200) {
                    locationLoaded = true;
                    AppConfig.LOCATION_CODE = body.getLocationCode();
                    AppConfig.LOCATION_NAME = body.getLocationName();
                    ConfigManager.saveLocationInfo();
                } else if (response.code() == 401) {
                    logout(getString(R.string.err_session_expired_msg));
                }
            }

            @Override
            public void onFailure(Call<LocationResponse> call, Throwable t) {
            }
        };
        selectLanguageCallback = new retrofit2.Callback<SelectLanguageResponse>() {
            @Override
            public void onResponse(Call<SelectLanguageResponse> call, Response<SelectLanguageResponse> response) {
                languageSelected = response.body() != null && response.body().getStatus() == 200;
                if (languageSelected) MyApplication.getInstance().isSelectedLanguage = false;
            }

            @Override
            public void onFailure(Call<SelectLanguageResponse> call, Throwable t) {
            }
        };
    }

    public static int getMinutesLeft(MainActivity activity) {
        return activity.minutesLeft;
    }

    public static int setMinutesLeft(MainActivity activity, int value) {
        activity.minutesLeft = value;
        return value;
    }

    // The 18-character name of the machine being started.
    public static String chooseMachine(MainActivity activity, String name) {
        activity.accountId = name;
        activity.btDeviceName = name.substring(15); // its label; a stacked machine's scan then names both labels
        return name;
    }

    // Minutes left for this machine in My Cycles; above 0 it is still running.
    public static int getRemainingMinutes(MainActivity activity, String name) {
        return activity.getRemainingMinutes(name);
    }

    // The label the user scanned or typed (3 characters).
    public static String getLastScanName(MainActivity activity) {
        return activity.lastScanName;
    }

    // The machine is still running in My Cycles: offer the top-off instead of a new start.
    public static void offerTopOff(MainActivity activity, int minutes) {
        activity.errorCode = minutes;
        activity.deviceFound = true;
        if (activity.scanTimer != null) activity.scanTimer.cancel();
        if (activity.searchDialog != null) activity.searchDialog.dismiss();
        activity.bannerLoaded = 3;
        activity.bluetoothService.connect(activity.deviceAddress);
    }

    public static String getMachineNo(MainActivity activity) {
        return activity.cardNo;
    }

    public static void handleScannedDevice(MainActivity activity, BluetoothDevice device) {
        activity.handleScannedDevice(device);
    }

    public static BluetoothAdapter.LeScanCallback getLeScanCallback(MainActivity activity) {
        return activity.leScanCallback2;
    }

    public static BluetoothAdapter.LeScanCallback getLeScanCallbackBackup(MainActivity activity) {
        return activity.leScanCallback;
    }

    public static boolean setHasConnected(MainActivity activity, boolean value) {
        activity.hasConnected = value;
        return value;
    }

    // Ends a scan session: scans stopped, timers cancelled, dialogs closed.
    public static void finishScan(MainActivity activity) {
        activity.scanning = false;
        activity.scanActive = false;
        if (activity.scanTimer != null) activity.scanTimer.cancel();
        if (activity.bluetoothService != null) {
            activity.bluetoothService.stopScan(activity.scanCallback2, activity.leScanCallback2);
        }
        if (activity.searchDialog != null && activity.searchDialog.isShowing()) activity.searchDialog.dismiss();
        activity.progressBarOff();
        activity.invalidateOptionsMenu();
    }

    public static void retryTimedScan(MainActivity activity) {
        activity.startTimedScan();
    }

    public static void scanForMachine(MainActivity activity, int scanMode) {
        activity.scanForMachine(scanMode);
    }

    public static void uploadMachineChecks(MainActivity activity) {
        activity.uploadMachineChecks();
    }

    public static boolean getBalanceShown(MainActivity activity) {
        return activity.balanceShown;
    }

    public static boolean setBalanceShown(MainActivity activity, boolean value) {
        activity.balanceShown = value;
        return value;
    }

    // Status 2: the server's key has arrived while a start waits for it; 3: the certificate key.
    public static void applyStatusCode(MainActivity activity, int code) {
        activity.statusCode = code;
        activity.autoRefresh = true;
        activity.refreshBalance();
    }

    public static void onMachineTypeChecked(MainActivity activity) {
        activity.startMachineConnect();
    }

    public static void onBalanceRefreshed(MainActivity activity) {
        activity.updateWalletSelect();
        activity.refreshBalance();
    }

    public static void setLocked(MainActivity activity, boolean value) {
        activity.locked = value;
        // Past the vendor's cut-off date no machine can be started from the app.
        activity.binding.rlInputMachineNumber.setEnabled(!value);
        activity.binding.rlScanQrCode.setEnabled(!value);
        if (value) CommonDialog.openSingleDialog(activity, "", activity.getString(R.string.service_cut_off));
    }

    public static void onReferralUpdated(MainActivity activity) {
        activity.markReferred();
    }

    public static void onReferringConfirmed(MainActivity activity) {
        activity.requestReferralBonus();
    }

    public static void onReferredMarked(MainActivity activity) {
        activity.autoRefresh = true;
        activity.refreshBalance();
    }

    public static void refreshScreen(MainActivity activity) {
        activity.autoRefresh = true;
        activity.refreshBalance();
    }

    public static void handleQrCode(MainActivity activity, QRCodeResponse response, String sessionId) {
        activity.showQRCodeDialog(response, sessionId);
        activity.startSessionTimer();
    }

    public static void onQrCodePaid(MainActivity activity, QRCodeResponse response) {
        activity.saveQrCodeTimeout(response);
    }

    public static void sendReaderInfo(MainActivity activity) {
        activity.uploadReaderInfo();
    }

    public static void uploadReaderTransaction(MainActivity activity) {
        activity.uploadTransaction();
    }

    public static void setLastRequestId(MainActivity activity, String id) {
        activity.lastRequestId = id;
    }

    public static boolean isBleConnected(MainActivity activity) {
        return activity.bleConnected;
    }

    public static void onDeductRejected(MainActivity activity) {
        activity.isPaymentPending = false;
        activity.disconnectBt();
    }

    public static void startPayment(MainActivity activity) {
        activity.isPaymentPending = true;
    }

    public static void onCycleConfirmCancelled(MainActivity activity) {
        activity.isPaymentPending = false;
        activity.disconnectBt();
    }

    public static void renderWalletStatus(MainActivity activity, int code) {
        activity.statusCodeRender = code;
        if ("1".equals(AppConfig.APP_SETTING_WALLET)) {
            activity.initTransStatus();
            activity.binding.ultvTransStatus.setVisibility(View.VISIBLE);
            activity.showAddFundsIcon();
            if (TextUtils.isEmpty(mainId) && !"0".equals(AppConfig.BONUS_BALANCE)) activity.showBonusBalance();
        } else {
            activity.binding.ultvTransStatus.setVisibility(View.GONE);
        }
    }

    public static boolean isTokenVerified(MainActivity activity) {
        return activity.tokenVerified;
    }

    // The token wallet chosen while its token is unchecked: check it with the server.
    public static void verifyTokenIfIdle(MainActivity activity) {
        if (!activity.verifyingToken && Utils.isNetworkAvailable(activity)) activity.startTokenVerification();
    }

    public static void useMainAccount(MainActivity activity, int step) {
        activity.userIdView.setText(mainName);
        activity.canScan = true;
        activity.autoRefresh = true;
        activity.refreshBalance();
    }

    public static void useOwnAccount(MainActivity activity) {
        activity.canScan = true;
        activity.resetMainAccount();
    }

    public static void setStarting(MainActivity activity, boolean value) {
        activity.starting = value;
    }

    public static boolean setRatingAllowed(MainActivity activity, boolean value) {
        activity.ratingAllowed = value;
        return value;
    }

    public static boolean isRatingAllowed(MainActivity activity) {
        return activity.ratingAllowed;
    }

    public static boolean isBalanceRetryPending(MainActivity activity) {
        return activity.refreshPending;
    }

    public static boolean setBalanceRetryPending(MainActivity activity, boolean value) {
        activity.refreshPending = value;
        return value;
    }

    public static Long getBalanceRetryDelay() {
        return BALANCE_RETRY_DELAY_MS;
    }

    public static Long getBalanceCheckDelay() {
        return 10000L;
    }

    public static Long getEaFinishDelay() {
        return EA_FINISH_DELAY_MS;
    }

    public static int setConnectMode(MainActivity activity, int mode) {
        activity.connectMode = mode;
        return mode;
    }

    public static void stopConnectTimer(MainActivity activity) {
        activity.stopTimer();
    }

    public static boolean isWaitingForEaFinish(MainActivity activity) {
        return activity.firstRun;
    }

    public static boolean needsReconnect(MainActivity activity) {
        return !activity.bleConnected;
    }

    public static void dismissProgress(MainActivity activity) {
        activity.dismissProgressDialog();
        if (activity.progressDialog != null && activity.progressDialog.isShowing()) activity.progressDialog.dismiss();
    }

    public static void closeBluetooth(MainActivity activity) {
        activity.firstRun = false;
        activity.disconnectBt();
    }

    public static void restartScan(MainActivity activity) {
        activity.scanForMachine(activity.scanMode);
    }

    public static void showStartResult(MainActivity activity, int result) {
        activity.isPaymentPending = false;
        activity.autoRefresh = true;
        if (result != 1 || activity.cycleMinutes <= 0 || activity.accountId.length() != 18) return;
        // The machine goes into My Cycles with the minutes the reader reported (GV), replacing its old entry.
        RoomStatus status = new RoomStatus();
        status.setUln(AppConfig.LOCATION_CODE);
        status.setRoomId(activity.accountId.substring(2, 9));
        status.setLabelId(activity.accountId.substring(15));
        status.setDeviceName(activity.accountId);
        status.setRemainingTime(activity.cycleMinutes * 60_000L);
        activity.cycleMinutes = 0;
        BaseActivity.CycleTimer old = BaseActivity.machineTimerMap.remove(new BaseActivity.CycleTimer(0, 1, null, null, status).key());
        if (old != null) {
            old.cancel();
            BaseActivity.cycleList.remove(old.status);
        }
        BaseActivity.cycleList.add(status);
        activity.cycleTimer = new BaseActivity.CycleTimer(status.getRemainingTime(), 60 * 1000L, BaseActivity.statusMap, BaseActivity.parentList, status);
        activity.cycleTimer.start();
        BaseActivity.machineTimerMap.put(activity.cycleTimer.key(), activity.cycleTimer);
        ConfigManager.saveCycleList(activity.gson.toJson(BaseActivity.cycleList) + "/=0=/" + new Date().getTime());
        activity.binding.gMyCyclesGroup.setVisibility(View.VISIBLE);
        activity.cyclesAdapter.updateAdapter(BaseActivity.cycleList);
    }

    public static void onAdLevelLoaded(MainActivity activity) {
        activity.adLevelLoaded = true;
        activity.initBannerAd();
    }

    public static void onStopScanConfirm(MainActivity activity) {
        activity.startBtScan();
    }

    public static void onStopScanCancel(MainActivity activity) {
        finishScan(activity);
    }

    public static void setTimerExpired(MainActivity activity, boolean value) {
        activity.flagTimer = value;
    }

    public static void onQrCodeExpired(MainActivity activity) {
        CommonDialog.openSingleDialog(activity, "", activity.getString(R.string.invalid_qr_code));
        refreshScreen(activity);
    }

    // Location turned on for the label search (request 333) or the QR scan (334).
    public static void startBtScan(MainActivity activity) {
        activity.startBtScan();
    }

    public static void startQrScan(MainActivity activity) {
        activity.startQrScan();
    }

    public void connectMachine() {
        bluetoothService.connect(deviceAddress);
    }

    public byte[] buildUidPacket() {
        return buildInitPacket();
    }

    public byte[] buildTopOffPacket() {
        return buildVendPacket();
    }

    public byte[] buildBalancePacket() {
        return buildSePacket();
    }

    public byte[] buildTimePacket() {
        return createEmptyBlock();
    }

    public byte[] buildStartPacket() {
        return buildCommandPacket();
    }

    public void setScanning(boolean value) {
        scanning = value;
    }

    public void verifyToken() {
        startTokenVerification();
    }

    // The label the user typed: look for that machine.
    public void handleMachineCode(String code) {
        newBtInputNum = code;
        lastScanName = code;
        connectState = 1;
        scanForMachine(2);
    }

    public void startScanTimer() {
        startTimedScan();
    }

    public void updateUi() {
        refreshBalance();
        restoreCycleList();
    }

    public void showGuide() {
        showGuideStartMachine();
    }

    public void showConnectResult(boolean success, String message) {
        if (success) {
            btConnectOk();
        } else {
            btConnectCancel();
            CommonDialog.openSingleDialog(mContext, getString(R.string.err_cannot_connect_title), message);
        }
    }

    public void showInvites(List<CheckInviteResponse.DataBean> invites) {
        addInvites(invites);
        showInvintion();
    }

    public void loadRoomStatus() {
        checkMachineType();
    }

    public void loadCycles() {
        restoreCycleList();
    }

    public void openDrawer() {
        drawer.openDrawer(GravityCompat.START);
    }

    public void updateBalanceView() {
        refreshBalance();
    }

    public void startCycle() {
        sendOkCommands();
    }

    public void checkAutoRefill() {
        if (refillChecked) showAutoRefillError();
    }

    public void validateUser(String inviteId) {
        WbApiModule.sendInviteOperation(validateUserCallback, inviteId, "1");
    }

    // The connect timeout: a reader that does not answer in time ends the attempt.
    public void startTimer() {
        stopTimer();
        connectTimer = new Timer();
        connectTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(() -> {
                    if (!bound) {
                        ui_dialog_start_fail();
                        disconnectBt();
                    }
                });
            }
        }, getConnectTimeout());
    }

    public void stopTimer() {
        if (connectTimer != null) {
            connectTimer.cancel();
            connectTimer = null;
        }
    }

    public void checkInvites() {
        if (inviteCheckPending) return;
        inviteCheckPending = true;
        WbApiModule.checkInvite(checkInviteCallback);
    }

    public void checkPermissions() {
        startQrScan();
    }

    public void resetState() {
        isPaymentPending = false;
        deviceFound = false;
        commandState = 0;
        btStep = 0;
        errorCode = 0;
    }

    public void showQrCode(QRCodeResponse response) {
        saveQrCodeTimeout(response);
    }

    public void loadAccountInfo() {
        WbApiModule.getAccountInfo(accountInfoCallback);
    }

    public void handleQrCodeResult(QRCodeResponse response, String sessionId) {
        handleQrCode(this, response, sessionId);
    }

    public void showHelp() {
        showGuideStartMachine();
    }

    public void showScanFailed() {
        CommonDialog.openSingleDialog(mContext, getString(R.string.machine_not_found), getString(R.string.please_scan_again));
    }

    public void selectCycle(int position) {
        selectedCycle = position;
    }

    // Resends the status poll while the machine is busy.
    public void sendPollCommand(byte[] cmd) {
        if (!bluetoothService.sendData(cmd, "GV")) {
            ui_dialog_get_noInfo();
            disconnectBt();
        }
    }

    public void hideCreditCard() {
        binding.tvCreditBalance.setVisibility(View.GONE);
    }

    public void showTouchNet() {
        binding.tvCreditBalance.setVisibility(View.VISIBLE);
    }

    // The token wallet's balance (cents) on screen, kept as the credit balance.
    public void updateBalances(String balance) {
        ConfigManager.saveCreditBalance(balance);
        binding.tvCreditBalance.setText(Utils.formatMoney(balance));
        binding.tvCreditBalance.setVisibility(View.VISIBLE);
        binding.tvPointsBalance.setText(AppConfig.accountPointsInfo.getPoints() + getString(R.string.home_points));
    }

    public void increaseAmountBy25(int[] moneyParams, TextView money, View view) {
        if (moneyParams[1] + (moneyParams[5] + 1) * moneyParams[2] <= moneyParams[0] * moneyParams[2]) {
            moneyParams[5]++;
            moneyParams[6] = moneyParams[1] + moneyParams[5] * moneyParams[2];
            money.setText(Utils.formatMoney(String.valueOf(moneyParams[6])));
        }
    }

    public void decreaseAmountBy25(int[] moneyParams, TextView money, View view) {
        if (moneyParams[5] > 0) {
            moneyParams[5]--;
            moneyParams[6] = moneyParams[1] + moneyParams[5] * moneyParams[2];
            money.setText(Utils.formatMoney(String.valueOf(moneyParams[6])));
        }
    }

    public void onCancelDialog2(View view) {
        isPaymentPending = false;
        dialog2.dismiss();
        disconnectBt();
    }

    public void onCancelDialog3(View view) {
        onCancelDialog2(view);
    }

    // OK of the single top-off sheet: the amount is charged with GV.
    public void onStartMachineClick(int[] moneyParams, View view) {
        topOffDialog = dialog2; // handleTopOffChoice closes the sheet
        lastCommand = ByteUtils.subByteArray(ByteUtils.IntToByte(subtractOffset(moneyParams[6])), 2, 4); // the fee SE pays
        handleTopOffChoice(3, moneyParams[6], null, view);
    }

    public void updatePayTextForTime(int[] moneyParams, String machineId, TextView money, View view) {
        if (tryAddTopOff(moneyParams, machineId)) {
            money.setText(String.format(getString(R.string.pay_money_for_time), Utils.formatMoney(String.valueOf(moneyParams[6])), String.valueOf(moneyParams[7])));
        }
    }

    public void updatePayText(int[] moneyParams, TextView money, View view) {
        if (decrementCycle(moneyParams)) {
            money.setText(String.format(getString(R.string.pay_money_for_time), Utils.formatMoney(String.valueOf(moneyParams[6])), String.valueOf(moneyParams[7])));
        }
    }

    public void onRefreshClick(View view) {
        showHelp();
    }

    public void cancelConfirmCycle(View view) {
        if (cycleDialog != null) cycleDialog.dismiss();
        disconnectBt();
    }

    public void onIncreaseQuantity(TextView money, View view) {
        pulseCount++;
        money.setText(Utils.formatMoney(String.valueOf(Integer.parseInt(amountText) * pulseCount)));
    }

    public void onDecreaseQuantity(TextView money, View view) {
        if (pulseCount > 1) pulseCount--;
        money.setText(Utils.formatMoney(String.valueOf(Integer.parseInt(amountText) * pulseCount)));
    }

    public void onCancelPayment(View view) {
        isPaymentPending = false;
        dialog.dismiss();
        disconnectBt();
    }

    // Pulse machines: the PT request is resent every 3 s until the reader answers.
    public void sendPaymentCommand(View view) {
        dialog.dismiss();
        int total = Integer.parseInt(amountText) * pulseCount;
        if (!Utils.enoughBalance(AppConfig.ACCOUNT_BALANCE, total)) {
            ui_dialog_refill_account();
            disconnectBt();
            return;
        }
        // The account's balance, the pulse count, the machine's BLE address; under the session random from VI when the reader gave one.
        String balance = Integer.toHexString(new java.math.BigDecimal(AppConfig.ACCOUNT_BALANCE.trim()).intValue());
        String machine = deviceAddress.replace(":", "");
        byte[] request = (viRandom == null ? PulseStartMachineRequest.generate(balance, pulseCount, machine, new byte[24])
                : PulseStartMachineRequest.generateencrypt(balance, pulseCount, machine, viRandom)).getData();
        showProgress(getString(R.string.washboard_process_popup));
        sendHandler.sendMessage(sendHandler.obtainMessage(MySendPTHandler.MSG_SEND_PT, request));
    }

    public void onCycleCancelClick(View view) {
        bottomSheetDialog.dismiss();
        disconnectBt();
    }

    public void onCycleOkClick(View view) {
        bottomSheetDialog.dismiss();
        sendOkCommands();
    }

    public void onDisconnectClick() {
        isPaymentPending = false;
        disconnectBt();
    }

    public void onDisconnectClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        onDisconnectClick();
    }

    // The label typed in the vendor-id dialog: search for that machine.
    public void onVendorIdConfirmed(View inputView, DialogInterface dialog, int which) {
        android.widget.EditText input = inputView.findViewById(R.id.et_input_vendorid);
        String label = input.getText().toString().trim();
        dialog.dismiss();
        if (!TextUtils.isEmpty(label)) {
            accessHandleMachineCode(this, label);
        }
    }

    public void onPointsSelected(SelectPointsStartDialog dialog, int point) {
        dialog.dismiss();
        bonusPoints = point;
        sendOkCommands();
    }

    public void onLogoutDismiss(DialogInterface dialogInterface) {
        logout(null);
    }

    // The cycle-finished notification was seen.
    public void clearCycleInfo(DialogInterface dialogInterface) {
        cycleInfo = "";
        ConfigManager.saveCycleStatus("");
    }

    public void resetCycleInfo(DialogInterface dialogInterface) {
        clearCycleInfo(dialogInterface);
    }

    public void startMachineConnect() {
        fetchUploadToken();
    }

    public void queryMachineInfo() {
        checkMachineType();
    }

    public IntentFilter createBluetoothFilter() {
        return new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
    }

    public void showProgress() {
        progressStep = 1;
        progressDialog2.setProgress(progressStep);
        if (!progressDialog2.isShowing()) progressDialog2.show();
    }

    /**
     * The BLE reply dispatcher. Chunks are appended until a whole frame (02, 2-byte length, body,
     * XOR, 03) is in; the body (command, error byte, fields) is stored through the presenter's
     * model and handled by its command.
     */
    public void handleResponseData(byte[] data) {
        receiveBuffer.append(ByteUtils.byteArrayToHexString(data));
        byte[] frame = ByteUtils.hexStringToByteArray(receiveBuffer.toString());
        if (frame.length < 3) return;
        int length = ((frame[1] & 0xFF) << 8) | (frame[2] & 0xFF);
        if (frame.length < 3 + length + 2) return;
        receiveBuffer.setLength(0);
        byte[] body = ByteUtils.subByteArray(frame, 3, 3 + length);
        if (body.length < 3) return;
        if (btMainPresenter instanceof BTMainPresenter && ((BTMainPresenter<?>) btMainPresenter).model instanceof com.evvolin.kiosoft2.refactor.bt.impl.BTMainModel) {
            ((com.evvolin.kiosoft2.refactor.bt.impl.BTMainModel) ((BTMainPresenter<?>) btMainPresenter).model).saveResponse(body);
        }
        String code = new String(body, 0, 2);
        byte error = body[2];
        receivedBytes = body;
        switch (code) {
            case "VI":
                handleDeviceInfo(body, new byte[4]);
                break;
            case "CS": {
                if (error != 0) {
                    ui_dialog_start_fail();
                    disconnectBt();
                    break;
                }
                // The reader's session shell key and serial number, then AR with our random.
                EncryptionFilter.get().initShellKeyEncrypt(ByteUtils.byteArrayToHexString(ByteUtils.subByteArray(body, 6, 22)));
                String random = EncryptionFilter.get().getRandom(16);
                EncryptionFilter.get().initRandomNumEncrypt(random);
                String now = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
                byte[] ar = ByteUtils.joinByteArray(ByteUtils.subByteArray(body, 22), ByteUtils.hexStringToByteArray(random), ByteUtils.hexStringToByteArray(now));
                if (!bluetoothService.sendData(ar, "AR")) {
                    ui_dialog_start_fail();
                    disconnectBt();
                }
                break;
            }
            case "AR":
            case "AE":
                EncryptionFilter.get().setRSAEncryptAbility(error == 0);
                if (error == 0) {
                    executeOriginalCommonFlow(new byte[4]);
                } else {
                    ui_dialog_start_fail();
                    disconnectBt();
                }
                break;
            case "GI":
                // A running machine is offered a top-off; otherwise its price is asked for.
                machineRunning = body.length > 4 && body[4] == 1;
                if (!bluetoothService.sendData(verifyToken, "GP")) {
                    ui_dialog_get_noInfo();
                    disconnectBt();
                }
                break;
            case "GP":
                if (error != 0 || body.length < 5) {
                    ui_dialog_get_noInfo();
                    disconnectBt();
                    break;
                }
                amountText = String.valueOf(((body[3] & 0xFF) << 8) | (body[4] & 0xFF));
                payloadBytes = body;
                if (!btConnected) {
                    // First look: the machine's kind and price; the user then confirms at the machine.
                    finishScan(this);
                    if (!machineRunning) disconnectBt(); // a running machine keeps the link for its top-off
                    startmachine_message_lin3.setOnClickListener(v -> btConnectOk());
                    startMachineByType(resolveMachineType(accountId));
                    if (machineRunning) bannerLoaded = 3;
                } else if (supportPulseMachine) {
                    onConnectFinished();
                    openPulseDialog(this, deviceAddress);
                } else if ((body[5] & 0x40) != 0) {
                    showSinglePayDialog(this, accountId, frame);
                } else {
                    // The price sheet of initPriceDialog; OK pays the vend price with SE.
                    bottomsheet_money.setText(Utils.formatMoney(amountText));
                    bottomsheet_labelid.setText(getString(R.string.bottomsheet_machineid, accountId.substring(15)));
                    lastCommand = ByteUtils.subByteArray(body, 3, 5);
                    commandState = 2;
                    onConnectFinished();
                    dialog2.show();
                }
                break;
            case "SE":
                if (error == 0) {
                    verifyResponse = body;
                    btStep = 31;
                    // GV went out with SE (sendOkCommands); otherwise it is asked now and its reply ends the start
                    if (commandState == 1032 || !bluetoothService.sendData(null, "GV")) mainHandler.sendEmptyMessage(274);
                } else {
                    isPaymentPending = false;
                    ui_dialog_start_fail();
                    disconnectBt();
                }
                break;
            case "GV":
                if (!bound) {
                    break; // the session already ended (a refused SE)
                } else if (btStep == 31) {
                    cycleMinutes = body.length > 4 ? body[4] & 0xFF : 0; // the cycle just paid
                    if (commandState != 1032) mainHandler.sendEmptyMessage(274);
                } else if (commandState == 1032 || commandState == 1034) {
                    commandState = 0;
                    if (!bluetoothService.sendData(buildSePacket(), "SE")) {
                        ui_dialog_start_fail();
                        disconnectBt();
                    }
                } else {
                    handleBtStatus(body.length > 3 ? body[3] : 0, lastCommand);
                }
                break;
            case "CI":
                if (error == 0) {
                    setBalanceAmount(this, amountText);
                    deductMoney(amountText);
                } else {
                    ui_dialog_start_fail();
                    disconnectBt();
                }
                break;
            case "EA":
            case "PT":
                cycleMinutes = body.length > 3 ? body[3] & 0xFF : 0; // the cycle the reader started
                sendHandler.removeMessages(MySendPTHandler.MSG_SEND_PT);
                if (error == 0) {
                    // A pulse start carries no value token: the server takes price × count.
                    if ("PT".equals(code)) deductMoney(String.valueOf(Integer.parseInt(amountText) * pulseCount));
                    mainHandler.sendEmptyMessage(274);
                } else {
                    ui_dialog_start_fail();
                    disconnectBt();
                }
                break;
            default:
                break;
        }
    }

    public static void onRateDeclined(DialogInterface dialog, int which) {
        ignoreDialogClick(dialog, which);
    }

    public static void onRateLaterDeclined(DialogInterface dialog, int which) {
        ignoreDialogCancel(dialog, which);
    }

    public static void onFeedbackDeclined(DialogInterface dialog, int which) {
        ignoreDialogDismiss(dialog, which);
    }

    // The dashed white frame around the start-machine banner in guide3.
    public void drawDashedRect(android.graphics.Canvas canvas, android.graphics.RectF rectF) {
        android.graphics.Paint paint = new android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG);
        paint.setColor(android.graphics.Color.WHITE);
        paint.setStyle(android.graphics.Paint.Style.STROKE);
        paint.setStrokeWidth(Utils.dp2px(2, mContext));
        paint.setPathEffect(new android.graphics.DashPathEffect(new float[]{Utils.dp2px(6, mContext), Utils.dp2px(4, mContext)}, 0));
        canvas.drawRoundRect(rectF, Utils.dp2px(8, mContext), Utils.dp2px(8, mContext), paint);
    }

    // The user-name click (act for a main account) and the coin collection reply.
    {
        // The own account first, then the main accounts this user may pay for; a main account
        // comes back as the picker's result 102 would.
        clickListener = v -> WbApiModule.getMainAccount(new retrofit2.Callback<ChangeAccountResponse>() {
            @Override
            public void onResponse(Call<ChangeAccountResponse> call, Response<ChangeAccountResponse> response) {
                List<ChangeAccountResponse.DataBean> list = response.body() == null || response.body().getData() == null
                        ? new ArrayList<>() : response.body().getData();
                String[] names = new String[list.size() + 1];
                names[0] = AppConfig.USER_NAME;
                for (int i = 0; i < list.size(); i++) names[i + 1] = list.get(i).getEmail();
                new androidx.appcompat.app.AlertDialog.Builder(MainActivity.this).setItems(names, (dialog, which) -> {
                    if (which == 0) {
                        resetMainAccount();
                    } else {
                        onActivityResult(101, 102, new Intent().putExtra("mainName", names[which]).putExtra("mainId", list.get(which - 1).getMain_id()));
                    }
                }).show();
            }

            @Override
            public void onFailure(Call<ChangeAccountResponse> call, Throwable t) {
            }
        });
        coinCollectionCallback = new retrofit2.Callback<CoinCollectionResponse>() {
            @Override
            public void onResponse(Call<CoinCollectionResponse> call, Response<CoinCollectionResponse> response) {
                coinCollected = response.code() == 200;
            }

            @Override
            public void onFailure(Call<CoinCollectionResponse> call, Throwable t) {
                coinCollected = false;
            }
        };
        deviceNameMap = new HashMap<>();
    }
}
