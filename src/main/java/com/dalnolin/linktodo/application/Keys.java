/*
 * Holds keys from a native library and stores the account key and user id in preferences under
 * fixed names. The static block must load the library before any native getter runs; clear removes
 * both stored values together.
 */
package com.dalnolin.linktodo.application;

import android.content.Context;

import com.dalnolin.sdk.util.PreferenceUtils;

public class Keys {

	static {
		System.loadLibrary("native-lib");
	}

	public native static String getPublicKey();
	public native static String getInAppPublicKey();
	public native static String getAdMobKey();

	public static String LOCAL_AKEY = "LOCAL_AKEY";
	public static String LOCAL_UID = "LOCAL_UID";

	public static void setAKey(Context context, String value) {
		PreferenceUtils.write(context, LOCAL_AKEY, value);
	}

	public static String getAKey(Context context) {
		return PreferenceUtils.readString(context, LOCAL_AKEY);
	}

	public static void setUID(Context context, String value) {
		PreferenceUtils.write(context, LOCAL_UID, value);
	}

	public static String getUID(Context context) {
        return PreferenceUtils.readString(context, LOCAL_UID);
    }

	public static void clear(Context context) {
		PreferenceUtils.remove(context, LOCAL_AKEY);
		PreferenceUtils.remove(context, LOCAL_UID);
    }
}
