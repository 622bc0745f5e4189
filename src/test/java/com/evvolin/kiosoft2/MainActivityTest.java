/*
 * Drives MainActivity on a signed-in account that setup writes into preferences. The Bluetooth
 * service is bound the way a device would bind it. The tests cover the wallet balance and
 * switching wallets, saved cycle timers, and the privacy consent. Setup also resets the static
 * cycle state in BaseActivity, because it outlives each activity. The helpers waitFor and
 * latestDialog are static and package-visible so other test classes can import them.
 */
package com.evvolin.kiosoft2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.evvolin.kiosoft2.config.AppConfig;
import com.evvolin.kiosoft2.config.ConfigManager;
import com.evvolin.kiosoft2.models.RoomStatus;
import com.evvolin.kiosoft2.services.BluetoothLeService;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import standin.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    BackendStandIn server;

    /** A signed-in account as the sign-in screen leaves it in preferences. */
    @Before
    public void signIn() throws Exception {
        server = new BackendStandIn(AppConfig.APP_AES_KEY).start();
        // A wallet balance of 1250 is shown as $12.50.
        server.addAccount("4567", "tok", "a@b.c").addWallet("1", "Laundry card", 1250);
        AppConfig.USER_ID = "4567";
        AppConfig.USER_TOKEN = "tok";
        AppConfig.USER_NAME = "a@b.c";
        ConfigManager.saveUserInfo();
        ConfigManager.saveSrc("src-1");
        ConfigManager.saveVendorId("v1");
        AppConfig.WASHBOARD_URL = server.url();
        ConfigManager.saveWashboardConfig();
        AppConfig.LAUNDRY_PORTAL_VERSION = "2.4.2.0";
        AppConfig.LOCATION_CODE = "uln-1";
        ConfigManager.saveLocationInfo();
        ConfigManager.savePublicKey(Base64.getEncoder().encodeToString(server.publicKeyPem().getBytes(StandardCharsets.UTF_8)));
        // The account is already in the privacy list, so the consent does not come up in the other
        // tests.
        ConfigManager.savePrivacy("0"); // the privacy consent accepted before, as its OK stores it
        ConfigManager.savePrivacyList("4567");
        // bindService hands MainActivity the Bluetooth service, as on a device
        BluetoothLeService service = Robolectric.setupService(BluetoothLeService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), BluetoothLeService.class), service.onBind(new Intent()));
        BaseActivity.cycleList = new ArrayList<>();
        BaseActivity.machineTimerMap.clear();
    }

    @After
    public void stop() throws Exception {
        server.server.shutdown();
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // The loop polls up to 2000 times, 10 ms apart, running the main looper on each pass. The
        // final assert makes a timeout fail the test instead of letting it go on.
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) { // up to 20 s: CI machines can be slow
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** The dialog last shown on this activity: a late answer to an earlier test's activity may still show one of its own. */
    static Dialog latestDialog(Activity activity) {
        Dialog latest = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            Context context = dialog.getContext();
            while (context instanceof ContextWrapper && context != activity) context = ((ContextWrapper) context).getBaseContext();
            if (context == activity) latest = dialog;
        }
        return latest;
    }

    /** The privacy consent (dialog_privacy) that is up, or null. */
    static Dialog consent() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // The consent is recognised by its OK button, and only while it is showing.
            if (dialog.isShowing() && dialog.findViewById(R.id.dialog_privacy_ok) != null) return dialog;
        }
        return null;
    }

    @Test
    public void opensAndShowsTheTokenWalletBalance() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> "$12.50".contentEquals(activity.binding.tvCreditBalance.getText()));
        assertEquals("1", AppConfig.APP_SETTING_WALLET);
        // the value token the stand-in issued is kept for the reader, and checked on the next load
        assertTrue(AppConfig.VALUE_TOKEN.startsWith("000004E2"));
    }

    @Test
    public void switchingWalletShowsThatWalletsBalance() throws Exception {
        server.accounts.get("4567").addWallet("2", "Campus card", 700);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> "$12.50".contentEquals(activity.binding.tvCreditBalance.getText()));
        activity.binding.llChangeWallet.performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = popup.getContentView().findViewById(R.id.lv_pop_list);
        // Position 1 is the second wallet, the one added in this test, with a balance of 700 shown
        // as $7.00.
        list.performItemClick(null, 1, 1);
        assertEquals("2", AppConfig.APP_SETTING_WALLET);
        assertEquals("Campus card", activity.binding.tvChangeWalletName.getText().toString());
        assertEquals("$7.00", activity.binding.tvCreditBalance.getText().toString());
    }

    @Test
    public void savedCyclesComeBackWithTimersAndAFinishedMachineLeaves() throws Exception {
        RoomStatus status = new RoomStatus();
        status.setUln("uln-1");
        status.setRoomId("7");
        status.setLabelId("012");
        status.setRemainingTime(3 * 60_000L);
        status.setInHour(true); // the machine's hour to be emptied
        long savedAt = System.currentTimeMillis() - 60_000L;
        // Saved cycles are stored as the JSON list, then "/=0=/", then the save time. This one was
        // saved 1 minute ago with 3 minutes to go.
        ConfigManager.saveCycleList(new Gson().toJson(Collections.singletonList(status)) + "/=0=/" + savedAt);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(1, BaseActivity.cycleList.size());
        long left = BaseActivity.cycleList.get(0).getRemainingTime();
        // On restore, the minute since saving is taken off, leaving between 1 and 2 minutes.
        assertTrue(left <= 2 * 60_000L && left > 60_000L);
        assertTrue(BaseActivity.machineTimerMap.containsKey("uln-1,7,012"));
        assertEquals(1, activity.cyclesAdapter.getItemCount());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertTrue(BaseActivity.cycleList.get(0).getRemainingTime() < left);
        // By 3 minutes of looper time the cycle has finished and left both the list and the
        // adapter. The saved list is then written back starting with "[]".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertEquals(0, BaseActivity.cycleList.size());
        assertEquals(0, activity.cyclesAdapter.getItemCount());
        assertTrue(ConfigManager.getCycleList().startsWith("[]"));
    }

    @Test
    public void privacyConsentUntilAcceptedAndCancelSignsOut() throws Exception {
        // Removing the account from the privacy list makes the consent come up on start.
        ConfigManager.sharedPreferences.edit().remove("privacylist").commit(); // an account that has not accepted
        Robolectric.buildActivity(MainActivity.class).setup();
        consent().findViewById(R.id.dialog_privacy_ok).performClick();
        assertEquals(Collections.singletonList("4567"), ConfigManager.getPrivacyList());
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(null, consent()); // not on the next start
        // With the privacy flag set to "1", the consent comes up even though the account is in the
        // list. Cancel then clears USER_ID and finishes the activity.
        ConfigManager.savePrivacy("1"); // the server asks again, even for an account in the list
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        consent().findViewById(R.id.dialog_privacy_cancel).performClick();
        assertEquals("", AppConfig.USER_ID);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noUserIdSendsToSignIn() {
        AppConfig.USER_ID = "";
        ConfigManager.saveUserInfo();
        // Only create() is run, which is enough for the redirect to sign-in to happen.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SignInActivity2.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
