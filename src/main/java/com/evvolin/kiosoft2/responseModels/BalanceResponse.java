/*
 * A status code and the balance, which is kept as a String rather than a number.
 */
package com.evvolin.kiosoft2.responseModels;

/**
 * A wallet balance (cents).
 */
public class BalanceResponse {
    public int status;
    public String balance;

    public int getStatus() {
        return status;
    }

    public String getBalance() {
        return balance;
    }
}
