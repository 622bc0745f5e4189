/*
 * The callbacks the Bluetooth presenter calls to show dialogs, toggle the progress bar, end or
 * confirm a connection, and reach the BluetoothLeService.
 */
package com.evvolin.kiosoft2.refactor.bt;

import com.evvolin.kiosoft2.services.BluetoothLeService;

/**
 * The screen the Bluetooth presenter drives (MainActivity).
 */
public interface IBTMainView {
    void ui_dialog_start_fail();

    void ui_dialog_get_noInfo();

    void ui_dialog_refill_account();

    void disconnectBt();

    void progressBarOn();

    void progressBarOff();

    void btConnectOk();

    void btConnectCancel();

    BluetoothLeService getBluetoothLeService();
}
