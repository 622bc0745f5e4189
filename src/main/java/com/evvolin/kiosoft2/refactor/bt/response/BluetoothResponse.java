package com.evvolin.kiosoft2.refactor.bt.response;

/**
 * A reader's answer to one command: two ASCII command bytes, an error byte, then the command's
 * fields. Each subclass reads its fields from Data in initialize().
 */
public abstract class BluetoothResponse {
    public byte[] Data;

    public BluetoothResponse(byte[] bytes) {
        this.Data = bytes;
        // initialize() runs from this constructor, before the subclass's field initializers. A
        // subclass field with an initializer overwrites whatever initialize() set in it.
        initialize();
    }

    public abstract void checkData();

    public abstract byte[] getCmdCode();

    public abstract void initialize();

    /**
     * The length of the tag list at offset: its length byte and the bytes it counts, cut at the
     * end of the data. 0 when offset is past the end.
     */
    public int getTLVLength(byte[] data, int offset) {
        if (offset >= data.length) {
            return 0;
        }
        // The length byte is read as 0..255. With data.length 10 and offset 5: a length byte of 3
        // gives 4, and 0x10 gives min(17, 5) = 5.
        return Math.min(1 + (data[offset] & 0xFF), data.length - offset);
    }
}
