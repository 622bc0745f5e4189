package com.evvolin.kiosoft2.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.evvolin.kiosoft2.config.AppConfig;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Locale;
import java.util.Set;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.accessibility.AccessibilityManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.evvolin.kiosoft2.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Static helpers shared by the screens.
 */
public class Utils {
    private static final String TAG = "Utils";

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // isConnected means a connection is established, not that the internet can be reached.
        return info != null && info.isConnected();
    }

    /** A balance in dollars with two decimals, e.g. "12.5" gives "12.50"; "0.00" when it is no number. */
    public static String formatTouchBalance(String balance) {
        try {
            // HALF_UP: "12.345" gives "12.35". toPlainString avoids forms like "1E+3".
            return new BigDecimal(balance.trim()).setScale(2, RoundingMode.HALF_UP).toPlainString();
        } catch (NumberFormatException e) {
            return "0.00";
        }
    }

    /**
     * Picks the setter that matches the value's type. Float, Double and everything else are stored
     * as text, so getFloat on such a key would throw ClassCastException.
     */
    @SuppressWarnings("unchecked")
    public static void addDataToSharedPref(SharedPreferences sp, String key, Object value) {
        SharedPreferences.Editor editor = sp.edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Set) {
            // The set must hold only Strings; the cast is not checked.
            editor.putStringSet(key, (Set<String>) value);
        } else {
            // putString with null removes the key.
            editor.putString(key, value == null ? null : value.toString());
        }
        editor.apply();
    }

    public static void removeDataFromSharedPref(SharedPreferences sp, String key) {
        sp.edit().remove(key).apply();
    }

    /** Keeps a Serializable object as a Base64 string; null removes it. */
    public static void saveObjectToSharedPref(SharedPreferences sp, String key, Object object) {
        if (object == null) {
            removeDataFromSharedPref(sp, key);
            return;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(object);
            // Closing flushes the object stream before its bytes are taken.
            out.close();
            // NO_WRAP here matches the flag used to decode in getObjectFromSharedPref.
            sp.edit().putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP)).apply();
        } catch (Exception e) {
            // An object that isn't Serializable is only logged, and the old value under the key
            // stays.
            Log.e(TAG, "saveObjectToSharedPref: " + key, e);
        }
    }

    /** The object saved under key, or null when none is saved or it can't be read. */
    public static Object getObjectFromSharedPref(SharedPreferences sp, String key) {
        String saved = sp.getString(key, null);
        if (saved == null) {
            return null;
        }
        // A saved object whose class has since changed fails to read here and gives null.
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(saved, Base64.NO_WRAP)))) {
            return in.readObject();
        } catch (Exception e) {
            Log.e(TAG, "getObjectFromSharedPref: " + key, e);
            return null;
        }
    }

    /**
     * The frame of one command to the reader: STX (0x02), the body length in 2 bytes (big-endian),
     * the body (the 2 ASCII command bytes, then the data), the XOR of the body bytes, ETX (0x03).
     * The reader answers in the same frame, its body being the command, an error byte and the
     * fields. A null data sends the command alone.
     */
    public static byte[] packetFormater(byte[] data, String destination) {
        // Body = 2 ASCII command bytes + data. "VI" with 3 data bytes makes a 5-byte body and a
        // 10-byte frame.
        byte[] body = ByteUtils.joinByteArray(destination.getBytes(StandardCharsets.US_ASCII), data);
        return frame(0x02, body.length, body);
    }

    /** A frame: the start byte, the two length bytes, the body, the XOR of the body, 03. */
    public static byte[] frame(int start, int length, byte[] body) {
        byte[] frame = new byte[body.length + 5];
        frame[0] = (byte) start;
        // Two length bytes hold up to 65535. Higher bits are dropped.
        frame[1] = (byte) (length >> 8);
        frame[2] = (byte) length;
        System.arraycopy(body, 0, frame, 3, body.length);
        // The checksum covers only the body, not the start or length bytes.
        byte check = 0;
        for (byte b : body) {
            check ^= b;
        }
        frame[frame.length - 2] = check;
        frame[frame.length - 1] = 0x03;
        return frame;
    }

    /** The data cut into pieces of at most size bytes, in order. */
    public static byte[][] divideBytes(byte[] data, int size) {
        // Rounds up: 45 bytes in parts of 20 gives 3 parts (20, 20, 5). size must be above 0.
        byte[][] parts = new byte[(data.length + size - 1) / size][];
        for (int i = 0; i < parts.length; i++) {
            parts[i] = ByteUtils.subByteArray(data, i * size, i * size + size);
        }
        return parts;
    }

    public static void printByteAsHex(byte[] data, String tag) {
        Log.e(tag, data == null ? "null" : ByteUtils.byteArrayToHexString(data));
    }

    /** Opens cls in place of activity. */
    public static void changeActivity(Activity activity, Class<?> cls) {
        activity.startActivity(new Intent(activity, cls));
        // Finishing means Back does not return to the old screen.
        activity.finish();
    }

    /** Whether version (e.g. "2.4.1.0") is minVersion or newer, part by part; false when it is empty. */
    public static boolean getSuitableversion(String minVersion, String version) {
        if (TextUtils.isEmpty(version)) {
            return false;
        }
        // split takes a regex, so the dot is escaped; a bare "." would match every character.
        String[] min = minVersion.split("\\.");
        String[] cur = version.split("\\.");
        // Missing parts count as 0, so "2.4" equals "2.4.0". Parts compare as numbers, so "2.10"
        // is newer than "2.9".
        for (int i = 0; i < Math.max(min.length, cur.length); i++) {
            // Non-digits are dropped, so a part "3b" counts as 3.
            long m = i < min.length ? getNumberFromString(min[i]) : 0;
            long c = i < cur.length ? getNumberFromString(cur[i]) : 0;
            if (c != m) {
                return c > m;
            }
        }
        // Equal versions count as suitable.
        return true;
    }

    /** The digits of s as one number ("2.4.2.0" gives 2420), 0 when it has none. */
    public static long getNumberFromString(String s) {
        String digits = s == null ? "" : s.replaceAll("[^0-9]", "");
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }

    public static float dp2px(int dp, Context context) {
        // No rounding: 3 dp at density 2.625 gives 7.875.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 rounds to nearest for positive values: 1.5 dp at density 3 gives 5.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** The context in the language the user chose (AppConfig.CURRENT_LANGUAGE), if any. */
    public static Context attachBaseContext(Context context) {
        if (TextUtils.isEmpty(AppConfig.CURRENT_LANGUAGE)) {
            return context;
        }
        // A copy, so the context's own configuration stays unchanged.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(new Locale(AppConfig.CURRENT_LANGUAGE));
        return context.createConfigurationContext(configuration);
    }


    /** A balance in cents ("1000" or "1000.00") as money: "$10.00". */
    public static String formatMoney(String cents) {
        try {
            // "1050" gives "$10.50". A null value or one that isn't a number gives "$0.00".
            return "$" + new BigDecimal(cents.trim()).movePointLeft(2).setScale(2, RoundingMode.HALF_UP).toPlainString();
        } catch (Exception e) {
            return "$0.00";
        }
    }

    /** The most points that can be spent: the points less those kept as bonus. */
    public static int formatPoints(int points, int bonusPoints) {
        // Never below 0: 50 points with 80 kept as bonus gives 0.
        return Math.max(0, points - bonusPoints);
    }

    /**
     * The balance (cents) a value token carries. A value token is 12 bytes: the balance (4 bytes,
     * big-endian), its serial (2), the session key (4) and 2 spare bytes. "0" when too short.
     */
    public static String getBalanceFromValue(byte[] token, boolean isOld) {
        if (token == null || token.length < 4) {
            return "0";
        }
        // Big-endian and signed: 00 00 04 1A gives "1050", and a first byte of 0x80 or more gives
        // a negative number.
        return String.valueOf(((token[0] & 0xFF) << 24) | ((token[1] & 0xFF) << 16) | ((token[2] & 0xFF) << 8) | (token[3] & 0xFF));
    }

    /** The value token (hex) out of a token list packed by packVerify. */
    public static String getMyTFromTs(byte[] ts) {
        // The first 12 bytes, or fewer if ts is shorter.
        return ByteUtils.byteArrayToHexString(ByteUtils.subByteArray(ts, 0, Math.min(12, ts.length)));
    }

    /** The token list a reader hands back in its SE reply (command, error, price, token). */
    public static byte[] packVerify(byte[] response) {
        // Skips 5 bytes: the 2 command bytes, the error byte and 2 price bytes. A reply of 5 bytes
        // or fewer gives an empty list.
        return response.length > 5 ? ByteUtils.subByteArray(response, 5) : new byte[0];
    }

    /** Whether a balance (cents, as text) covers amount cents. */
    public static boolean enoughBalance(String balance, int amount) {
        try {
            // compareTo ignores scale, so "1000.00" covers 1000.
            return new BigDecimal(balance.trim()).compareTo(BigDecimal.valueOf(amount)) >= 0;
        } catch (Exception e) {
            return false;
        }
    }

    /** Whether a deduction of amount cents is covered by the balance shown for the account. */
    public static boolean ChangeBalanceEn(String amount, boolean isMainAccount) {
        // The main account uses the app-setting balance unless the wallet setting is "1".
        // Otherwise the account balance is used.
        String balance = isMainAccount && !"1".equals(AppConfig.APP_SETTING_WALLET) ? AppConfig.APP_SETTING_BALANCE : AppConfig.ACCOUNT_BALANCE;
        try {
            // An amount that isn't a whole number, such as "10.5", gives false.
            return enoughBalance(balance, Integer.parseInt(amount.trim()));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Bluetooth scans below Android 12 need the location permission and location turned on. It is
     * asked for with requestCode; turning location on answers with 333 (requestCode 1) or 334.
     */
    public static boolean checkLocation(Activity activity, int requestCode) {
        // From Android 12 on, scans use the Bluetooth permissions instead, so no location check is
        // made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return true;
        }
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, requestCode);
            return false;
        }
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // Either provider being on is enough. With no LocationManager the check passes.
        if (manager != null && !manager.isProviderEnabled(LocationManager.GPS_PROVIDER) && !manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            // The result code tells the screen which request turned location on.
            activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), requestCode == 1 ? 333 : 334);
            return false;
        }
        return true;
    }

    public static boolean isAccessibilityEnabled(Context context) {
        AccessibilityManager manager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        // Touch exploration means a screen reader is on. Another accessibility service alone does
        // not count.
        return manager != null && manager.isEnabled() && manager.isTouchExplorationEnabled();
    }

    /** Keeps a button from being pressed again for ms milliseconds. */
    public static void preventCritClick(View view, int ms) {
        view.setEnabled(false);
        // The button is enabled again after ms milliseconds, however many times it was tapped.
        view.postDelayed(() -> view.setEnabled(true), ms);
    }

    /** Keeps text in the app's files (the offline transaction records). */
    public static void writeStringToFile(String text) {
        // Each call replaces the whole file; nothing is appended.
        try (FileOutputStream out = new FileOutputStream(new File(MyApplication.getInstance().getFilesDir(), "transaction_record.txt"))) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** The app's version name from the manifest (e.g. "1.0"), "" when it can't be read. */
    public static String getCurrentVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "getCurrentVersion: " + e);
            return "";
        }
    }

    /** Whether the store's version is newer than the installed one. */
    public static boolean updateRequired(String currentVersion, String storeVersion) {
        // True when the installed version is older, or empty. Equal versions give false.
        return !getSuitableversion(storeVersion, currentVersion);
    }

    /** Puts the context's resources in the given language ("en", "fr", "es"). */
    public static void SwitchLanguage(Context context, String language) {
        android.content.res.Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        // Changes the shared Resources in place, so views already drawn keep their old text.
        configuration.setLocale(new Locale(language));
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /** The text of an asset file (e.g. "country.json"), "" when it can't be read. */
    public static String getJson(String fileName) {
        try (java.io.InputStream in = MyApplication.getInstance().getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at the end of the file, which stops the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            Log.e(TAG, "getJson: " + e);
            return "";
        }
    }

    /** The "message" of a failed call's JSON error body, "" when there is none. */
    public static String getErrorFromResponse(retrofit2.Response<?> response) {
        try {
            if (response.errorBody() == null) {
                return "";
            }
            // string() consumes the error body, which can be read only once. A body that isn't
            // JSON gives "".
            org.json.JSONObject body = new org.json.JSONObject(response.errorBody().string());
            return body.optString("message", "");
        } catch (Exception e) {
            return "";
        }
    }
}
