package com.evvolin.kiosoft2.models;

/**
 * The JSON in a machine's QR code: sn = the reader's serial number, vp = the price, se = the
 * session, bt = the reader's Bluetooth name.
 */
public class QRCodeResponse {
    /**
     * Every value stays a string, vp included; a key missing from the code leaves its field null.
     */
    private String sn;
    private String vp;
    private String se;
    private String bt;

    public String getSn() {
        return sn;
    }

    public String getVp() {
        return vp;
    }

    public String getSe() {
        return se;
    }

    public String getBt() {
        return bt;
    }
}
