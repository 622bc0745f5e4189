/*
 * A status and two strings, shellKey and shellKeyEncrypt, exposed through getters without
 * conversion.
 */
package com.evvolin.kiosoft2.responseModels;

/**
 * The reader's shell key.
 */
public class ShellKeyResponse {
    public int status;
    public String shellKey;
    public String shellKeyEncrypt;

    public int getStatus() {
        return status;
    }

    public String getShellKey() {
        return shellKey;
    }

    public String getShellKeyEncrypt() {
        return shellKeyEncrypt;
    }
}
