/*
 * Wraps each washboard server call in a static method that gets the request interface from api(),
 * fills in its arguments and enqueues it, so results come back only through the caller's Callback.
 * api() keeps one Retrofit client in static fields and rebuilds it whenever
 * AppConfig.WASHBOARD_URL no longer matches the URL it was built for, so a changed setting takes
 * effect on the next call. Every call without a map except getCutOffDate reads AppConfig.USER_ID
 * and USER_TOKEN at the moment it runs, so those must be set first; calls that take a map send it
 * as given.
 */
package com.evvolin.kiosoft2.modules;

import android.os.Handler;
import android.os.Looper;

import com.evvolin.kiosoft2.api.data.AdLevel;
import com.evvolin.kiosoft2.config.AppConfig;
import com.evvolin.kiosoft2.interfaces.ApiInterface;
import com.evvolin.kiosoft2.models.AccountInfoResponse;
import com.evvolin.kiosoft2.models.ChangeAccountResponse;
import com.evvolin.kiosoft2.models.CheckInviteResponse;
import com.evvolin.kiosoft2.models.CoinCollectionResponse;
import com.evvolin.kiosoft2.models.PolicyVersionResponse;
import com.evvolin.kiosoft2.models.SelectLanguageResponse;
import com.evvolin.kiosoft2.models.UploadReaderInfo;
import com.evvolin.kiosoft2.models.ValidateUserResponse;
import com.evvolin.kiosoft2.responseModels.HistoryRecord;
import com.evvolin.kiosoft2.responseModels.LanguageResponse;
import com.evvolin.kiosoft2.responseModels.LocationResponse;
import com.evvolin.kiosoft2.responseModels.NewMessageResponse;
import com.evvolin.kiosoft2.responseModels.NormalResponse;
import com.evvolin.kiosoft2.responseModels.ShellKeyResponse;
import com.evvolin.kiosoft2.responseModels.TokenResponse;
import com.evvolin.kiosoft2.responseModels.VerifyTokenResponse;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Callback;
import retrofit2.Retrofit;

/**
 * The washboard server's calls. Each one is sent on the client for AppConfig.WASHBOARD_URL and
 * answered through the given callback; calls without a map sign in with USER_ID and USER_TOKEN.
 */
public class WbApiModule {
    /**
     * The cached client, null until the first api() call.
     */
    public static Retrofit washboardRetrofit;
    /**
     * The URL washboardRetrofit was built from, compared with AppConfig.WASHBOARD_URL on each
     * api() call to detect a change.
     */
    public static String washboardUrl;

    /**
     * 请求接口，WASHBOARD_URL 改变时重建
     */
    public static ApiInterface api() {
        // Rebuilds only when there is no client yet or the configured URL changed since the last
        // build; otherwise the cached client is reused as is.
        if (washboardRetrofit == null || !AppConfig.WASHBOARD_URL.equals(washboardUrl)) {
            washboardUrl = AppConfig.WASHBOARD_URL;
            // Retrofit needs the base URL to end in "/"; the app keeps it without one.
            String baseUrl = washboardUrl.endsWith("/") ? washboardUrl : washboardUrl + "/";
            // Callbacks run on the main thread, as they do on a device.
            Handler main = new Handler(Looper.getMainLooper());
            // Starts from RetrofitModule's client for this base URL and changes only the callback
            // executor, so Callback methods run on the main thread and may touch views directly.
            washboardRetrofit = RetrofitModule.getRetrofitModule(baseUrl).newBuilder().callbackExecutor(main::post).build();
        }
        // A new interface proxy is created on every call; only the Retrofit client is cached.
        return washboardRetrofit.create(ApiInterface.class);
    }

    /**
     * 扣款 (the deduction; its map holds Strings or, from the Bluetooth flow, Objects)
     */
    public static void machineOffline(Callback<ResponseBody> callback, Map<String, ?> map) {
        // Copying into a HashMap<String, Object> lets maps of Strings and of Objects share one
        // call, and later edits to the caller's map don't reach the request.
        api().machineOffline(new HashMap<String, Object>(map)).enqueue(callback);
    }

    /**
     * 获取余额
     */
    public static void getNewBalance(Callback<ResponseBody> callback, Map<String, String> map) {
        // No credentials are added here or in the two public-key calls below; the map is sent as
        // given, so the caller puts in every field the server needs.
        api().getNewBalance(map).enqueue(callback);
    }

    public static void getClientPublicKey(Callback<ResponseBody> callback, Map<String, String> map) {
        api().getClientPublicKey(map).enqueue(callback);
    }

    public static void getCertificatePublicKey(Callback<ResponseBody> callback, Map<String, String> map) {
        api().getCertificatePublicKey(map).enqueue(callback);
    }

    /**
     * 截止日期：data 为 true 时锁定
     */
    public static void getCutOffDate(Callback<ResponseBody> callback, String guid) {
        // Only the guid goes out; this is the one call without a map that sends no USER_ID or
        // USER_TOKEN.
        api().getCutOffDate(guid).enqueue(callback);
    }

    /**
     * The three referring calls send only the signed-in user's id and token, read when each call
     * runs.
     */
    public static void updateReferring(Callback<ResponseBody> callback) {
        api().updateReferring(AppConfig.USER_ID, AppConfig.USER_TOKEN).enqueue(callback);
    }

    public static void getReferring(Callback<ResponseBody> callback) {
        api().getReferring(AppConfig.USER_ID, AppConfig.USER_TOKEN).enqueue(callback);
    }

    public static void setReferredMark(Callback<ResponseBody> callback) {
        api().setReferredMark(AppConfig.USER_ID, AppConfig.USER_TOKEN).enqueue(callback);
    }

