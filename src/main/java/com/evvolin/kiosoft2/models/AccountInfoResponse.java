/*
 * Carries the account-info reply; its public fields can be read directly or through the matching
 * getters, which add nothing.
 */
package com.evvolin.kiosoft2.models;

/**
 * The signed-in account's details.
 */
public class AccountInfoResponse {
    public int status;
    public String userId;
    public String email;
    public String language;

    public int getStatus() {
        return status;
    }

    public String getUserId() {
        return userId;
    }

    public String getEmail() {
        return email;
    }

    public String getLanguage() {
        return language;
    }
}
