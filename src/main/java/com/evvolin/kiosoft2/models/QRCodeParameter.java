package com.evvolin.kiosoft2.models;

/**
 * What the app's QR code hands the reader (as JSON): the machine's sn, vp and se, the user and
 * the session.
 */
public class QRCodeParameter {
    /**
     * Written only by the constructor. The field names become the JSON keys, so renaming one
     * changes what the reader receives.
     */
    private String sn;
    private String vp;
    private String se;
    private String userId;
    private String sessionId;

    public QRCodeParameter(String sn, String vp, String se, String userId, String sessionId) {
        this.sn = sn;
        this.vp = vp;
        this.se = se;
        this.userId = userId;
        this.sessionId = sessionId;
    }
}
