package com.evvolin.kiosoft2;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import com.app.hubert.guide.NewbieGuide;
import com.app.hubert.guide.core.Controller;
import com.app.hubert.guide.listener.OnGuideChangedListener;
import com.app.hubert.guide.model.GuidePage;
import com.google.gson.Gson;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.evvolin.kiosoft2.config.AppConfig;
import com.evvolin.kiosoft2.databinding.ContentMainBinding;
import com.evvolin.kiosoft2.dialog.AlertDialog;
import com.evvolin.kiosoft2.models.QRCodeResponse;
import com.evvolin.kiosoft2.models.RoomStatus;
import com.evvolin.kiosoft2.refactor.bt.IBTMainView;
import com.evvolin.kiosoft2.services.BluetoothLeService;
import com.evvolin.kiosoft2.utils.AppDict;
import com.evvolin.kiosoft2.utils.ByteUtils;
import com.evvolin.kiosoft2.utils.CenterDialog;
import com.evvolin.kiosoft2.utils.CommonDialog;
import com.evvolin.kiosoft2.utils.Encrypt;
import com.evvolin.kiosoft2.utils.SelectPointsStartDialog;
import com.evvolin.kiosoft2.utils.Utils;
import java.util.HashSet;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MainActivity extends BaseActivity
        implements IBTMainView, CenterDialog.OnCenterItemClickListener, View.OnClickListener {

    public AlertDialog alertDialog;
    public Gson gson;
    public HomeWatcherReceiverMainAct homeWatcherReceiver;
    public ScanCallback scanCallback2;
    public HashSet<String> deviceAddressSet;
    public Dialog mainDialog;
    public CountDownTimer countDownTimer;
    public Dialog tipDialog;
    public Timer scanTimer;
    public ContentMainBinding binding;
    public Handler handler;
    public RoomStatus roomStatus;
    public BluetoothLeService bluetoothService;
    public boolean scanning;
    public String accountId = "";
    public Boolean scanHandled;
    public boolean connected = false;
    public boolean deviceFound = false;
    public boolean busy = false;
    public int readerState = 0;
    public int bonusPoints = 0;
    public int foundCount = 0;
    public String orderId = "";
    public String cardNo = "";
    public String creditToken = "";
    public boolean canScan = true;
    public int connectRetries = 0;
    public int readRetries = 0;
    public String lastScanName = "";
    public boolean updateReader = false;
    public boolean hasMachineModel = false;
    public int machineModel = 1;
    public boolean isSupportPulseMachine = false;
    public boolean qrScanned = false;
    public String statusCode = "0";
    public boolean dataReceived = false;
    public boolean refreshPending = false;
    public String selectedName = null;
    public int readCount = 0;
    public String currentCycleId = "";
    public int chargeAmount = 0;
    public int pointsBalance = 0;
    public boolean flagTimer = false;
    public final BroadcastReceiver bleStateReceiver;
    public View.OnClickListener clickListener;
    public final BluetoothAdapter.LeScanCallback leScanCallback2;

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
                            MainActivity.onLeaveMachine(MainActivity.this);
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
                            MainActivity.handleTimeout(MainActivity.this);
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
                    scanHandled = true;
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
                    if (!"".equals(accountId) && resultCode == -1 && data != null) {
                        if (isNetworkAvailable()) {
                            requestToken(2);
                        } else if ("0".equals(AppConfig.OFFLINE)) {
                            scanHandled = true;
                            CommonDialog.openSingleDialog(mContext, getString(R.string.err_title_server_new), getString(R.string.err_refill_msg));
                        } else {
                            DrawableCanClose();
                            showBtConnectView();
                            new StringBuilder().append("onActivityResult:").append(System.currentTimeMillis());
                            scanForMachine(1);
                        }
                    } else if ("".equals(accountId) && resultCode == -1 && data != null) {
                        // The scan succeeded but no <...> group had a known length, so the code is
                        // rejected as invalid.
                        scanHandled = true;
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
            // The guide is passed to removeBtScanGuide one second after it is shown.
            handler.postDelayed(() -> removeBtScanGuide(controller), 1000);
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
            handler.postDelayed(() -> removeQrScanGuide(controller), 1000);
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
        busy = false;
        dataReceived = false;
        readCount = 0;
        statusCode = "0";
        connected = false;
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
        if (bleStateReceiver != null) {
            // From Android 13, a receiver registered at runtime must declare whether it is
            // exported. Earlier versions use the two-argument form.
            if (isAndroid13OrLater()) {
                registerReceiver(bleStateReceiver, createBluetoothFilter(), RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(bleStateReceiver, createBluetoothFilter());
            }
        }
        try {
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
}
