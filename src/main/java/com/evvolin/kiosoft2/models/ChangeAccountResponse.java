package com.evvolin.kiosoft2.models;

import java.util.List;

/**
 * The main accounts the user may pay for as a sub-account.
 */
public class ChangeAccountResponse {
    /**
     * Left null when the reply has no data key; check before iterating.
     */
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String email;
        /**
         * Matches the main_id field that the token calls take.
         */
        private String main_id;

        public String getEmail() {
            return email;
        }

        public String getMain_id() {
            return main_id;
        }
    }
}
