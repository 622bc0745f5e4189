package com.evvolin.kiosoft2;

import static com.evvolin.kiosoft2.MainActivityTest.latestDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.evvolin.kiosoft2.config.AppConfig;
import com.evvolin.kiosoft2.reader.CardReader;
import com.google.zxing.client.android.Intents;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Starting a machine through its card reader (the reader stand-in) and paying through the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MachineStartTest {
    /**
     * Its signIn and stop are reused, along with its server.
     */
    MainActivityTest account = new MainActivityTest();
    CardReader reader = new CardReader("LO1234567000001101", "00:11:22:33:44:55", 1);
    MainActivity activity;
    org.robolectric.android.controller.ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        account.signIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        activity = (controller = Robolectric.buildActivity(MainActivity.class).setup()).get();
        // $12.50 is the wallet's 1250 cents, so the home screen has loaded.
        MainActivityTest.waitFor(() -> "$12.50".contentEquals(activity.binding.tvCreditBalance.getText()));
    }

    @After
    public void stop() throws Exception {
        account.stop();
    }

    /** Types the label into the vendor-id dialog the input button opens, and lets the reader be found. */
    void typeLabel(String label) {
        activity.binding.rlInputMachineNumber.performClick();
        AlertDialog dialog = (AlertDialog) latestDialog(activity);
        ((EditText) dialog.findViewById(R.id.et_input_vendorid)).setText(label);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling first lets the scan start before the reader advertises. The second idle delivers
        // the find.
        shadowOf(Looper.getMainLooper()).idle();
        reader.advertise();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps Continue on the start banner (the machine's kind and price are known), then OK on the price sheet. */
    void confirmAndPay() throws Exception {
        MainActivityTest.waitFor(() -> activity.rl_bt_message.getVisibility() == View.VISIBLE);
        activity.startmachine_message_lin3.performClick();
        MainActivityTest.waitFor(() -> activity.dialog2.isShowing());
        activity.dialog2.findViewById(R.id.btn_bottomsheet_ok).performClick();
    }

    @Test
    public void startByLabelPaysTheReadersPrice() throws Exception {
        typeLabel("101");
        confirmAndPay();
        MainActivityTest.waitFor(() -> reader.running);
        // The $10.00 below shows this reader's price is 250 cents.
        MainActivityTest.waitFor(() -> account.server.accounts.get("4567").wallets.get("1").balance == 1250 - reader.price);
        assertEquals("$10.00", activity.binding.tvCreditBalance.getText().toString());
        assertEquals(activity.getString(R.string.start_success), ShadowToast.getTextOfLatestToast());
        // My Cycles: the machine with the minutes the reader reported, and its timer
        assertEquals("101", BaseActivity.cycleList.get(0).getLabelId());
        // Over 29 minutes allows for the clock that has run since the reader reported its time.
        assertTrue(BaseActivity.cycleList.get(0).getRemainingTime() > 29 * 60_000L);
        assertEquals(1, BaseActivity.machineTimerMap.size());
        // the scan's 10-second limit passes after the find without a "Machine not found"
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        View title = latestDialog(activity) == null ? null : latestDialog(activity).findViewById(R.id.alertTitle);
        assertTrue(title == null || !activity.getString(R.string.machine_not_found).contentEquals(((TextView) title).getText()));
    }

    @Test
    public void tooLittleBalanceShowsTheAddFundsGuideAndDoesNotConnect() throws Exception {
        account.server.accounts.get("4567").wallets.get("1").balance = 0;
        controller.pause().resume(); // back on the home screen: the balance and the value token are fetched again
        // the shown wallet balance and the value token's balance (the one the check reads) may come in either order
        MainActivityTest.waitFor(() -> "$0.00".contentEquals(activity.binding.tvCreditBalance.getText())
                && Double.parseDouble(AppConfig.ACCOUNT_BALANCE) == 0);
        activity.binding.rlInputMachineNumber.performClick();
        reader.advertise();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.binding.ivAddFunds.getVisibility() == View.GONE); // the guide is over it
        assertTrue(latestDialog(activity) == null || latestDialog(activity).findViewById(R.id.et_input_vendorid) == null);
        // No GATT connection was made to the reader.
        assertNull(reader.gatt);
    }

    @Test
    public void aReaderErrorEndsWithTheFailureDialogAndADisconnect() throws Exception {
        typeLabel("101");
        reader.price = 2000; // more than the value token holds: SE answers 2
        confirmAndPay();
        MainActivityTest.waitFor(() -> latestDialog(activity) instanceof AlertDialog && latestDialog(activity).isShowing());
        assertEquals(activity.getString(R.string.err_cannot_connect_msg),
                ((android.widget.TextView) latestDialog(activity).findViewById(android.R.id.message)).getText().toString());
        // The reader did not start, the service is unbound, and BLE is disconnected.
        assertTrue(!reader.running && !activity.bound && !activity.isBLEConnected);
        // The balance is unchanged, so nothing was charged.
        assertEquals(1250, account.server.accounts.get("4567").wallets.get("1").balance);
    }

    @Test
    public void startByQrCodeOnAReaderThatAsksForRsa() throws Exception {
        reader.flags = 0x08; // GP only encrypted: CS with the server's shell key, then AR
        activity.binding.rlScanQrCode.performClick();
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(AnyOrientationCaptureActivity.class.getName(), scan.getComponent().getClassName());
        // Scanned text without a label in angle brackets is rejected with this message.
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, "no machine here"));
        assertEquals(activity.getString(R.string.scan_valid_qr_code),
                ((android.widget.TextView) latestDialog(activity).findViewById(android.R.id.message)).getText().toString());

        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, "https://m.example/<101>"));
        // Advertising before a scan callback is registered would go unseen.
        MainActivityTest.waitFor(() -> !shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
        reader.advertise();
        confirmAndPay();
        MainActivityTest.waitFor(() -> reader.running);
        MainActivityTest.waitFor(() -> account.server.accounts.get("4567").wallets.get("1").balance == 1250 - reader.price);
    }

    /** Lets the clock run in steps, as the app's delayed messages need, until done. */
    static void runClockUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        // At most 600 steps of 100 ms, which is 60 s on the clock, before the assertion fails.
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void serverPaidStartLowersTheBalanceThenSendsEa() throws Exception {
        // This replaces the field. typeLabel and the lambdas read the field, so they follow the
        // new reader.
        reader = new CardReader("LF1234567000001101", "00:11:22:33:44:55", 1);
        for (int start = 1; start <= 3; start++) { // each time the start tip is left open
            reader.running = false; // the last cycle ended
            // 1250 less one price per start so far. For start 2 that is 1250 − 2 × price.
            int left = 1250 - start * reader.price;
            typeLabel("101");
            confirmAndPay(); // CI, then the server takes the price; EA follows message 278
            MainActivityTest.waitFor(() -> account.server.accounts.get("4567").wallets.get("1").balance == left);
            // message 278 comes 5 s after the server's answer reaches the app: let the clock run until EA has started it
            runClockUntil(() -> reader.running && BaseActivity.cycleList.size() == 1);
            assertTrue(BaseActivity.cycleList.get(0).getRemainingTime() > 29 * 60_000L);
        }
        // a fourth start that the server refuses (its balance is below the price): nothing starts
        account.server.accounts.get("4567").wallets.get("1").balance = 100;
        reader.running = false;
        typeLabel("101");
        confirmAndPay();
        runClockUntil(() -> !activity.isPaymentPending); // the server's answer is in
        for (int i = 0; i < 100; i++) { // 10 s on the clock: message 288's reconnect to the reader, and its end
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        // The one cycle in the list is left from the three earlier starts.
        assertTrue(!reader.running && account.server.accounts.get("4567").wallets.get("1").balance == 100 && BaseActivity.cycleList.size() == 1);
        // then another machine: its banner, price sheet and VI come as on a first start
        account.server.accounts.get("4567").wallets.get("1").balance = 1250;
        // A different label and address make this a machine the app has not seen.
        reader = new CardReader("LF1234567000001408", "00:11:22:33:44:88", 1);
        typeLabel("408");
        confirmAndPay();
        // The command name is the two ASCII bytes at offsets 3 and 4 of a frame.
        assertEquals("VI", new String(reader.written.get(0), 3, 2, java.nio.charset.StandardCharsets.US_ASCII));
        runClockUntil(() -> reader.running);
        // CI's session key material stays out of the log
        for (org.robolectric.shadows.ShadowLog.LogItem item : org.robolectric.shadows.ShadowLog.getLogs()) assertTrue(!item.msg.contains(activity.keyMaterial));
    }

    @Test
    public void topOffAddsTheMinutes() throws Exception {
        reader.running = true;
        reader.minutesLeft = 20;
        // Each 25-cent step adds 10 minutes: 20 + 10 = 30, and 1250 − 25 = 1225.
        reader.topOffPrice = 25; // the sheet's first step
        typeLabel("101");
        MainActivityTest.waitFor(() -> activity.rl_bt_message.getVisibility() == View.VISIBLE);
        activity.startmachine_message_lin3.performClick();
        activity.dialog2.findViewById(R.id.btn_single_ok).performClick();
        MainActivityTest.waitFor(() -> BaseActivity.cycleList.size() == 1);
        assertEquals(30, reader.minutesLeft);
        assertTrue(BaseActivity.cycleList.get(0).getRemainingTime() > 29 * 60_000L);
        MainActivityTest.waitFor(() -> account.server.accounts.get("4567").wallets.get("1").balance == 1225);
        // a second top-off, $0.50: it pays with the token the first one left, so the server books both
        typeLabel("101");
        MainActivityTest.waitFor(() -> activity.rl_bt_message.getVisibility() == View.VISIBLE);
        activity.startmachine_message_lin3.performClick();
        // Two steps make $0.50 and 20 minutes, so 30 + 20 = 50 and 1225 − 50 = 1175.
        activity.dialog2.findViewById(R.id.btn_add).performClick();
        activity.dialog2.findViewById(R.id.btn_single_ok).performClick();
        MainActivityTest.waitFor(() -> reader.minutesLeft == 50);
        MainActivityTest.waitFor(() -> account.server.accounts.get("4567").wallets.get("1").balance == 1175);
    }

    @Test
    public void pulseStartCostsPriceTimesPulsesAndAnUnansweredPtIsResentUntilTheActivityStops() throws Exception {
        // These are one-element arrays so the anonymous reader and the lambdas can change them.
        int[] pts = {0};
        boolean[] answer = {true};
        reader = new CardReader("LO1234567000001101", "00:11:22:33:44:55", 1) {
            @Override
            public void notifyApp(byte[] frame) { // the reader may take each PT but never answer it
                // Frames carry the command name at bytes 3 and 4.
                if (frame[3] == 'P' && frame[4] == 'T') {
                    pts[0]++;
                    if (!answer[0]) return;
                }
                super.notifyApp(frame);
            }
        };
        reader.capabilities = new byte[]{0x04, 0x02, 0}; // pulse
        typeLabel("101");
        MainActivityTest.waitFor(() -> activity.rl_bt_message.getVisibility() == View.VISIBLE);
        activity.startmachine_message_lin3.performClick();
        MainActivityTest.waitFor(() -> activity.dialog != null && activity.dialog.findViewById(R.id.btn_pulse_ok) != null);
        assertEquals(activity.getString(R.string.bottomsheet_machineid, "101"),
                ((TextView) activity.dialog.findViewById(R.id.bottomsheet_pulse_labelid)).getText().toString());
        activity.dialog.findViewById(R.id.btn_add).performClick();
        activity.dialog.findViewById(R.id.btn_add).performClick(); // 3 pulses
        activity.dialog.findViewById(R.id.btn_pulse_ok).performClick();
        // Three pulses cost three times the price.
        MainActivityTest.waitFor(() -> account.server.accounts.get("4567").wallets.get("1").balance == 1250 - 3 * reader.price);
        assertEquals("101", BaseActivity.cycleList.get(0).getLabelId());
        // Once a PT is answered, no resend is left queued.
        assertTrue(!activity.sendHandler.hasMessages(MainActivity.MySendPTHandler.MSG_SEND_PT));

        // a start the reader never answers: PT is resent until the activity stops
        reader.running = false;
        answer[0] = false;
        pts[0] = 0;
        typeLabel("101");
        MainActivityTest.waitFor(() -> activity.rl_bt_message.getVisibility() == View.VISIBLE);
        activity.startmachine_message_lin3.performClick();
        MainActivityTest.waitFor(() -> activity.dialog.isShowing() && activity.dialog.findViewById(R.id.btn_pulse_ok) != null);
        activity.dialog.findViewById(R.id.btn_pulse_ok).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        // In 7 s on the clock, three PTs went out: the first and two resends.
        assertEquals(3, pts[0]);
        controller.pause().stop();
        // Stopping the activity removes the queued resend.
        assertTrue(!activity.sendHandler.hasMessages(MainActivity.MySendPTHandler.MSG_SEND_PT));
    }

    @Test
    public void superCycleAsksForTimeBeforePaying() throws Exception {
        typeLabel("101");
        MainActivityTest.waitFor(() -> activity.rl_bt_message.getVisibility() == View.VISIBLE);
        com.evvolin.kiosoft2.config.ConfigManager.saveTokenList("1"); // value tokens pending: an offline machine refuses
        activity.startMachineByType(13);
        assertEquals(activity.getString(R.string.err_trading_msg), ((TextView) latestDialog(activity).findViewById(android.R.id.message)).getText().toString());
        com.evvolin.kiosoft2.config.ConfigManager.removeTokenList();
        activity.startMachineByType(13); // the first look's banner for an EO machine (EO names resolve in hash builds)
        activity.startmachine_message_lin3.performClick();
        activity.cycleSelectDialog.findViewById(R.id.tv_super_cycle).performClick();
        ((AlertDialog) latestDialog(activity)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MainActivityTest.waitFor(() -> activity.dialog2.isShowing());
        activity.dialog2.findViewById(R.id.btn_bottomsheet_ok).performClick();
        MainActivityTest.waitFor(() -> reader.running && BaseActivity.cycleList.size() == 1);
        StringBuilder sent = new StringBuilder();
        // Frames that start with byte 2 and have an upper-case letter at offset 3 are commands;
        // their two-letter names are collected in order.
        for (byte[] w : reader.written) if (w.length > 4 && w[0] == 2 && Character.isUpperCase(w[3])) sent.append(new String(w, 3, 2)).append(' ');
        // The message shows the whole sequence when the check fails.
        assertTrue(sent.toString(), sent.toString().endsWith("GP GV SE GV "));
    }

    @Test
    public void pointsChoiceGoesOnToPay() throws Exception {
        typeLabel("101");
        // These are set after the label is typed but before paying, and the points sheet reads
        // them.
        com.evvolin.kiosoft2.config.AppConfig.LOCATION_OPEN_POINTS = true;
        com.evvolin.kiosoft2.config.AppConfig.accountPointsInfo = new com.google.gson.Gson().fromJson("{points:50,redeem_points:10}", com.evvolin.kiosoft2.models.AccountPoints.class);
        confirmAndPay();
        shadowOf(Looper.getMainLooper()).idle();
        View sheet = ((com.evvolin.kiosoft2.utils.SelectPointsStartDialog) activity.getSupportFragmentManager().findFragmentByTag("SelectPointsStartDialog"))
                .requireView();
        // $2.50 is this reader's price of 250 cents.
        assertEquals("Price: $2.50", ((TextView) sheet.findViewById(R.id.tv_points_total)).getText().toString());
        assertEquals("Points you can use: 50", ((TextView) sheet.findViewById(R.id.tv_points_max)).getText().toString());
        sheet.findViewById(R.id.btn_points_ok).performClick();
        MainActivityTest.waitFor(() -> reader.running && BaseActivity.cycleList.size() == 1);
    }
}
