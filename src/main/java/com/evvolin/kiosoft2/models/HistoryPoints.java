/*
 * Maps one page of the points-history reply: transactions and the user's sub-accounts arrive as
 * lists, with total as a separate count. Every value except total is a string, amounts included,
 * so callers parse numbers themselves.
 */
package com.evvolin.kiosoft2.models;

import java.util.List;

/**
 * One page of the transaction history, with the user's sub-accounts.
 */
public class HistoryPoints {
    private List<TransactionsBean> transactions;
    private List<sub_listBean> sub_list;
    private int total;

    public List<TransactionsBean> getTransactions() {
        return transactions;
    }

    public List<sub_listBean> getSub_list() {
        return sub_list;
    }

    public int getTotal() {
        return total;
    }

    public static class TransactionsBean {
        private String trans_type;
        private String primary_id;
        private String amount; // cents
        private String machine;
        private String sub_account_number;
        private String transaction_time;

        /**
         * trans_type is the only field with a setter, so the caller can relabel a row after
         * parsing; everything else stays as received.
         */
        public void setTrans_type(String trans_type) {
            this.trans_type = trans_type;
        }

        public String getTrans_type() {
            return trans_type;
        }

        public String getPrimary_id() {
            return primary_id;
        }

        public String getAmount() {
            return amount;
        }

        public String getMachine() {
            return machine;
        }

        public String getSub_account_number() {
            return sub_account_number;
        }

        public String getTransaction_time() {
            return transaction_time;
        }
    }

    /**
     * A sub-account row; its sub_account_number matches the field of the same name in
     * TransactionsBean.
     */
    public static class sub_listBean {
        private String sub_account_number;
        private String sub_email;

        public String getSub_account_number() {
            return sub_account_number;
        }

        public String getSub_email() {
            return sub_email;
        }
    }
}
