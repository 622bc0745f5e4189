package com.evvolin.kiosoft2;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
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
import androidx.fragment.app.FragmentManager;
import com.google.gson.Gson;
import com.evvolin.kiosoft2.config.AppConfig;
import com.evvolin.kiosoft2.models.CheckMachine;
import com.evvolin.kiosoft2.models.QRCodeParameter;
import com.evvolin.kiosoft2.models.QRCodeResponse;
import com.evvolin.kiosoft2.refactor.bt.IBTMainView;
import com.evvolin.kiosoft2.services.BluetoothLeService;
import com.evvolin.kiosoft2.utils.ByteUtils;
import com.evvolin.kiosoft2.utils.CenterDialog;
import com.evvolin.kiosoft2.utils.CommonDialog;
import com.evvolin.kiosoft2.utils.DisplayQRCodeDialog;
import com.evvolin.kiosoft2.utils.Encrypt;
import com.evvolin.kiosoft2.utils.TipMessageDialog;
import com.evvolin.kiosoft2.utils.Utils;
import java.nio.ByteBuffer;
import java.util.HashMap;

public class MainActivity extends BaseActivity implements IBTMainView, CenterDialog.OnCenterItemClickListener, View.OnClickListener {
    public String btDeviceName;
    public byte[] balanceBytes;
    public HashMap<String, CheckMachine> checkMachineMap;
    public byte[] lastCommand;
    public Gson gson;
    public String amountText;
    public DisplayQRCodeDialog qrCodeDialog;
    public Dialog topOffDialog;
    public BluetoothLeService bluetoothLeService;
    public ProgressDialog progressDialog2;
    public String accountId = "";
    public boolean bleConnected = false;
    public int commandState = 0;
    public int pendingState = 0;
    public boolean isWasherDryer = false;
    public boolean isAutoDry = false;
    public int topOffCount = 0;
    public int topOffAmount = 0;
    public String machineStatus = "";
    public boolean isTopOffFlow = false;
    public boolean scanPending = false;
    public boolean startPending = false;
    public int bannerLoaded = 0;
    public String currentCycleId = "";

    /**
     * Picks the next Bluetooth command from isTopOffFlow and commandState, and clears
     * currentCycleId and bleConnected before anything is sent. In the top-off flow only "GV" goes
     * out, and commandState becomes 1034 rather than 1032.
     */
    public final void sendOkCommands() {
        currentCycleId = "";
        bleConnected = false;
        byte[] sendSCCommand;
        if (isTopOffFlow) {
            isPaymentPending = false;
            Log.e("casey", "detailsOkButton: 发送GV");
            if (bluetoothLeService.sendData(null, "GV")) {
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
                    if (bluetoothLeService.sendData(sendSCCommand, "SE")) {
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
                    }
                    // falls through: GV is requested after SE as well
                case 1022:
                case 1043:
                    if (bluetoothLeService.sendData(null, "GV")) {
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

    public ProgressDialog progressDialog;
    public boolean isPaymentPending = false;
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
        params.height = (int) (height / 2);  //设置弹窗的高度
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
        space.getViewTreeObserver().addOnGlobalLayoutListener(() -> shrinkTextSize(space, money, bottomsheet_singel_labelid));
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
            params.height = (int) (height / 2);  //设置弹窗的高度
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
                // 41 is the length of the French prefix, so the color starts at the amount. The
                // end uses the raw digit count of topOffAmount, not the formatted money_string.
                // With a formatted string, the highlight may cover a different range than the
                // shown amount.
                textString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.col04)), 41, 41 + String.valueOf(topOffAmount).length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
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

        new Handler().postDelayed(() ->  enableButtonOnce(btnOk),2000);
        drawerLocked = false;

        btnOk.setOnClickListener(v -> handleTopOffChoice(isContinue, income, T1, v));


    }

    public boolean drawerLocked;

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
        // An attached dialog is reused as is, so its content stays the old q. Only the listener is
        // updated.
        if (qrCodeDialog == null) {
            qrCodeDialog = DisplayQRCodeDialog.newInstance(q);
        }
        qrCodeDialog.setOnButtonClickListener(this::cancelTimerAndLeave);
        qrCodeDialog.setCancelable(false);
        if (qrCodeDialog.isShowing()) {
            qrCodeDialog.dismiss();
        }
        qrCodeDialog.show(fm, tag);
    }


}
