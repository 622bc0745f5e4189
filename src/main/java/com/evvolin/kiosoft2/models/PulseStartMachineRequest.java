/*
 * Builds the 24-byte payload that asks a laundry machine controller to start, from a hex balance
 * string, a program number, a hex machine address and a random block of at least 24 bytes. Both
 * factory methods normalize the inputs the same way and place them at offsets 0, 8, 12, 14 and 20.
 * generateencrypt then passes the block and a 24-byte ivk array to Encrypt.encodevi. The result is
 * wrapped in an instance read through getData.
 */
package com.evvolin.kiosoft2.models;

import android.util.Log;

import androidx.annotation.NonNull;

import com.evvolin.kiosoft2.utils.ByteUtils;
import com.evvolin.kiosoft2.utils.Encrypt;

/**
 * Pulse: A special communication protocol between the mobile app and the laundry machines controller. It contains 24 bytes of data.
 * Among them, the first 8 bytes are a random number, the next 4 bytes the account balance, the next 2 bytes the program number,
 * the next 6 bytes the BLE address of the selected machine, and the remaining 4 bytes are reserved.
 */

public class PulseStartMachineRequest {
    private static final String TAG = "PulseStartMachineRequest";
    private byte[] data;

    /**
     * Copies the array so later changes to the caller's buffer do not alter the request.
     */
    private PulseStartMachineRequest(@NonNull byte[] data) {
        this.data = new byte[data.length];
        System.arraycopy(data, 0, this.data, 0, data.length);
    }

    /**
     * The copy from offset 8 throws ArrayIndexOutOfBoundsException when random has fewer than 24
     * bytes. Only the first 8 bytes of random reach the payload.
     */
    public static PulseStartMachineRequest generate(String account_balance, int programNo, String machineNumber, byte[] random) {
        // Bytes 8..23 of the random block hold the IV; this unencrypted request copies but does not use them.
        byte[] ivk = new byte[16];
        System.arraycopy(random, 8, ivk, 0, 16);
        byte[] randomx = new byte[8];
        System.arraycopy(random, 0, randomx, 0, 8);

        // The hex text of the program number is cut to its last 4 digits or left-padded with '0'
        // to 4 to fill the 2-byte slot. For example, 10 gives "a" and then "000a", 0x12345 gives
        // "2345", and -1 gives "ffffffff" and so "ffff".
        String pm = Integer.toHexString(programNo);
        if (pm.length() > 4)
            pm = pm.substring(pm.length() - 4);
        while (pm.length() < 4) {
            pm = 0 + pm;
        }
        // The balance is taken as hex text as given and sized to 8 digits for the 4-byte slot.
        // "1F4" becomes "000001F4", and "123456789" loses its leading digit to become "23456789".
        if (account_balance.length() > 8)
            account_balance = account_balance.substring(account_balance.length() - 8);
        while (account_balance.length() < 8) {
            account_balance = 0 + account_balance;
        }
        byte[] balance = ByteUtils.hexStringToByteArray(account_balance);
        byte[] programNumber = ByteUtils.hexStringToByteArray(pm);
        // The same rule at 12 digits fills the 6-byte machine slot; the last 12 characters are
        // kept and any longer prefix is dropped.
        if (machineNumber.length() > 12)
            machineNumber = machineNumber.substring(machineNumber.length() - 12);
        while (machineNumber.length() < 12) {
            machineNumber = 0 + machineNumber;
        }
        byte[] machineBle = ByteUtils.hexStringToByteArray(machineNumber);
        byte[] reserved = new byte[]{0, 0, 0, 0};
        byte[] data = new byte[24];
        System.arraycopy(randomx, 0, data, 0, 8);
        System.arraycopy(balance, 0, data, 8, balance.length);
        System.arraycopy(programNumber, 0, data, 12, programNumber.length);
        System.arraycopy(machineBle, 0, data, 14, machineBle.length);
        System.arraycopy(reserved, 0, data, 20, 4);
        Log.e(TAG, "*** account_balance: " + ByteUtils.byteArrayToHexString(balance));
        Log.e(TAG, "*** vendPriceData: " + ByteUtils.byteArrayToHexString(programNumber));
        Log.e(TAG, "*** account_number: " + ByteUtils.byteArrayToHexString(machineBle));
        Log.e(TAG, "*** reserved: " + ByteUtils.byteArrayToHexString(reserved));
        Log.e(TAG, "*** params: " + ByteUtils.byteArrayToHexString(data));
        return new PulseStartMachineRequest(data);
    }

