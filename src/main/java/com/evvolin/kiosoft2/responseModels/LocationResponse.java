package com.evvolin.kiosoft2.responseModels;

import java.io.Serializable;

/**
 * The user's location, with its laundry rooms.
 */
public class LocationResponse {

    public static class Room implements Serializable {
    }
}
