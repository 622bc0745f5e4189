/*
 * Runs the app's screens one after another in Robolectric, against a local BackendStandIn server
 * and a CardReader, and prints and snapshots each one. startServer must run before anything builds
 * API clients, because it sets the system properties those clients read. installPlayServices and,
 * when requested, signIn prepare the package manager and the stored preferences. start() then
 * follows the launch intent through at most five activities, waiting for each one to start the
 * next. The static helpers nextStarted, print and png are public so other test classes can reuse
 * them.
 */
package com.evvolin.kiosoft2;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvolin.kiosoft2.config.AppConfig;
import com.evvolin.kiosoft2.config.ConfigManager;
import com.evvolin.kiosoft2.modules.ConfigApiModule;
import com.evvolin.kiosoft2.reader.CardReader;
import com.evvolin.kiosoft2.services.BluetoothLeService;
import com.google.android.gms.common.GoogleApiAvailability;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.util.Base64;

import standin.BackendStandIn;
import standin.ShadowGoogleApiAvailability;

/**
 * The start: runs the app in its host, Robolectric, against the backend and card-reader
 * stand-ins (mvn -q -B test -Dtest=AppStart, add -Dsigned.in=true for a signed-in account). Not
 * a test: its name keeps it out of `mvn test`. Its helpers are shared with SplashActivityTest.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowGoogleApiAvailability.class)
public class AppStart {

    /** Starts the backend stand-in and points the server and store settings at it. */
    public static BackendStandIn startServer() throws Exception {
        BackendStandIn server = new BackendStandIn(AppConfig.APP_AES_KEY).start();
        // The server URL gets a trailing slash. The store URL ends in "id=" so that an id appended
        // to it completes the query. Both properties are set before ConfigApiModule is constructed
        // on the next line.
        System.setProperty("kiosoft.server.url", server.url() + "/");
        System.setProperty("kiosoft.store.url", server.url() + "/store/apps/details?id=");
        new ConfigApiModule(); // its clients take the setting when they are built
        return server;
    }

    /** Gives the host what a phone has: a Play services package, and a signing certificate for the app. */
    public static void installPlayServices() {
        Application app = RuntimeEnvironment.getApplication();
        // Gives the app's own package exactly one signing certificate, made from fixed ASCII
        // bytes, so code that reads the app's signatures finds one.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("3082016a30820113a003020102".getBytes(StandardCharsets.US_ASCII))};
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        // Uses the client library's own version constant, so any version check made against that
        // library finds the installed package new enough.
        gms.versionCode = GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE;
        gms.applicationInfo = new ApplicationInfo();
        gms.applicationInfo.packageName = gms.packageName;
        gms.applicationInfo.enabled = true;
        shadowOf(app.getPackageManager()).installPackage(gms);
    }

    /** What the absent sign-in and location screens store: a stand-in account, its vendor and location. */
    public static BackendStandIn.Account signIn(BackendStandIn server) {
        BackendStandIn.Vendor vendor = server.addVendor("77", "LAUNDRY77", "wb-key-77", LocalDate.now().plusYears(1));
        BackendStandIn.Account account = server.addAccount("4567", "token-4567", "pat@example.com");
        // The account's uln is also the key of the location name, which is read back further down
        // into LOCATION_NAME.
        account.uln = "1234567";
        server.locations.put(account.uln, "Maple Court laundry room");
        // The ConfigManager.save calls below that take no arguments come after the AppConfig
        // fields they follow, so those fields are set before each save.
        ConfigManager.saveSrc(vendor.src);
        ConfigManager.saveVendorId(vendor.vendorId);
        AppConfig.WASHBOARD_URL = server.url();
        AppConfig.VALUE_URL = server.url();
        AppConfig.WASHBOARD_KEY = vendor.washboardKey;
        ConfigManager.saveWashboardConfig();
        AppConfig.USER_ID = account.userId;
        AppConfig.USER_TOKEN = account.token;
        AppConfig.USER_NAME = account.email;
        ConfigManager.saveUserInfo();
        // The public key is stored as the Base64 of the PEM text's UTF-8 bytes.
        ConfigManager.savePublicKey(Base64.getEncoder().encodeToString(server.publicKeyPem().getBytes(StandardCharsets.UTF_8)));
        AppConfig.LOCATION_CODE = account.uln;
        AppConfig.LOCATION_ID = "12";
        AppConfig.LOCATION_NAME = server.locations.get(account.uln);
        AppConfig.SERVICE_ONLY = "0";
        AppConfig.LAUNDRY_PORTAL_VERSION = "2.4.2.0";
        ConfigManager.saveLocationInfo();
        return account;
    }

    /** Runs the main looper (and its clock) until the activity starts another one, or the time is up. */
    public static Intent nextStarted(Activity activity, long millis) throws InterruptedException {
        // The deadline is measured in wall-clock time, but each pass moves the looper's clock 50
        // ms and then sleeps 20 ms of real time. The looper clock therefore runs ahead of real
        // time. For example, 8000 ms allows at most 400 passes, which is up to 20 s of looper
        // time. The sleep gives background threads, such as HTTP replies, time to post back to the
        // main thread.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(20);
        }
        return null;
    }

    @Test
    public void start() throws Exception {
        java.util.logging.Logger.getLogger("okhttp3").setLevel(java.util.logging.Level.WARNING); // no HTTP log lines
        BackendStandIn server = startServer();
        installPlayServices();
        // Boolean.getBoolean is true only when the system property "signed.in" equals "true",
        // ignoring case. Without it, the run starts signed out.
        if (Boolean.getBoolean("signed.in")) {
            BackendStandIn.Account account = signIn(server);
            account.addWallet("1", "Laundry card", 2500);
        }
        Application app = RuntimeEnvironment.getApplication();
        // Granting these permissions up front lets the screens' permission checks pass without a
        // prompt.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // the host runs the Bluetooth service the screens bind to
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothLeService.class),
                Robolectric.setupService(BluetoothLeService.class).onBind(new Intent()));
        CardReader reader = new CardReader("LO1234567000001101", "00:11:22:33:44:55", 1);
        // Old PNGs are deleted so that target/screens holds only this run's screens. png() writes
        // into this directory and expects it to exist.
        File screens = new File("target/screens");
        screens.mkdirs();
        for (File old : screens.listFiles()) {
            old.delete();
        }

        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The loop stops after the fifth screen, or as soon as a screen starts nothing within 8 s,
        // because nextStarted then returns null.
        for (int n = 1; intent != null && n <= 5; n++) {
            Class<?> screen = Class.forName(intent.getComponent().getClassName());
            Activity activity = (Activity) Robolectric.buildActivity(screen.asSubclass(Activity.class), intent).setup().get();
            // The reader advertises again for each new screen, after the activity is set up.
            reader.advertise();
            // The wait runs before printing, so the printed text and the snapshots show each
            // screen as it stood after up to 8 s of running.
            intent = nextStarted(activity, 8000);
            // The number keeps the files in screen order; for example, the second screen of class
            // X is saved as 2-X.png.
            String name = n + "-" + screen.getSimpleName();
            System.out.println("== screen " + name);
            print(activity.getWindow().getDecorView());
            png(activity.getWindow().getDecorView(), name);
            for (Dialog dialog : ShadowDialog.getShownDialogs()) { // each dialog still up, not only the latest
                if (!dialog.isShowing()) continue;
                System.out.println("== dialog on " + name);
                print(dialog.getWindow().getDecorView());
                png(dialog.getWindow().getDecorView(), name + "-dialog");
            }
        }
        server.server.shutdown();
    }

    public static void print(View view) {
        // Only TextViews that are on screen and have text are printed; subclasses such as Button
        // and EditText count too. The walk is depth-first, so lines come out in view-tree order.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    public static void png(View root, String name) throws Exception {
        // Each side is at least 1 pixel, because a bitmap cannot be created with a zero width or
        // height, as happens with a view that has not been laid out. PNG is lossless, so the
        // quality value of 100 has no effect.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  -> target/screens/" + name + ".png");
    }
}
