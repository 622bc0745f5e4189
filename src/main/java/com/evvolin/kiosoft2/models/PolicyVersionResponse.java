package com.evvolin.kiosoft2.models;

/**
 * The current privacy policy and terms versions.
 */
public class PolicyVersionResponse {
}
