package com.evvolin.kiosoft2.responseModels;

/**
 * The vendor id the config server gives for the app's source.
 */
public class VendorIdResponse {
}
