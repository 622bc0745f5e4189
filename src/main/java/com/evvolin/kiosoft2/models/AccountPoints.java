/*
 * A read-only points reply with no setters, so only deserialization fills the two counts.
 */
package com.evvolin.kiosoft2.models;

/**
 * The account's loyalty points.
 */
public class AccountPoints {
    private int points;
    private int redeem_points;

    public int getPoints() {
        return points;
    }

    public int getRedeem_points() {
        return redeem_points;
    }
}
