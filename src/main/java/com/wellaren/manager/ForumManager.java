/*
 * Probes a URL with one HTTP request, allowing ten seconds each for connecting and reading, and
 * treats any network failure as not live.
 */
package com.wellaren.manager;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public final class ForumManager {

	/** Whether the URL answers as a live site: an HTTP answer below 400. */
	public boolean verify(String url) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			try {
				// Any answer below 400 counts as live, 3xx included; e.g. 302 gives true, 404
				// gives false.
				return connection.getResponseCode() < 400;
			} finally {
				connection.disconnect();
			}
		} catch (IOException ex) {
			return false;
		}
	}
}
