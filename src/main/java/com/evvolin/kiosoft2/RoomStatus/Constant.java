package com.evvolin.kiosoft2.RoomStatus;

/**
 * Portal paths and versions of the privacy policy and terms pages.
 */
public class Constant {
    // Appended to AppConfig.WASHBOARD_URL, then the language: "english", "french" or "spanish".
    public static String PP_URL = "/privacy_terms_web/privacy_policy?language=";
    /**
     * Built the same way as PP_URL: base URL first, language last.
     */
    public static String TC_URL = "/privacy_terms_web/terms_and_conditions?language=";
    // The first portal version that serves these pages.
    public static String pp_tc_WBVersion = "2.3.8.0";
}
