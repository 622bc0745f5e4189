package com.evvolin.kiosoft2.responseModels;

/**
 * The outcome of the account's automatic refill.
 */
public class AutoRefillResponse {
    public int status;
    public String message;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
