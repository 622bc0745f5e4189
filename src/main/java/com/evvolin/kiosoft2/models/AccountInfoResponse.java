package com.evvolin.kiosoft2.models;

/**
 * The signed-in account's details.
 */
public class AccountInfoResponse {
}
