/*
 * Turns bytes into an MD5 hex digest; the tests compare module guids and feed ids against the MD5
 * of URL bytes computed here.
 */
package com.wellaren.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class HashUtils {

	private HashUtils() {
	}

	/** The MD5 digest of the bytes as 32 lower-case hex digits. */
	public static String hash(byte[] data) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
				// "%02x" gives a byte two lower-case hex digits, adding 256 to negative bytes, so
				// -1 becomes "ff" and 10 becomes "0a".
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException ex) {
			// Every Java platform must supply MD5, so this exception marks a state the code does
			// not expect.
			throw new IllegalStateException(ex);
		}
	}
}
