package com.drarilio.tool;

import android.content.Context;

/** Looks resources up by name, so that the SDK's code needs no R of the game's package. */
public class Utilities {
	private static int getID(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	/** The string resource of that name, or "" when there is none. */
	public static String getString(Context context, String name) {
		int id = getID(context, name, "string");
		return id == 0 ? "" : context.getString(id);
	}

	public static int getLayoutID(Context context, String name) {
		return getID(context, name, "layout");
	}

	public static int getDrawableID(Context context, String name) {
		return getID(context, name, "drawable");
	}

	public static int getItemID(Context context, String name) {
		return getID(context, name, "id");
	}

	public static int getStyleID(Context context, String name) {
		return getID(context, name, "style");
	}
}
