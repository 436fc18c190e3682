/*
 * Builds an AlertDialog that shows a message with an OK button, and wraps it so the caller can
 * show it.
 */
package com.drarilio.tool;

import android.app.AlertDialog;
import android.content.Context;

/** Builds a message box with an OK button. */
public class MessageDialogBuilder {
	private final Context context;
	private String message;

	public MessageDialogBuilder(Context context) {
		this.context = context;
	}

	public MessageDialogBuilder setMessage(String message) {
		this.message = message;
		return this;
	}

	public MessageDialog build() {
		// The message is read when build runs, so setMessage must come first. The null listener
		// still lets OK dismiss the dialog.
		return new MessageDialog(new AlertDialog.Builder(context).setMessage(message)
				.setPositiveButton(android.R.string.ok, null).create());
	}

	public static class MessageDialog {
		private final AlertDialog dialog;

		MessageDialog(AlertDialog dialog) {
			this.dialog = dialog;
		}

		public MessageDialog show() {
			dialog.show();
			return this;
		}
	}
}
