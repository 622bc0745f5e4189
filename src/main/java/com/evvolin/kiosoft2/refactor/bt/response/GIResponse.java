/*
 * Reads a reply payload laid out as a two-byte command code, then single bytes for the error code,
 * the mode and the machine information at indices 2, 3 and 4, each returned by a getter.
 */
package com.evvolin.kiosoft2.refactor.bt.response;

import android.util.Log;

import com.evvolin.kiosoft2.utils.ByteUtils;

public class GIResponse extends BluetoothResponse
{
    public byte[] cmdCode;
    public byte errorCode;
    public byte machineInformation;
    public byte mode;

    public GIResponse(byte[] bytes)
    {
        super(bytes);
    }

    @Override
    public void checkData()
    {
        Log.e("Bluetooth_CheckData", "GI 还没有实现");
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

    public byte getMachine_information()
    {
        return this.machineInformation;
    }

    public byte getMode()
    {
        return this.mode;
    }

    @Override
    public void initialize()
    {
        this.cmdCode = new byte[0];
        this.errorCode = 0;
        this.mode = 0;
        this.machineInformation = 0;
        byte[] data = this.Data;
        this.cmdCode = ByteUtils.subByteArray(data, 0, 2);
        this.errorCode = ByteUtils.subByteArrayForByte(data, 2);
        // No length check guards the reads at indices 3 and 4, so callers rely on a payload of at
        // least five bytes.
        this.mode = ByteUtils.subByteArrayForByte(data, 3);
        this.machineInformation = ByteUtils.subByteArrayForByte(data, 4);
    }
}
