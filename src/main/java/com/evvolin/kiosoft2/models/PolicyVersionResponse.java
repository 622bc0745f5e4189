/*
 * Carries the policy-version reply; both versions arrive as strings, so comparing them is left to
 * the caller.
 */
package com.evvolin.kiosoft2.models;

/**
 * The current privacy policy and terms versions.
 */
public class PolicyVersionResponse {
    public int status;
    public String privacyVersion;
    public String termsVersion;

    public int getStatus() {
        return status;
    }

    public String getPrivacyVersion() {
        return privacyVersion;
    }

    public String getTermsVersion() {
        return termsVersion;
    }
}
