/*
 * Shared checker that collects the permissions not yet granted in a list kept between calls. A
 * caller checks, reads the missing ones from getPermissionList, and requests them.
 */
package com.drarilio.tool;

import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.ArrayList;

public class Permission {
	private static Permission instance;
	private final ArrayList<String> permissionList = new ArrayList<>();

	public static Permission getInstance() {
		if (instance == null) {
			instance = new Permission();
		}
		return instance;
	}

	/** True when one of permissions is not granted yet; those are kept for getPermissionList. */
	public boolean checkPermission(Activity activity, ArrayList<String> permissions) {
		// The list is cleared on each call, so it reflects only the last check.
		permissionList.clear();
		for (String permission : permissions) {
			if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
				permissionList.add(permission);
			}
		}
		return !permissionList.isEmpty();
	}

	public ArrayList<String> getPermissionList() {
		return permissionList;
	}

	public void requestPermissions(Activity activity, ArrayList<String> permissions, int requestCode) {
		// The answer arrives in the activity's onRequestPermissionsResult with this requestCode.
		activity.requestPermissions(permissions.toArray(new String[0]), requestCode);
	}
}
