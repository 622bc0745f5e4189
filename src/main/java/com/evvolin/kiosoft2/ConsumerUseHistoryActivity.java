/*
 * Shows the user's transaction history as a paged, expandable list with pull-to-refresh,
 * load-more, a filter popup, a banner ad and a QR-code dialog. onCreate wires the views and
 * refresh listener, builds the adapter with setupListAdapter and requests page 1 through
 * loadHistoryPage. Each response rebuilds filterLabels and subAccounts, which the filter popup in
 * onClick later reads, then replaces or appends list rows depending on the page. The fields page,
 * filterType and accountFilter are read by every request, so the filter handler resets them before
 * reloading. A saved QR-code timeout drives a CountDownTimer whose finish closes the dialog,
 * clears the saved value and redraws the list.
 */
package com.evvolin.kiosoft2;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.evvolin.kiosoft2.adapters.HistoryExpanAdapter;
import com.evvolin.kiosoft2.ads.AdvertisingManager;
import com.evvolin.kiosoft2.api.APIObserver;
import com.evvolin.kiosoft2.api.RemoteDataRepository;
import com.evvolin.kiosoft2.api.ServiceGenerator;
import com.evvolin.kiosoft2.api.data.AdLevel;
import com.evvolin.kiosoft2.config.AppConfig;
import com.evvolin.kiosoft2.config.ConfigManager;
import com.evvolin.kiosoft2.models.HistoryFootholder;
import com.evvolin.kiosoft2.models.HistoryPoints;
import com.evvolin.kiosoft2.models.QRCodeParameter;
import com.evvolin.kiosoft2.models.QRCodeTimeoutBySave;
import com.evvolin.kiosoft2.modules.WbApiModule;
import com.evvolin.kiosoft2.responseModels.HistoryRecord;
import com.evvolin.kiosoft2.subaccount.NewHistoryBaseActivity;
import com.evvolin.kiosoft2.utils.AppDict;
import com.evvolin.kiosoft2.utils.CommmonPopWindow;
import com.evvolin.kiosoft2.utils.CommonDialog;
import com.evvolin.kiosoft2.utils.DisplayQRCodeDialog;
import com.evvolin.kiosoft2.utils.Encrypt;
import com.evvolin.kiosoft2.utils.Utils;

