/*
 * Encryption returns Base64 of the text's UTF-8 bytes on a single line (NO_WRAP), and Decryption
 * reverses it. For example, "ab" becomes "YWI=".
 */
package com.dalnolin.linktodo.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * The encoding of the app-server protocol: every 200 body from the server and the purchase the
 * app sends. Decryption is the exact inverse of Encryption.
 */
public class Crypto {

	public static String Encryption(String text) {
		return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
	}

	public static String Decryption(String text) {
		// Input that is not valid Base64 makes Base64.decode throw IllegalArgumentException.
		return new String(Base64.decode(text, Base64.DEFAULT), StandardCharsets.UTF_8);
	}
}
