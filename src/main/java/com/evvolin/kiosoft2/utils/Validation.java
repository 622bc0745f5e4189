package com.evvolin.kiosoft2.utils;

import android.text.TextUtils;
import android.util.Patterns;

/**
 * Checks of what the user types into the forms.
 */
public class Validation {

    /** A plain e-mail address: name@domain.tld. */
    public static boolean isValidEmail(String email) {
        // TextUtils.isEmpty rejects null and "" before the pattern runs; the whole string must
        // match, not just part of it.
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
