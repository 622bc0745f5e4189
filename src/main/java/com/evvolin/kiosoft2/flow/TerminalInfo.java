package com.evvolin.kiosoft2.flow;

import com.evvolin.kiosoft2.utils.ByteUtils;

/**
 * What the reader of the connected machine can do, read from its VI reply (see ByteUtils for the
 * capability bytes). An empty reply supports nothing.
 */
public class TerminalInfo {
    public boolean supportBTSessionKey;
    public boolean supportCurrentNet;
    public boolean supportRSA;

    /**
     * The flags are worked out once from vi here. The fields are public, so they can still be
     * changed afterwards without going through ByteUtils.
     */
    public TerminalInfo(byte[] vi) {
        supportBTSessionKey = ByteUtils.isSupportserrionkey(vi);
        supportCurrentNet = ByteUtils.getVICapability(vi, 1, 0x02);
        supportRSA = ByteUtils.getVICapability(vi, 3, 0x08);
    }

    public boolean isSupportBTSessionKey() {
        return supportBTSessionKey;
    }

    public boolean isSupportCurrentNet() {
        return supportCurrentNet;
    }

    public boolean isSupportRSA() {
        return supportRSA;
    }
}
