/*
 * Answers which brand the build targets by comparing the fixed FLAVOR string with each brand's
 * name; callers branch on these checks.
 */
package com.evvolin.kiosoft2.utils;

/**
 * The brand this build is made for; each brand turns on its own screens and rules.
 */
public class AppDict {
    /**
     * Fixed at "cpmobile", so isCpmobile() returns true and each other check returns false;
     * changing this one string switches every check at once.
     */
    private static final String FLAVOR = "cpmobile";

    public static boolean isCoinamatic() {
        return "coinamatic".equals(FLAVOR);
    }

    public static boolean isCpmobile() {
        return "cpmobile".equals(FLAVOR);
    }

    public static boolean isPILIP() {
        return "pilip".equals(FLAVOR);
    }

    public static boolean isHercules() {
        return "hercules".equals(FLAVOR);
    }

    public static boolean isHASH() {
        return "hash".equals(FLAVOR);
    }

    public static boolean isPIERCEPAY() {
        return "piercepay".equals(FLAVOR);
    }

    public static boolean isALS() {
        return "als".equals(FLAVOR);
    }

    public static boolean isWASHCOPay() {
        return "washcopay".equals(FLAVOR);
    }

    public static boolean isWASHCLEANPay() {
        return "washcleanpay".equals(FLAVOR);
    }
}
