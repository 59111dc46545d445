/*
 * Sends each caught throwable to the Android error log together with its stack trace.
 */
package com.wellaren.log;

import android.util.Log;

/**
 * Logs errors that the app catches and goes on from.
 */
public final class ErrorLogger {
	private static final String TAG = "wellaren";

	private ErrorLogger() {
	}

	public static void log(Throwable error) {
		// String.valueOf gives the text null for a throwable without a message.
		Log.e(TAG, String.valueOf(error.getMessage()), error);
	}
}
