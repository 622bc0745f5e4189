package com.evvolin.kiosoft2.models;

/**
 * The row kept at the end of the history list (where the banner ad sits).
 */
public class HistoryFootholder {
}
