package com.evvolin.kiosoft2.api.data;

import com.google.gson.annotations.SerializedName;

/**
 * Whether the location shows StartApp ads, and at which level ("Low", "Medium", "High").
 */
public class AdLevel {
    private int status;
    /**
     * The JSON key is start_app_ad; the Java field name can change only while this annotation
     * keeps that key.
     */
    @SerializedName("start_app_ad")
    private String startAppAD;
    private String startAppLevel;

    public int getStatus() {
        return status;
    }

    public String getStartAppAD() {
        return startAppAD;
    }

    public String getStartAppLevel() {
        return startAppLevel;
    }
}
