/*
 * Reads a reply payload with a two-byte command code, a one-byte error code and, for longer
 * payloads, a reader shell key and a reader serial number, which otherwise stay empty.
 */
package com.evvolin.kiosoft2.refactor.bt.response;

import android.util.Log;

import com.evvolin.kiosoft2.utils.ByteUtils;

public class CSResponse extends BluetoothResponse
{
    public byte[] cmdCode;
    public byte errorCode;
    public byte[] readerShellKey;
    public byte[] readerSn;

    public CSResponse(byte[] bytes)
    {
        super(bytes);
    }

    @Override
    public void checkData()
    {
        Log.e("Bluetooth_CheckData", "CS 还没有实现");
    }

    @Override
    public byte[] getCmdCode()
    {
        return this.cmdCode;
    }

    public byte getErrorCode()
    {
        return this.errorCode;
    }

    public byte[] getReader_SN()
    {
        return this.readerSn;
    }

    public byte[] getReader_Shell_key()
    {
        return this.readerShellKey;
    }

    @Override
    public void initialize()
    {
        this.cmdCode = new byte[0];
        this.errorCode = 0;
        this.readerShellKey = new byte[0];
        this.readerSn = new byte[0];
        byte[] data = this.Data;
        this.cmdCode = ByteUtils.subByteArray(data, 0, 2);
        this.errorCode = ByteUtils.subByteArrayForByte(data, 2);
        // A 22-byte payload yields the 19-byte key from index 3 up to 22. The 16-byte serial, from
        // 22 up to 38, needs 38 bytes, so a 30-byte payload gives a key and an empty serial.
        if (data.length >= 22)
        {
            this.readerShellKey = ByteUtils.subByteArray(data, 3, 22);
            if (data.length >= 38)
                this.readerSn = ByteUtils.subByteArray(data, 22, 38);
        }
    }
}
