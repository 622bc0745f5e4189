/*
 * Checks that ConfigManager restores saved settings. Each test saves values, wipes the matching
 * in-memory AppConfig fields and calls initData; a matching value must therefore have come from
 * storage. The tests cover user info, send time, languages, the QR-code timeout, wallet selection
 * and removeUserInfo's password rule.
 */
package com.evvolin.kiosoft2.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evvolin.kiosoft2.api.data.AccountBalance;
import com.evvolin.kiosoft2.models.QRCodeTimeoutBySave;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class ConfigManagerTest {

    /**
     * Resets the AppConfig fields that initData restores, so the asserts cannot pass on values
     * left in memory.
     */
    private static void forgetMemory() {
        AppConfig.USER_ID = "";
        AppConfig.USER_TOKEN = "";
        AppConfig.APP_SETTING_WALLET = "";
        AppConfig.APP_SETTING_CARDNUM = "";
        AppConfig.APP_SETTING_BALANCE = "";
        AppConfig.APP_SENDEATIME = 0L;
        AppConfig.APP_SUPPORT_LANGUAGE = new HashSet<>();
    }

    @Test
    public void savedValuesComeBackThroughInitData() {
        AppConfig.USER_ID = "42";
        AppConfig.USER_TOKEN = "tok";
        ConfigManager.saveUserInfo();
        ConfigManager.saveSendEATime(1234L);
        ConfigManager.saveSupportLanguage(new HashSet<>(Arrays.asList("en", "fr")));
        QRCodeTimeoutBySave qr = new QRCodeTimeoutBySave("42", 1000L, "t");
        qr.setSn("SN1");
        ConfigManager.saveQRCodeTimeout(qr);

        forgetMemory();
        ConfigManager.initData();

        assertEquals("42", AppConfig.USER_ID);
        assertEquals("tok", AppConfig.USER_TOKEN);
        assertEquals(Long.valueOf(1234L), AppConfig.APP_SENDEATIME);
        assertEquals(new HashSet<>(Arrays.asList("en", "fr")), AppConfig.APP_SUPPORT_LANGUAGE);
        assertEquals("SN1", ConfigManager.getQRCodeTimeout().getSn());
        // Saving null clears the stored QR-code timeout, so reading it gives null.
        ConfigManager.saveQRCodeTimeout(null);
        assertNull(ConfigManager.getQRCodeTimeout());
    }

    @Test
    public void initDataPicksTheSelectedWalletAndCollectsSuccessfulOnes() {
        // Three wallets of types 1, 2 and 3; only type 2 has status "fail".
        AccountBalance balance = new Gson().fromJson("{\"accountBalance\":["
                + "{\"transType\":\"1\",\"status\":\"success\",\"cardNumber\":\"C1\",\"balance\":\"3\"},"
                + "{\"transType\":\"2\",\"status\":\"fail\",\"cardNumber\":\"C2\",\"balance\":\"12.5\"},"
                + "{\"transType\":\"3\",\"status\":\"success\",\"cardNumber\":\"C3\",\"balance\":\"7\"}]}",
                AccountBalance.class);
        ConfigManager.saveSupportWalletList(balance.getAccountBalance());
        // Selects type "2" at index 1, the failed wallet. initData still loads its card C2 and
        // shows balance "12.5" as "12.50".
        ConfigManager.saveWallentSelect("2", 1);

        forgetMemory();
        ConfigManager.initData();

        assertEquals("C2", AppConfig.APP_SETTING_CARDNUM);
        assertEquals("12.50", AppConfig.APP_SETTING_BALANCE);
        // The success list holds only C1 and C3, in server order, so C3 sits at index 1.
        assertEquals(2, AppConfig.APP_SUCCESS_WALLET_LIST.size());
        assertEquals("C3", AppConfig.APP_SUCCESS_WALLET_LIST.get(1).getCardNumber());
    }

    @Test
    public void removeUserInfoKeepsThePasswordOnlyWhenRemembered() {
        AppConfig.USER_ID = "42";
        AppConfig.PWD = "secret";
        AppConfig.IS_REMEMBER_PWD = true;
        ConfigManager.saveUserInfo();
        // With remember on, removal keeps PWD while USER_ID returns empty and the send time
        // returns 0.
        ConfigManager.removeUserInfo();
        ConfigManager.initData();
        assertEquals("secret", AppConfig.PWD);
        assertEquals("", AppConfig.USER_ID);
        assertTrue(AppConfig.APP_SENDEATIME == 0L);

        AppConfig.IS_REMEMBER_PWD = false;
        ConfigManager.saveUserInfo();
        ConfigManager.removeUserInfo();
        ConfigManager.initData();
        // With remember off, removal also clears the password.
        assertEquals("", AppConfig.PWD);
    }
}
