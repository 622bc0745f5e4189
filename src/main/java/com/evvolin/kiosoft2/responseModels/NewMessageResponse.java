package com.evvolin.kiosoft2.responseModels;

/**
 * The announcements newer than the given time.
 */
public class NewMessageResponse {
}
