package com.evvolin.kiosoft2.responseModels;

/**
 * The vendor's washboard and value URLs, from the config server.
 */
public class WashboardUrlResponse {
}
