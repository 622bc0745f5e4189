package com.evvolin.kiosoft2.models;

/**
 * The reply to the user's language choice.
 */
public class SelectLanguageResponse {
    public int status;
    /**
     * The server's text, null when the key is absent.
     */
    public String message;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
