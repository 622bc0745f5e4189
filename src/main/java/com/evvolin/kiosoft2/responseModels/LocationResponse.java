/*
 * Holds a status and the location's code and name as public fields with getters.
 */
package com.evvolin.kiosoft2.responseModels;

import java.io.Serializable;

/**
 * The user's location, with its laundry rooms.
 */
public class LocationResponse {
    public int status;
    public String locationCode;
    public String locationName;

    public int getStatus() {
        return status;
    }

    public String getLocationCode() {
        return locationCode;
    }

    public String getLocationName() {
        return locationName;
    }

    /**
     * Room has no fields; implementing Serializable lets it be put in a Bundle or Intent extra.
     */
    public static class Room implements Serializable {
    }
}
