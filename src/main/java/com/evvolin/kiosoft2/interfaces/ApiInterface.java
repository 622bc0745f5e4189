/*
 * Declares the backend's HTTP endpoints for Retrofit, which builds the implementation and turns
 * each method into a request. Most methods return a Call that the caller must enqueue or execute;
 * a Call runs once, so a retry needs clone(). The Call<ResponseBody> methods hand back the raw
 * body for the caller to parse, while typed returns depend on a converter turning the JSON into
 * the model class. Every @FormUrlEncoded method sends its @Field and @FieldMap values as a form
 * body in a POST.
 */
package com.evvolin.kiosoft2.interfaces;

import com.evvolin.kiosoft2.api.data.AdLevel;
import com.evvolin.kiosoft2.models.AccountInfoResponse;
import com.evvolin.kiosoft2.models.ChangeAccountResponse;
import com.evvolin.kiosoft2.models.CheckInviteResponse;
import com.evvolin.kiosoft2.models.CoinCollectionResponse;
import com.evvolin.kiosoft2.models.HistoryPoints;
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
import com.evvolin.kiosoft2.responseModels.VendorIdResponse;
import com.evvolin.kiosoft2.responseModels.VerifyTokenResponse;
import com.evvolin.kiosoft2.responseModels.WashboardKeyResponse;
import com.evvolin.kiosoft2.responseModels.WashboardUrlResponse;

import java.util.Map;

import io.reactivex.rxjava3.core.Observable;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * The backend's endpoints. The config server's paths are relative to its vendors/ base; all
 * others are relative to the washboard URL. Signed-in calls carry user_id and token.
 */
public interface ApiInterface {

    /* config server */
    @GET("vendor_id")
    Call<VendorIdResponse> getVendorId(@Query("src") String src, @Query("lang_type") String langType);

    /**
     * No path has a leading slash, so Retrofit appends each one to the base URL's path; adding a
     * slash would resolve the path from the host and drop the base's path segments.
     */
    @GET("washboard_key")
    Call<WashboardKeyResponse> getWashboardKey(@Query("vendor_id") String vendorId, @Query("lang_type") String langType);

    @GET("washboard_urls")
    Call<WashboardUrlResponse> getWashboardUrls(@Query("vendor_id") String vendorId, @Query("lang_type") String langType);

    /* central server */
    @GET("api/app_server")
    Call<ResponseBody> getAppSupportNewBTName(@Query("washboard_key") String washboardKey, @QueryMap Map<String, String> map);

