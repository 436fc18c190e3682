package com.drarilio.gamepay;

/** How a pay way reports the outcome of a payment. */
public interface GamePayNotifyListener {
    enum NotifyStatus {SUCCESS, CANCEL, ERROR, UNFINISH}

    void Notify(NotifyStatus status);
}
