package com.evvolin.kiosoft2.RoomStatus;

import android.content.Context;

/**
 * Counts down the cycles for their notifications; holds the application context it runs in.
 */
public class NotificationCountdown {
    private final Context context;

    public NotificationCountdown(Context context) {
        // Set once here and never reassigned.
        this.context = context;
    }
}
