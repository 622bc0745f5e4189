package com.evvolin.kiosoft2.models;

/**
 * The reply of the reader calls: machine type, upload token.
 */
public class UploadReaderInfo {
    private int status;
    /**
     * status and status_code are separate keys; each stays 0 when its key is absent.
     */
    private int status_code;
    private int machine_type;
    private String token;

    public int getStatus() {
        return status;
    }

    public int getMachine_type() {
        return machine_type;
    }

    public int getStatus_code() {
        return status_code;
    }

    public String getToken() {
        return token;
    }
}
