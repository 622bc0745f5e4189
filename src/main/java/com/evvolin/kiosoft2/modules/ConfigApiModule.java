/*
 * Provides static entry points that send setup requests asynchronously for the vendor ID, the
 * washboard key, the washboard URLs and a new Bluetooth name. The static instance's constructor
 * runs during class initialization and fills both shared Retrofit fields, so the first static call
 * sets them up before it runs. Three requests go through washboardRetrofit and carry a language
 * code from getLangType. The Bluetooth-name request goes through centralRetrofit with the
 * washboard key and the caller's map. Results reach the caller only through the passed Callback.
 */
package com.evvolin.kiosoft2.modules;

import com.evvolin.kiosoft2.config.AppConfig;
import com.evvolin.kiosoft2.interfaces.ApiInterface;
import com.evvolin.kiosoft2.responseModels.VendorIdResponse;
import com.evvolin.kiosoft2.responseModels.WashboardKeyResponse;
import com.evvolin.kiosoft2.responseModels.WashboardUrlResponse;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Callback;
import retrofit2.Retrofit;

public class ConfigApiModule {
    public static Retrofit washboardRetrofit;
    public static Retrofit centralRetrofit;

    public static ConfigApiModule getInstance() {
        return instance;
    }

    public static ConfigApiModule instance = new ConfigApiModule();

    public ConfigApiModule() {
        // Both clients read the same system property, so when it is set they share one base URL;
        // only the fallback defaults differ.
        washboardRetrofit = RetrofitModule.getRetrofitModule(System.getProperty("kiosoft.server.url", "https://config.example:7005/api/vendors/"));
        centralRetrofit = RetrofitModule.getAppSupportNewBTNameRetrofit(System.getProperty("kiosoft.server.url", "https://central.example:21000"));

    }

    public static void getVendorId(Callback<VendorIdResponse> callback) {
        washboardRetrofit.create(ApiInterface.class).getVendorId(AppConfig.SRC, getLangType())
                .enqueue(callback);
    }

    public static void getWashboardKey(Callback<WashboardKeyResponse> callback) {
        washboardRetrofit.create(ApiInterface.class).getWashboardKey(AppConfig.VENDOR_ID, getLangType())
                .enqueue(callback);
    }

    public static void getWashboardUrls(Callback<WashboardUrlResponse> callback) {
        washboardRetrofit.create(ApiInterface.class).getWashboardUrls(AppConfig.VENDOR_ID, getLangType())
                .enqueue(callback);
    }

    /**
     * 获取新的蓝牙名称
     */
    public static void getAppSupportNewBTName(Callback<ResponseBody> callback, Map<String, String> map) {
        centralRetrofit.create(ApiInterface.class).getAppSupportNewBTName(
                AppConfig.WASHBOARD_KEY, map)
                .enqueue(callback);
    }


    /**
     * 获取语言
     */
    private static String getLangType() {
        // Maps CURRENT_LANGUAGE to the server's numeric code, e.g. "fr" gives "2"; any other
        // value, such as "de", returns null. A null CURRENT_LANGUAGE throws NullPointerException
        // at the switch.
        String langType = null;
        switch (AppConfig.CURRENT_LANGUAGE) {
            case "en":
                langType = "1";
                break;
            case "fr":
                langType = "2";
                break;
            case "es":
                langType = "5";
                break;
        }
        return langType;
    }
}
