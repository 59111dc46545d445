/*
 * Caches icons as files in a favicons folder under the app's private files directory. exists
 * checks for a cached file, and download fetches the URL into one, logging any failure instead of
 * throwing.
 */
package com.wellaren.manager;

import android.content.Context;

import com.wellaren.log.ErrorLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/** Keeps feed icons in the app's storage, each under the hash of its URL. */
public final class FavIconManager {
	private final File dir;

	public FavIconManager(Context context) {
		dir = new File(context.getFilesDir(), "favicons");
	}

	public boolean exists(String md5) {
		// A null name counts as not cached, so callers can pass a missing hash straight through.
		return md5 != null && new File(dir, md5).exists();
	}

	public void download(String url, String md5) {
		try {
			dir.mkdirs();
			InputStream in = new URL(url).openStream();
			OutputStream out = new FileOutputStream(new File(dir, md5));
			try {
				byte[] buffer = new byte[8192];
				// read returns -1 at end of stream, and the loop stops on any count that is not
				// positive.
				for (int n; (n = in.read(buffer)) > 0;) {
					out.write(buffer, 0, n);
				}
			} finally {
				in.close();
				out.close();
			}
		} catch (IOException ex) {
			ErrorLogger.log(ex);
		}
	}
}
