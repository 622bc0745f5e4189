/*
 * Decodes a reply payload that carries a command code, an error code, a two-byte vend price and a
 * flag byte whose low seven bits become separate booleans. Two optional tails follow: a top-off
 * price and time when the payload reaches nine bytes, and a Hercules ADC top-off price, top-off
 * time and vend time when bit 6 is set and the payload reaches thirteen bytes. initialize resets
 * every field first, so a short payload leaves the optional fields empty or zero.
 */
package com.evvolin.kiosoft2.refactor.bt.response;

import android.util.Log;

import com.evvolin.kiosoft2.utils.ByteUtils;

public class GPResponse extends BluetoothResponse
{
    public boolean canDoSuperCycle;
    public boolean canDoTopOff;
    public byte[] cmdCode;
    public byte errorCode;
    /**
     * Raw flag byte from index 5, kept alongside the booleans decoded from its bits.
     */
    public byte flags;
    public byte[] herculesAdcTopOffPrice;
    public byte herculesAdcTopOffTime;
    public byte herculesAdcVendTime;
    public boolean pressStartButton;
    public boolean startButtonEnabled;
    public boolean superCycleEnabled;
    public boolean supportHerculesAdcTopOff;
    public boolean supportNewFlow;
    public byte[] topOffVendPrice;
    public byte topOffTime;
    public byte[] vendPrice;

    public GPResponse(byte[] bytes)
    {
        super(bytes);
    }

    @Override
    public void checkData()
    {
        Log.e("Bluetooth_CheckData", "GP 还没有实现");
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

    public byte[] getHercules_adc_top_off_price()
    {
        return this.herculesAdcTopOffPrice;
    }

    public byte getHercules_adc_top_off_time()
    {
        return this.herculesAdcTopOffTime;
    }

    public byte getHercules_adc_vend_time()
    {
        return this.herculesAdcVendTime;
    }

    public byte getTop_off_Time()
    {
        return this.topOffTime;
    }

    public byte[] getTop_off_Vend_Price()
    {
        return this.topOffVendPrice;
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
        this.flags = 0;
        this.superCycleEnabled = false;
        this.supportNewFlow = false;
        this.startButtonEnabled = false;
        this.pressStartButton = false;
        this.canDoTopOff = false;
        this.canDoSuperCycle = false;
        this.supportHerculesAdcTopOff = false;
        this.topOffVendPrice = new byte[0];
        this.topOffTime = 0;
        this.herculesAdcTopOffPrice = new byte[0];
        this.herculesAdcTopOffTime = 0;
        this.herculesAdcVendTime = 0;
        byte[] data = this.Data;
        this.cmdCode = ByteUtils.subByteArray(data, 0, 2);
        this.errorCode = ByteUtils.subByteArrayForByte(data, 2);
        // Vend price is the two bytes at indices 3 and 4.
        this.vendPrice = ByteUtils.subByteArray(data, 3, 5);
        // Bits 0 to 6 each map to one boolean below, and bit 7 is kept only in flags; for example
        // 0x45 sets superCycleEnabled, startButtonEnabled and supportHerculesAdcTopOff.
        byte flagByte = ByteUtils.subByteArrayForByte(data, 5);
        this.flags = flagByte;
        boolean flag;
        if (1 == (flagByte & 0x1))
            flag = true;
        else
            flag = false;
        this.superCycleEnabled = flag;
        if ((flagByte & 0x2) == 2)
            flag = true;
        else
            flag = false;
        this.supportNewFlow = flag;
        if ((flagByte & 0x4) == 4)
            flag = true;
        else
            flag = false;
        this.startButtonEnabled = flag;
        if ((flagByte & 0x8) == 8)
            flag = true;
        else
            flag = false;
        this.pressStartButton = flag;
        if ((flagByte & 0x10) == 16)
            flag = true;
        else
            flag = false;
        this.canDoTopOff = flag;
        if ((flagByte & 0x20) == 32)
            flag = true;
        else
            flag = false;
        this.canDoSuperCycle = flag;
        // Bit 6 (0x40) also decides whether the Hercules tail at indices 9 to 12 is parsed further
        // down.
        boolean herculesFlag = false;
        if ((flagByte & 0x40) == 64)
            herculesFlag = true;
        this.supportHerculesAdcTopOff = herculesFlag;
        // The top-off price sits at indices 6 and 7 and the top-off time at index 8, so nine bytes
        // are needed; a shorter payload keeps the empty price and zero time set above.
        if (data.length >= 9)
        {
            this.topOffVendPrice = ByteUtils.subByteArray(data, 6, 8);
            this.topOffTime = ByteUtils.subByteArrayForByte(data, 8);
        }
        // Needs both bit 6 and at least 13 bytes: price at 9 and 10, top-off time at 11, vend time
        // at 12. A 13-byte payload with flags 0x00 still leaves these three fields empty or zero.
        if ((this.supportHerculesAdcTopOff) && (data.length >= 13))
        {
            this.herculesAdcTopOffPrice = ByteUtils.subByteArray(data, 9, 11);
            this.herculesAdcTopOffTime = ByteUtils.subByteArrayForByte(data, 11);
            this.herculesAdcVendTime = ByteUtils.subByteArrayForByte(data, 12);
        }
    }

    public boolean isCan_do_super_cycle()
    {
        return this.canDoSuperCycle;
    }

    public boolean isCan_do_top_off()
    {
        return this.canDoTopOff;
    }

    public boolean isPress_start_button()
    {
        return this.pressStartButton;
    }

    public boolean isStart_button_enabled()
    {
        return this.startButtonEnabled;
    }

    public boolean isSuper_cycle_enabled()
    {
        return this.superCycleEnabled;
    }

    public boolean isSupport_Hercules_adc_top_off()
    {
        return this.supportHerculesAdcTopOff;
    }

    public boolean isSupport_new_flow()
    {
        return this.supportNewFlow;
    }
}
