/*
 * Wraps two private SharedPreferences files. One maps arbitrary string keys to string values; the
 * other holds a single int under "num" that reads as 0 until first written. Every write is
 * committed synchronously, and clear and clearNum each empty only their own file.
 */
package com.ixnevio.notification;

import android.content.Context;
import android.content.SharedPreferences;

/** Keeps the scheduled notifications (time to text) and the highest notification id in use. */
public class SharePreferenceUtl {
	private static SharedPreferences notifications(Context context) {
		return context.getSharedPreferences("ixnevio_notification", Context.MODE_PRIVATE);
	}

	private static SharedPreferences num(Context context) {
		return context.getSharedPreferences("ixnevio_notification_num", Context.MODE_PRIVATE);
	}

	public static int getNUMValue(Context context) {
		return num(context).getInt("num", 0);
	}

	public static void putNUMValue(Context context, int value) {
		num(context).edit().putInt("num", value).commit();
	}

	public static void putValue(Context context, String key, String value) {
		notifications(context).edit().putString(key, value).commit();
	}

	public static void clear(Context context) {
		notifications(context).edit().clear().commit();
	}

	public static void clearNum(Context context) {
		num(context).edit().clear().commit();
	}
}
