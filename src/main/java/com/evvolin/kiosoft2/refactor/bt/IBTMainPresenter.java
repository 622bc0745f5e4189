package com.evvolin.kiosoft2.refactor.bt;

/**
 * Handles each reader reply by its command code and sends the next command.
 */
public interface IBTMainPresenter {
    /**
     * There is one handler per command code; each reads that code's reply and sends the next
     * command.
     */
    void handleAE();

    void handleAR();

    void handleCS();

    void handleCO();

    void handleSE();

    void handleFC();

    void handleGI();

    void handleGP();

    void handleGV();

    void handleVI();

    void onBtDataReturned(byte[] recvData);

    boolean sendBtData(byte[] bytes, String code);

    void onDestroy();
}
