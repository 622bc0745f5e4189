/*
 * Runs the Bluetooth handshake with a reader: each handleXX method reads the response that the
 * model holds under that code, updates the shared EncryptionFilter state and answers with the next
 * command through sendBtData. With RSA support the order is VI, then CS sent, then AR sent from
 * handleCS, then the AR or AE reply, then GP. Without RSA, VI leads straight to GP, and FC leads
 * to GV. A failed send or a refused step shows a failure dialog and disconnects. The view is held
 * weakly and released with the model in onDestroy, after which no handler may run.
 */
package com.evvolin.kiosoft2.refactor.bt.impl;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.evvolin.kiosoft2.config.AppConfig;
import com.evvolin.kiosoft2.refactor.bt.IBTMainModel;
import com.evvolin.kiosoft2.refactor.bt.IBTMainPresenter;
import com.evvolin.kiosoft2.refactor.bt.IBTMainView;
import com.evvolin.kiosoft2.refactor.bt.response.ARResponse;
import com.evvolin.kiosoft2.refactor.bt.response.CSResponse;
import com.evvolin.kiosoft2.refactor.bt.response.VIResponse;
import com.evvolin.kiosoft2.utils.ByteUtils;
import com.evvolin.kiosoft2.utils.EncryptionFilter;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 蓝牙数据交换的Presenter的标准实现类
 *
 * @param <V> 实现了IBTMainView接口的视图
 */

public class BTMainPresenter<V extends IBTMainView> implements IBTMainPresenter {
    public static final String Tag_Debug = "Bluetooth_Debug";
    public static final String Tag_Check = "Bluetooth_CheckData";
    public static final boolean Open_Log_Check = false;
    public static final boolean Open_Log_Debug = false;
    public static final boolean Open_Refactor = false;

    public WeakReference<V> viewRef;
    public IBTMainModel model;
    public Handler handler;
    /**
     * Epoch milliseconds set to 60 s after a successful GP send, e.g. a send at 1,000,000 gives
     * 1,060,000; other paths leave it unchanged.
     */
    public long deadline;

    public BTMainPresenter(V view) {
        viewRef = new WeakReference<>(view);
        // The model receives this presenter, and the handlers fetch responses from it by their
        // code string.
        model = new BTMainModel(this);
        // Bound to the main looper, so work posted here runs on the UI thread.
        handler = new Handler(Looper.getMainLooper());
    }


    /**
     * Returns null after onDestroy or once the view has been garbage collected.
     */
    public final V getView() {
        if (viewRef != null) {
            return viewRef.get();
        }
        return null;
    }

    @Override
    public void handleAE() {
        // Error code 0 means the reader accepted encryption; any other code turns RSA off and
        // aborts the exchange.
        if (((ARResponse) model.getResponse("AE")).getErrorCode() == 0) {
            EncryptionFilter.get().setRSAEncryptAbility(true);
            byte[] token = ByteUtils.hexStringToByteArray(AppConfig.VALUE_TOKEN);
            byte[] retToken;
            // Tokens under 10 bytes are replaced by four zero bytes; longer ones give the slice
            // between offsets 6 and 10, so a 9-byte token sends zeros and a 12-byte token sends
            // part of its own bytes.
            if (token.length < 10) {
                retToken = new byte[]{0, 0, 0, 0};
            } else {
                retToken = ByteUtils.subByteArray(token, 6, 10);
            }
            Log.e(Tag_Debug, "支持加密，发送GP");
            if (!sendBtData(retToken, "GP")) {
                getView().ui_dialog_start_fail();
                getView().disconnectBt();
            } else
                // 60秒超时
                deadline = System.currentTimeMillis() + 60_000;
        } else {
            Log.e(Tag_Debug, "不支持加密，拒绝交易");
            EncryptionFilter.get().setRSAEncryptAbility(false);
            getView().ui_dialog_start_fail();
            getView().disconnectBt();
        }
    }

    @Override
    public void handleAR() {
        // Same steps as handleAE, for the reply stored under AR, which follows the AR sent from
        // handleCS.
        if (((ARResponse) model.getResponse("AR")).getErrorCode() == 0) {
            EncryptionFilter.get().setRSAEncryptAbility(true);
            byte[] token = ByteUtils.hexStringToByteArray(AppConfig.VALUE_TOKEN);
            byte[] retToken;
            if (token.length < 10) {
                retToken = new byte[]{0, 0, 0, 0};
            } else {
                retToken = ByteUtils.subByteArray(token, 6, 10);
            }
            Log.e(Tag_Debug, "支持加密，发送GP");
            if (!sendBtData(retToken, "GP")) {
                getView().ui_dialog_start_fail();
                getView().disconnectBt();
            } else
                // 60秒超时
                deadline = System.currentTimeMillis() + 60_000;
        } else {
            Log.e(Tag_Debug, "不支持加密，拒绝交易");
            EncryptionFilter.get().setRSAEncryptAbility(false);
            getView().ui_dialog_start_fail();
            getView().disconnectBt();
        }
    }

