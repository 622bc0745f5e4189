package com.evvolin.kiosoft2;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.evvolin.kiosoft2.adapters.HomeCyclesAdapter;
import com.evvolin.kiosoft2.ads.AdvertisingManager;
import com.evvolin.kiosoft2.config.AppConfig;
import com.evvolin.kiosoft2.config.ConfigManager;
import com.evvolin.kiosoft2.databinding.ContentMainBinding;
import com.evvolin.kiosoft2.dialog.AlertDialog;
import com.evvolin.kiosoft2.models.HomeMachineTimerEvent;
import com.evvolin.kiosoft2.models.SelectLanguageResponse;
import com.evvolin.kiosoft2.modules.WbApiModule;
import com.evvolin.kiosoft2.refactor.bt.IBTMainPresenter;
import com.evvolin.kiosoft2.refactor.bt.IBTMainView;
import com.evvolin.kiosoft2.refactor.bt.impl.BTMainPresenter;
import com.evvolin.kiosoft2.services.BluetoothLeService;
import com.evvolin.kiosoft2.utils.AppDict;
import com.evvolin.kiosoft2.utils.CenterDialog;
import com.evvolin.kiosoft2.utils.CommonDialog;
import com.evvolin.kiosoft2.utils.DisplayQRCodeDialog;
import com.evvolin.kiosoft2.utils.Utils;
import com.evvolin.kiosoft2.widget.MyCyclesItemDecoration;
import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import retrofit2.Callback;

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

    public static BaseActivity.CycleTimer currentTimer;

    public long cycleSavedTime;

    public AlertDialog dialog;
    public AlertDialog dialog2;

    public Gson gson;

    public HomeWatcherReceiverMainAct homeWatcherReceiver;

    public StringBuffer dataBuffer;

    public IBTMainPresenter btMainPresenter;

    public StringBuffer receiveBuffer;

    public LinearLayoutManager layoutManager;

    public ScanCallback scanCallback;
    public ScanCallback scanCallback2;

    public MySendPTHandler sendHandler;

    public ProgressDialog progressDialog;

    public DisplayQRCodeDialog qrDialog;

    public ProgressDialog progressDialogD;

    public CountDownTimer countDownTimer;

    public Dialog currentDialog;

    public ProgressDialog processingDialog;

    public ContentMainBinding binding;

    public Handler handler;

    public HomeCyclesAdapter adapter;

    public BluetoothLeService bluetoothService;

    public ProgressDialog progressDialog2;

    public String lastQrScanStr = "";

    public Boolean bluetoothDenied = needVendorId = Boolean.FALSE;

    public int connectState = 1;

    public int receiveState = 0;

    public String lastScanName = "";

    public boolean isPaused = false;
    public boolean retryPending = false;
    public boolean checkPending = false;

    public String lastDeviceName = null;

    public int firstVisiblePosition = 0;

    public int retryCount = 0;

    public boolean fromSignIn = false;
    public boolean adLevelLoaded = false;
    public boolean nativeAdShown = false;

    public View.OnClickListener addFundsClickListener;

    public final BroadcastReceiver bleStateReceiver;
    public final BroadcastReceiver btReceiver;

    public final ServiceConnection serviceConnection;

    public View.OnClickListener clickListener;

    public final BroadcastReceiver aclReceiver;

    public final BluetoothAdapter.LeScanCallback leScanCallback2;
    public final BluetoothAdapter.LeScanCallback leScanCallback;

    public final Callback<SelectLanguageResponse> selectLanguageCallback;

    // Re-sends the "PT" packet every 3 seconds until the messages are removed
    public static class MySendPTHandler extends Handler {

        /**
         * Message code for the repeating "PT" send; removing messages with this code stops the
         * loop.
         */
        public static final int MSG_SEND_PT = 0x108a;

        /**
         * Held weakly so a pending delayed message does not keep a finished activity in memory.
         */
        public final WeakReference<MainActivity> activityRef;

        public MySendPTHandler(MainActivity activity) {
            // Bound to the main looper, so sends and re-posts always run on the UI thread whatever
            // thread creates the handler.
            super(Looper.getMainLooper());
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // Once the activity has been collected, returning without re-posting ends the send
            // loop.
            MainActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            BluetoothLeService service = getBluetoothService(activity);
            service.sendData((byte[]) msg.obj, "PT");
            // Re-posts the same payload, so the packet is sent every 3000 ms until messages with
            // MSG_SEND_PT are removed from this handler.
            sendMessageDelayed(obtainMessage(MSG_SEND_PT, msg.obj), 3000);
        }
    }

    /**
     * Drops the Bluetooth connection when the user leaves through the home key or the recent-apps
     * screen.
     */
    public class HomeWatcherReceiverMainAct extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.equals(action, Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra("reason");
                // Only these two system dialog reasons disconnect; other reasons or a missing
                // "reason" extra are ignored.
                if (TextUtils.equals("homekey", reason) || TextUtils.equals("recentapps", reason)) {
                    disconnectBt();
                }
            }
        }
    }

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
        }
        // Check if user ID is empty (not logged in), then navigate to SignInActivity
        else if ("".equals(AppConfig.USER_ID)) {
            startActivity(SignInActivity2.getCallingIntent(this));
            MainActivity.this.finish();
        }
        Log.e("robin", "onCreate AppConfig.ACCOUNT_BALANCE: " + AppConfig.ACCOUNT_BALANCE );
        Intent intent = getIntent();
        fromSignIn = intent.getBooleanExtra("signin", false);
        if ("".equals(AppConfig.SRC)) {
            Utils.changeActivity(this, AppDict.isCoinamatic()
                    ? SrcAutoScanActivity.class
                    : SrcActivity.class);
        }
        dialog = new AlertDialog.Builder(this)
                .setCancelable(false)
                .fullWidth()
                .setContentView(R.layout.dialog_alert_pp_tc).create();
        dialog2 = new AlertDialog.Builder(this)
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
        }

        initTransStatus();
        progressDialog = new ProgressDialog(MainActivity.this);
        progressDialog.setCancelable(false);
        progressDialogD = new ProgressDialog(MainActivity.this);
        progressDialogD.setCancelable(false);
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

        adapter = new HomeCyclesAdapter(this, null);
        binding.rvCycleList.setAdapter(adapter);
        dataBuffer = new StringBuffer();
        receiveBuffer = new StringBuffer();
        retryCount = 0;
        initScanCallback();
        mNavigationView.getMenu().findItem(R.id.nav_home).setChecked(true);
        DrawableCanClose();

        // Created on the thread running onCreate, which is the main thread, so posted work runs on
        // the UI thread.
        handler = new Handler();

        Intent intent2 = new Intent(this, BluetoothLeService.class);
        // BIND_AUTO_CREATE starts the service if needed; bluetoothService is set later through
        // serviceConnection, so it may still be null right after this call.
        bindService(intent2, serviceConnection, Context.BIND_AUTO_CREATE);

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

        binding.llChangeWallet.setOnClickListener(v -> onWalletListClick(v));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // dismiss and destroy the native advertisement
        AdvertisingManager.getInstance().dismissNativeAd();
        AdvertisingManager.getInstance().destroyNativeAd();

        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so the calls are wrapped to keep onDestroy going.
        try {
            if (homeWatcherReceiver != null) {
                unregisterReceiver(homeWatcherReceiver);
            }
            if (bleStateReceiver != null) {
                unregisterReceiver(bleStateReceiver);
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
                        resetCycleInfo(di);
                    });
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMachineFinish(HomeMachineTimerEvent event) {
        if (adapter != null) {
            adapter.updateAdapter(event.getDataSet());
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
            currentTimer = machineTimerMap.get(event.getStatus().getUln() + "," + event.getStatus().getRoomId() + "," + event.getStatus().getLabelId());
            if (currentTimer != null) {
                // Cancelled first so the old countdown stops ticking alongside the new one.
                currentTimer.cancel();
            }
            // Ticks every 60000 ms, one minute, counting down from the machine's reported
            // remaining time.
            currentTimer = new BaseActivity.CycleTimer(event.getStatus().getRemainingTime(), 60000L, statusMap, parentList, event.getStatus());
            currentTimer.start();
            machineTimerMap.put(event.getStatus().getUln() + "," + event.getStatus().getRoomId() + "," + event.getStatus().getLabelId(), currentTimer);
            cycleSavedTime = (new Date()).getTime();
            // Stored as the cycle JSON, the "/=0=/" separator, then the save time in epoch
            // milliseconds, e.g. "[...]/=0=/1700000000000"; restoreCycleList relies on this
            // layout.
            ConfigManager.saveCycleList(gson.toJson(cycleList) + "/=0=/" + cycleSavedTime);
        } else if (event.getTag() == 5) {
            cycleSavedTime = (new Date()).getTime();
            ConfigManager.saveCycleList(gson.toJson(cycleList) + "/=0=/" + cycleSavedTime);
            machineTimerMap.remove(event.getStatus().getUln() + "," + event.getStatus().getRoomId() + "," + event.getStatus().getLabelId());
            adapter.updateAdapter(cycleList);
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
        unregisterReceiver(aclReceiver);
        unregisterReceiver(btReceiver);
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
                        lastQrScanStr = "";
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

}
