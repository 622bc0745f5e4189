/*
 * Runs the launch screen's startup chain: once onResume confirms Google Play services, a delayed
 * background task reads the store's listed version and either offers an update dialog or
 * continues. The chain then asks the config API whether the new Bluetooth naming is supported,
 * requests the encrypted wallet balance, picks a default wallet, optionally loads the supported
 * languages, and finally opens the next screen. Each step is started from the previous step's
 * callback, so a network failure passes on to the next step instead of stopping the chain. Results
 * are kept in static AppConfig fields and persisted through ConfigManager.
 */
package com.evvolin.kiosoft2;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.gson.Gson;
import com.evvolin.kiosoft2.RoomStatus.NewRoomStatusActivity;
import com.evvolin.kiosoft2.api.data.AccountBalance;
import com.evvolin.kiosoft2.config.AppConfig;
import com.evvolin.kiosoft2.config.ConfigManager;
import com.evvolin.kiosoft2.modules.ConfigApiModule;
import com.evvolin.kiosoft2.modules.WbApiModule;
import com.evvolin.kiosoft2.responseModels.LanguageResponse;
import com.evvolin.kiosoft2.utils.AppDict;
import com.evvolin.kiosoft2.utils.Encrypt;
import com.evvolin.kiosoft2.utils.SharedPreferencesUtils;
import com.evvolin.kiosoft2.utils.Utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.ResponseBody;

