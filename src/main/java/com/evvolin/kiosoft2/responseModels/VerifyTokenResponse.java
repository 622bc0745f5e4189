package com.evvolin.kiosoft2.responseModels;

/**
 * The server's verdict on a value token the reader returned.
 */
public class VerifyTokenResponse {
    public int status;
    /**
     * This field stays null unless the reply carries a message.
     */
    public String message;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
