/*
 * Starts a carrier billing app for the order in PaymentInfo, under request code 10001. When no app
 * handles the action, the listener gets ERROR. FETGamePay reuses orderIntent with its own action.
 */
package com.drarilio.gamepay;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

/** Pays through Taiwan Mobile's billing app, which answers GamePayProcess.onActivityResult with code 10001. */
public class TWMGamePay {
    private static final String ACTION_PAY = "com.twm.billing.PAY";

    private final Activity activity;
    private final GamePayNotifyListener listener;

    public TWMGamePay(Activity activity, GamePayNotifyListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void pay() {
        try {
            activity.startActivityForResult(orderIntent(ACTION_PAY), 10001);
        } catch (ActivityNotFoundException e) {
            listener.Notify(GamePayNotifyListener.NotifyStatus.ERROR);
        }
    }

    /** An intent for a carrier's billing app that carries the order's values. */
    static Intent orderIntent(String action) {
        PaymentInfo paymentInfo = PaymentInfo.getInstance();
        // PaymentInfo is read when the intent is built, so BillingProcess must set the values
        // first. The price goes out as the "amount" extra, as a string.
        return new Intent(action).putExtra("orderid", paymentInfo.getOrderId())
                .putExtra("productid", paymentInfo.getProductId())
                .putExtra("amount", paymentInfo.getProductPrice())
                .putExtra("serverid", paymentInfo.getServerId())
                .putExtra("roleid", paymentInfo.getRoleId());
    }
}
