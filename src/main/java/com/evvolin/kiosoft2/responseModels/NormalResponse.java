package com.evvolin.kiosoft2.responseModels;

/**
 * A plain status reply.
 */
public class NormalResponse {
}
