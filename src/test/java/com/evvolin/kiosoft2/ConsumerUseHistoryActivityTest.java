/*
 * Drives ConsumerUseHistoryActivity against a BackendStandIn server that holds one main account
 * with 25 history entries. open() waits for the first page of 20 rows. pull() sends raw touch
 * events so the refresh layout sees real drags: upward to load more, downward to reload. The tests
 * cover paging, failed loads, the type and sub-account filter, and a saved QR code that stays on
 * offer only until it expires.
 */
package com.evvolin.kiosoft2;

import static com.evvolin.kiosoft2.MainActivityTest.latestDialog;
import static com.evvolin.kiosoft2.MainActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evvolin.kiosoft2.ads.AdvertisingManager;
import com.evvolin.kiosoft2.api.ServiceGenerator;
import com.evvolin.kiosoft2.config.AppConfig;
import com.evvolin.kiosoft2.config.ConfigManager;
import com.evvolin.kiosoft2.models.HistoryPoints;
import com.evvolin.kiosoft2.models.QRCodeTimeoutBySave;
import com.evvolin.kiosoft2.utils.DisplayQRCodeDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class ConsumerUseHistoryActivityTest {
    BackendStandIn server;

    /** A main account with a sub-account and 25 transactions: every 5th a refill, every 4th the sub-account's. */
    @Before
    public void signIn() throws Exception {
        server = new BackendStandIn(AppConfig.APP_AES_KEY).start();
        BackendStandIn.Account main = server.addAccount("4567", "tok", "a@b.c");
        server.addAccount("4590", "tok2", "kid@b.c").mainId = "4567";
        // The loop counts down, so the stored history is newest first with ids 25 to 1. That gives
        // 5 refills (ids 5, 10, 15, 20, 25) and 6 sub-account rows (ids 4 to 24 in steps of 4).
        // The transaction minutes match the ids, from 10:25 down to 10:01.
        for (int i = 25; i >= 1; i--) {
            Map<String, Object> h = new LinkedHashMap<>();
            h.put("primary_id", String.valueOf(i));
            h.put("trans_type", i % 5 == 0 ? "refill" : "usage");
            h.put("amount", "250");
            h.put("machine", "Washer " + i);
            h.put("sub_account_number", i % 4 == 0 ? "4590" : "");
            h.put("transaction_time", String.format("2024-05-01 10:%02d:00", i));
            main.history.add(h);
        }
        AppConfig.USER_ID = "4567";
        AppConfig.USER_TOKEN = "tok";
        AppConfig.WASHBOARD_URL = server.url();
        AppConfig.WASHBOARD_KEY = "wb-key";
        AppConfig.VENDOR_ID = "77";
        AppConfig.LOCATION_CODE = "";
        // Ads are switched off and any saved QR code is cleared, so each test starts the same way.
        AdvertisingManager.sAdFlag = false;
        ConfigManager.saveQRCodeTimeout(null);
    }

    @After
    public void stop() throws Exception {
        server.server.shutdown();
    }

    static ConsumerUseHistoryActivity open() throws InterruptedException {
        ConsumerUseHistoryActivity activity = Robolectric.buildActivity(ConsumerUseHistoryActivity.class).setup().get();
        // The first page holds 20 of the 25 entries.
        waitFor(() -> activity.adapter.getGroupCount() == 20);
        return activity;
    }

    /** Drags a finger over the refresh layout, as a user pulls the list. */
    static void pull(View layout, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        // The drag is a down event, ten moves spread evenly over 100 ms, and an up event at 120
        // ms, all at x = 100.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 10, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    static String id(ConsumerUseHistoryActivity activity, int group) {
        return ((HistoryPoints.TransactionsBean) activity.adapter.getGroup(group)).getPrimary_id();
    }

    @Test
    public void firstPageThenPullUpLoadsTheNextPullDownReloadsAndAFailingServerGetsTheDialog() throws Exception {
        ConsumerUseHistoryActivity activity = open();
        assertEquals("25", id(activity, 0));
        assertEquals("6", id(activity, 19));

        // Scrolling to the last row lets an upward drag load more rather than be taken by the
        // list.
        activity.usageList.setSelection(19);
        shadowOf(Looper.getMainLooper()).idle();
        // Dragging from y = 400 up to y = 50 loads more; the second page brings the last 5 entries
        // (ids 5 to 1).
        pull(activity.refreshLayout, 400, 50);
        waitFor(() -> activity.adapter.getGroupCount() == 25);
        assertEquals("1", id(activity, 24));
        assertEquals(2, activity.page);
        assertFalse(activity.refreshLayout.noMoreData); // 25 in all: page 2 of 2

        activity.usageList.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        // Dragging down at the top reloads from page 1, so the list drops back to 20 rows.
        pull(activity.refreshLayout, 50, 400);
        waitFor(() -> activity.adapter.getGroupCount() == 20 && !activity.refreshLayout.refreshing);
        assertEquals(1, activity.page);

        // With the server stopped, the reload fails and the activity shows the try-again message.
        server.server.shutdown();
        pull(activity.refreshLayout, 50, 400);
        waitFor(() -> latestDialog(activity) != null && latestDialog(activity).isShowing());
        Dialog dialog = latestDialog(activity);
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString()
                .contains(activity.getString(R.string.err_msg_try_again_new)));
        assertEquals(3, activity.filterLabels.size());
    }

    @Test
    public void withoutSubAccountsEveryPageLoadsAndAFailedLoadIsTriedAgain() throws Exception {
        server.accounts.get("4590").mainId = null; // no sub-accounts
        List<Map<String, Object>> history = server.accounts.get("4567").history;
        // Adding copies of the first 20 entries makes 45 in all: pages of 20, 20 and 5.
        history.addAll(new ArrayList<>(history.subList(0, 20))); // 45 in all: three pages
        ConsumerUseHistoryActivity activity = open();
        activity.usageList.setSelection(19);
        shadowOf(Looper.getMainLooper()).idle();
        pull(activity.refreshLayout, 400, 50);
        waitFor(() -> activity.adapter.getGroupCount() == 40);
        assertFalse(activity.refreshLayout.noMoreData); // page 2 of 3

        // The third page is requested while the client points at this unreachable address; the
        // failure must bring up a dialog.
        ServiceGenerator.getInstance().initWashboardRetrofit("http://127.0.0.1:1"); // no network
        activity.usageList.setSelection(39);
        shadowOf(Looper.getMainLooper()).idle();
        pull(activity.refreshLayout, 400, 50);
        waitFor(() -> latestDialog(activity) != null && latestDialog(activity).isShowing());
        ServiceGenerator.getInstance().initWashboardRetrofit(server.url());
        // After the client is pointed back at the server, the same pull is tried again and the
        // missing 5 rows arrive.
        pull(activity.refreshLayout, 400, 50);
        waitFor(() -> activity.adapter.getGroupCount() == 45);
    }

    @Test
    public void filterShowsRefillsOrOneSubAccountsTransactions() throws Exception {
        ConsumerUseHistoryActivity activity = open();
        // Index 3 of the filter labels is the sub-account's usage filter.
        assertEquals("Usage: kid@b.c", activity.filterLabels.get(3));
        // the label and its marker show in full in the title bar, the marker clear of its edge
        android.graphics.Rect marker = new android.graphics.Rect();
        assertTrue(activity.usageTypeText.isShown() && activity.usageArrow.getGlobalVisibleRect(marker)
                && marker.width() == activity.usageArrow.getWidth() && marker.right < activity.titleBar.getWidth());

        for (int position : new int[]{1, 3}) {
            activity.findViewById(R.id.ll_usage_chose).performClick();
            ListView list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_pop_list);
            list.performItemClick(null, position, position);
            // Popup position 1 yields the 5 refills and position 3 yields the 6 sub-account rows.
            // Both counts come from the setup.
            int expected = position == 1 ? 5 : 6;
            waitFor(() -> activity.adapter.getGroupCount() == expected);
        }
        for (int i = 0; i < 6; i++) {
            assertEquals("4590", ((HistoryPoints.TransactionsBean) activity.adapter.getGroup(i)).getSub_account_number());
        }
        // The last filter applied is the sub-account one, so its newest entry, id 24, comes first.
        assertEquals("24", id(activity, 0));
    }

    @Test
    public void savedQrCodeIsOfferedOnItsTransactionUntilItExpires() throws Exception {
        // The saved code was made TIMEOUT minus 2 minutes ago, so it has 2 minutes left. Its time,
        // 10:24, matches entry 24, which is group 1 because group 0 is entry 25.
        QRCodeTimeoutBySave saved = new QRCodeTimeoutBySave("4567", System.currentTimeMillis() - QRCodeTimeoutBySave.TIMEOUT + 120_000L, "2024-05-01 10:24:00");
        saved.setSn("SN1");
        saved.setVp("100");
        saved.setSe("7");
        saved.setTs("1700000000");
        ConfigManager.saveQRCodeTimeout(saved);
        ConsumerUseHistoryActivity activity = open();

        View row = activity.adapter.getGroupView(1, false, null, activity.usageList);
        View other = activity.adapter.getGroupView(0, false, null, activity.usageList);
        // Only the row whose transaction time matches the saved code shows the QR button.
        assertEquals(View.GONE, other.findViewById(R.id.tv_history_qrcode).getVisibility());
        row.findViewById(R.id.tv_history_qrcode).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DisplayQRCodeDialog dialog = (DisplayQRCodeDialog) activity.getSupportFragmentManager().findFragmentByTag(DisplayQRCodeDialog.TAG);
        assertTrue(dialog.isShowing());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2)); // the code had less than 2 minutes left
        assertFalse(dialog.isShowing());
        // When the code expires, the dialog closes, the saved code is cleared, and the row's
        // button hides.
        assertNull(ConfigManager.getQRCodeTimeout());
        assertEquals(View.GONE, activity.adapter.getGroupView(1, false, null, activity.usageList).findViewById(R.id.tv_history_qrcode).getVisibility());
    }
}
