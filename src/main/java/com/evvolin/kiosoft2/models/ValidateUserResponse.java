package com.evvolin.kiosoft2.models;

/**
 * The reply to a registration or invite request.
 */
public class ValidateUserResponse {
    /**
     * Shared by validateUser and sendInviteOperation, so a change here affects both calls.
     */
    public int status;
    public String message;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