    /**
     * Takes the map before the callback, the reverse of every other method here.
     */
    public static void getHistoryRecord(Map<String, String> map, Callback<HistoryRecord> callback) {
        api().getHistoryRecord(map).enqueue(callback);
    }

    /**
     * hexData is passed through unchanged alongside the user's id and token.
     */
    public static void doCoinCollection(Callback<CoinCollectionResponse> callback, String hexData) {
        api().doCoinCollection(AppConfig.USER_ID, AppConfig.USER_TOKEN, hexData).enqueue(callback);
    }

    public static void getShellKey(Callback<ShellKeyResponse> callback) {
        api().getShellKey(AppConfig.USER_ID, AppConfig.USER_TOKEN).enqueue(callback);
    }

    /**
     * The four token calls below send the same three values, USER_ID, USER_TOKEN and mainId, and
     * differ only in the interface method they call.
     */
    public static void getToken(Callback<TokenResponse> callback, String mainId) {
        api().getToken(AppConfig.USER_ID, AppConfig.USER_TOKEN, mainId).enqueue(callback);
    }

    public static void getTokenold(Callback<TokenResponse> callback, String mainId) {
        api().getTokenold(AppConfig.USER_ID, AppConfig.USER_TOKEN, mainId).enqueue(callback);
    }

    public static void getTokenMainAccount(Callback<TokenResponse> callback, String mainId) {
        api().getTokenMainAccount(AppConfig.USER_ID, AppConfig.USER_TOKEN, mainId).enqueue(callback);
    }

    public static void getTokenoldMainAccount(Callback<TokenResponse> callback, String mainId) {
        api().getTokenoldMainAccount(AppConfig.USER_ID, AppConfig.USER_TOKEN, mainId).enqueue(callback);
    }

    public static void getCurrentToken(Callback<UploadReaderInfo> callback) {
        api().getCurrentToken(AppConfig.USER_ID, AppConfig.USER_TOKEN).enqueue(callback);
    }

    /**
     * Takes a HashMap rather than a Map, as do the two reader uploads, selectLanguageRequest and
     * validateUser.
     */
    public static void getMachineType(Callback<UploadReaderInfo> callback, HashMap<String, String> map) {
        api().getMachineType(map).enqueue(callback);
    }

    public static void uploadReaderData(Callback<UploadReaderInfo> callback, HashMap<String, String> map) {
        api().uploadReaderData(map).enqueue(callback);
    }

    public static void uploadReaderTrandsation(Callback<UploadReaderInfo> callback, HashMap<String, String> map) {
        api().uploadReaderTrandsation(map).enqueue(callback);
    }

    public static void getMainAccount(Callback<ChangeAccountResponse> callback) {
        api().getMainAccount(AppConfig.USER_ID, AppConfig.USER_TOKEN).enqueue(callback);
    }

    public static void uploadCheckMachine(Callback<NormalResponse> callback, Map<String, String> map) {
        api().uploadCheckMachine(map).enqueue(callback);
    }

    public static void getLocation(Callback<LocationResponse> callback) {
        api().getLocation(AppConfig.USER_ID, AppConfig.USER_TOKEN).enqueue(callback);
    }

    public static void getAdLevel(Callback<AdLevel> callback, Map<String, String> map) {
        api().getAdLevel(map).enqueue(callback);
    }

    public static void getAccountInfo(Callback<AccountInfoResponse> callback) {
        api().getAccountInfo(AppConfig.USER_ID, AppConfig.USER_TOKEN).enqueue(callback);
    }

    /**
     * updateTime is forwarded as given, with no formatting or check.
     */
    public static void getNewMessage(Callback<NewMessageResponse> callback, String updateTime) {
        api().getNewMessage(AppConfig.USER_ID, AppConfig.USER_TOKEN, updateTime).enqueue(callback);
    }

    public static void getPPTCversion(Callback<PolicyVersionResponse> callback) {
        api().getPPTCversion(AppConfig.USER_ID, AppConfig.USER_TOKEN).enqueue(callback);
    }

    /**
     * 校验读卡器返回的 value token
     */
    public static void verifyToken(Callback<VerifyTokenResponse> callback) {
        // AppConfig.VALUE_TOKEN is read when this runs, so it has to hold the reader's token
        // before the call.
        api().verifyToken(AppConfig.USER_ID, AppConfig.USER_TOKEN, AppConfig.VALUE_TOKEN).enqueue(callback);
    }

    /**
     * 邀请：operation "1" 接受，"0" 拒绝
     */
    public static void sendInviteOperation(Callback<ValidateUserResponse> callback, String inviteId, String operation) {
        // inviteId and operation are sent as given after the id and token, with no check of the
        // operation string.
        api().sendInviteOperation(AppConfig.USER_ID, AppConfig.USER_TOKEN, inviteId, operation).enqueue(callback);
    }

    public static void selectLanguageRequest(Callback<SelectLanguageResponse> callback, HashMap<String, String> map) {
        // Sends only USER_TOKEN besides the map, with no USER_ID.
        api().selectLanguageRequest(AppConfig.USER_TOKEN, map).enqueue(callback);
    }

    public static void validateUser(Callback<ValidateUserResponse> callback, HashMap<String, String> map) {
        // Sends the map alone, with no stored credentials.
        api().validateUser(map).enqueue(callback);
    }

    public static void checkLanguage(Callback<LanguageResponse> callback) {
        api().checkLanguage(AppConfig.USER_ID, AppConfig.USER_TOKEN).enqueue(callback);
    }

    public static void checkInvite(Callback<CheckInviteResponse> callback) {
        api().checkInvite(AppConfig.USER_ID, AppConfig.USER_TOKEN).enqueue(callback);
    }
}
