/*
 * Reads and writes single values in one SharedPreferences file named after the app's package name.
 * Each accessor has a short form that passes MODE_PRIVATE to a form taking an explicit mode. Reads
 * fall back to a fixed default when the key is absent. Writes and removals commit synchronously,
 * one key per call.
 */
package com.dalnolin.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

public class PreferenceUtils {

	/**
	 * Returns false when the key is absent.
	 */
	public static Boolean readBoolean(Context context, String key) {
		return readBoolean(context, key, Context.MODE_PRIVATE);
	}

	public static Boolean readBoolean(Context context, String key, int mode) {
		// The file name is context.getPackageName(), so every method here shares one store. A key
		// stored under a different type makes the typed getter throw ClassCastException.
		SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), mode);
		return preferences.getBoolean(key, false);
	}

	public static Float readFloat(Context context, String key) {
		return readFloat(context, key, Context.MODE_PRIVATE);
	}

	public static Float readFloat(Context context, String key, int mode) {
		SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), mode);
		// Absent keys read as 0, as in readInteger and readLong, so a stored 0 cannot be told
		// apart from a missing value.
		return preferences.getFloat(key, 0);
	}

	public static Integer readInteger(Context context, String key) {
		return readInteger(context, key, Context.MODE_PRIVATE);
	}

	public static Integer readInteger(Context context, String key, int mode) {
		SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), mode);
		return preferences.getInt(key, 0);
	}

	public static Long readLong(Context context, String key) {
		return readLong(context, key, Context.MODE_PRIVATE);
	}

	public static Long readLong(Context context, String key, int mode) {
		SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), mode);
		return preferences.getLong(key, 0);
	}

	public static String readString(Context context, String key) {
		return readString(context, key, Context.MODE_PRIVATE);
	}

	public static String readString(Context context, String key, int mode) {
		SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), mode);
		// Absent keys read as "".
		return preferences.getString(key, "");
	}

	public static Set<String> readStringSet(Context context, String key) {
		return readStringSet(context, key, Context.MODE_PRIVATE);
	}

	public static Set<String> readStringSet(Context context, String key, int mode) {
		SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), mode);
		// Unlike the other readers, this one returns null for an absent key.
		return preferences.getStringSet(key, null);
	}

	public static boolean remove(Context context, String key) {
		return remove(context, key, Context.MODE_PRIVATE);
	}

	public static boolean remove(Context context, String key, int mode) {
		SharedPreferences.Editor editor = context.getSharedPreferences(context.getPackageName(), mode).edit();
		editor.remove(key);
		// commit writes before returning and reports whether the write succeeded.
		return editor.commit();
	}

	public static void write(Context context, String key,  Object value) {
		write(context, key, value, Context.MODE_PRIVATE);
	}

	/**
	 * Chooses the typed put from the value's runtime class. A value of any other type, such as a
	 * Double, a TreeSet or null, stores nothing, yet commit still runs. The elements of a HashSet
	 * are treated as Strings.
	 */
	public static void write(Context context, String key,  Object value, int mode) {
		SharedPreferences.Editor editor = context.getSharedPreferences(context.getPackageName(), mode).edit();
		if (value instanceof String) {
			editor.putString(key, (String)value);
		} else if (value instanceof Integer) {
			editor.putInt(key, (Integer)value);
		} else if (value instanceof Long) {
			editor.putLong(key, (Long)value);
		} else if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean)value);
		} else if (value instanceof Float) {
			editor.putFloat(key, (Float)value);
		} else if (value instanceof HashSet) {
			editor.putStringSet(key, (HashSet<String>)value);
		}
		// The commit result is not passed back to the caller, unlike in remove.
		editor.commit();
	}
}
