package com.evvolin.kiosoft2.models;

/**
 * The reply to a registration or invite request.
 */
public class ValidateUserResponse {
}