import org.json.JSONObject;
import org.jsoup.Jsoup;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashActivity extends AppCompatActivity {

    /**
     * Wait in milliseconds between a successful Play services check in onResume and the start of
     * the version check.
     */
    public static int splashDelayMillis = 1000;
    public String currentVersion;
    /**
     * Both set to this in onCreate; the update dialog builds on activity and the version task
     * reads the package name through context.
     */
    public Activity activity;
    public Context context;
    public String aesKey = AppConfig.APP_AES_KEY;

    /**
     * Chosen in startNextActivity, where a signed-in user's screen overrides the first-run or
     * sign-in screen.
     */
    public Intent nextIntent;
    public int stepCount = 0;
    public boolean startupStarted = false; // the startup chain runs once, not again on each resume

    /**
     * Last step before leaving the splash when a user is signed in; success and failure both end
     * in startNextActivity, so the language list never blocks navigation.
     */
    public Callback<LanguageResponse> languageCallback = new Callback<LanguageResponse>() {
        @Override
        public void onResponse(Call<LanguageResponse> call, Response<LanguageResponse> response) {
            int code = response.code();

            switch (AppConfig.CURRENT_LANGUAGE) {
                case "en":
                    getString(R.string.english);
                    break;
                case "fr":
                    getString(R.string.french);
                    break;
                case "es":
                    getString(R.string.spanish);
                    break;
            }

            Log.e("0000999", "onResponse: status " + code);
            // Only a 200 reply updates the language list; any other code keeps whatever AppConfig
            // already holds and skips the save.
            if (code == HttpsURLConnection.HTTP_OK) {
                String[] languages = response.body().getLang();

                for (int i = 0; i < languages.length; i++) {
                    Log.e("0000999", "onResponse:supportLang " + languages[i]);
                }

                // Maps server names to locale codes, e.g. ["english","spanish"] adds "en" and
                // "es"; unknown names are ignored, and the list is appended to, not cleared here.
                for (String s : languages) {

                    if ("english".equals(s)) {
                        AppConfig.APP_SUPPORT_LANGUAGE.add("en");
                    } else if ("french".equals(s)) {
                        AppConfig.APP_SUPPORT_LANGUAGE.add("fr");
                    } else if ("spanish".equals(s)) {
                        AppConfig.APP_SUPPORT_LANGUAGE.add("es");
                    }
                }
                ConfigManager.saveSupportLanguage(AppConfig.APP_SUPPORT_LANGUAGE);
            }
            /** Enter next screen if signed in */
            proceedToNextScreen(SplashActivity.this);
        }

        @Override
        public void onFailure(Call<LanguageResponse> call, Throwable tr) {
            /** Enter next screen if signed in */
            proceedToNextScreen(SplashActivity.this);
            tr.printStackTrace();
        }
    };

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(Utils.attachBaseContext(newBase));
    }

    /**
     * Returns true only for ConnectionResult.SUCCESS; any other result returns false, which keeps
     * onResume from starting the chain, so it is retried on the next resume.
     */
    public final boolean checkGooglePlayServices() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);
        System.out.println(result);
        if (result != ConnectionResult.SUCCESS) {
            System.out.println("installed version code: " + GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE);

            // Only user-fixable problems get the Play services dialog; otherwise false is returned
            // with nothing shown and the splash stays as it is.
            if (googleAPI.isUserResolvableError(result)) {
                final Dialog errorDialog = googleAPI.getErrorDialog(this, result, 1001);
                // The listener returns true for every key, so the dialog cannot be dismissed by
                // other keys; Back closes both the dialog and this activity.
                errorDialog.setOnKeyListener(new Dialog.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            finish();
                            errorDialog.dismiss();
                        }
                        return true; // Consume the key event
                    }
                });
                errorDialog.show();
            }
            return false;
        }

        // OK to continue
        return true;
    }

    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        //禁止app字体大小跟随系统字体大小调节
        if (res != null) {
            // Pins fontScale to 1 on every call, so a system setting of e.g. 1.3 is reset and text
            // keeps the layout's sizes; the configuration object is modified in place.
            if (res.getConfiguration().fontScale != 1) {
                Configuration newConfig = res.getConfiguration();
                newConfig.fontScale = 1; //1 设置正常字体大小的倍数
                res.updateConfiguration(newConfig, res.getDisplayMetrics());
            }
        }
        return res;
    }

    /**
     * If no wallet reported "success", returns without saving. Otherwise, when the selected wallet
     * type is supported but not "success", switches to "1" if SUPPORT_KIOSOFT is set, else to the
     * first successful wallet's type, then persists the choice.
     */
    public final void updateWalletSelection() {
        if (AppConfig.APP_SUCCESS_WALLET_LIST.size() == 0) {
            return;
        }
        for (int i = 0; i < AppConfig.APP_SUPPORT_WALLET_LIST.size(); i++) {
            // The comparison reads the current APP_SETTING_WALLET, so after a switch later entries
            // are checked against the new value.
            if (AppConfig.APP_SETTING_WALLET.equals(AppConfig.APP_SUPPORT_WALLET_LIST.get(i).getTransType())) {
                if (!"success".equals(AppConfig.APP_SUPPORT_WALLET_LIST.get(i).getStatus())) {
                    if (AppConfig.SUPPORT_KIOSOFT) {
                        AppConfig.APP_SETTING_WALLET = "1";
                    } else {
                        AppConfig.APP_SETTING_WALLET = AppConfig.APP_SUCCESS_WALLET_LIST.get(0).getTransType();
                    }
                }
            }
        }
        ConfigManager.saveWallentSelect(AppConfig.APP_SETTING_WALLET, 4);
    }

    //获取appServer
    public final void fetchNewBtNameSetting() {
        String appName = "";

        try {
            // Any failure here leaves appName empty and the request is still sent with that empty
            // name.
            appName = getPackageManager()
                    .getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA)
                    .loadLabel(getPackageManager()).toString();
            appName = new String(appName.getBytes("UTF-8"));
            // One known label is normalised to a fixed app name before being sent.
            if (appName.contains("ACE Laundry Pay")) {
                appName = "ACE Laundry Pay App";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Map<String, String> appMap = new HashMap<>();
        appMap.put("app_name", appName);

        Callback<ResponseBody> responseBodyCallback = new Callback<ResponseBody>() {
            // On a network failure the flag keeps the value loaded from ConfigManager in onCreate.
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                fetchWalletBalance(SplashActivity.this);
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                JSONObject jObject = new JSONObject();
                try {
                    // 声明 JSONObject 对象
                    jObject = new JSONObject(response.body().string());
                    // 获取值
                    int statusCode = jObject.getInt("status_code"); // 获取响应码
                    String appServer = jObject.getString("data"); // 获取响应Data

                    // 处理獲取AppServer結果
                    if (statusCode == HttpsURLConnection.HTTP_OK) {
                        if (appServer.equals("1")) {
                            AppConfig.SUPPORT_NEW_BT_NAME = true;
                        } else {
                            AppConfig.SUPPORT_NEW_BT_NAME = false;
                        }
                    } else {
                        AppConfig.SUPPORT_NEW_BT_NAME = false;
                    }
                    Log.e("okhttp", "AppConfig.SUPPORT_NEW_BTNAME: " + AppConfig.SUPPORT_NEW_BT_NAME);

                    ConfigManager.saveSupportNewBTName(AppConfig.SUPPORT_NEW_BT_NAME);

                    fetchWalletBalance(SplashActivity.this);

                } catch (Exception e) {
                    // A null body or JSON without the expected keys lands here, skipping the save
                    // but still continuing the chain.
                    fetchWalletBalance(SplashActivity.this);
                    e.printStackTrace(); // 输出异常信息
                }
            }
        };
        ConfigApiModule.getAppSupportNewBTName(responseBodyCallback, appMap);
    }

    /**
     * Third chain step. Without a stored public key it goes straight to toNextActivity; otherwise
     * it sends an AES-encrypted request whose IV is RSA-wrapped, and every outcome of the call
     * ends in goToNextStep.
     */
    public final void requestWalletBalance() {
        if (ConfigManager.getLocalPublicKey().length() <= 0) {
            Log.e("robin", "toNextActivity: public为空");
            toNextActivity(1);
            return;
        }
        String account_number = AppConfig.USER_ID;
        // Left-pads the user id to 12 characters, e.g. "12345" becomes "000000012345"; longer ids
        // are left as they are.
        while (account_number.length() < 12) {
            account_number = "0" + account_number;
        }
        Calendar c = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        String timestamp = sdf.format(c.getTime());
        Random random = new Random();
        // A 14-digit timestamp plus two random digits, each 0 to 8, giving a 16-character request
        // id.
        String decutRandom_number = timestamp + random.nextInt(9) + random.nextInt(9);
        Log.e("0099", "decutRandom_number: " + decutRandom_number);

        Map<String, String> data = new HashMap<>();
        data.put("trans_type", "0");
        data.put("account_number", account_number);
        data.put("card_number", "");
        data.put("uln", AppConfig.LOCATION_CODE);
        data.put("uuid", decutRandom_number);

        Log.e("0099", "account_number: " + data);
        final String data_check = Encrypt.encryString(JSON.toJSONString(data));
        // The encrypted string ends in a 24-character IV; for an 88-character result the first 64
        // characters are the payload and the last 24 the IV, kept to decrypt the reply.
        String encryption_data = data_check.substring(0, data_check.length() - 24);
        String aesIV = data_check.substring(data_check.length() - 24, data_check.length());
        String trans_conditions = "";
        byte[] bEncode = Base64.decode(AppConfig.USER_PUBLIC_KEY, Base64.NO_WRAP);
        String pub_key_pkcs8 = new String(bEncode);
        pub_key_pkcs8 = pub_key_pkcs8.replaceAll("(\\\r\\\n|\\\r|\\\n|\\\n\\\r)", "");
        // Removes line breaks, then drops the first 26 and last 24 characters, the lengths of the
        // PEM "-----BEGIN PUBLIC KEY-----" and "-----END PUBLIC KEY-----" lines, leaving the
        // Base64 key body.
        pub_key_pkcs8 = pub_key_pkcs8.substring(26, pub_key_pkcs8.length() - 24); //提取公钥
        long timeLong = System.currentTimeMillis() / 1000;
        // The RSA plaintext is "FF", then the current Unix time in seconds, then the same
        // 24-character IV.
        String arrtext = "FF" + timeLong + data_check.substring(data_check.length() - 24, data_check.length()); //这个是原文字符串,就是没处理过的字符串
        try {
            trans_conditions = Encrypt.RsaEncrypt(arrtext, pub_key_pkcs8);
        } catch (Exception e) {
            Log.e("robin", "deductmoney: " + e.toString());
            e.printStackTrace();
        }

        Map<String, String> params = new HashMap<>();
        params.put("user_id", AppConfig.USER_ID);
        params.put("encryption_data", encryption_data);
        params.put("trans_conditions", trans_conditions);
        params.put("token", AppConfig.USER_TOKEN);

        Callback<ResponseBody> callback = new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                goToNextStep(SplashActivity.this, 5);
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                JSONObject result = new JSONObject();
                try {
                    if (response.code() == HttpsURLConnection.HTTP_OK) {
                        // Both wallet lists are rebuilt from this reply, so entries from an
                        // earlier run do not remain.
                        AppConfig.APP_SUPPORT_WALLET_LIST.clear();
                        AppConfig.APP_SUCCESS_WALLET_LIST.clear();
                        result = new JSONObject(response.body().string());
                        String user_message = result.getString("message");
                        // The reply's message field is decrypted with the IV generated for this
                        // request.
                        String userdate = Encrypt.decodeString(user_message, aesIV);
                        Log.e("robin", "onResponse userdate: " + userdate);
                        List<AccountBalance.AccountBalanceBean> balance_list = new ArrayList<>();
                        Gson gson = new Gson();
                        AccountBalance balance = gson.fromJson(userdate, AccountBalance.class);
                        balance_list = balance.getAccountBalance();
                        Log.e("robin", "onResponseaccount_balance.size(): " + balance_list.size());
                        boolean nothing_kiosoft = true;
                        boolean nothing_ipass = true;
                        boolean nothing_icash = true;
                        for (int i = 0; i < balance_list.size(); i++) {
                            // For type "1" entries the last one in the list decides
                            // SUPPORT_KIOSOFT: enabled sets it true, anything else false.
                            if ("1".equals(balance_list.get(i).getTransType()) && "enable".equals(balance_list.get(i).getPayment())) {
                                //判断kioscard是否有
                                AppConfig.SUPPORT_KIOSOFT = true;
                            } else if ("1".equals(balance_list.get(i).getTransType())) {
                                AppConfig.SUPPORT_KIOSOFT = false;
                            }
                            ConfigManager.saveSupportWallet();
                            // Enabled wallets go into the supported list, and those with status
                            // "success" also into the success list; a disabled wallet clears the
                            // matching flag for its type 1, 3 or 6.
                            if ("enable".equals(balance_list.get(i).getPayment())) {
                                AppConfig.APP_SUPPORT_WALLET_LIST.add(balance_list.get(i));
                                if ("success".equals(balance_list.get(i).getStatus())) {
                                    AppConfig.APP_SUCCESS_WALLET_LIST.add(balance_list.get(i));
                                }
                            } else {
                                if ("1".equals(balance_list.get(i).getTransType())) {
                                    nothing_kiosoft = false;
                                }
                                if ("3".equals(balance_list.get(i).getTransType())) {
                                    nothing_ipass = false;
                                }
                                if ("6".equals(balance_list.get(i).getTransType())) {
                                    nothing_icash = false;
                                }
                            }
                        }
                        // A default is forced only when exactly one of the three flags is still
                        // true, e.g. types 3 and 6 disabled while type 1 is not gives "1"; any
                        // other mix leaves the selection unchanged.
                        if (nothing_kiosoft == true && nothing_ipass == false && nothing_icash == false) {
                            AppConfig.APP_SETTING_WALLET = "1";
                        } else if (nothing_kiosoft == false && nothing_ipass == true && nothing_icash == false) {
                            AppConfig.APP_SETTING_WALLET = "3";
                        } else if (nothing_kiosoft == false && nothing_ipass == false && nothing_icash == true) {
                            AppConfig.APP_SETTING_WALLET = "6";
                        }
                        saveWalletSettings(SplashActivity.this);
                        // The step numbers 1 to 5 passed on are only written to the log by
                        // toNextActivity.
                        goToNextStep(SplashActivity.this, 2);
                    } else {
                        result = new JSONObject(response.errorBody().string());
                        goToNextStep(SplashActivity.this, 3);
                    }
                } catch (Exception e) {
                    Log.e("robin", "userdateeee: " + e.toString());
                    goToNextStep(SplashActivity.this, 4);
                    e.printStackTrace();
                }
            }
        };
        WbApiModule.getNewBalance(callback, params);
    }

    /**
     * Shown when the store lists a newer version; Yes opens the store, No continues the chain with
     * the Bluetooth-name step.
     */
    public final void showUpdateDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setTitle(getString(R.string.splash_newversion_title));
        dialog.setMessage(getString(R.string.splash_newversion_msg));

        // Yes or No
        dialog.setPositiveButton(getString(R.string.popup_yes), new Dialog.OnClickListener() {
            public void onClick(DialogInterface dia, int which) {
                final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                // Clearing the flag lets the next onResume, on return from the store, run the Play
                // services and version checks again.
                startupStarted = false; // back from the store, the check runs again
                try {
                    // open google play
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (android.content.ActivityNotFoundException anfe) {
                    // open google web page
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
            }
        });
        dialog.setNegativeButton(getString(R.string.popup_no), new Dialog.OnClickListener() {
            public void onClick(DialogInterface dia, int which) {
                fetchNewBtName(SplashActivity.this);
            }
        });
        AlertDialog alert = dialog.create();
        alert.show();
        // The buttons exist only after show(), so they are recolored afterwards.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(activity, R.color.color_button_back));
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(activity, R.color.color_button_back));
    }

    /**
     * Signed-in users (USER_ID not empty) first load the supported languages, whose callback then
     * opens the next screen; others go straight to startNextActivity.
     */
    public final void toNextActivity(int stepCount) {

        Log.e("robin", "toNextActivity: " + this.stepCount + "AppConfig.USER_ID==" + AppConfig.USER_ID + "--I==" + stepCount);

        /** Enter next screen if it is already signed in */
        if (!"".equals(AppConfig.USER_ID)) {
            WbApiModule.checkLanguage(languageCallback);
        } else {
            startNextActivity();
        }
    }


    /**
     * Picks the screen: a source setup screen when SRC is empty, else sign-in; a signed-in user
     * instead gets the service-only, room status or main screen.
     */
    public final void startNextActivity() {

        /** check the first run of kiosoft app */
        if ("".equals(AppConfig.SRC)) {
            nextIntent = new Intent(this, AppDict.isCoinamatic() ? SrcAutoScanActivity.class : SrcActivity.class);
        } else {
            nextIntent = SignInActivity2.getCallingIntent(this);
        }

        /** Enter next screen if it is already signed in */
        if (!"".equals(AppConfig.USER_ID)) {
            // The service-only screen is skipped for one brand build, which falls through to the
            // campus and main checks.
            if ("1".equals(AppConfig.SERVICE_ONLY) && !AppDict.isPILIP()) {
                nextIntent = new Intent(this, ServiceOnlyActivity.class);
            } else if (AppConfig.APP_IS_CAMPUS) {
                nextIntent = new Intent(this, NewRoomStatusActivity.class);
            } else {
                nextIntent = new Intent(this, MainActivity.class);
            }
        }

        // The running version is saved before launching, and finish() keeps the splash off the
        // back stack.
        ConfigManager.saveCurrentVersion(currentVersion);
        startActivity(nextIntent);
        finish();
    }


    public final void checkForUpdates() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Status bar color needs API 21 or later; older devices keep the theme's color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (AppDict.isPIERCEPAY())
                getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
            else
                getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        getSupportActionBar().hide();

        // The layout must be set before findViewById finds splash_bg.
        setContentView(R.layout.activity_splash);

        if (AppDict.isPIERCEPAY()) {
            View splash_bg = findViewById(R.id.splash_bg);
            splash_bg.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
        }

        this.context = this;
        this.activity = this;
        if (Utils.isNetworkAvailable(this)) {
            // check whether there is any new update
            checkForUpdates();
        }
        AppConfig.SUPPORT_NEW_BT_NAME = ConfigManager.getSupportNewBTName();

        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                String keyHash = Base64.encodeToString(md.digest(), Base64.DEFAULT);
            }
        } catch (PackageManager.NameNotFoundException ignored) {

        } catch (
                NoSuchAlgorithmException ignored) {

        }


        // Setting App Default Language For Hecules
        if (AppDict.isHercules() || AppDict.isALS() || AppDict.isPILIP() || AppDict.isWASHCOPay() || AppDict.isWASHCLEANPay()) {
            Context context = MyApplication.getLanguageContext();
            Utils.SwitchLanguage(context, "en");
            AppConfig.APP_SETTING_LANGUAGE = "en";
            AppConfig.CURRENT_LANGUAGE = "en";
            ConfigManager.saveLanguage(AppConfig.APP_SETTING_LANGUAGE);
            ConfigManager.saveCurrentLanguage(AppConfig.APP_SETTING_LANGUAGE);
        }

        // Read here so the version task and startNextActivity can compare and save it.
        currentVersion = Utils.getCurrentVersion(this.context);
        // A random UUID is generated and saved only when none is stored yet.
        if ("".equals(AppConfig.DEVICE_UUID)) {
            String uuid = UUID.randomUUID().toString();
            ConfigManager.saveUuid(uuid);
        }

    }

    /**
     * Static forwarders like this one let the nested callbacks call back into the given activity
     * instance.
     */
    public static void proceedToNextScreen(SplashActivity thisObject) {
        thisObject.startNextActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Written on every resume, whether or not the startup chain runs.
        SharedPreferencesUtils.putBoolean(this, "main_account", true);
        // The flag makes the chain start at most once until the update dialog's Yes clears it
        // again.
        if (!startupStarted && checkGooglePlayServices()) {
            //check-GoogleService OK continue
            startupStarted = true;
            // A Handler created here posts to the main thread's looper, so the task is started
            // from the UI thread after the delay.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The task is a new instance each time, since an AsyncTask can be executed
                    // only once.
                    new VersionCheckTask().execute();
                }
            }, splashDelayMillis);
        }
    }

    // 是否需要更新App
    public static void promptForUpdate(SplashActivity thisObject) {
        // Forwards from the version task to the update dialog.
        thisObject.showUpdateDialog();
    }

    // 繼續獲取Apps名稱
    public static void fetchNewBtName(SplashActivity thisObject) {

        // Continues the chain from the version task or the dialog's No button.
        thisObject.fetchNewBtNameSetting();
    }

    public static void saveWalletSettings(SplashActivity thisObject) {

        // Called after a successful balance reply to settle the default wallet.
        thisObject.updateWalletSelection();
    }

    public static void goToNextStep(SplashActivity thisObject, int step) {

        thisObject.toNextActivity(step);
    }

    public static void fetchWalletBalance(SplashActivity thisObject) {

        thisObject.requestWalletBalance();
    }

    //檢查appVersion的版本 AsyncTask，后台线程+UI处理机制
    public class VersionCheckTask extends AsyncTask<Void, String, String> {

        /**
         * Runs off the UI thread: loads the store page for this package (base URL from the
         * kiosoft.store.url system property if set), waiting up to 10 seconds, and returns the
         * text of the first softwareVersion element.
         */
        @Override
        public String doInBackground(Void... args) {
            try {
                String updatedVersion = null;
                updatedVersion = Jsoup.connect(System.getProperty("kiosoft.store.url", "https://play.google.com/store/apps/details?id=") + context.getPackageName() + "&hl=it")
                        .timeout(10000)
                        .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                        .referrer("http://www.google.com")
                        .get()
                        .select("div[itemprop=softwareVersion]")
                        .first()
                        .ownText();
                // If no such element exists, first() returns null and the resulting exception is
                // caught, so the task returns null.
                return updatedVersion;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        public void onPostExecute(String updatedVersion) {
            super.onPostExecute(updatedVersion);
            if (updatedVersion == null || updatedVersion.isEmpty()) {
                /** Continue with next step if no network or a problem occurs */
                // 不需要App升级，直接进入下一步
                fetchNewBtName(SplashActivity.this);
            } else {
                /** Check if some update is required */
                if (Utils.updateRequired(currentVersion, updatedVersion)) {
                    // 需要App升级，进入升级Dialog
                    promptForUpdate(SplashActivity.this);
                } else {
                    // 继续获取Apps名称
                    fetchNewBtName(SplashActivity.this);

                }
            }
        }

    }


}
