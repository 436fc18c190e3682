/*
 * Starts a carrier billing app with the intent built by TWMGamePay.orderIntent, under request code
 * 10001. When no app handles the action, it shows a toast instead of reporting to a listener.
 */
package com.drarilio.gamepay;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.widget.Toast;

/** Pays through Far EasTone's billing app, which answers GamePayProcess.onActivityResult with code 10001. */
public class FETGamePay {
    private static final String ACTION_PAY = "com.fet.billing.PAY";

    private final Activity activity;

    public FETGamePay(Activity activity) {
        this.activity = activity;
    }

    public void pay() {
        try {
            activity.startActivityForResult(TWMGamePay.orderIntent(ACTION_PAY), 10001);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "FET billing is not installed", Toast.LENGTH_SHORT).show();
        }
    }
}
