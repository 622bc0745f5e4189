package com.evvolin.kiosoft2.responseModels;

/**
 * The vendor's washboard key, from the config server.
 */
public class WashboardKeyResponse {
}
