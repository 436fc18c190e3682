/*
 * Keeps at most one tracked progress dialog, held in a static field, and shows separate one-off
 * alert dialogs with a single OK button.
 */
package com.ixnevio.sdk.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;

public class DialogManager {
	private static ProgressDialog progressDialog;

	public static void showProgress(Context context, String title, String message, boolean indeterminate, boolean cancelable) {
		// Closes any earlier progress dialog first, so the static field never loses track of one
		// that is still showing.
		dismiss();
		progressDialog = ProgressDialog.show(context, title, message, indeterminate, cancelable);
	}

	public static void dismiss() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressDialog = null;
	}

	public static void showDialog(Context context, String title, String message, int icon) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message).setIcon(icon)
				.setPositiveButton(android.R.string.ok, null).show();
	}
}
