/*
 * Finds which runtime permissions are still ungranted and asks the user for them through an
 * Activity. grantPermissions calls checkPermissions and starts a request only when that list is
 * non-empty. The outcome arrives later in the Activity's permission result callback under
 * PERMISSION_REQUEST.
 */
package com.dalnolin.sdk.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;

public class PermissionUtils {

	public static final int	PERMISSION_REQUEST		= 101;

	/**
	 * Returns null below API 23, where permissions are granted at install time. From API 23 on, it
	 * returns the ungranted subset, which is empty when all are granted.
	 */
	public static String[] checkPermissions(Context context, String... permissions) {
		String[] list = null;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return list;

		ArrayList<String> requestList = new ArrayList<>();
		for(String permission : permissions) {
			if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED)
				requestList.add(permission);
		}
		list = requestList.toArray(new String[requestList.size()]);
		return list;
	}

	/**
	 * true means everything is already granted and nothing was requested; false means a request
	 * was started. context must be an Activity whenever a request is needed, or the cast throws.
	 */
	public static boolean grantPermissions(Context context, String... permissions) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			String[] requestList = checkPermissions(context, permissions);
			if (requestList != null && requestList.length > 0) {
				ActivityCompat.requestPermissions((Activity)context, requestList, PERMISSION_REQUEST);
				return false;
			}
		}
		return true;
	}
}
