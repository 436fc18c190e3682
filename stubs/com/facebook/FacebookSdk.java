// Stand-in for the Facebook SDK, an ad service: remembers its initialisation and logs it.
package com.facebook;

import android.content.Context;
import android.util.Log;

public class FacebookSdk {
	private static boolean initialized;

	public static boolean isInitialized() {
		return initialized;
	}

	public static void sdkInitialize(Context context) {
		initialized = true;
		Log.i("FacebookSdk", "sdkInitialize");
	}
}
