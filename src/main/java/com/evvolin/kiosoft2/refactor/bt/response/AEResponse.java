/*
 * Reads a reply payload whose first two bytes are a command code and whose third byte is an error
 * code, and exposes both through getters.
 */
package com.evvolin.kiosoft2.refactor.bt.response;

import android.util.Log;

import com.evvolin.kiosoft2.utils.ByteUtils;

public class AEResponse extends BluetoothResponse
{
    public byte[] cmdCode;
    public byte errorCode;

    public AEResponse(byte[] bytes)
    {
        super(bytes);
    }

    @Override
    public void checkData()
    {
        Log.e("Bluetooth_CheckData", "AE 还没有实现");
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
        // Data is the payload kept by the base class; slicing stops at index 2, so any later bytes
        // are ignored.
        byte[] data = this.Data;
        this.cmdCode = ByteUtils.subByteArray(data, 0, 2);
        this.errorCode = ByteUtils.subByteArrayForByte(data, 2);
    }
}
