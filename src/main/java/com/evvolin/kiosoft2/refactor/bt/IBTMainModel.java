package com.evvolin.kiosoft2.refactor.bt;

import com.evvolin.kiosoft2.refactor.bt.response.BluetoothResponse;

/**
 * Keeps the parsed reader replies of a session.
 */
public interface IBTMainModel {
    /**
     * Returns the last reply kept for code, or null when no reply with that code was kept.
     */
    BluetoothResponse getResponse(String code);

    void onDestroy();
}