    @Override
    public void handleCS() {
        CSResponse response = (CSResponse) model.getResponse("CS");
        // The reader's shell key, cut by subByteArray at 3, seeds the shell-key cipher as a hex
        // string.
        byte[] readerShellKey = ByteUtils.subByteArray(response.getReader_Shell_key(), 3);
        EncryptionFilter.get().initShellKeyEncrypt(ByteUtils.byteArrayToHexString(readerShellKey));
        byte[] readerSn = response.getReader_SN();
        // 随机16位数
        String random16 = EncryptionFilter.get().getRandom(16);
        // The same random value seeds the random-number cipher and goes into the AR payload, so
        // both are set before AR is sent.
        EncryptionFilter.get().initRandomNumEncrypt(random16);
        byte[] byteRandom16 = ByteUtils.hexStringToByteArray(random16);
        // 年月日时分秒
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        String now = sdf.format(new Date());
        // The 14-digit timestamp is parsed as hex, so each two-digit field becomes one byte whose
        // hex digits match the decimal ones, e.g. 59 seconds becomes 0x59; the device's default
        // time zone applies.
        byte[] timeInByte = ByteUtils.hexStringToByteArray(now);
        // 组包交换
        byte[] retToken = ByteUtils.joinByteArray(readerSn, byteRandom16, timeInByte);
        Log.e(Tag_Debug, "发送AR");
        if (!sendBtData(retToken, "AR")) {
            getView().ui_dialog_start_fail();
            getView().disconnectBt();
        }
    }

    @Override
    public void handleCO() {

    }

    @Override
    public void handleSE() {

    }

    /**
     * FC响应：发送GV，失败则提示并断开连接
     */
    @Override
    public void handleFC() {
        // GV carries no payload; on success only the progress bar is hidden.
        if (!sendBtData(null, "GV")) {
            getView().ui_dialog_get_noInfo();
            getView().disconnectBt();
        } else
            getView().progressBarOff();
    }

    @Override
    public void handleGI() {

    }

    @Override
    public void handleGP() {

    }

    @Override
    public void handleGV() {

    }

    /**
     * 刷卡器支持RSA加密时发送CS，否则直接发送GP。
     */
    @Override
    public void handleVI() {
        if (((VIResponse) model.getResponse("VI")).isSupport_RSA_Encryption()) {
            String shellKey = AppConfig.SHELL_KEY;
            // The shell key must be 38 hex characters; null or any other length aborts before
            // anything is sent.
            if (shellKey == null || shellKey.length() != 38) {
                getView().ui_dialog_start_fail();
                getView().disconnectBt();
                return;
            }
            Log.e(Tag_Debug, "发送CS");
            if (!sendBtData(ByteUtils.hexStringToByteArray(AppConfig.SHELL_KEY), "CS")) {
                getView().ui_dialog_start_fail();
                getView().disconnectBt();
            }
        } else {
            // Without RSA the CS and AR exchange is skipped, and the token goes out with GP under
            // the same 10-byte rule as in handleAE.
            byte[] token = ByteUtils.hexStringToByteArray(AppConfig.VALUE_TOKEN);
            byte[] retToken;
            if (token.length < 10) {
                retToken = new byte[]{0, 0, 0, 0};
            } else {
                retToken = ByteUtils.subByteArray(token, 6, 10);
            }
            Log.e(Tag_Debug, "不支持加密，发送GP");
            if (!sendBtData(retToken, "GP")) {
                getView().ui_dialog_start_fail();
                getView().disconnectBt();
            } else
                // 60秒超时
                deadline = System.currentTimeMillis() + 60_000;
        }
    }

    @Override
    public void onBtDataReturned(byte[] recvData) {

    }

    @Override
    public boolean sendBtData(byte[] bytes, String code) {
        // Returns false in this class without sending, so each caller above takes its failure
        // branch unless a subclass overrides this method.
        return false;
    }

    @Override
    public void onDestroy() {
        // Clearing and nulling the reference lets the view be collected; getView then returns
        // null, and model is null for any later handler.
        if (viewRef != null) {
            viewRef.clear();
            viewRef = null;
        }
        if (model != null) {
            model.onDestroy();
            model = null;
        }
        // Only a request for collection; the runtime may ignore it.
        System.gc();
    }
}
