package com.evvolin.kiosoft2.models;

/**
 * The reply to a coin collection report.
 */
public class CoinCollectionResponse {
}
