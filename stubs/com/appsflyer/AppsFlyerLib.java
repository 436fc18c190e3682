// Stand-in for the AppsFlyer tracking SDK, an ad service: logs each call with its values.
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class AppsFlyerLib {
	public static void setAppsFlyerKey(String key) {
		Log.i("AppsFlyerLib", "setAppsFlyerKey " + key);
	}

	public static void sendTracking(Context context) {
		Log.i("AppsFlyerLib", "sendTracking");
	}

	public static void setCurrencyCode(String currencyCode) {
		Log.i("AppsFlyerLib", "setCurrencyCode " + currencyCode);
	}

	public static void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
		Log.i("AppsFlyerLib", "trackEvent " + eventName + " " + eventValues);
	}
}
