/*
 * Runs WbApiModule and ConfigApiModule calls against a BackendStandIn server, and checks the
 * Encrypt QR helpers. setUp gives the server one account with two wallets and points AppConfig at
 * it. The helpers build each encrypted request the way the activities do: encryString's output is
 * split so that its last 24 characters become a session key. That key, prefixed with "FF" and the
 * epoch seconds, is RSA-encrypted under the saved public key. Replies are decrypted with the same
 * session key. await blocks on each Retrofit callback by idling the Robolectric main looper, so
 * every server call returns before the next step.
 */
package com.evvolin.kiosoft2.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.evvolin.kiosoft2.api.data.AccountBalance;
import com.evvolin.kiosoft2.config.AppConfig;
import com.evvolin.kiosoft2.config.ConfigManager;
import com.evvolin.kiosoft2.utils.ByteUtils;
import com.evvolin.kiosoft2.utils.Encrypt;
import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import okhttp3.ResponseBody;
import okhttp3.mockwebserver.RecordedRequest;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import standin.BackendStandIn;

/** The server calls against the backend stand-in, built the way SplashActivity and MainActivity build them. */
@RunWith(RobolectricTestRunner.class)
public class WbApiModuleTest {
    private BackendStandIn server;

    @Before
    public void setUp() throws Exception {
        // The server is built with the app's AES key, so the certificate key it hands out can be
        // opened with Encrypt.aesDecode in the deduction test.
        server = new BackendStandIn(AppConfig.APP_AES_KEY).start();
        BackendStandIn.Account account = server.addAccount("4567", "tok", "user@example.com");
        account.addWallet("1", "Laundry card", 1000);
        // The second wallet has payment switched off, which the balance test reads back as the
        // list's second entry.
        account.addWallet("3", "Campus card", 500).payment = "disable";
        AppConfig.WASHBOARD_URL = server.url();
        AppConfig.USER_ID = "4567";
        AppConfig.USER_TOKEN = "tok";
        AppConfig.LOCATION_CODE = "ULN1";
        AppConfig.APP_SETTING_WALLET = "1";
        // Clears any saved key, so each test must fetch and save its own key before it sends an
        // encrypted request.
        ConfigManager.savePublicKey("");
    }

    @After
    public void tearDown() throws Exception {
        // Shuts down the server's underlying MockWebServer so each test gets a fresh port and
        // fresh account state.
        server.server.shutdown();
    }

    @Test
    public void balanceRequestIsAnsweredAndDecryptedIntoTheWalletList() throws Exception {
        // the key as MainActivity.requestClientPublicKey stores it
        JSONObject key = new JSONObject(await(cb -> WbApiModule.getClientPublicKey(cb, signIn())).body().string());
        // The server's "message" field is stored as given, with no AES step, unlike the
        // certificate key in the deduction test.
        ConfigManager.savePublicKey(key.getString("message"));

        List<AccountBalance.AccountBalanceBean> wallets = requestBalance();
        assertEquals(2, wallets.size());
        assertEquals("1", wallets.get(0).getTransType());
        // The balance comes back as a string, matching the 1000 given to wallet "1" in setUp.
        assertEquals("1000", wallets.get(0).getBalance());
        assertEquals("enable", wallets.get(0).getPayment());
        assertEquals("success", wallets.get(0).getStatus());
        assertEquals("disable", wallets.get(1).getPayment());

        // a reply can't be read with another request's key: decodeString fails the way the callers catch
        try {
            // Two separate encryString calls supply the ciphertext part and the key part, so the
            // key never matches the data, and decodeString must throw an IOException.
            Encrypt.decodeString(Encrypt.encryString("{}").substring(0, 24), Encrypt.encryString("{}").substring(24));
            fail();
        } catch (IOException expected) {
        }
        // a key the server didn't issue: error_type 2, which makes MainActivity fetch the key again
        ConfigManager.savePublicKey(Base64.encodeToString(new BackendStandIn("k").publicKeyPem().getBytes(), Base64.NO_WRAP));
        // The session key is thrown away because this reply is checked only for its error_type and
        // is never decrypted.
        Map<String, String> params = encryptedParams(balancePayload(), new String[1]);
        JSONObject reply = new JSONObject(await(cb -> WbApiModule.getNewBalance(cb, params)).body().string());
        assertEquals("2", reply.getString("error_type"));
    }