import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class ConsumerUseHistoryActivity extends BaseActivity
        implements View.OnClickListener {
    public final CompositeDisposable disposables = new CompositeDisposable();
    public final RemoteDataRepository repository = RemoteDataRepository.getInstance();
    /**
     * Sub-accounts from the latest response that listed any; entry k backs filter popup position k
     * + 3. setupListAdapter replaces it with an empty list.
     */
    public List<HistoryPoints.sub_listBean> subAccounts;
    public List<HistoryRecord.SubBean> subRecords = new ArrayList<>();
    /**
     * Positions 0 to 2 are All, Refill and Usage, and each later position is one sub-account; it
     * is rebuilt on every response and every error.
     */
    public List<String> filterLabels = new ArrayList<>();
    /**
     * One-based page last requested: load-more increments it, refresh and filter changes set it
     * back to 1, and a failed load-more steps it back.
     */
    public int page = 1;
    /**
     * Popup position currently selected, passed back to the popup so it can mark the current
     * choice.
     */
    public int filterIndex = 0;
    public SmartRefreshLayout refreshLayout;
    public HistoryExpanAdapter adapter;
    public RelativeLayout filterAnchor, titleBar;
    public LinearLayout usageChooser;
    public TextView usageTypeText, emptyText;
    public ImageView usageArrow;
    public ExpandableListView usageList;
    public RelativeLayout progressBar;
    /**
     * Placeholder row with trans_type "Holder" that is kept as the last list entry while the
     * banner-ad permission check passes.
     */
    public HistoryPoints.TransactionsBean adItem = new HistoryPoints.TransactionsBean();
    public HistoryFootholder historyFooter = new HistoryFootholder();
    public DisplayQRCodeDialog qrCodeDialog;
    /**
     * Set when the QR timer finishes, and cleared again when a new timer starts or onResume sees
     * it.
     */
    public boolean qrCodeExpired = false;
    public CountDownTimer qrTimeoutTimer;
    public String washboardKey = AppConfig.WASHBOARD_KEY;
    public String paddedUserId = "";
    public String userToken = AppConfig.USER_TOKEN;
    public int pageSize = 20;
    public int startPage = 1;
    /**
     * Sent as the type parameter of each request: 0, 1 or 2 from the first three popup positions,
     * and 0 for any sub-account position.
     */
    public int filterType = 0;
    /**
     * Sub-account number sent with each request; empty when no sub-account is selected.
     */
    public String accountFilter = "";
    /**
     * Total pages for the current filter, compared with page to decide whether load-more stays
     * enabled.
     */
    public int pageCount = 0;

    /**
     * Turns the ad-level reply into AdvertisingManager settings: ads are enabled only for status
     * 200 with startAppAD "1", and the level maps High to 3, Medium to 2 and anything else to 1. A
     * null body, any other status or a network failure disables ads. initBannerAd runs on every
     * outcome, so the banner is placed once the flag is known.
     */
    public retrofit2.Callback<AdLevel> adLevelCallback = new retrofit2.Callback<AdLevel>() {
        @Override
        public void onResponse(Call<AdLevel> call, Response<AdLevel> response) {
            if (response.body() != null) {
                if (response.body().getStatus() == 200) {
                    AdLevel adLevel = response.body();

                    AdvertisingManager.sAdFlag = adLevel.getStartAppAD().equals("1");

                    switch (adLevel.getStartAppLevel()) {
                        case "High":
                            AdvertisingManager.getInstance().setLevel(3);
                            break;
                        case "Medium":
                            AdvertisingManager.getInstance().setLevel(2);
                            break;
                        case "Low":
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
            initBannerAd();
        }

        @Override
        public void onFailure(Call<AdLevel> call, Throwable t) {
            AdvertisingManager.sAdFlag = false;
            initBannerAd();
        }
    };


    /**
     * Builds a fresh, empty adapter each time it is called, so a filter change discards the old
     * rows before the reload fills the list. It also resets subAccounts, which is why the filter
     * handler reads a sub-account before calling it.
     */
    public final void setupListAdapter() {
        adapter = new HistoryExpanAdapter(this);
        adapter.setOnQRCodeClickListener(() -> {
            displayQRCode();
        });
        usageList.setGroupIndicator(null);
        usageList.setAdapter(adapter);
        int width = this.getWindowManager().getDefaultDisplay().getWidth();
        if (AdvertisingManager.getInstance().checkBannerAdPermission(NewHistoryBaseActivity.class.getSimpleName())) {
            usageList.setFooterDividersEnabled(false);
        }

        // The indicator spans the last 50 pixels of the screen width; on a 1080-pixel-wide display
        // that is 1030 to 1080.
        usageList.setIndicatorBounds(width - 50, width);

        subAccounts = new ArrayList<>();
    }

    /**
     * Callers pass the remaining milliseconds. A previous timer held in qrTimeoutTimer is cancelled
     * first, so only the newest one can fire.
     */
    public final void startQrTimer(long time){
        cancelQrTimer();


        // Ticks once per second, but only onFinish does anything.
        qrTimeoutTimer = new CountDownTimer(time, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {}

            @Override
            public void onFinish() {
                // Expiry closes a visible dialog and drops the saved timeout, so displayQRCode
                // finds nothing to show afterwards; the redraw lets the adapter reflect that.
                qrCodeExpired = true;

                if (qrCodeDialog != null && qrCodeDialog.isShowing()) {
                    qrCodeDialog.dismiss();
                }
                ConfigManager.saveQRCodeTimeout(null);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }.start();

        qrCodeExpired = false;
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // The context is wrapped by Utils before the base class receives it, so resources resolve
        // through the wrapped context.
        super.attachBaseContext(Utils.attachBaseContext(newBase));
    }

    public final void initBannerAd() {
        // The banner goes into mRlRootFrame positioned against bottom_bar, keyed by this class's
        // simple name.
        AdvertisingManager.getInstance().addBannerToRelativeLayoutLocByWidget(this, ConsumerUseHistoryActivity.class.getSimpleName(), mRlRootFrame, R.id.bottom_bar, 2);
    }

    /**
     * Both the back key and the menu button go to HistoryActivity rather than just finishing this
     * screen.
     */
    public final void onBackAction() {
        Utils.changeActivity(this, HistoryActivity.class);
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // An open navigation drawer is closed first; only a second back press leaves the screen.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            onBackAction();
        }
    }

    @Override
    public void onClick(View view) {
        // Only the usage chooser is handled, and its listener is attached only after a history
        // response arrives.
        switch (view.getId()) {
            case R.id.ll_usage_chose:
                Log.e("TAG", "onClick: 点击");


                // Click to set the initial state
                usageArrow.setImageResource(R.drawable.icon_write_up);

                // The popup is anchored on the title bar and receives the current selection and
                // the labels built by the last response or error.
                CommmonPopWindow.showUseFilter(ConsumerUseHistoryActivity.this, filterAnchor, filterIndex, filterLabels, new CommmonPopWindow.UserClickListener() {
                    @Override
                    public void getUserPosition(int i) {
                        Log.e("TAG", "getUserPosition: " + i);

                                // The first three positions map straight to filterType and clear
                                // any sub-account filter.
                                if (i <= 2) {
                                    accountFilter = "";
                                    filterType = i;
                                    filterIndex = i;
                                    usageArrow.setImageResource(R.drawable.icon_write_down);
                                    page = 1;
                                    setupListAdapter();
                                    loadHistoryPage(page);

                                } else {
                                    // Position 4, for example, selects subAccounts.get(1) with
                                    // type 0; the lookup must run before setupListAdapter, which
                                    // empties subAccounts.
                                    filterType = 0;
                                    filterIndex = i;
                                    usageArrow.setImageResource(R.drawable.icon_write_down);
                                    accountFilter = subAccounts.get(filterIndex - 3).getSub_account_number();
                                    page = 1;
                                    setupListAdapter();
                                    loadHistoryPage(page);

                    }

                    }

                    @Override
                    public void onDismissL() {
                        // Closing the popup without a choice still restores the down arrow.
                        usageArrow.setImageResource(R.drawable.icon_write_down);
                    }
                });



        }
    }


    @OnClick(R.id.btnMenu)
    public void onClickMenuBtn() {
        onBackAction();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initFrame(R.layout.activity_consumer_history);

        ButterKnife.bind(this);
        mNavigationView.getMenu().findItem(R.id.nav_history).setChecked(true);

        // The washboard Retrofit client is set up before the first request is made at the end of
        // onCreate.
        ServiceGenerator.getInstance().initWashboardRetrofit(AppConfig.WASHBOARD_URL);
        titleBar = this.findViewById(R.id.rlbar_title);
        usageChooser = this.findViewById(R.id.ll_usage_chose);
        usageTypeText = this.findViewById(R.id.tv_use_type);
        usageArrow = this.findViewById(R.id.iv_use_arrow);
        filterAnchor = this.findViewById(R.id.rlbar_title);
        usageChooser.setVisibility(View.VISIBLE);
        // Kept unclickable until the first response attaches the click listener, so the popup
        // never opens with empty labels.
        usageChooser.setClickable(false);

        mTitle.setText(getText(R.string.trans_history));
        mMenuBtn.setImageResource(R.drawable.btn_title_return);
        mMenuBtn.setContentDescription(getString(R.string.accessibility_back_button));

        adItem.setTrans_type("Holder");

        // Pad the user id with leading zeros to 12 digits
        StringBuilder sb = new StringBuilder(AppConfig.USER_ID);
        // A user id of "4821" becomes "000000004821"; an id already 12 or more characters long is
        // kept as is.
        while (sb.length() < 12) {
            sb.insert(0, "0");
        }
        this.paddedUserId = sb.toString();

        refreshLayout = this.findViewById(R.id.swipeRefreshLayout);
        usageList = this.findViewById(R.id.el_usage);
        emptyText = this.findViewById(R.id.history_not_found);
        progressBar = this.findViewById(R.id.progress_bar);

        usageArrow.setImageResource(R.drawable.icon_write_down);

        // These texts are static fields shared by all ClassicsHeader and ClassicsFooter instances
        // in the process, and they are set before the header and footer are constructed.
        ClassicsHeader.REFRESH_HEADER_PULLING = getString(R.string.srl_header_pulling1);
        ClassicsHeader.REFRESH_HEADER_REFRESHING = getResources().getString(R.string.srl_header_refreshing1);
        ClassicsHeader.REFRESH_HEADER_LOADING = getResources().getString(R.string.srl_header_loading1);
        ClassicsHeader.REFRESH_HEADER_RELEASE = getResources().getString(R.string.srl_header_release1);
        ClassicsHeader.REFRESH_HEADER_FINISH = getResources().getString(R.string.srl_header_finish1);
        ClassicsHeader.REFRESH_HEADER_FAILED = getResources().getString(R.string.srl_header_failed1);
        ClassicsHeader.REFRESH_HEADER_UPDATE = getResources().getString(R.string.srl_header_update1);
        ClassicsHeader.REFRESH_HEADER_SECONDARY = getResources().getString(R.string.srl_header_secondary1);
        ClassicsHeader header = new ClassicsHeader(this);

        ClassicsFooter.REFRESH_FOOTER_PULLING = getResources().getString(R.string.srl_footer_pulling1);
        ClassicsFooter.REFRESH_FOOTER_RELEASE = getResources().getString(R.string.srl_footer_release1);
        ClassicsFooter.REFRESH_FOOTER_LOADING = getResources().getString(R.string.srl_footer_loading1);
        ClassicsFooter.REFRESH_FOOTER_REFRESHING = getResources().getString(R.string.srl_footer_refreshing1);
        ClassicsFooter.REFRESH_FOOTER_FINISH = getResources().getString(R.string.srl_footer_finish1);
        ClassicsFooter.REFRESH_FOOTER_FAILED = getResources().getString(R.string.srl_footer_failed1);
        ClassicsFooter.REFRESH_FOOTER_NOTHING = getResources().getString(R.string.srl_footer_nothing1);
        ClassicsFooter footer = new ClassicsFooter(this);
        refreshLayout.setRefreshHeader(header);
        refreshLayout.setRefreshFooter(footer);

        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Load-more asks for the next page, and the response appends to the list because
                // page is no longer 1.
                page++;
                loadHistoryPage(page);
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Refresh goes back to page 1, and the response replaces the list.
                page = 1;
                loadHistoryPage(page);

            }
        });

        setupListAdapter();

        loadHistoryPage(page);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Clearing disposes pending requests, so no callback touches views after the activity is
        // gone.
        disposables.clear();

        try {
            cancelQrTimer();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // An expiry seen while the screen was away still closes a dialog that is showing on
        // return.
        if (qrCodeExpired) {
            qrCodeExpired = false;
            if (qrCodeDialog != null && qrCodeDialog.isShowing()) {
                qrCodeDialog.dismiss();
            }
        }

        // The ad level is requested only when a location code is known; otherwise the banner is
        // not placed from here.
        if(!TextUtils.isEmpty(AppConfig.LOCATION_CODE)){
            Map<String, String> params = new HashMap<>();
            params.put("uln", AppConfig.LOCATION_CODE);
            WbApiModule.getAdLevel(adLevelCallback,  params);
        }
    }
    /**
     * Shows nothing unless a QR timeout is saved; the code encrypts the saved sn, vp, se and ts
     * fields together with the user id as JSON.
     */
    public final void displayQRCode() {
        Log.e("tag", "displayQRCode: ");
        QRCodeTimeoutBySave qrCodeTimeout = ConfigManager.getQRCodeTimeout();
        if (qrCodeTimeout == null) return;

        String sn = qrCodeTimeout.getSn();
        String vp = qrCodeTimeout.getVp();
        String se = qrCodeTimeout.getSe();
        String ui = AppConfig.USER_ID;
        String ts = qrCodeTimeout.getTs();
        QRCodeParameter codeParams = new QRCodeParameter(sn, vp, se, ui, ts);
        Gson gson = new Gson();
        String codeParamsJsonStr = gson.toJson(codeParams);

        // Encryption takes the serial number and vendor id as inputs alongside the JSON payload.
        String qrCode = Encrypt.QRCodeEncrypt(sn, AppConfig.VENDOR_ID, codeParamsJsonStr);

        FragmentManager fm = getSupportFragmentManager();
        // An existing dialog fragment is reused by tag, so repeated taps do not stack dialogs.
        qrCodeDialog = (DisplayQRCodeDialog) fm.findFragmentByTag(DisplayQRCodeDialog.TAG);
        if (qrCodeDialog == null) {
            qrCodeDialog = DisplayQRCodeDialog.newInstance(qrCode);
        }
        qrCodeDialog.setOnButtonClickListener(() -> {
            // The dialog's button stops the timer, so a later expiry cannot fire and clear the
            // saved timeout.
            cancelQrTimer();
        });

        qrCodeDialog.setCancelable(false);

        // A showing dialog is dismissed before show, so the manager never holds the same fragment
        // twice.
        if (qrCodeDialog.isShowing()) qrCodeDialog.dismiss();
        qrCodeDialog.show(fm, DisplayQRCodeDialog.TAG);

    }

    /**
     * Nulling the field after cancelling makes repeated calls, such as those from startQrTimer and
     * onDestroy, no-ops.
     */
    private void cancelQrTimer() {
        if (qrTimeoutTimer != null) {
            qrTimeoutTimer.cancel();
            qrTimeoutTimer = null;
        }
    }

    /**
     * The page argument selects the page, while filterType and accountFilter are read from the
     * fields at call time. Every request shows the spinner, and both the success and error paths
     * hide it and end the refresh and load-more animations.
     */
    public final void loadHistoryPage(int page) {
        progressBar.setVisibility(View.VISIBLE);

        Disposable disposable = repository.getPointsHistory(AppConfig.WASHBOARD_KEY, paddedUserId, userToken, filterType + "", page + "", pageSize + "", accountFilter)
                .subscribeWith(new APIObserver<HistoryPoints>() {
                    @Override
                    public void onNext(HistoryPoints historyPoints) {
                        progressBar.setVisibility(View.GONE);
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                        List<HistoryPoints.TransactionsBean> historyList = historyPoints.getTransactions();
                        List<HistoryPoints.sub_listBean> subList = historyPoints.getSub_list();
                        // Labels are rebuilt from scratch, so sub-accounts that have gone from the
                        // response also leave the popup.
                        filterLabels.clear();
                        filterLabels.add(getString(R.string.all));
                        filterLabels.add(getString(R.string.refill));
                        filterLabels.add(getString(R.string.usage));
                        // Page count is a ceiling division of the total by the page size: a
                        // total of 45 with 20 per page gives 2 + 1 = 3 pages. It is recomputed on
                        // every response, with or without sub-accounts.
                        pageCount = historyPoints.getTotal() / pageSize + (historyPoints.getTotal() % pageSize == 0 ? 0 : 1);
                        // An empty or missing sub-account list keeps the previous subAccounts.
                        if (subList != null && subList.size() > 0) {
                            subAccounts = subList;
                            for (HistoryPoints.sub_listBean subBean : subList) {
                                filterLabels.add(mContext.getString(R.string.usage) + ": " + subBean.getSub_email());
                            }
                        }
                        usageChooser.setClickable(true);
                        usageChooser.setOnClickListener(ConsumerUseHistoryActivity.this);
                        QRCodeTimeoutBySave qrCodeTimeout = ConfigManager.getQRCodeTimeout();
                        long now = System.currentTimeMillis();

                        // A saved timeout still running restarts the timer for the time left:
                        // started 10 seconds ago with a TIMEOUT of 60 seconds, it runs 50 more
                        // seconds. An elapsed one is deleted instead.
                        if (AppDict.isCpmobile() && qrCodeTimeout != null) {
                            long qrCodeAvailableTime = now - qrCodeTimeout.getTimeoutStart();
                            Long timeout = QRCodeTimeoutBySave.TIMEOUT;

                            if (qrCodeAvailableTime < timeout) {
                                qrCodeTimeout.setTimeoutEnd(now);
                                ConfigManager.saveQRCodeTimeout(qrCodeTimeout);

                                startQrTimer(timeout - (now - qrCodeTimeout.getTimeoutStart()));

                            } else {
                                ConfigManager.saveQRCodeTimeout(null);
                            }
                        }
                        // Page 1 replaces all rows and then appends the placeholder row when the
                        // banner-ad permission check passes.
                        if (page == 1) {
                            adapter.setDateAdapter(historyList);
                            if (AdvertisingManager.getInstance().checkBannerAdPermission(NewHistoryBaseActivity.class.getSimpleName())) {
                                adapter.addAdData(adItem);
                            }
                        } else {
                            //judge whether have more data
                            adapter.removeAdData(adItem);
                            adapter.addDateAdapter(historyList);
                            // With a pageCount of 3, pages 2 and 3 keep load-more enabled and page
                            // 4 marks no more data.
                            if (pageCount >= page) {
                                refreshLayout.setNoMoreData(false);
                            }else {
                                refreshLayout.setNoMoreData(true);
                            }
                            if (AdvertisingManager.getInstance().checkBannerAdPermission(NewHistoryBaseActivity.class.getSimpleName())) {
                                adapter.addAdData(adItem);
                            }


                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        filterLabels.clear();
                        filterLabels.add(getString(R.string.all));
                        filterLabels.add(getString(R.string.refill));
                        filterLabels.add(getString(R.string.usage));
                        progressBar.setVisibility(View.GONE);
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                        // A failed load-more steps the page back, so trying again asks for the same page.
                        if (page > 1) ConsumerUseHistoryActivity.this.page = page - 1;

                        // The error dialog appears for every failure, whether on first load,
                        // refresh or load-more.
                        CommonDialog.openSingleDialog(mContext, getString(R.string.err_title_server_new), getString(R.string.err_msg_try_again_new));
                    }
                });

        disposables.add(disposable);
    }

}
