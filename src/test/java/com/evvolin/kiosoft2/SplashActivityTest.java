/*
 * Runs SplashActivity startup against a BackendStandIn server set up by AppStart and checks which
 * screen it starts next. It also checks what startup leaves in AppConfig and ConfigManager:
 * wallets loaded from /api/balance, the new Bluetooth name flag, supported languages, the
 * store-version prompt and the choice among SrcActivity, SignInActivity2, NewRoomStatusActivity
 * and ServiceOnlyActivity. Google API availability is shadowed by ShadowGoogleApiAvailability.
 */
package com.evvolin.kiosoft2;

import static com.evvolin.kiosoft2.MainActivityTest.latestDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.evvolin.kiosoft2.RoomStatus.NewRoomStatusActivity;
import com.evvolin.kiosoft2.config.AppConfig;
import com.evvolin.kiosoft2.config.ConfigManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import okhttp3.OkHttpClient;

import standin.BackendStandIn;
import standin.ShadowGoogleApiAvailability;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGoogleApiAvailability.class)
public class SplashActivityTest {
    private BackendStandIn server;

    @Before
    public void setUp() throws Exception {
        server = AppStart.startServer();
        AppStart.installPlayServices();
    }

    @After
    public void tearDown() throws Exception {
        // Clears the two URL system properties and the campus flag so the next test starts without
        // them.
        server.server.shutdown();
        System.clearProperty("kiosoft.server.url");
        System.clearProperty("kiosoft.store.url");
        AppConfig.APP_IS_CAMPUS = false;
    }

    private Intent start() throws Exception {
        // Builds and sets up a splash screen, then waits for the intent it starts, with a limit of
        // 20000.
        return AppStart.nextStarted(Robolectric.buildActivity(SplashActivity.class).setup().get(), 20000);
    }

    @Test
    public void signedInStartReachesMainWithWalletsFromTheBackend() throws Exception {
        BackendStandIn.Account account = AppStart.signIn(server);
        // Vendor "77" has newBtName set, which should turn SUPPORT_NEW_BT_NAME on in memory and in
        // saved settings.
        server.vendors.get("77").newBtName = true;
        server.storeVersion = "1.0"; // the installed version: no prompt
        server.languages = new String[]{"english", "spanish"};
        account.addWallet("1", "Laundry card", 2500);
        // Wallets 3 and 6 have payment "disable". The saved selection "6" is one of them, so
        // startup must move it to the only usable wallet, "1".
        account.addWallet("3", "Campus card", 700).payment = "disable";
        account.addWallet("6", "Cash card", 0).payment = "disable";
        ConfigManager.saveWallentSelect("6", 0);
        StringBuilder log = new StringBuilder(); // what the HTTP clients log (the device log on a phone)
        Handler logged = new Handler() {
            public void publish(LogRecord record) { log.append(record.getMessage()).append('\n'); }
            public void flush() {}
            public void close() {}
        };
        // The handler collects what OkHttpClient's logger prints during start; it is removed right
        // after so later tests do not feed it.
        Logger.getLogger(OkHttpClient.class.getName()).addHandler(logged);

        Intent next = start();

        Logger.getLogger(OkHttpClient.class.getName()).removeHandler(logged);
        assertTrue(log.toString().contains("/api/balance"));
        // The balance call shows up in the log, but WASHBOARD_KEY never appears in it.
        assertFalse(log.toString().contains(AppConfig.WASHBOARD_KEY)); // sent to the central server
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(AppConfig.SUPPORT_NEW_BT_NAME);
        assertTrue(ConfigManager.getSupportNewBTName());
        // The support list keeps only the payable wallet, with balance 2500 as the server gave it.
        assertEquals(1, AppConfig.APP_SUPPORT_WALLET_LIST.size());
        assertEquals("Laundry card", AppConfig.APP_SUPPORT_WALLET_LIST.get(0).getName());
        assertEquals("2500", "" + AppConfig.APP_SUPPORT_WALLET_LIST.get(0).getBalance());
        assertEquals(1, AppConfig.APP_SUCCESS_WALLET_LIST.size());
        // the other two types are there but disabled: the wallet left is selected and saved
        assertEquals("1", ConfigManager.sharedPreferences.getString("wallent_select", ""));
        // The server's "english" and "spanish" become "en" and "es". Comparing sets ignores order.
        assertEquals(new HashSet<>(Arrays.asList("en", "es")), new HashSet<>(AppConfig.APP_SUPPORT_LANGUAGE));
    }