    @Test
    public void deductionThroughMachineOfflineLowersTheNextBalance() throws Exception {
        // the key as MainActivity.fetchPublicKey stores the certificate key
        JSONObject json = new JSONObject(await(cb -> WbApiModule.getCertificatePublicKey(cb, signIn())).body().string());
        String decodedKey = Encrypt.aesDecode(json.getString("message"), AppConfig.APP_AES_KEY);
        // Keeps everything up to one character past the last '-': for "KEY-----\nremark" the last
        // dash is at index 7, so substring(0, 9) keeps "KEY-----\n".
        String publicKeyWithoutRemark = decodedKey.substring(0, decodedKey.lastIndexOf("-") + 2);
        ConfigManager.savePublicKey(Base64.encodeToString(publicKeyWithoutRemark.getBytes("UTF-8"), Base64.NO_WRAP));

        JSONObject paid = deduct(250, "2024010112000011");
        assertEquals("0", paid.getString("error_type"));
        // 1000 minus the 250 just deducted leaves 750 in wallet "1", the wallet that
        // AppConfig.APP_SETTING_WALLET names.
        assertEquals("750", requestBalance().get(0).getBalance());

        assertEquals("1", deduct(250, "2024010112000011").getString("error_type")); // the same transaction again
        assertEquals("1", deduct(5000, "2024010112000012").getString("error_type")); // more than the balance
        // Neither rejected deduction changed the balance.
        assertEquals("750", requestBalance().get(0).getBalance());
    }

    @Test
    public void configCallsSendTheLanguageAsItsType() throws Exception {
        // Retrofit base URLs must end in '/', hence the added slash; the property is set before
        // ConfigApiModule is constructed, and it is cleared in finally so later tests don't
        // inherit it.
        System.setProperty("kiosoft.server.url", server.url() + "/");
        try {
            new ConfigApiModule();
            // Each row is a language and the lang_type expected for it; "de" expects the parameter
            // to be absent, which queryParameter reports as null.
            String[][] cases = {{"en", "1"}, {"fr", "2"}, {"es", "5"}, {"de", null}};
            for (String[] c : cases) {
                AppConfig.CURRENT_LANGUAGE = c[0];
                // The callback is empty because only the request the server recorded is checked,
                // not the reply.
                ConfigApiModule.getVendorId(new Callback<com.evvolin.kiosoft2.responseModels.VendorIdResponse>() {
                    public void onResponse(Call<com.evvolin.kiosoft2.responseModels.VendorIdResponse> call, Response<com.evvolin.kiosoft2.responseModels.VendorIdResponse> r) { }
                    public void onFailure(Call<com.evvolin.kiosoft2.responseModels.VendorIdResponse> call, Throwable t) { }
                });
                // takeRequest waits up to 10 seconds; if no request arrives it returns null, and
                // the next line then fails with a NullPointerException.
                RecordedRequest request = server.server.takeRequest(10, TimeUnit.SECONDS);
                assertEquals(c[1], request.getRequestUrl().queryParameter("lang_type"));
            }
        } finally {
            System.clearProperty("kiosoft.server.url");
        }
    }

    @Test
    public void qrCodeDecryptsWhatQrCodeEncryptMade() {
        String json = "{\"sn\":\"SN1\",\"vp\":\"250\",\"se\":\"1\",\"ui\":\"4567\",\"ts\":\"1700000000\"}";
        String qr = Encrypt.QRCodeEncrypt("SN1", "V1", json);
        String hex = Encrypt.QRCodeDecrypt("V1", qr);
        assertEquals(json, new String(ByteUtils.hexStringToByteArray(hex), StandardCharsets.UTF_8));
        // Decrypting with vendor key "V2" must not give the same hex as the matching key "V1".
        assertFalse(hex.equals(Encrypt.QRCodeDecrypt("V2", qr))); // another vendor's key
        // A bracketed machine label is not a QR code, and QRCodeDecrypt returns an empty string
        // for it.
        assertEquals("", Encrypt.QRCodeDecrypt("V1", "<W123>")); // a machine label, not a code
    }

    private static Map<String, String> signIn() {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", AppConfig.USER_ID);
        params.put("token", AppConfig.USER_TOKEN);
        return params;
    }

    /** SplashActivity.requestWalletBalance's payload. */
    private static String balancePayload() {
        // Left-pads the user id with zeros to 12 characters, so "4567" becomes "000000004567".
        String account_number = AppConfig.USER_ID;
        while (account_number.length() < 12) {
            account_number = "0" + account_number;
        }
        Map<String, String> data = new HashMap<>();
        data.put("trans_type", "0");
        data.put("account_number", account_number);
        data.put("card_number", "");
        data.put("uln", AppConfig.LOCATION_CODE);
        // A fixed uuid is enough here because the balance call is never checked for repeats.
        data.put("uuid", "2024010112000000");
        return JSON.toJSONString(data);
    }

