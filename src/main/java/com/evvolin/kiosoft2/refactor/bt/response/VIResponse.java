/*
 * Decodes a reply payload holding a command code and an error code, then, if long enough, machine
 * type info, a machine type byte, a tag list sized by its own TLV length, and a capability block
 * whose flag byte becomes four booleans. A device type byte follows only when its flag bit is set.
 * The info and capability stages each sit behind a length check, so short payloads leave later
 * fields at the defaults set at the top of initialize.
 */
package com.evvolin.kiosoft2.refactor.bt.response;

import android.util.Log;

import com.evvolin.kiosoft2.utils.ByteUtils;

public class VIResponse extends BluetoothResponse
{
    public byte[] capabilityBytes;
    public byte capabilityFlags;
    public byte[] cmdCode;
    public byte deviceType;
    public byte[] extraTagList;
    public byte errorCode;
    public byte machineType;
    public byte[] machineTypeInfo;
    public boolean supportDeviceType;
    public boolean supportHerculesAdcTopOff;
    public boolean supportRemoteTms;
    public boolean supportRsaEncryption;

    public VIResponse(byte[] bytes)
    {
        super(bytes);
    }

    @Override
    public void checkData()
    {
        Log.e("Bluetooth_CheckData", "VI 还没有实现");
    }

    @Override
    public byte[] getCmdCode()
    {
        return this.cmdCode;
    }

    public byte getDevice_Type()
    {
        return this.deviceType;
    }

    public byte getErrorCode()
    {
        return this.errorCode;
    }

    public byte[] getExtra_Tag_list()
    {
        return this.extraTagList;
    }

    public byte getMachine_Type()
    {
        return this.machineType;
    }

    @Override
    public void initialize()
    {
        this.cmdCode = new byte[0];
        this.errorCode = 0;
        this.machineTypeInfo = new byte[0];
        this.machineType = 0;
        this.extraTagList = new byte[0];
        this.capabilityBytes = new byte[0];
        this.capabilityFlags = 0;
        this.supportHerculesAdcTopOff = false;
        this.supportRemoteTms = false;
        this.supportDeviceType = false;
        this.supportRsaEncryption = false;
        this.deviceType = 0;
        byte[] data = this.Data;
        this.cmdCode = ByteUtils.subByteArray(data, 0, 2);
        this.errorCode = ByteUtils.subByteArrayForByte(data, 2);
        // Offset 3 comes from the two-byte command code plus the error byte.
        int offset = this.cmdCode.length + 1;
        // At offset 3, the machine type info is bytes 3 to 5 and the machine type is byte 6.
        // This block runs only when data has more than 6 bytes.
        if (data.length > offset + 3)
        {
            this.machineTypeInfo = ByteUtils.subByteArray(data, offset, offset + 3);
            this.machineType = ByteUtils.subByteArrayForByte(data, offset + 3);
            // With the three-byte info block, tagStart is 7: offset 3, plus 3 info bytes, plus the
            // machine type byte.
            int tagStart = offset + this.machineTypeInfo.length + 1;
            // The slice ends at tagStart plus the length the inherited getTLVLength reports for
            // the data at tagStart, so the tag list's size comes from the payload itself.
            this.extraTagList = ByteUtils.subByteArray(data, tagStart, getTLVLength(data, tagStart) + tagStart);
            // The capability block starts right after the tag list; for example, a 5-byte tag list
            // puts it at 12, its flag byte at 15 and the device type at 16.
            int capabilityStart = tagStart + this.extraTagList.length;
            if (data.length > capabilityStart + 3)
            {
                this.capabilityBytes = ByteUtils.subByteArray(data, capabilityStart, capabilityStart + 3);
                // The flag byte follows the three capability bytes. Bits 0 to 3 map to Hercules
                // ADC top-off, remote TMS, device type and RSA encryption support, and higher bits
                // are kept only in capabilityFlags.
                byte flagByte = ByteUtils.subByteArrayForByte(data, capabilityStart + 3);
                this.capabilityFlags = flagByte;
                boolean flag;
                if ((flagByte & 0x1) == 1)
                    flag = true;
                else
                    flag = false;
                this.supportHerculesAdcTopOff = flag;
                if ((flagByte & 0x2) == 2)
                    flag = true;
                else
                    flag = false;
                this.supportRemoteTms = flag;
                if ((flagByte & 0x4) == 4)
                    flag = true;
                else
                    flag = false;
                this.supportDeviceType = flag;
                flag = false;
                if ((flagByte & 0x8) == 8)
                    flag = true;
                this.supportRsaEncryption = flag;
                // The device type is read only when bit 2 is set and one more byte exists past the
                // flag byte; flags 0x04 on a payload that ends at the flag byte leave deviceType
                // at 0.
                if ((this.supportDeviceType) && (data.length > capabilityStart + 4))
                    this.deviceType = ByteUtils.subByteArrayForByte(data, capabilityStart + 3 + 1);
            }
        }
    }

    public boolean isSupport_Device_Type()
    {
        return this.supportDeviceType;
    }

    public boolean isSupport_Hercules_ADC_top_off()
    {
        return this.supportHerculesAdcTopOff;
    }

    public boolean isSupport_RSA_Encryption()
    {
        return this.supportRsaEncryption;
    }

    public boolean isSupport_Remote_TMS()
    {
        return this.supportRemoteTms;
    }
}
