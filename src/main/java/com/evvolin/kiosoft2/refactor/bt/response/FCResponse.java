/*
 * Reads a reply payload whose two leading bytes form the command code and whose third byte is the
 * error code, exposing both through getters.
 */
package com.evvolin.kiosoft2.refactor.bt.response;

import android.util.Log;

import com.evvolin.kiosoft2.utils.ByteUtils;

public class FCResponse extends BluetoothResponse
{
    public byte[] cmdCode;
    public byte errorCode;

    public FCResponse(byte[] bytes)
    {
        super(bytes);
    }

    @Override
    public void checkData()
    {
        Log.e("Bluetooth_CheckData", "FC 还没有实现");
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

    @Override
    public void initialize()
    {
        this.cmdCode = new byte[0];
        this.errorCode = 0;
        // The payload comes from the base class's Data; only indices 0 to 2 are read, and any
        // trailing bytes are ignored.
        byte[] data = this.Data;
        this.cmdCode = ByteUtils.subByteArray(data, 0, 2);
        this.errorCode = ByteUtils.subByteArrayForByte(data, 2);
    }
}
