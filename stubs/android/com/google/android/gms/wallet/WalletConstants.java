package com.google.android.gms.wallet;

/**
 * Stand-in for Google Pay's WalletConstants: the environment values.
 */
public final class WalletConstants {
    public static final int ENVIRONMENT_PRODUCTION = 1;
    public static final int ENVIRONMENT_TEST = 3;
}
