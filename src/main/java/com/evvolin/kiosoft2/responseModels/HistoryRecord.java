/*
 * Carries a status and a list of entries read through getters.
 */
package com.evvolin.kiosoft2.responseModels;

import java.util.List;

/**
 * The account's latest transactions, newest first.
 */
public class HistoryRecord {
    private int status;
    private List<SubBean> data;

    public int getStatus() {
        return status;
    }

    public List<SubBean> getData() {
        return data;
    }

    /**
     * Each entry keeps only transaction_time, as the server's unparsed string.
     */
    public static class SubBean {
        private String transaction_time;

        public String getTransaction_time() {
            return transaction_time;
        }
    }
}
