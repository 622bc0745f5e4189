/*
 * Holds the pending-invite reply, whose items compare by apply_id alone.
 */
package com.evvolin.kiosoft2.models;

import java.util.List;

/**
 * The invitations to share a main account that wait for this user's answer.
 */
public class CheckInviteResponse {
    public int status;
    public List<DataBean> data;

    public int getStatus() {
        return status;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        public String apply_id;
        public String main_email;

        public String getApply_id() {
            return apply_id;
        }

        public String getMain_email() {
            return main_email;
        }

        /**
         * Equality and hash use only apply_id, so two entries with the same apply_id but different
         * main_email count as one in sets and list lookups; String.valueOf keeps a null apply_id
         * from throwing.
         */
        @Override
        public boolean equals(Object o) {
            return o instanceof DataBean && String.valueOf(apply_id).equals(((DataBean) o).apply_id);
        }

        @Override
        public int hashCode() {
            return String.valueOf(apply_id).hashCode();
        }
    }
}
