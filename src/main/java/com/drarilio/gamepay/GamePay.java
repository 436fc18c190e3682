/*
 * Shared single instance that holds the game's purchase listener.
 * BillingProcess.setOncompleteListener sets it; getListener returns null until that happens.
 */
package com.drarilio.gamepay;

/** Hands the game's PurchaseCompleteListener on to GamePayProcess. */
public class GamePay {
    private static GamePay instance;
    private PurchaseCompleteListener listener;

    public static GamePay getInstance() {
        if (instance == null) {
            instance = new GamePay();
        }
        return instance;
    }

    public PurchaseCompleteListener getListener() {
        return listener;
    }

    public void setListener(PurchaseCompleteListener listener) {
        this.listener = listener;
    }
}