    @Test
    public void aSelectedWalletTheServerStopsIsReplacedOnTheNextStart() throws Exception {
        BackendStandIn.Account account = AppStart.signIn(server);
        account.addWallet("1", "Laundry card", 2500);
        BackendStandIn.Wallet campus = account.addWallet("3", "Campus card", 700);
        ConfigManager.saveWallentSelect("3", 0);
        start();
        // The first start keeps wallet "3" because it is listed with status success.
        assertEquals("3", AppConfig.APP_SETTING_WALLET);
        // The second start sees a non-success status and saves wallet "1" in its place.
        campus.status = "fail"; // still listed, but its status is no longer "success"
        start();
        assertEquals("1", ConfigManager.sharedPreferences.getString("wallent_select", ""));
    }

    @Test
    public void wrongAnswerFromTheCentralServerTurnsTheFlagOffAndGoesOn() throws Exception {
        AppStart.signIn(server).addWallet("1", "Laundry card", 2500);
        ConfigManager.saveSupportNewBTName(true); // vendor.newBtName is off: the server answers "0"

        Intent next = start();

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // A wrong answer turns the flag off both in memory and in saved settings, and startup
        // still reaches MainActivity.
        assertFalse(AppConfig.SUPPORT_NEW_BT_NAME);
        assertFalse(ConfigManager.getSupportNewBTName());
    }

    @Test
    public void firstRunReachesSrcAndTheOtherScreensByAccountAndLocation() throws Exception {
        // the store page is not there (as without network): startup goes on
        assertEquals(SrcActivity.class.getName(), start().getComponent().getClassName());

        // With a saved code but no user id, the next screen is sign-in.
        ConfigManager.saveSrc("LAUNDRY77");
        assertEquals(SignInActivity2.class.getName(), nextScreen());
        AppConfig.USER_ID = "4567";
        // A user id plus the campus flag leads to room status.
        AppConfig.APP_IS_CAMPUS = true;
        assertEquals(NewRoomStatusActivity.class.getName(), nextScreen());
        // SERVICE_ONLY "1" leads to ServiceOnlyActivity even with the campus flag still on.
        AppConfig.SERVICE_ONLY = "1";
        assertEquals(ServiceOnlyActivity.class.getName(), nextScreen());
    }

    private String nextScreen() {
        // Only create() runs; startNextActivity is then called directly and reads the AppConfig
        // values set just before.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).create().get();
        splash.startNextActivity();
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void newerStoreVersionPromptsOnceAndNoGoesOn() throws Exception {
        // "1.1" is newer than the installed "1.0", so the store prompt should appear.
        server.storeVersion = "1.1";
        // Pausing, stopping and resuming mimics a user who leaves and returns while the splash
        // delay runs.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup()
                .pause().stop().restart().start().resume().get(); // left and came back during the delay
        Dialog dialog = null;
        // Up to 600 rounds, each advancing the main looper by 50 ms and sleeping 20 ms so the
        // background reply can arrive.
        for (int i = 0; i < 600 && dialog == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            dialog = latestDialog(splash);
            Thread.sleep(20);
        }
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());

        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(SrcActivity.class.getName(), AppStart.nextStarted(splash, 20000).getComponent().getClassName());
        // Exactly one dialog was shown, so leaving and returning did not raise a second prompt.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }
}
