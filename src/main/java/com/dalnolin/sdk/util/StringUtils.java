/*
 * Null-safe emptiness checks. Only null and length 0 count as empty, so a string of spaces such as
 * " " counts as not empty.
 */
package com.dalnolin.sdk.util;

public class StringUtils {

	/**
	 * null counts as empty.
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}
}