    /**
     * Builds the same layout as generate, then encrypts it. ivk is bytes 8..23 of random followed
     * by bytes 8..15 again, 24 bytes in all, so random still needs at least 24 bytes.
     */
    public static PulseStartMachineRequest generateencrypt(String account_balance, int programNo, String machineNumber, byte[] random) {
        Log.e(TAG, "generateencrypt:bytevi: " + random.length);
        Log.e(TAG, "generateencrypt:bytevi: " + ByteUtils.byteArrayToHexString(random).length());

        byte[] ivk = new byte[24];
        System.arraycopy(random, 8, ivk, 0, 16);
        System.arraycopy(random, 8, ivk, 16, 8);
        byte[] randomx = new byte[8];
        System.arraycopy(random, 0, randomx, 0, 8);

        String pm = Integer.toHexString(programNo);
        if (pm.length() > 4)
            pm = pm.substring(pm.length() - 4);
        while (pm.length() < 4) {
            pm = 0 + pm;
        }
        if (account_balance.length() > 8)
            account_balance = account_balance.substring(account_balance.length() - 8);
        while (account_balance.length() < 8) {
            account_balance = 0 + account_balance;
        }
        byte[] balance = ByteUtils.hexStringToByteArray(account_balance);
        byte[] programNumber = ByteUtils.hexStringToByteArray(pm);
        if (machineNumber.length() > 12)
            machineNumber = machineNumber.substring(machineNumber.length() - 12);
        while (machineNumber.length() < 12) {
            machineNumber = 0 + machineNumber;
        }
        byte[] machineBle = ByteUtils.hexStringToByteArray(machineNumber);
        byte[] reserved = new byte[]{0, 0, 0, 0};
        byte[] data = new byte[24];
        System.arraycopy(randomx, 0, data, 0, 8);
        System.arraycopy(balance, 0, data, 8, balance.length);
        System.arraycopy(programNumber, 0, data, 12, programNumber.length);
        System.arraycopy(machineBle, 0, data, 14, machineBle.length);
        System.arraycopy(reserved, 0, data, 20, 4);
        Log.e(TAG, "***jia random: " + ByteUtils.byteArrayToHexString(ivk));
        Log.e(TAG, "***jia account_balance: " + ByteUtils.byteArrayToHexString(balance));
        Log.e(TAG, "***jia vendPriceData: " + ByteUtils.byteArrayToHexString(programNumber));
        Log.e(TAG, "***jia account_number: " + ByteUtils.byteArrayToHexString(machineBle));
        Log.e(TAG, "***jia reserved: " + ByteUtils.byteArrayToHexString(reserved));
        Log.e(TAG, "***jia params: " + ByteUtils.byteArrayToHexString(data));

        // If encodevi throws, the exception is only logged and data keeps the unencrypted 24
        // bytes, which the returned request then holds.
        try {
            data = Encrypt.encodevi(data, ivk);
        } catch (Exception e) {
            Log.e(TAG, "generateencrypt: " + e.toString());
            e.printStackTrace();
        }
        Log.e(TAG, "***jia encodevi: " + ByteUtils.byteArrayToHexString(data));
        return new PulseStartMachineRequest(data);
    }

    /**
     * Returns the internal array itself, so writing to it changes this request.
     */
    public byte[] getData() {
        return data;
    }
}