    /* washboard: the encrypted calls (user_id, encryption_data, trans_conditions, token) */
    @FormUrlEncoded
    @POST("api/balance")
    Call<ResponseBody> getNewBalance(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("api/machine_offline")
    Call<ResponseBody> machineOffline(@FieldMap Map<String, Object> map);

    @FormUrlEncoded
    @POST("api/client_public_key")
    Call<ResponseBody> getClientPublicKey(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("api/certificate_public_key")
    Call<ResponseBody> getCertificatePublicKey(@FieldMap Map<String, String> map);

    @GET("api/cut_off_date")
    Call<ResponseBody> getCutOffDate(@Query("vendor_id") String vendorId);

    @FormUrlEncoded
    @POST("api/referring/update")
    Call<ResponseBody> updateReferring(@Field("user_id") String userId, @Field("token") String token);

    @FormUrlEncoded
    @POST("api/referring")
    Call<ResponseBody> getReferring(@Field("user_id") String userId, @Field("token") String token);

    @FormUrlEncoded
    @POST("api/referred_mark")
    Call<ResponseBody> setReferredMark(@Field("user_id") String userId, @Field("token") String token);

    @FormUrlEncoded
    @POST("api/history_record")
    Call<HistoryRecord> getHistoryRecord(@FieldMap Map<String, String> map);

    /**
     * data carries the hexData string as given; it is form-encoded like any other field, so the
     * caller passes text, not bytes.
     */
    @FormUrlEncoded
    @POST("api/coin_collection")
    Call<CoinCollectionResponse> doCoinCollection(@Field("user_id") String userId, @Field("token") String token, @Field("data") String hexData);

    @FormUrlEncoded
    @POST("api/shell_key")
    Call<ShellKeyResponse> getShellKey(@Field("user_id") String userId, @Field("token") String token);

    /* value tokens */
    @FormUrlEncoded
    @POST("api/token")
    Call<TokenResponse> getToken(@Field("user_id") String userId, @Field("token") String token, @Field("main_id") String mainId);

    /**
     * This and the next two share getToken's fields and its TokenResponse reply, and differ only
     * in path.
     */
    @FormUrlEncoded
    @POST("api/token_old")
    Call<TokenResponse> getTokenold(@Field("user_id") String userId, @Field("token") String token, @Field("main_id") String mainId);

    @FormUrlEncoded
    @POST("api/main_account/token")
    Call<TokenResponse> getTokenMainAccount(@Field("user_id") String userId, @Field("token") String token, @Field("main_id") String mainId);

    @FormUrlEncoded
    @POST("api/main_account/token_old")
    Call<TokenResponse> getTokenoldMainAccount(@Field("user_id") String userId, @Field("token") String token, @Field("main_id") String mainId);

    /**
     * value_token is a separate field from token, so the two arguments must not be swapped.
     */
    @FormUrlEncoded
    @POST("api/verify_token")
    Call<VerifyTokenResponse> verifyToken(@Field("user_id") String userId, @Field("token") String token, @Field("value_token") String valueToken);

    /* reader */
    @FormUrlEncoded
    @POST("api/reader/current_token")
    Call<UploadReaderInfo> getCurrentToken(@Field("user_id") String userId, @Field("token") String token);

    /**
     * This and the next two take their fields as a map, so the caller chooses the keys; all three
     * reply with UploadReaderInfo.
     */
    @FormUrlEncoded
    @POST("api/reader/machine_type")
    Call<UploadReaderInfo> getMachineType(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("api/reader/upload")
    Call<UploadReaderInfo> uploadReaderData(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("api/reader/transaction")
    Call<UploadReaderInfo> uploadReaderTrandsation(@FieldMap Map<String, String> map);

    /**
     * The reply here is the generic NormalResponse, not UploadReaderInfo like the reader calls
     * above.
     */
    @FormUrlEncoded
    @POST("api/check_machine")
    Call<NormalResponse> uploadCheckMachine(@FieldMap Map<String, String> map);

    /* account */
    @FormUrlEncoded
    @POST("api/main_accounts")
    Call<ChangeAccountResponse> getMainAccount(@Field("user_id") String userId, @Field("token") String token);

    @FormUrlEncoded
    @POST("api/location")
    Call<LocationResponse> getLocation(@Field("user_id") String userId, @Field("token") String token);

    @FormUrlEncoded
    @POST("api/ad_level")
    Call<AdLevel> getAdLevel(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("api/account_info")
    Call<AccountInfoResponse> getAccountInfo(@Field("user_id") String userId, @Field("token") String token);

    @FormUrlEncoded
    @POST("api/new_message")
    Call<NewMessageResponse> getNewMessage(@Field("user_id") String userId, @Field("token") String token, @Field("update_time") String updateTime);

    @FormUrlEncoded
    @POST("api/pptc_version")
    Call<PolicyVersionResponse> getPPTCversion(@Field("user_id") String userId, @Field("token") String token);

    /**
     * operation and invite_id go along with the sign-in fields; the reply reuses
     * ValidateUserResponse.
     */
    @FormUrlEncoded
    @POST("api/invite_operation")
    Call<ValidateUserResponse> sendInviteOperation(@Field("user_id") String userId, @Field("token") String token,
                                                   @Field("invite_id") String inviteId, @Field("operation") String operation);

    /**
     * token is a named field and the map adds the rest; if the map also holds a token key,
     * Retrofit sends that field twice.
     */
    @FormUrlEncoded
    @POST("api/select_language")
    Call<SelectLanguageResponse> selectLanguageRequest(@Field("token") String token, @FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("api/validate_user")
    Call<ValidateUserResponse> validateUser(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("api/languages")
    Call<LanguageResponse> checkLanguage(@Field("user_id") String userId, @Field("token") String token);

    /* history screen, through ServiceGenerator's Rx client */
    @FormUrlEncoded
    @POST("api/points_history")
    Observable<HistoryPoints> getPointsHistory(@Field("washboard_key") String washboardKey, @Field("account_number") String accountNumber,
                                               @Field("token") String token, @Field("filter_type") String filterType, @Field("page") String page,
                                               @Field("page_size") String pageSize, @Field("sub_account_number") String subAccountNumber);

    /**
     * The items in the reply compare equal by apply_id alone.
     */
    @FormUrlEncoded
    @POST("api/check_invite")
    Call<CheckInviteResponse> checkInvite(@Field("user_id") String userId, @Field("token") String token);
}
