package com.evvolin.kiosoft2;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import com.app.hubert.guide.NewbieGuide;
import com.app.hubert.guide.core.Controller;
import com.app.hubert.guide.listener.OnGuideChangedListener;
import com.app.hubert.guide.model.GuidePage;
import com.app.hubert.guide.model.HighLight;
import com.app.hubert.guide.model.HighlightOptions;
import com.google.android.gms.ads.AdView;
import com.evvolin.kiosoft2.config.AppConfig;
import com.evvolin.kiosoft2.config.ConfigManager;
import com.evvolin.kiosoft2.databinding.ContentMainBinding;
import com.evvolin.kiosoft2.models.ChangeAccountResponse;
import com.evvolin.kiosoft2.models.CheckInviteResponse;
import com.evvolin.kiosoft2.modules.WbApiModule;
import com.evvolin.kiosoft2.refactor.bt.IBTMainView;
import com.evvolin.kiosoft2.services.BluetoothLeService;
import com.evvolin.kiosoft2.utils.CenterDialog;
import com.evvolin.kiosoft2.utils.CommmonPopWindow;
import com.evvolin.kiosoft2.utils.CommonDialog;
import com.evvolin.kiosoft2.utils.Utils;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends BaseActivity implements IBTMainView, CenterDialog.OnCenterItemClickListener, View.OnClickListener {

    /**
     * 交易状态弹窗
     */
    public PopupWindow popupWindow;
    public int isSkipRender;
    public AlertDialog invitationDialog;
    public Controller guideController;
    public Dialog dialog;
    public Dialog dialog2;
    public ContentMainBinding binding;
    public TextView bottomsheet_money;
    public TextView bottomsheet_labelid;
    public TextView text_bottomsheet_inst;
    public TextView text_bottomsheet_tostart;
    public ImageView iv_top_bac;
    public Handler mHandler;
    public BluetoothLeService mBTLeService;
    public View contentView;
    public boolean bound = false;
    public boolean isReconn = false;
    public boolean isBLEConnected = false;
    public int statusCode = 0;
    public int statusCodeRender = 0;
    public boolean isUpdate = true;
    public boolean isFirstInvitation = true;
    public String email_string = "";
    public int inviteTimes = 0;
    public final List<CheckInviteResponse.DataBean> dataBeanList = new ArrayList<>();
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
    public boolean isVersionYes;
    public View.OnClickListener cancelClickListener;
    public boolean drawerLocked;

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
        popupWindow.setTouchInterceptor((v, event) -> onPopupTouch(v, event));
        // A background drawable is set so that outside touches can reach the popup and close it.
        // The colour is fully transparent.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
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
        // This runs only while inviteTimes is a valid index into dataBeanList. Once every
        // invitation has been walked through, or when the list is empty, nothing is shown.
        if (inviteTimes <= dataBeanList.size() - 1) {
            String mail = dataBeanList.get(inviteTimes).getMain_email();
            String applyId = dataBeanList.get(inviteTimes).getApply_id();
            View view = LayoutInflater.from(this).inflate(R.layout.layout_del, null);
            TextView content = view.findViewById(R.id.text_content);
            TextView declined = view.findViewById(R.id.tv_Del);
            TextView accept = view.findViewById(R.id.tv_can);
            content.setText(getString(R.string.invitation_from)+mail+getString(R.string.if_accept));
            declined.setText(getString(R.string.declined));
            accept.setText(getString(R.string.accept));

            declined.setOnClickListener(v -> {
                sendInviteReject(applyId,v);
            });
            accept.setOnClickListener(v -> {
                sendInviteAccept(applyId, v);
            });
            // The dialog is created and shown only for the first invitation. Later calls still
            // build the view and its listeners but never attach them, because isFirstInvitation
            // stays false from here on.
            if (isFirstInvitation) {
                invitationDialog = new AlertDialog.Builder(mContext)
                        .setView(view)
                        .create();
                // Not cancelable, so the user must accept or decline. Back cannot dismiss it.
                invitationDialog.setCancelable(false);
                invitationDialog.setTitle(getString(R.string.account_invitation_title));
                isFirstInvitation = false;
                invitationDialog.show();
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
            mHandler.postDelayed(()->{
                sendGuideAccessibilityEvent(controller);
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
        if (mBTLeService != null) {
            mBTLeService.disconnect();
        }
        // The connection state is reset after the service disconnect, so later checks see a clean,
        // unconnected state.
        statusCode = 0;
        bound = false;
        isBLEConnected = false;
        isGoneV0 = false;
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
        if (mBTLeService != null) {
            mBTLeService.disconnect();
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
                // The wallet type and name come from APP_SUCCESS_WALLET_LIST, but the success flag
                // comes from APP_SUPPORT_WALLET_LIST at the same index p. The two lists must stay
                // index-aligned.
                AppConfig.APP_SETTING_WALLET = AppConfig.APP_SUCCESS_WALLET_LIST.get(p).getTransType();
                AppConfig.APP_SETTING_BALANCE = Utils.formatTouchBalance("" + AppConfig.APP_SUCCESS_WALLET_LIST.get(p).getBalance());
                AppConfig.APP_WALLETCARD_SUCCESS = "success".equals(AppConfig.APP_SUPPORT_WALLET_LIST.get(p).getStatus());
                ConfigManager.saveWallentSelect(AppConfig.APP_SETTING_WALLET,1);
                binding.tvChangeWalletName.setText(AppConfig.APP_SUCCESS_WALLET_LIST.get(p).getName());
                Log.e("robin", "getUserPosition: 点击了" + AppConfig.APP_SETTING_WALLET);
                // Wallet type "1" is the only one that triggers a Bluetooth connect when not
                // already connected. Other types hide the bonus balance and the add-funds button.
                if ("1".equals(AppConfig.APP_SETTING_WALLET)) {
                    renderWalletStatus(MainActivity.this, 1);

                    binding.tvCreditBalance.setText(Utils.formatMoney(AppConfig.APP_SETTING_BALANCE));
                    if (!isConnectedState(MainActivity.this)){
                        connectBluetooth(MainActivity.this);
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
                binding.rlScanQrCode.setOnClickListener(stopScanClickListener);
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
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The create() result is discarded. builder.show() below creates and shows a separate
        // dialog, and the buttons dismiss that one.
        builder.setView(dialogView).setCancelable(false).create();
        AlertDialog alertDialog = builder.show();
        TextView tvDialogTitle = dialogView.findViewById(R.id.tv_dialog_title);
        tvDialogTitle.setText(getString(R.string.rating_dialog_title, getString(R.string.app_name)));
        View btnRateNow = dialogView.findViewById(R.id.btn_rate_now);
        btnRateNow.setOnClickListener( v-> openMarketFromDialog(alertDialog,v));
        View btnRemindMeLater = dialogView.findViewById(R.id.btn_remind_me_later);
        btnRemindMeLater.setOnClickListener(v -> onDialogSkip(alertDialog,v));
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
        binding.ultvTransStatus.setOnClickListener(v -> handleSelection(popWindWidth,v));
    }

    @SuppressLint("StringFormatMatches")
    public final void show1ExitDialog() {
        ConfigManager.saveCanRating(false);
        CommonDialog.openDialog(this, getString(R.string.dig_btn_home_yes1),"",getString(R.string.dig_btn_home_no1),
                "",String.format(getString(R.string.dig_msg_home_1), getString(R.string.app_name)),-1,false,this::showExitDialog,null,this::showHelpDialog,null);
    }

    @Override
    public BluetoothLeService getBluetoothLeService() {
        return mBTLeService;
    }

    /**
     * 获取子账号列表
     */
    public void getSubAccountList(boolean v) {
        // The progress bar is turned off on every response path and on failure. A failure does
        // nothing else, so the scan or step flow simply stays where it is.
        progressBarOn();
        WbApiModule.getMainAccount(new Callback<ChangeAccountResponse>() {
            @Override
            public void onResponse(Call<ChangeAccountResponse> call, Response<ChangeAccountResponse> response) {
                progressBarOff();
                // A 200 response with a null body would throw NullPointerException on getData.
                if (response.code() == 200) {
                    ChangeAccountResponse changeAccountResponse = response.body();
                    List<ChangeAccountResponse.DataBean> list = changeAccountResponse.getData();

                    if (list != null && list.size() > 0) {
                        for (ChangeAccountResponse.DataBean dataBean : list) {
                            // A null email on an account entry would throw NullPointerException
                            // here.
                            if (dataBean.getEmail().equals(BaseActivity.mainName)) {
                                // isVersionYes is never reset to false in this method. Once one
                                // call has found a match, later calls take the matched branch even
                                // when the list no longer contains mainName.
                                isVersionYes = true;
                                break;
                            }
                        }
                        if (isVersionYes) {
                            if (v){
                                goToStep(MainActivity.this,6);
                            }else {
                                finishScan(MainActivity.this);
                            }
                        } else {
                            refreshDisplay(MainActivity.this);
                        }
                    } else {
                        refreshDisplay(MainActivity.this);
                    }
                } else {
                    // On a non-200 response the branches are swapped compared with the success
                    // path: v refreshes the display, and !v finishes the scan.
                    if (v){
                        refreshDisplay(MainActivity.this);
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

}
