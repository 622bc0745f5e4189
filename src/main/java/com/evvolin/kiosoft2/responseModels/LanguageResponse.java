package com.evvolin.kiosoft2.responseModels;

/**
 * The languages the vendor supports ("english", "french", "spanish").
 */
public class LanguageResponse {
    /**
     * This field has no default, so it is null when the reply has no lang.
     */
    private String[] lang;

    public String[] getLang() {
        return lang;
    }
}
