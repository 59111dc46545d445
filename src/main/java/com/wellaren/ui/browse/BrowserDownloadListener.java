/*
 * Handles downloads started in the browser fragment's WebView. Before Gingerbread the URL is
 * handed to any app that can view it. Otherwise a DownloadManager request is built, with file name
 * and destination from the app's downloader and allowed networks from the Wi-Fi-only setting. The
 * request is enqueued, and a toast names the file.
 */
package com.wellaren.ui.browse;

import android.app.DownloadManager;
import android.app.DownloadManager.Request;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.webkit.DownloadListener;
import android.widget.Toast;

import com.sign.blue.plus.R;

final class BrowserDownloadListener implements DownloadListener {
	final BrowserFragment fragment;

	BrowserDownloadListener(BrowserFragment fragment) {
		this.fragment = fragment;
	}
	@Override
	public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
		// DownloadManager is unavailable below API 9, so older devices fall back to an ACTION_VIEW
		// intent.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			fragment.startActivity(intent);
		} else {
			// prepare is called before the file name and destination are resolved from the same
			// downloader.
			fragment.getAppContext().downloader.prepare();
			DownloadManager download = (DownloadManager) fragment.getAppContext().getSystemService(Context.DOWNLOAD_SERVICE);
			Request request = new DownloadManager.Request(Uri.parse(url));

			// The one resolved name is reused as destination, notification title and toast text.
			String filename = fragment.getAppContext().downloader.resolveFileName(null, url, mimetype);
			request.setDestinationUri(fragment.getAppContext().downloader.getDestination(filename));

			// setShowRunningNotification is the pre-Honeycomb form. From Honeycomb on, the
			// visibility constant keeps the notification after completion.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				request.setShowRunningNotification(true);
			} else {
				request.setNotificationVisibility(Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
			}

			// Wi-Fi-only limits the transfer to Wi-Fi; otherwise mobile data is allowed too,
			// though never while roaming.
			if (fragment.getAppContext().network.isWifiOnly()) {
				request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
			} else {
				request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
			}

			request.setAllowedOverRoaming(false);
			request.setTitle(filename);
			request.setDescription(url);
			request.setMimeType(mimetype);

			download.enqueue(request);
			Toast.makeText(fragment.getAppContext(), fragment.getString(R.string.download_started) + ": " + filename, Toast.LENGTH_LONG).show();
		}
	}
}
