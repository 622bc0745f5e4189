package com.evvolin.kiosoft2;

import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import androidx.constraintlayout.widget.ConstraintLayout;
import com.evvolin.kiosoft2.adapters.HomeCyclesAdapter;
import com.evvolin.kiosoft2.ads.AdvertisingManager;
import com.evvolin.kiosoft2.config.AppConfig;
import com.evvolin.kiosoft2.databinding.ContentMainBinding;
import com.evvolin.kiosoft2.dialog.AlertDialog;
import com.evvolin.kiosoft2.models.CheckInviteResponse;
import com.evvolin.kiosoft2.models.CheckMachine;
import com.evvolin.kiosoft2.models.MachineNameType;
import com.evvolin.kiosoft2.models.RoomStatus;
import com.evvolin.kiosoft2.refactor.bt.IBTMainView;
import com.evvolin.kiosoft2.responseModels.TokenResponse;
import com.evvolin.kiosoft2.utils.AppDict;
import com.evvolin.kiosoft2.utils.CenterDialog;
import com.evvolin.kiosoft2.utils.Utils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class MainActivity extends BaseActivity implements IBTMainView, CenterDialog.OnCenterItemClickListener, View.OnClickListener {
    // =========================================================================
    //   成员变量
    // =========================================================================

    public ContentMainBinding binding;

    public HomeCyclesAdapter cyclesAdapter;

    public RoomStatus roomStatus;

    public final List<CheckInviteResponse.DataBean> inviteList = new ArrayList<>();

    public boolean isVendingMachine;
    public boolean adLevelLoaded = false;

    public View.OnClickListener clickListener;

    public ScanCallback scanCallback;
    public ScanCallback machineInfoScanCallback;
    public HashMap<String, CheckMachine> checkMachineMap;
    public HashSet<String> deviceAddressSet;
    public Dialog dialog2;

    public boolean isStackMachine = false;

    public final retrofit2.Callback<TokenResponse> tokenCallback;
    public final retrofit2.Callback<TokenResponse> tokenRefreshCallback;

    // =========================================================================
    //   蓝牙服务和连接
    // =========================================================================
    public boolean btReady = false;
    public boolean cardPresent = false;
    public int attemptCount = 0;
    public String machineCode = "0";
    public int machineType = 0;
    public String btDeviceName;
    public String deviceAddress;                  // 蓝牙MAC地址
    public boolean bleConnected = false;
    public String mLastBTName = "";
    public String mCycleInfo = "";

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
    public final int resolveMachineType(String isNewBtName) {
        btReady = false;
        machineCode = "0";
        attemptCount=0;
        mCycleInfo = "";
        mLastBTName="";
        bleConnected=false;
        Log.e("quinn", "isNewBtName: " + isNewBtName + "---deviceAddress: " + deviceAddress );
        machineType=0;
        if (isNewBtName.startsWith(MachineNameType.MACHINE_LO.getName())) {
            return MachineNameType.MACHINE_LO.getType();
        } else if (isNewBtName.startsWith(MachineNameType.MACHINE_LF.getName())) {
            return MachineNameType.MACHINE_LF.getType();
        } else if (isNewBtName.startsWith(MachineNameType.MACHINE_CO.getName())) {
            return MachineNameType.MACHINE_CO.getType();
        } else if (isNewBtName.startsWith(MachineNameType.MACHINE_CF.getName())) {
            return MachineNameType.MACHINE_CF.getType();
        } else if (isNewBtName.startsWith(MachineNameType.MACHINE_SO.getName())) {
            return MachineNameType.MACHINE_SO.getType();
        } else if (isNewBtName.startsWith(MachineNameType.MACHINE_SF.getName())) {
            return MachineNameType.MACHINE_SF.getType();
        } else if (isNewBtName.startsWith(MachineNameType.MACHINE_DO.getName())) {
            return MachineNameType.MACHINE_DO.getType();
        } else if (isNewBtName.startsWith(MachineNameType.MACHINE_DF.getName())) {
            return MachineNameType.MACHINE_DF.getType();
        }else if (isNewBtName.startsWith(MachineNameType.MACHINE_AO.getName())){
            return MachineNameType.MACHINE_AO.getType();
        }else if (isNewBtName.startsWith(MachineNameType.MACHINE_AF.getName())){
            return MachineNameType.MACHINE_AF.getType();
        }else if (isNewBtName.startsWith(MachineNameType.MACHINE_BO.getName())){
            return MachineNameType.MACHINE_BO.getType();
        }else if (isNewBtName.startsWith(MachineNameType.MACHINE_BF.getName())){
            return MachineNameType.MACHINE_BF.getType();
        }else if (isNewBtName.startsWith(MachineNameType.MACHINE_EO.getName())&& AppDict.isHASH()){
            return MachineNameType.MACHINE_EO.getType();
        }else if (isNewBtName.startsWith(MachineNameType.MACHINE_EF.getName())&& AppDict.isHASH()){
            return MachineNameType.MACHINE_EF.getType();
        }else if (isNewBtName.startsWith(MachineNameType.MACHINE_SC.getName())
                || isNewBtName.startsWith(MachineNameType.MACHINE_SD.getName())
                || isNewBtName.startsWith(MachineNameType.MACHINE_WS.getName())
                || isNewBtName.startsWith(MachineNameType.MACHINE_CS.getName())
                || isNewBtName.startsWith(MachineNameType.MACHINE_CE.getName())) {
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
    public AlertDialog alertDialog2;

    public int deviceCount = 0;
    public int retryCount = 0;

    public String lastScanName = "";
    public String lastMessage = "";
    public String pendingMessage = "";
    public ScanCallback scanCallback2;

    public long deadlineMillis;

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
                                    deviceCount++;
                                    new StringBuilder().append("onScanResult: deviceCount[0]==").append(deviceCount)
                                            .append(" ")
                                            .append(name);
                                    MainActivity.getBluetoothService(MainActivity.this).stopScan(MainActivity.getScanCallback(MainActivity.this), MainActivity.getLeScanCallbackBackup(MainActivity.this));
                                    // deviceCount is incremented on every accepted result and
                                    // never reset here, so only the first accepted device triggers
                                    // connectToDevice; later results only stop the scan again.
                                    if(deviceCount == 1) MainActivity.connectToDevice(MainActivity.this, device);

                                    // The set stores whole names, not addresses, so the same
                                    // advertised name seen twice is counted once.
                                    deviceAddressSet.add(name);
                                    // When the machine field equals AppConfig.SRC the connection
                                    // path does not wait for a second sighting.
                                    if (phMachine.equals(AppConfig.SRC)){
                                        deviceCount++;
                                        MainActivity.getBluetoothService(MainActivity.this).stopScan(MainActivity.getLegacyScanCallback(MainActivity.this), MainActivity.getLeScanCallbackBackup(MainActivity.this));
                                        if (deviceCount == 1) MainActivity.connectToDevice(MainActivity.this, device);
                                    }else {
                                        // connect only once this machine id has been seen on at least two devices
                                        int count = 0;
                                        // Every entry in deviceAddressSet passed the 18-character
                                        // check before being added, so substring(2, 9) on it
                                        // cannot go out of range.
                                        for (String phno : deviceAddressSet)
                                            if (phMachine.equals(phno.substring(2, 9))) count++;

                                        // Because the current name was just added, a count of 2
                                        // means at least one other distinct name carries the same
                                        // machine field.
                                        if (count >= 2) {
                                            deviceCount++;
                                            MainActivity.getBluetoothService(MainActivity.this).stopScan(MainActivity.getLegacyScanCallback(MainActivity.this), MainActivity.getLeScanCallbackBackup(MainActivity.this));
                                            if(deviceCount == 1)  MainActivity.connectToDevice(MainActivity.this, device);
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
                        MainActivity.showMessage(MainActivity.this, name, device.getAddress());
                        new StringBuilder().append("onScanResult111111111111: ").append(name);
                        // The branches below are tried in order and only the first match acts; a
                        // name matching several criteria is handled by the earliest one.
                        // Characters 15..17 are a three-character label compared here with the
                        // user id.
                        if (name != null && name.length() == 18 && name.substring(15, 18).equals(MainActivity.getUserId(MainActivity.this))) {
                            MainActivity.setVendorId(MainActivity.this, name);
                            MainActivity.getBluetoothService(MainActivity.this).stopScan(MainActivity.getLegacyScanCallback(MainActivity.this), MainActivity.getLeScanCallback(MainActivity.this));
                            deviceAddress = device.getAddress();
                            MainActivity.setCycleIndex(MainActivity.this, MainActivity.lookupVendorIndex(MainActivity.this, name));
                            // A positive cycle index leads to applyErrorCode instead of connect;
                            // zero or less connects to the stored address.
                            if (MainActivity.getCycleIndex(MainActivity.this) > 0) {
                                MainActivity.getBluetoothService(MainActivity.this).stopScan(MainActivity.getLegacyScanCallback(MainActivity.this), MainActivity.getLeScanCallback(MainActivity.this));
                                newBtInputNum = "";
                                MainActivity.setOrderId(MainActivity.this, "");
                                MainActivity.setCardNo(MainActivity.this, "");
                                MainActivity.applyErrorCode(MainActivity.this, MainActivity.getCycleIndex(MainActivity.this));
                            } else {
                                MainActivity.getBluetoothService(MainActivity.this).stopScan(MainActivity.getLegacyScanCallback(MainActivity.this), MainActivity.getLeScanCallback(MainActivity.this));
                                MainActivity.getBluetoothService(MainActivity.this).connect(deviceAddress);
                                newBtInputNum = "";
                                MainActivity.setOrderId(MainActivity.this, "");
                                MainActivity.setCardNo(MainActivity.this, "");
                            }
                        }else if (name != null && name.length() == 18 && name.substring(15, 18).equals(newBtInputNum)){
                            MainActivity.setVendorId(MainActivity.this, name);
                            MainActivity.getBluetoothService(MainActivity.this).stopScan(MainActivity.getLegacyScanCallback(MainActivity.this), MainActivity.getLeScanCallback(MainActivity.this));
                            deviceAddress = device.getAddress();
                            MainActivity.setCycleIndex(MainActivity.this, MainActivity.lookupVendorIndex(MainActivity.this, name));
                            if (MainActivity.getCycleIndex(MainActivity.this) > 0) {
                                MainActivity.getBluetoothService(MainActivity.this).stopScan(MainActivity.getLegacyScanCallback(MainActivity.this), MainActivity.getLeScanCallback(MainActivity.this));
                                newBtInputNum = "";
                                MainActivity.applyErrorCode(MainActivity.this, MainActivity.getCycleIndex(MainActivity.this));
                            } else {
                               new StringBuilder().append("onScanResult: 输入labelID  ")
                                        .append(deviceAddress);

                                MainActivity.getBluetoothService(MainActivity.this).stopScan(MainActivity.getLegacyScanCallback(MainActivity.this), MainActivity.getLeScanCallback(MainActivity.this));
                                MainActivity.getBluetoothService(MainActivity.this).connect(deviceAddress);
                                newBtInputNum = "";
                            }
                        }else if (name != null && name.length() == 18
                                && name.substring(0, 2).equals(MainActivity.getMachineNo(MainActivity.this))
                                && name.substring(9, 15).equals(MainActivity.getOrderId(MainActivity.this))) {
                            MainActivity.setVendorId(MainActivity.this, name);
                            MainActivity.getBluetoothService(MainActivity.this).stopScan(MainActivity.getLegacyScanCallback(MainActivity.this), MainActivity.getLeScanCallback(MainActivity.this));
                            deviceAddress = device.getAddress();
                            MainActivity.setCycleIndex(MainActivity.this, MainActivity.lookupVendorIndex(MainActivity.this, name));
                            if (MainActivity.getCycleIndex(MainActivity.this) > 0) {
                                MainActivity.getBluetoothService(MainActivity.this).stopScan(MainActivity.getLegacyScanCallback(MainActivity.this), MainActivity.getLeScanCallback(MainActivity.this));
                                MainActivity.setOrderId(MainActivity.this, "");
                                MainActivity.setCardNo(MainActivity.this, "");
                                MainActivity.applyErrorCode(MainActivity.this, MainActivity.getCycleIndex(MainActivity.this));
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
                                    MainActivity.setVendorId(MainActivity.this, name);
                                    new StringBuilder().append("onScanResult: 扫描stack machine，mDeviceSNO==")
                                            .append(MainActivity.getOrderId(MainActivity.this));
                                    MainActivity.getBluetoothService(MainActivity.this).stopScan(MainActivity.getLegacyScanCallback(MainActivity.this), MainActivity.getLeScanCallback(MainActivity.this));
                                    deviceAddress = device.getAddress();
                                    MainActivity.setCycleIndex(MainActivity.this, MainActivity.lookupVendorIndex(MainActivity.this, name));
                                    if (MainActivity.getCycleIndex(MainActivity.this) > 0) {
                                        MainActivity.getBluetoothService(MainActivity.this).stopScan(MainActivity.getLegacyScanCallback(MainActivity.this), MainActivity.getLeScanCallback(MainActivity.this));
                                        MainActivity.setOrderId(MainActivity.this, "");
                                        isStackMachine = true;
                                        // The display name joins both labels, for example
                                        // "007/#008".
                                        btDeviceName =tempLabel1+"/#"+tempLabel2;
                                        MainActivity.applyErrorCode(MainActivity.this, MainActivity.getCycleIndex(MainActivity.this));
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
                                    MainActivity.setVendorId(MainActivity.this, name);
                                    MainActivity.getBluetoothService(MainActivity.this).stopScan(MainActivity.getLegacyScanCallback(MainActivity.this), MainActivity.getLeScanCallback(MainActivity.this));
                                    deviceAddress = device.getAddress();
                                    MainActivity.setCycleIndex(MainActivity.this, MainActivity.lookupVendorIndex(MainActivity.this, name));
                                    if (MainActivity.getCycleIndex(MainActivity.this) > 0) {
                                        MainActivity.getBluetoothService(MainActivity.this).stopScan(MainActivity.getLegacyScanCallback(MainActivity.this), MainActivity.getLeScanCallback(MainActivity.this));
                                        newBtInputNum = "";
                                        MainActivity.setCreditToken(MainActivity.this, "");
                                        MainActivity.applyErrorCode(MainActivity.this, MainActivity.getCycleIndex(MainActivity.this));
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
                            MainActivity.setVendorId(MainActivity.this, name);
                            MainActivity.getBluetoothService(MainActivity.this).stopScan(MainActivity.getLegacyScanCallback(MainActivity.this), MainActivity.getLeScanCallback(MainActivity.this));
                            deviceAddress = device.getAddress();
                            MainActivity.setCycleIndex(MainActivity.this, MainActivity.lookupVendorIndex(MainActivity.this, name));
                            if (MainActivity.getCycleIndex(MainActivity.this) > 0) {
                                MainActivity.getBluetoothService(MainActivity.this).stopScan(MainActivity.getLegacyScanCallback(MainActivity.this), MainActivity.getLeScanCallback(MainActivity.this));
                                MainActivity.applyErrorCode(MainActivity.this, MainActivity.getCycleIndex(MainActivity.this));
                            } else {
                                MainActivity.getBluetoothService(MainActivity.this).stopScan(MainActivity.getLegacyScanCallback(MainActivity.this), MainActivity.getLeScanCallback(MainActivity.this));
                                MainActivity.getBluetoothService(MainActivity.this).connect(deviceAddress);
                                MainActivity.setCreditToken(MainActivity.this, "");
                            }
                        }else if (name != null && name.length() == 18 && name.substring(9, 15).equals(MainActivity.getOrderId(MainActivity.this))) {
                            MainActivity.setVendorId(MainActivity.this, name);
                            MainActivity.getBluetoothService(MainActivity.this).stopScan(MainActivity.getLegacyScanCallback(MainActivity.this), MainActivity.getLeScanCallback(MainActivity.this));
                            deviceAddress = device.getAddress();
                            MainActivity.setCycleIndex(MainActivity.this, MainActivity.lookupVendorIndex(MainActivity.this, name));
                            if (MainActivity.getCycleIndex(MainActivity.this) > 0) {
                                MainActivity.getBluetoothService(MainActivity.this).stopScan(MainActivity.getLegacyScanCallback(MainActivity.this), MainActivity.getLeScanCallback(MainActivity.this));
                                MainActivity.applyErrorCode(MainActivity.this, MainActivity.getCycleIndex(MainActivity.this));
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



}
