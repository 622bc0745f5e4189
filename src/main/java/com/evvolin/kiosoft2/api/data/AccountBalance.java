/*
 * Holds the list of wallets from the balance response; there are no setters, so the values are
 * only read.
 */
package com.evvolin.kiosoft2.api.data;

import java.io.Serializable;
import java.util.List;

/**
 * The account's wallets, as the balance request returns them.
 */
public class AccountBalance {
    private List<AccountBalanceBean> accountBalance;

    public List<AccountBalanceBean> getAccountBalance() {
        return accountBalance;
    }

    /**
     * Serializable, so a wallet can be put into an Intent or Bundle extra. All values, balance
     * included, are strings that callers must parse.
     */
    public static class AccountBalanceBean implements Serializable {
        private String transType;
        private String name;
        private String status;
        private String payment;
        private String cardNumber;
        private String balance;

        public String getTransType() {
            return transType;
        }

        public String getName() {
            return name;
        }

        public String getStatus() {
            return status;
        }

        public String getPayment() {
            return payment;
        }

        public String getCardNumber() {
            return cardNumber;
        }

        public String getBalance() {
            return balance;
        }
    }
}
