/*
 * Resolves file names and file Uris inside the public Downloads folder; prepare must run before a
 * download so the folder exists.
 */
package com.wellaren.manager;

import android.net.Uri;
import android.os.Environment;
import android.webkit.URLUtil;

import java.io.File;

/** Where DownloadManager puts the files the browser downloads: the public Downloads folder. */
public final class Downloader {

	public void prepare() {
		// mkdirs does nothing when the folder already exists, so prepare can be called before
		// every download.
		getFolder().mkdirs();
	}

	public String resolveFileName(String contentDisposition, String url, String mimeType) {
		// URLUtil.guessFileName takes the URL first, so the arguments are reordered from this
		// method's own.
		return URLUtil.guessFileName(url, contentDisposition, mimeType);
	}

	public Uri getDestination(String fileName) {
		return Uri.fromFile(new File(getFolder(), fileName));
	}

	private File getFolder() {
		return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
	}
}
