// Stand-in for Google's AdWords conversion tracking, an ad service: logs each report with its
// values.
package com.google.ads.conversiontracking;

import android.content.Context;
import android.util.Log;

public class AdWordsConversionReporter {
	public static void reportWithConversionId(Context context, String conversionId, String label, String value, boolean isRepeatable) {
		Log.i("AdWordsConversionReporter", conversionId + " " + label + " " + value + " " + isRepeatable);
	}

	public static void reportWithConversionId(Context context, String conversionId, String label, String value, String currencyCode, boolean isRepeatable) {
		Log.i("AdWordsConversionReporter", conversionId + " " + label + " " + value + " " + currencyCode + " " + isRepeatable);
	}
}
