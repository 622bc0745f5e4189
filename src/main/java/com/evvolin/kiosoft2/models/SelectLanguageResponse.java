package com.evvolin.kiosoft2.models;

/**
 * The reply to the user's language choice.
 */
public class SelectLanguageResponse {
}
