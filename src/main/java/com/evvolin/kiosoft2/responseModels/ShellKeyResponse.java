package com.evvolin.kiosoft2.responseModels;

/**
 * The reader's shell key.
 */
public class ShellKeyResponse {
}