    /** The encrypted request both activities send: payload, RSA-wrapped session key, sign-in. */
    private static <V> Map<String, V> encryptedParams(String payload, String[] sessionKey) throws Exception {
        // Every use of encryString yields one string whose last 24 characters serve as the session
        // key and whose remainder is sent as encryption_data.
        String data_check = Encrypt.encryString(payload);
        // The session key goes back to the caller through the one-element array, the only way to
        // decrypt the reply later.
        sessionKey[0] = data_check.substring(data_check.length() - 24);
        // Decodes the Base64 key, strips line breaks, then cuts 26 leading and 24 trailing
        // characters, the lengths of a PEM public key's header and footer lines, leaving only the
        // key body for RsaEncrypt.
        String pub_key_pkcs8 = new String(Base64.decode(AppConfig.USER_PUBLIC_KEY, Base64.NO_WRAP));
        pub_key_pkcs8 = pub_key_pkcs8.replaceAll("(\\\r\\\n|\\\r|\\\n|\\\n\\\r)", "");
        pub_key_pkcs8 = pub_key_pkcs8.substring(26, pub_key_pkcs8.length() - 24);
        // For example "FF" + "1700000000" + the 24-character session key, RSA-encrypted as
        // trans_conditions.
        String arrtext = "FF" + System.currentTimeMillis() / 1000 + sessionKey[0];
        Map<String, Object> params = new HashMap<>();
        params.put("user_id", AppConfig.USER_ID);
        params.put("encryption_data", data_check.substring(0, data_check.length() - 24));
        params.put("trans_conditions", Encrypt.RsaEncrypt(arrtext, pub_key_pkcs8));
        params.put("token", AppConfig.USER_TOKEN);
        // The unchecked cast lets requestBalance take a Map<String, String> and deduct a
        // Map<String, Object> from the same helper; every value put is a String, so either view
        // reads correctly.
        @SuppressWarnings("unchecked") Map<String, V> typed = (Map<String, V>) params;
        return typed;
    }

    private static List<AccountBalance.AccountBalanceBean> requestBalance() throws Exception {
        String[] aesIV = new String[1];
        Map<String, String> params = encryptedParams(balancePayload(), aesIV);
        JSONObject result2 = new JSONObject(await(cb -> WbApiModule.getNewBalance(cb, params)).body().string());
        // The reply's message can only be read with the session key of the request that produced
        // it.
        String userdate = Encrypt.decodeString(result2.getString("message"), aesIV[0]);
        return new Gson().fromJson(userdate, AccountBalance.class).getAccountBalance();
    }

    /** MainActivity's Bluetooth deduction (an Object map); the reply's message decrypted when paid. */
    private static JSONObject deduct(int amount, String randomNumber) throws Exception {
        Map<String, Object> itemMap = new HashMap<>();
        itemMap.put("account_number", AppConfig.USER_ID);
        itemMap.put("amount", amount);
        itemMap.put("app_trans_datetime", "2024-01-01 12:00:00");
        itemMap.put("uln", AppConfig.LOCATION_CODE);
        itemMap.put("bluetooth", "W123");
        itemMap.put("random_number", randomNumber);
        itemMap.put("sign_sub_account", 0);
        itemMap.put("trans_type", AppConfig.APP_SETTING_WALLET);
        itemMap.put("supplement_trans_id", "");
        String[] statusText = new String[1];
        Map<String, Object> params2 = encryptedParams(JSON.toJSONString(itemMap), statusText);
        // machineOffline takes the Object map built from this payload, as the Bluetooth deduction
        // sends it.
        JSONObject jsonResult = new JSONObject(await(cb -> WbApiModule.machineOffline(cb, params2)).body().string());
        // Only a paid reply (error_type "0") carries an encrypted message to check; rejected
        // replies are returned as they are.
        if (jsonResult.getString("error_type").equals("0")) {
            JSONObject message = new JSONObject(Encrypt.decodeString(jsonResult.getString("message"), statusText[0]));
            assertTrue(message.has("primary_id"));
        }
        return jsonResult;
    }

    /** Sends a call and idles the main looper until its callback ran. */
    private static Response<ResponseBody> await(Consumer<Callback<ResponseBody>> call) throws Exception {
        // One-element arrays let the anonymous callback hand its result back to this method.
        Response<ResponseBody>[] response = new Response[1];
        Throwable[] failure = new Throwable[1];
        call.accept(new Callback<ResponseBody>() {
            public void onResponse(Call<ResponseBody> c, Response<ResponseBody> r) {
                response[0] = r;
            }

            public void onFailure(Call<ResponseBody> c, Throwable t) {
                failure[0] = t;
            }
        });
        long deadline = System.currentTimeMillis() + 10000;
        // Android Retrofit delivers callbacks on the main looper, which Robolectric runs only when
        // idled, so the loop idles it every 10 ms until a result arrives or 10 seconds pass.
        while (response[0] == null && failure[0] == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // A transport failure fails the test here; on timeout both stay null and the code check
        // throws a NullPointerException.
        assertNull(failure[0]);
        assertEquals(200, response[0].code());
        return response[0];
    }
}
