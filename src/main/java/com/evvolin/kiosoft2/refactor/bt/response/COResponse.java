/*
 * Reads a reply payload made of a two-byte command code, a one-byte error code at index 2, and a
 * collection data block taking every byte from index 3 to the end, each returned by a getter.
 */
package com.evvolin.kiosoft2.refactor.bt.response;

import android.util.Log;

import com.evvolin.kiosoft2.utils.ByteUtils;

public class COResponse extends BluetoothResponse
{
    public byte[] cmdCode;
    public byte[] collectionData;
    public byte errorCode;

    public COResponse(byte[] bytes)
    {
        super(bytes);
    }

    @Override
    public void checkData()
    {
        Log.e("Bluetooth_CheckData", "CO 还没有实现");
    }

    @Override
    public byte[] getCmdCode()
    {
        return this.cmdCode;
    }

    public byte[] getCollection_Data()
    {
        return this.collectionData;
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
        this.collectionData = new byte[0];
        byte[] data = this.Data;
        this.cmdCode = ByteUtils.subByteArray(data, 0, 2);
        this.errorCode = ByteUtils.subByteArrayForByte(data, 2);
        // No end index is passed, so the block's length is set by whatever follows the three
        // header bytes.
        this.collectionData = ByteUtils.subByteArray(data, 3);
    }
}
