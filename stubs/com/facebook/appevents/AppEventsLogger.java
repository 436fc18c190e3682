// Stand-in for Facebook's app events logger, an ad service: logs each event with its values.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.math.BigDecimal;
import java.util.Currency;

public class AppEventsLogger {
	public static void activateApp(Context context, String applicationId) {
		Log.i("AppEventsLogger", "activateApp " + applicationId);
	}

	public static AppEventsLogger newLogger(Context context) {
		return new AppEventsLogger();
	}

	public void logEvent(String eventName) {
		Log.i("AppEventsLogger", "logEvent " + eventName);
	}

	public void logEvent(String eventName, Bundle parameters) {
		Log.i("AppEventsLogger", "logEvent " + eventName + " " + parameters);
	}

	/**
	 * Logs only amount and currency; the real Facebook logger also records the parameters Bundle.
	 */
	public void logPurchase(BigDecimal amount, Currency currency, Bundle parameters) {
		Log.i("AppEventsLogger", "logPurchase " + amount + " " + currency);
	}
}
