package com.evvolin.kiosoft2;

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

import androidx.appcompat.app.AlertDialog;

import com.evvolin.kiosoft2.reader.CardReader;
import com.google.zxing.client.android.Intents;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Starting a machine through its card reader (the reader stand-in) and paying through the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MachineStartTest {
    MainActivityTest account = new MainActivityTest();
    CardReader reader = new CardReader("LO1234567000001101", "00:11:22:33:44:55", 1);
    MainActivity activity;

    @Before
    public void setUp() throws Exception {
        account.signIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainActivityTest.waitFor(() -> "$12.50".contentEquals(activity.binding.tvCreditBalance.getText()));
    }

    @After
    public void stop() throws Exception {
        account.stop();
    }

    /** Types the label into the vendor-id dialog the input button opens, and lets the reader be found. */
    void typeLabel(String label) {
        activity.binding.rlInputMachineNumber.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_input_vendorid)).setText(label);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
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
        MainActivityTest.waitFor(() -> account.server.accounts.get("4567").wallets.get("1").balance == 1250 - reader.price);
        assertEquals("$10.00", activity.binding.tvCreditBalance.getText().toString());
        assertEquals(activity.getString(R.string.start_success), ShadowToast.getTextOfLatestToast());
        // My Cycles: the machine with the minutes the reader reported, and its timer
        assertEquals("101", BaseActivity.cycleList.get(0).getLabelId());
        assertTrue(BaseActivity.cycleList.get(0).getRemainingTime() > 29 * 60_000L);
        assertEquals(1, BaseActivity.machineTimerMap.size());
    }

    @Test
    public void tooLittleBalanceShowsTheAddFundsGuideAndDoesNotConnect() throws Exception {
        account.server.accounts.get("4567").wallets.get("1").balance = 0;
        activity.refreshBalance();
        MainActivityTest.waitFor(() -> "$0.00".contentEquals(activity.binding.tvCreditBalance.getText()));
        activity.binding.rlInputMachineNumber.performClick();
        reader.advertise();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.binding.ivAddFunds.getVisibility() == View.GONE); // the guide is over it
        assertTrue(ShadowDialog.getLatestDialog() == null || ShadowDialog.getLatestDialog().findViewById(R.id.et_input_vendorid) == null);
        assertNull(reader.gatt);
    }

    @Test
    public void aReaderErrorEndsWithTheFailureDialogAndADisconnect() throws Exception {
        typeLabel("101");
        reader.price = 2000; // more than the value token holds: SE answers 2
        confirmAndPay();
        MainActivityTest.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(activity.getString(R.string.err_cannot_connect_msg),
                ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertTrue(!reader.running && !activity.bound && !activity.isBLEConnected);
        assertEquals(1250, account.server.accounts.get("4567").wallets.get("1").balance);
    }

    @Test
    public void startByQrCode() throws Exception {
        activity.binding.rlScanQrCode.performClick();
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(AnyOrientationCaptureActivity.class.getName(), scan.getComponent().getClassName());
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, "no machine here"));
        assertEquals(activity.getString(R.string.scan_valid_qr_code),
                ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());

        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, "https://m.example/<101>"));
        MainActivityTest.waitFor(() -> !shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
        reader.advertise();
        confirmAndPay();
        MainActivityTest.waitFor(() -> reader.running);
        MainActivityTest.waitFor(() -> account.server.accounts.get("4567").wallets.get("1").balance == 1250 - reader.price);
    }
}
