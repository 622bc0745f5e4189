/*
 * Drives MainActivity under Robolectric through its account-side jobs (invitations, acting for a
 * main account, the rating prompt, referral bonuses, QR payments, machine and reader reports,
 * offline token records, key and token upkeep, and the cut-off lock) and checks the results both
 * on screen and in the BackendStandIn state. Each test signs in through a shared MainActivityTest,
 * then edits its server and account "4567" before or after opening the activity. Helpers find the
 * newest dialog and click its buttons, idling the main looper so posted work runs.
 */
package com.evvolin.kiosoft2;

import static com.evvolin.kiosoft2.MainActivityTest.latestDialog;
import static com.evvolin.kiosoft2.MainActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import com.evvolin.kiosoft2.config.AppConfig;
import com.evvolin.kiosoft2.config.ConfigManager;
import com.evvolin.kiosoft2.models.QRCodeResponse;
import com.evvolin.kiosoft2.utils.Encrypt;
import com.google.zxing.integration.android.IntentIntegrator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalDate;
import java.util.Map;

import standin.BackendStandIn;

/** The account's side jobs of MainActivity, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * Reused for its sign-in, teardown and server; the assertions below read that same server to
     * see what the activity sent.
     */
    final MainActivityTest base = new MainActivityTest();
    BackendStandIn server;
    /**
     * The signed-in account; its id 4567 comes back as user_id in the transaction report check.
     */
    BackendStandIn.Account account;

    @Before
    public void signIn() throws Exception {
        base.signIn();
        server = base.server;
        account = server.accounts.get("4567");
        // mainId and mainName are static, so a test that acted for a main account would otherwise
        // leak into the next one.
        BaseActivity.mainId = "";
        BaseActivity.mainName = "";
    }

    @After
    public void stop() throws Exception {
        base.stop();
    }

    /**
     * Builds and starts a fresh activity, then waits for the balance to read $12.50, the 1250
     * cents of wallet 1, so the first load is done before any step.
     */
    MainActivity open() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> "$12.50".contentEquals(activity.binding.tvCreditBalance.getText()));
        return activity;
    }

    /**
     * Casts the newest dialog and throws ClassCastException if it is not an AlertDialog, so call
     * it only once one is known to be up.
     */
    static AlertDialog latestAlert(Activity activity) {
        return (AlertDialog) latestDialog(activity);
    }

    /** The account list the user-name click shows. */
    static android.widget.ListView accountList() {
        // Takes the first showing AlertDialog that has a list, which the account chooser is;
        // returns null while none is up, which waitFor polls on.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && d.isShowing() && ((AlertDialog) d).getListView() != null) return ((AlertDialog) d).getListView();
        }
        return null;
    }

    /**
     * Idling the main looper after the click lets the button's handler, and any dialog it opens,
     * run before the next lookup.
     */
    static void click(DialogInterface dialog, int which) {
        ((AlertDialog) dialog).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void invitationsAreShownOneByOneAndAnsweredAtTheStandIn() throws Exception {
        // Two pending invites; only "31" has a sender address.
        account.invites.put("31", "pending");
        account.inviteFrom.put("31", "main@b.c");
        account.invites.put("32", "pending");
        MainActivity activity = open();
        waitFor(() -> activity.appCompatAlertDialog != null && activity.appCompatAlertDialog.isShowing());
        // Ids are read from inviteList, so the test does not depend on the order the invites come
        // back in.
        String first = activity.inviteList.get(0).getApply_id();
        assertEquals("You have an invitation from " + activity.inviteList.get(0).getMain_email() + ". Do you accept it?",
                ((android.widget.TextView) activity.appCompatAlertDialog.findViewById(R.id.text_content)).getText().toString());
        activity.appCompatAlertDialog.findViewById(R.id.tv_can).performClick(); // accept
        // After accepting, the dialog stays up for the second invite and the counter has moved to
        // one.
        waitFor(() -> "accepted".equals(account.invites.get(first)) && activity.inviteTimes == 1
                && activity.appCompatAlertDialog.isShowing());
        String second = activity.inviteList.get(1).getApply_id();
        activity.appCompatAlertDialog.findViewById(R.id.tv_Del).performClick(); // decline
        waitFor(() -> "declined".equals(account.invites.get(second)) && activity.inviteTimes == 2);
        // Once both invites are answered, the dialog is closed.
        assertFalse(activity.appCompatAlertDialog.isShowing());
        // nothing is pending any more: the next check shows nothing
        activity.checkInvites();
        // A fresh check finds nothing pending and leaves the list at its two earlier entries.
        waitFor(() -> !activity.inviteCheckPending);
        assertEquals(2, activity.inviteList.size());
    }

    @Test
    public void actsForAMainAccountAndGoesBack() throws Exception {
        // A second account, 100, with a 4000-cent wallet; the signed-in account is marked with
        // mainId 100 so the chooser offers it.
        BackendStandIn.Account main = server.addAccount("100", "main-tok", "boss@b.c");
        main.addWallet("1", "Laundry card", 4000);
        account.mainId = "100";
        MainActivity activity = open();
        activity.userIdView.performClick();
        waitFor(() -> accountList() != null);
        // Row 1 is the main account and row 0 the user's own, as the results of the two picks
        // show.
        accountList().performItemClick(null, 1, 1);
        // Acting for the main account shows its e-mail in place of the user's and leaves canScan
        // true.
        waitFor(() -> "boss@b.c".contentEquals(activity.userIdView.getText()) && activity.canScan);
        assertEquals("100", BaseActivity.mainId);
        activity.userIdView.performClick();
        waitFor(() -> accountList() != null);
        accountList().performItemClick(null, 0, 0);
        waitFor(() -> "a@b.c".contentEquals(activity.userIdView.getText()));
        assertEquals("", BaseActivity.mainId);
        assertEquals("a@b.c", activity.userIdView.getText().toString());
    }

    @Test
    public void ratingPromptOnEvery32ndStartWithItsChoices() throws Exception {
        MainActivity activity = open();
        // portal >= 2380: rate now or later
        ConfigManager.saveSuccTimes(31);
        // With the counter at 31, message 274 brings up the rate dialog; remind-me-later sets the
        // counter back to 0.
        activity.mainHandler.sendEmptyMessage(274);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog rate = latestDialog(activity);
        rate.findViewById(R.id.btn_remind_me_later).performClick();
        assertEquals(0, ConfigManager.getSuccTimes());
        // From 30, the first message shows no new dialog and the second does, so by these
        // assertions each message counts one start and the prompt comes at 32.
        ConfigManager.saveSuccTimes(30); // the 31st start asks nothing
        activity.mainHandler.sendEmptyMessage(274);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(rate, latestDialog(activity));
        activity.mainHandler.sendEmptyMessage(274);
        shadowOf(Looper.getMainLooper()).idle();
        latestDialog(activity).findViewById(R.id.btn_rate_now).performClick();
        // Rate-now stores -1 and opens a link containing the app's package name.
        assertEquals(-1, ConfigManager.getSuccTimes());
        assertTrue(shadowOf(activity).getNextStartedActivity().getData().toString().contains(activity.getPackageName()));

        // portal < 2380: "do you like it" → yes → rate, with "never" after the first 32
        AppConfig.LAUNDRY_PORTAL_VERSION = "2.3.0.0";
        // From 63, the next start is the 64th, a multiple of 32. The older flow first asks whether
        // the user likes the app; positive leads to the rate question, whose neutral button is
        // never.
        ConfigManager.saveSuccTimes(63);
        activity.mainHandler.sendEmptyMessage(274);
        shadowOf(Looper.getMainLooper()).idle();
        click(latestAlert(activity), DialogInterface.BUTTON_POSITIVE);
        click(latestAlert(activity), DialogInterface.BUTTON_NEUTRAL); // never
        assertEquals(-1, ConfigManager.getSuccTimes());
        // With -1 stored, another message leaves it at -1 instead of counting up from it.
        activity.mainHandler.sendEmptyMessage(274); // -1 stops counting and asking
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(-1, ConfigManager.getSuccTimes());
        // "no" leads to the feedback offer
        ConfigManager.saveSuccTimes(31);
        activity.mainHandler.sendEmptyMessage(274);
        shadowOf(Looper.getMainLooper()).idle();
        // Negative on the first question, then positive on the feedback offer, starts
        // FeedbackActivity.
        click(latestAlert(activity), DialogInterface.BUTTON_NEGATIVE);
        click(latestAlert(activity), DialogInterface.BUTTON_POSITIVE);
        assertEquals(FeedbackActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void referralBonusIsClaimedAndMarked() throws Exception {
        // 500 cents owed; message 274 also runs the bonus check, as the dialog that follows shows.
        account.referralAmount = 500;
        ConfigManager.saveReferred("1", "0");
        MainActivity activity = open();
        activity.mainHandler.sendEmptyMessage(274);
        // Also waits for the buttons, because clicking POSITIVE needs them to exist.
        waitFor(() -> latestDialog(activity) instanceof AlertDialog && latestAlert(activity).isShowing()
                && latestAlert(activity).getButton(DialogInterface.BUTTON_POSITIVE) != null);
        assertEquals("You received a referral bonus of $5.00 .",
                ((android.widget.TextView) latestAlert(activity).findViewById(android.R.id.message)).getText().toString());
        click(latestAlert(activity), DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> account.referred && "1".equals(AppConfig.AMOUNT_REFERRED));
        // 1250 + 500: the claim credits wallet 1 and zeroes the amount owed.
        assertEquals(1750, account.wallets.get("1").balance);
        assertEquals(0, account.referralAmount);
        // a bonus of fewer than ten cents
        account.referralAmount = 5;
        activity.checkReferringBalance();
        waitFor(() -> latestDialog(activity) instanceof AlertDialog && latestAlert(activity).isShowing()
                && ((android.widget.TextView) latestAlert(activity).findViewById(android.R.id.message)).getText().toString().endsWith("$.05 ."));
    }

    @Test
    public void payByQrCodeShowsTheCodeFor15Minutes() throws Exception {
        MainActivity activity = open();
        // vp 300 is the price; each payment takes 300 cents, so 1250 goes to 950, then to 650.
        String json = "{\"sn\":\"SN42\",\"vp\":\"300\",\"se\":\"7\",\"bt\":\"LO1234567000001101\"}";
        // The JSON is encrypted with the serial and this app's vendor id and handed to
        // onActivityResult under the scanner's request code.
        Intent scan = new Intent().putExtra("SCAN_RESULT", Encrypt.QRCodeEncrypt("SN42", AppConfig.VENDOR_ID, json));
        activity.onActivityResult(IntentIntegrator.REQUEST_CODE, android.app.Activity.RESULT_OK, scan);
        waitFor(() -> activity.qrCodeDialog != null && activity.qrCodeDialog.isShowing());
        assertEquals(950, account.wallets.get("1").balance);
        // The history row stores the bt value as the machine.
        assertEquals("LO1234567000001101", account.history.get(0).get("machine"));
        // The saved QR code timeout record carries this payment's vp.
        assertEquals("300", ConfigManager.getQRCodeTimeout().getVp());
        // a second payment while the code is up: the dialog shows the new payment's code
        String firstCode = activity.qrCodeDialog.requireArguments().getString("qr");
        activity.onActivityResult(IntentIntegrator.REQUEST_CODE, android.app.Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", Encrypt.QRCodeEncrypt("SN43", AppConfig.VENDOR_ID, json.replace("SN42", "SN43"))));
        waitFor(() -> account.wallets.get("1").balance == 650 && activity.qrCodeDialog.isShowing()
                && !firstCode.equals(activity.qrCodeDialog.requireArguments().getString("qr")));
        // Fifteen minutes of main-looper time close the dialog and set flagTimer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15));
        assertFalse(activity.qrCodeDialog.isShowing());
        assertTrue(activity.flagTimer);
        // a code that is not this vendor's is no payment
        activity.onActivityResult(IntentIntegrator.REQUEST_CODE, android.app.Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", Encrypt.QRCodeEncrypt("SN42", "other", json)));
        // A scan encrypted for vendor "other" is refused, and the balance stays at 650.
        assertEquals(650, account.wallets.get("1").balance);
        // a payment the server refuses (the session has ended): the failure dialog, and the progress bar goes
        account.token = "ended";
        // Reuses the first scan. The refusal shows err_refill_msg and hides the progress bar, and
        // no money moves.
        activity.onActivityResult(IntentIntegrator.REQUEST_CODE, android.app.Activity.RESULT_OK, scan);
        waitFor(() -> latestDialog(activity).isShowing() && !activity.progressBar.isShown() && activity.getString(R.string.err_refill_msg)
                .contentEquals(((android.widget.TextView) latestDialog(activity).findViewById(android.R.id.message)).getText()));
        assertEquals(650, account.wallets.get("1").balance);
    }

    @Test
    public void machineChecksReaderReportsAndCoinCollectionReachTheStandIn() throws Exception {
        AppConfig.LOCATION_ID = "12";
        MainActivity activity = open();
        // Two machines are queued; the upload sends them as one report, with the first in
        // problem_serial_number and the second in problem_src.
        activity.addCheckMachine("LO1234567000001101", "00:11:22:33:44:01");
        activity.addCheckMachine("LO7654321000001102", "00:11:22:33:44:02");
        activity.uploadMachineChecks();
        waitFor(() -> server.reports.size() == 1);
        Map<String, String> check = server.reports.get(0);
        assertTrue(check.get("problem_serial_number").contains("LO1234567000001101"));
        assertTrue(check.get("problem_src").contains("LO7654321000001102"));

        // A reader status filled in by hand, so the upload has values to report.
        activity.roomStatus = new com.evvolin.kiosoft2.models.RoomStatus();
        activity.roomStatus.setSerialNumber("SER9");
        activity.roomStatus.setVersion("1234");
        activity.roomStatus.setUln("uln-1");
        activity.roomStatus.setRoomId("7");
        activity.roomStatus.setLabelId("012");
        activity.roomStatus.setMachineId("m-5");
        activity.roomStatus.setMachine_type("2");
        activity.chargeAmount = 175;
        // The upload token request leads to two reports, the reader one and the transaction one,
        // in no fixed order; the one with a firmware key is the reader's.
        activity.fetchUploadToken();
        waitFor(() -> server.reports.size() == 3);
        assertEquals(account.uploadToken, AppConfig.UPLOADREADER_TOKEN);
        Map<String, String> reader = server.reports.get(1).containsKey("firmware") ? server.reports.get(1) : server.reports.get(2);
        Map<String, String> trans = reader == server.reports.get(1) ? server.reports.get(2) : server.reports.get(1);
        // Version "1234" is reported as firmware "1.23.4".
        assertEquals("1.23.4", reader.get("firmware"));
        assertEquals("SER9", reader.get("serial_number"));
        // chargeAmount 175 goes out as vendor_price, together with the signed-in user id.
        assertEquals("175", trans.get("vendor_price"));
        assertEquals("4567", trans.get("user_id"));
        // the machine type the upload stored answers getMachineType
        assertEquals(Integer.valueOf(2), server.machineTypes.get("uln-1/7/012"));

        // coin collection: the reply frame's data (7 bytes of framing dropped) as hex
        byte[] frame = {0x02, 0x00, 0x08, 'C', 'C', 0x00, 0x12, 0x34, 0x56, 0x00, 0x03};
        // Of the eleven bytes, the four after 'C','C' remain, 0x00 then 0x12 0x34 0x56, and reach
        // the server as "00123456" in the fourth report.
        activity.sendCoinCollection(frame);
        waitFor(() -> activity.coinCollected);
        assertEquals("00123456", server.reports.get(3).get("data")); // error byte, then the data
    }

    @Test
    public void offlineValueTokenRecordIsKeptInAFile() throws Exception {
        MainActivity activity = open();
        // No active network, so the verify result is kept in a file.
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        // btStep is set to 31 and verifyResponse filled before onVerifyComplete, which then
        // updates the balance text and writes transaction_record.txt in the files dir.
        activity.btStep = 31;
        activity.verifyResponse = new byte[]{'S', 'E', 0, 0, 0, 0, 0, 0x03, (byte) 0xE8, 0, 1, 1, 2, 3, 4, 0, 0};
        activity.onVerifyComplete();
        assertEquals("$10.00", activity.binding.tvCreditBalance.getText().toString());
        File records = new File(RuntimeEnvironment.getApplication().getFilesDir(), "transaction_record.txt");
        assertTrue(new String(Files.readAllBytes(records.toPath())).contains("000003E8000101020304"));
    }

    @Test
    public void sessionUpkeep() throws Exception {
        MainActivity activity = open();
        // shell key
        activity.retryShellKey();
        // Retrying the shell key stores both the key and its encrypted form as the account holds
        // them.
        waitFor(() -> account.shellKey.equals(AppConfig.SHELL_KEY));
        assertEquals(account.shellKeyEncrypt, AppConfig.SHELL_KEY_ENCRYPT);
        // the client's public key, and the certificate's for newer portals
        ConfigManager.savePublicKey("");
        // Clearing the saved key and the attempt count makes fetchClientPublicKey fetch again.
        activity.publicKeyAttempts = 0;
        activity.fetchClientPublicKey();
        waitFor(() -> ConfigManager.getLocalPublicKey().length() > 0);
        // The saved key is the server's PEM text, Base64-encoded.
        String key = java.util.Base64.getEncoder().encodeToString(server.publicKeyPem().getBytes());
        assertEquals(key, ConfigManager.getLocalPublicKey());
        AppConfig.LAUNDRY_PORTAL_VERSION = "2.10.0.0";
        ConfigManager.savePublicKey("");
        activity.fetchClientPublicKey();
        waitFor(() -> ConfigManager.getLocalPublicKey().length() > 0);
        assertTrue(new String(java.util.Base64.getDecoder().decode(ConfigManager.getLocalPublicKey())).startsWith("-----BEGIN PUBLIC KEY-----"));
        // token verification: the last token stands while the balance is unchanged; otherwise a new one is issued
        waitFor(() -> !activity.verifyingToken && account.valueToken.equals(AppConfig.VALUE_TOKEN)); // the refresh's token has landed
        // With an unchanged balance the check passes and tokenVerified is true.
        activity.startTokenVerification();
        waitFor(() -> !activity.verifyingToken);
        assertTrue(activity.tokenVerified);
        account.wallets.get("1").balance = 900;
        activity.startTokenVerification();
        // A balance of 900 cents makes the new token start with 00000384, which is 900 in eight
        // hex digits.
        waitFor(() -> AppConfig.VALUE_TOKEN.startsWith("00000384"));
        assertFalse(activity.tokenVerified);
        // auto-refill error → the card settings
        activity.showAutoRefillError();
        shadowOf(Looper.getMainLooper()).idle();
        // The OK button of the auto-refill tip opens CreditActivity.
        latestDialog(activity).findViewById(R.id.btn_tip_ok).performClick();
        assertEquals(CreditActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pastCutOffDateLocksAndTheShellKeyGivesUpWithALogout() throws Exception {
        // Vendor v1 with a cut-off of tomorrow, so the first load leaves the screen unlocked.
        server.addVendor("v1", "src-1", "wb-1", LocalDate.now().plusDays(1));
        MainActivity activity = open();
        // Waits for at least one request to reach the server before checking the lock.
        waitFor(() -> server.server.getRequestCount() > 0);
        assertFalse(activity.locked);
        // Moving the cut-off into the past and checking again locks the screen and disables the
        // machine-number and scan entries.
        server.vendors.get("v1").cutOff = LocalDate.now().minusDays(1);
        activity.checkCutOffDate(AppConfig.VENDOR_ID);
        waitFor(() -> activity.locked);
        assertFalse(activity.binding.rlInputMachineNumber.isEnabled());
        assertFalse(activity.binding.rlScanQrCode.isEnabled());
        // a session the server no longer knows: three retries, then sign in again
        account.token = "other";
        // With the token changed to one the server rejects, the retries give out and the activity
        // finishes.
        activity.retryShellKey();
        waitFor(activity::isFinishing);
    }
}
