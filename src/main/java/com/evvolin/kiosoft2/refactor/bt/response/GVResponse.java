/*
 * Reads a reply payload made of a two-byte command code, a one-byte error code and a device
 * information block holding every byte from index 3 onward, each exposed by a getter.
 */
package com.evvolin.kiosoft2.refactor.bt.response;

import android.util.Log;

import com.evvolin.kiosoft2.utils.ByteUtils;

public class GVResponse extends BluetoothResponse
{
    public byte[] cmdCode;
    public byte[] deviceInformation;
    public byte errorCode;

    public GVResponse(byte[] bytes)
    {
        super(bytes);
    }

    @Override
    public void checkData()
    {
        Log.e("Bluetooth_CheckData", "GV 还没有实现");
    }

    @Override
    public byte[] getCmdCode()
    {
        return this.cmdCode;
    }

    public byte[] getDevice_infomation()
    {
        return this.deviceInformation;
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
        this.deviceInformation = new byte[0];
        byte[] data = this.Data;
        this.cmdCode = ByteUtils.subByteArray(data, 0, 2);
        this.errorCode = ByteUtils.subByteArrayForByte(data, 2);
        // No end index is passed, so the block's length follows the payload length rather than a
        // fixed field size.
        this.deviceInformation = ByteUtils.subByteArray(data, 3);
    }
}
