package com.evvolin.kiosoft2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.evvolin.kiosoft2.RoomStatus.NewRoomStatusActivity;
import com.evvolin.kiosoft2.config.ConfigManager;
import com.evvolin.kiosoft2.models.HomeMachineTimerEvent;
import com.evvolin.kiosoft2.models.RoomStatus;

import org.greenrobot.eventbus.EventBus;
import com.evvolin.kiosoft2.utils.Utils;
import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The frame every screen uses: a drawer with the navigation menu, the title bar, the screen's
 * content in mRlRootFrame above the bottom bar, and the progress overlay.
 */
public class BaseActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    // The account being viewed: a sub account's main account id and name, "" for the own account.
    public static String mainId = "";
    /**
     * Paired with mainId; logout() resets both to "", back to the own account.
     */
    public static String mainName = "";
    // My Cycles: the machines started by this user, with one countdown per machine.
    public static List<RoomStatus> cycleList = new ArrayList<>();
    /**
     * Keyed like statusMap (uln,roomId,labelId). CycleTimer swaps in the hour timer under the same
     * key and drops the key when that hour ends.
     */
    public static Map<String, BaseActivity.CycleTimer> machineTimerMap = new HashMap<>();
    // Latest status of each counting machine, by its key (uln,roomId,labelId).
    public static Map<String, RoomStatus> statusMap = new HashMap<>();
    // Machines shown by the room status screen; a finished cycle leaves it too.
    public static List<RoomStatus> parentList = new ArrayList<>();

    /**
     * Both are set to this in onCreate and are null before it.
     */
    public Context mContext;
    public Activity mActivity;

    public DrawerLayout drawer;
    public NavigationView mNavigationView;
    public Toolbar toolbar;
    public TextView mTitle;
    public ImageView mTitleImg;
    public ImageView mMenuBtn;
    public ImageView actionbar_back_icon;
    public View bar_userinfo_line;
    public TextView userIdView;
    public RelativeLayout mRlRootFrame;
    public RelativeLayout mContentFrame;
    public View progressBar;
    // progressBarOn() shows the overlay only while this is true; progressBarOn1() always does.
    public boolean isProgressCanOn = true;

    public View bottom_bar;
    public TextView bottom_home_tv, bottom_room_status_tv, bottom_request_service_tv;
    public ImageView bottom_home_img, bottom_room_status_img, bottom_request_service_img;

    // The Bluetooth "connecting" cover and the start-machine message banner.
    public View rl_bt_connect;
    public View rl_bt_message;
    public View startmachine_message_lin3;
    public TextView startmachine_message_tv3;
    public TextView startmachine_message_tv3_left;
    public TextView startmachine_message_tv4;
    public View startmachine_message_show;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mActivity = this;
        // This must come before every findViewById below. A subclass can reach these views only
        // after super.onCreate returns.
        setContentView(R.layout.activity_base);
        drawer = findViewById(R.id.drawer_layout);
        mNavigationView = findViewById(R.id.nav_view);
        toolbar = findViewById(R.id.toolbar);
        mTitle = findViewById(R.id.tv_bar_title);
        mTitleImg = findViewById(R.id.iv_bar_title);
        mMenuBtn = findViewById(R.id.btnMenu);
        actionbar_back_icon = findViewById(R.id.actionbar_back_icon);
        bar_userinfo_line = findViewById(R.id.bar_userinfo_line);
        mRlRootFrame = findViewById(R.id.rl_root_frame);
        mContentFrame = findViewById(R.id.rl_content_frame);
        progressBar = findViewById(R.id.base_progress_bar);
        bottom_bar = findViewById(R.id.bottom_bar);
        bottom_home_tv = findViewById(R.id.bottom_home_tv);
        bottom_home_img = findViewById(R.id.bottom_home_img);
        bottom_room_status_tv = findViewById(R.id.bottom_room_status_tv);
        bottom_room_status_img = findViewById(R.id.bottom_room_status_img);
        bottom_request_service_tv = findViewById(R.id.bottom_request_service_tv);
        bottom_request_service_img = findViewById(R.id.bottom_request_service_img);
        rl_bt_connect = findViewById(R.id.rl_bt_connect);
        rl_bt_message = findViewById(R.id.rl_bt_message);
        startmachine_message_lin3 = findViewById(R.id.startmachine_message_lin3);
        startmachine_message_tv3 = findViewById(R.id.startmachine_message_tv3);
        startmachine_message_tv3_left = findViewById(R.id.startmachine_message_tv3_left);
        startmachine_message_tv4 = findViewById(R.id.startmachine_message_tv4);
        startmachine_message_show = findViewById(R.id.startmachine_message_show);
        // The user id view lives in the drawer's first header view.
        userIdView = mNavigationView.getHeaderView(0).findViewById(R.id.tv_user_id);

        mNavigationView.setNavigationItemSelectedListener(this);
        mMenuBtn.setOnClickListener(v -> drawer.openDrawer(GravityCompat.START));
        actionbar_back_icon.setOnClickListener(v -> onBackPressed());
        findViewById(R.id.ll_bottom_home).setOnClickListener(v -> openHome());
        // Room status opens on top of this screen. Unlike openHome(), this screen is not finished,
        // so back returns here.
        findViewById(R.id.ll_bottom_room_status).setOnClickListener(v -> startActivity(new Intent(this, NewRoomStatusActivity.class)));
    }

    /** Puts the screen's layout into the frame. */
    public void initFrame(int layoutResId) {
        // The parent supplies layout params, but attachToRoot is false: initFrame(View) does the
        // adding.
        initFrame(LayoutInflater.from(this).inflate(layoutResId, mContentFrame, false));
    }

    public void initFrame(View root) {
        // A second call replaces the content instead of stacking a new layer over the old one.
        mContentFrame.removeAllViews();
        mContentFrame.addView(root, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    public void showBottomBar() {
        bottom_bar.setVisibility(View.VISIBLE);
    }

    /**
     * Callers that set isProgressCanOn to false keep the overlay hidden here; use progressBarOn1()
     * to force it.
     */
    public void progressBarOn() {
        if (isProgressCanOn) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    public void progressBarOff() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Ignores isProgressCanOn.
     */
    public void progressBarOn1() {
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Same effect as progressBarOff().
     */
    public void progressBarOff1() {
        progressBar.setVisibility(View.GONE);
    }

    public boolean isNetworkAvailable() {
        return Utils.isNetworkAvailable(this);
    }

    /** Keeps the drawer shut (while the screen is busy). */
    public void DrawableCanClose() {
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    public void DrawableCanOpen() {
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    /** Signs the user out and goes back to the app's start; msg, if any, tells why. */
    public void logout(String msg) {
        // User info goes first, so a screen launched below already finds the user signed out.
        ConfigManager.removeUserInfo();
        mainId = "";
        mainName = "";
        if (!TextUtils.isEmpty(msg)) {
            // The application context lets the toast outlive this activity, which finishes below.
            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
        }
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (intent != null) {
            // CLEAR_TASK removes every screen of the signed-in session, so back cannot return to
            // one. Without a launch intent, only this screen closes.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
        finish();
    }

    public void openHome() {
        // Home replaces the current screen rather than stacking on it.
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // The drawer closes whatever item was picked, including ones that finish this screen.
        drawer.closeDrawer(GravityCompat.START);
        int id = item.getItemId();
        if (id == R.id.nav_home) {
            openHome();
        } else if (id == R.id.nav_history) {
            Utils.changeActivity(this, ConsumerUseHistoryActivity.class);
        } else if (id == R.id.nav_refill) {
            Utils.changeActivity(this, RefillActivity.class);
        } else if (id == R.id.nav_qrcode) {
            // Like home, the QR code screen replaces this one instead of opening on top of it.
            startActivity(new Intent(this, QrCodeActivity.class));
            finish();
        } else if (id == R.id.nav_refer) {
            Utils.changeActivity(this, ReferWebActivity.class);
        } else if (id == R.id.nav_about) {
            Utils.changeActivity(this, AboutActivity.class);
        } else if (id == R.id.nav_privacy) {
            Utils.changeActivity(this, PrivacyActivity.class);
        } else if (id == R.id.nav_logout) {
            logout(null);
        }
        // true marks the item as handled for every id, including unknown ones.
        return true;
    }

    /** Marker for the home screen's static callback holder. */
    public interface Callback {
    }

    /**
     * Counts one started machine down, a tick per interval, keeping its remaining time in the
     * cycle list. When the time is up the machine stays listed for one more hour (isInHour, so
     * the user can fetch the laundry); after that hour it leaves the list.
     */
    public static class CycleTimer extends CountDownTimer {
        /**
         * 60 * 60 * 1000 = 3,600,000 ms. The long suffix keeps the arithmetic in long.
         */
        public static final long ONE_HOUR = 60 * 60 * 1000L;

        public final Map<String, RoomStatus> statusMap;
        public final List<RoomStatus> parentList;
        public final RoomStatus status;
        /**
         * Kept so the hour timer ticks at the same rate as the cycle timer.
         */
        public final long interval;

        /**
         * Both times are in milliseconds. cycleList and machineTimerMap are always BaseActivity's
         * static ones, whatever map and list are passed here.
         */
        public CycleTimer(long millisInFuture, long countDownInterval, Map<String, RoomStatus> statusMap, List<RoomStatus> parentList, RoomStatus status) {
            super(millisInFuture, countDownInterval);
            this.interval = countDownInterval;
            this.statusMap = statusMap;
            this.parentList = parentList;
            this.status = status;
        }

        /**
         * The same key as statusMap and machineTimerMap. For uln "A", room 3 and label "7", it is
         * "A,3,7".
         */
        public String key() {
            return status.getUln() + "," + status.getRoomId() + "," + status.getLabelId();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // During the hour, this is the time left to empty the machine, not time left in the
            // cycle.
            status.setRemainingTime(millisUntilFinished);
            statusMap.put(key(), status);
            // Code 2: a machine's time changed and it stays listed.
            EventBus.getDefault().post(new HomeMachineTimerEvent(2, cycleList, status));
        }

        @Override
        public void onFinish() {
            if (!status.isInHour()) {
                // The cycle is done: the machine's hour to be emptied starts now.
                status.setInHour(true);
                status.setRemainingTime(ONE_HOUR);
                statusMap.put(key(), status);
                // A fresh timer counts the hour. It replaces this finished one in machineTimerMap,
                // so a lookup by key reaches the running timer.
                CycleTimer hourTimer = new CycleTimer(ONE_HOUR, interval, statusMap, parentList, status);
                machineTimerMap.put(key(), hourTimer);
                hourTimer.start();
            } else {
                // The hour is up: the machine leaves every list and map it was kept in.
                status.setRemainingTime(0);
                cycleList.remove(status);
                parentList.remove(status);
                statusMap.remove(key());
                machineTimerMap.remove(key());
            }
            // My Cycles on the home screen redraws the list (5: this machine has left it).
            EventBus.getDefault().post(new HomeMachineTimerEvent(status.isInHour() && cycleList.contains(status) ? 2 : 5, cycleList, status));
        }
    }
}
