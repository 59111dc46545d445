/*
 * Writes each screen name to the Android log at info level under the Analytics tag.
 */
package com.wellaren.analytics;

import android.util.Log;

/**
 * Stand-in for the app's analytics service: it only logs the name of each screen shown.
 */
public final class Analytics {

	public void trackScreen(String screenName) {
		Log.i("Analytics", "screen: " + screenName);
	}
}
