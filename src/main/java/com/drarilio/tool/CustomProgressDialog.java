/*
 * A ProgressDialog built with a given theme resource id, nothing more.
 */
package com.drarilio.tool;

import android.app.ProgressDialog;
import android.content.Context;

public class CustomProgressDialog extends ProgressDialog {
	public CustomProgressDialog(Context context, int theme) {
		super(context, theme);
	}
}
