/*
 * A status plus a list of DataBean entries, each holding its own update time and text.
 */
package com.evvolin.kiosoft2.responseModels;

import java.util.List;

/**
 * The announcements newer than the given time.
 */
public class NewMessageResponse {
    public int status;
    public List<DataBean> data;

    public int getStatus() {
        return status;
    }

    public List<DataBean> getData() {
        return data;
    }

    /**
     * One message; both its updateTime and its text are kept as plain strings.
     */
    public static class DataBean {
        public String updateTime;
        public String message;

        public String getUpdateTime() {
            return updateTime;
        }

        public String getMessage() {
            return message;
        }
    }
}
