package com.evvolin.kiosoft2.responseModels;

/**
 * A value token for the reader, from the token calls.
 */
public class TokenResponse {
}
