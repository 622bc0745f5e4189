package com.evvolin.kiosoft2.responseModels;

/**
 * A value token for the reader, from the token calls.
 */
public class TokenResponse {
    public int status;
    /**
     * This field is not initialized, so it is null when a reply carries no token.
     */
    public String token;
    public String message;

    public int getStatus() {
        return status;
    }

    public String getToken() {
        return token;
    }

    public String getMessage() {
        return message;
    }
}
