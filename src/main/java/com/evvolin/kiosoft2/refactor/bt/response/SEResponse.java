/*
 * Reads a reply payload with a two-byte command code, a one-byte error code, a two-byte vend price
 * at indices 3 and 4 and, for some error codes, an update value token list taking the remaining
 * bytes.
 */
package com.evvolin.kiosoft2.refactor.bt.response;

import android.util.Log;

import com.evvolin.kiosoft2.utils.ByteUtils;

public class SEResponse extends BluetoothResponse
{
    public byte[] cmdCode;
    public byte errorCode;
    public byte[] vendPrice;
    public byte[] updateValueTokenList;

    public SEResponse(byte[] bytes)
    {
        super(bytes);
    }

    @Override
    public void checkData()
    {
        Log.e("Bluetooth_CheckData", "SE 还没有实现");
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

    public byte[] getUpdate_Value_Token_list()
    {
        return this.updateValueTokenList;
    }

    public byte[] getVend_Price()
    {
        return this.vendPrice;
    }

    @Override
    public void initialize()
    {
        this.cmdCode = new byte[0];
        this.errorCode = 0;
        this.vendPrice = new byte[0];
        this.updateValueTokenList = new byte[0];
        byte[] data = this.Data;
        this.cmdCode = ByteUtils.subByteArray(data, 0, 2);
        this.errorCode = ByteUtils.subByteArrayForByte(data, 2);
        this.vendPrice = ByteUtils.subByteArray(data, 3, 5);
        // The token list is read only for error code 0 or 17 and only when bytes follow the price;
        // for example, an 8-byte payload with code 17 gives three token bytes, while code 5 leaves
        // the list empty.
        if ((this.errorCode == 0 || 17 == this.errorCode) && data.length > 5)
            this.updateValueTokenList = ByteUtils.subByteArray(data, 5);
    }
}
