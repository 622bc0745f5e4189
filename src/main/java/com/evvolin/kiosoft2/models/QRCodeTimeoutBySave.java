/*
 * Records a shown payment QR code and the window in which it stays valid, and is Serializable so
 * the object can be stored and restored. The constructor fixes the window from the start time; the
 * code fields are set afterwards.
 */
package com.evvolin.kiosoft2.models;

import java.io.Serializable;

/**
 * A payment QR code that was shown and is kept until it times out.
 */
public class QRCodeTimeoutBySave implements Serializable {
    /**
     * A static, non-final Long that is read at construction: 15 * 60 * 1000 = 900000 ms, so a
     * start of 1000 gives a timeoutEnd of 901000.
     */
    public static Long TIMEOUT = 15 * 60 * 1000L;//二维码有效期15分钟

    private String userId;
    private long timeoutStart;
    private long timeoutEnd;
    private String transactionTime;
    private String sn;
    private String vp;
    private String se;
    private String ts;

    public QRCodeTimeoutBySave(String userId, long timeoutStart, String transactionTime) {
        this.userId = userId;
        this.timeoutStart = timeoutStart;
        this.timeoutEnd = timeoutStart + TIMEOUT;
        this.transactionTime = transactionTime;
    }

    public long getTimeoutStart() {
        return timeoutStart;
    }

    public String getTransactionTime() {
        return transactionTime;
    }

    /**
     * Overrides the end set by the constructor; there is no getter, so the value shows only in
     * toString and in the serialized form.
     */
    public void setTimeoutEnd(long timeoutEnd) {
        this.timeoutEnd = timeoutEnd;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getVp() {
        return vp;
    }

    public void setVp(String vp) {
        this.vp = vp;
    }

    public String getSe() {
        return se;
    }

    public void setSe(String se) {
        this.se = se;
    }

    public String getTs() {
        return ts;
    }

    public void setTs(String ts) {
        this.ts = ts;
    }

    @Override
    public String toString() {
        return "QRCodeTimeoutBySave{userId='" + userId + "', timeoutStart=" + timeoutStart
                + ", timeoutEnd=" + timeoutEnd + ", transactionTime='" + transactionTime
                + "', sn='" + sn + "', vp='" + vp + "', se='" + se + "', ts='" + ts + "'}";
    }
}
