/*
 * Hooks into the browser fragment's WebView. It hides the fragment's progress bar when a page
 * finishes, toasts load errors, and decides in shouldOverrideUrlLoading which URLs leave the
 * WebView. Most branches start an activity and return true, so the WebView stays on the current
 * page. about: URIs, unparsable intent URIs and a failed tel dial return false, letting the
 * WebView handle them. Downloads, the Wi-Fi setting and the audio player come from the shared
 * application context.
 */
package com.wellaren.ui.browse;

import android.app.DownloadManager;
import android.app.DownloadManager.Request;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.wellaren.activity.MediaPlayerActivity;
import com.wellaren.activity.VideoPlayerActivity;
import com.wellaren.activity.WebActionActivity;
import com.wellaren.activity.WebBrowserActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.log.ErrorLogger;
import com.wellaren.util.MimeUtils;
import com.sign.blue.plus.R;

import java.net.URISyntaxException;

/**
 * Routes WebView link clicks in this order: market links, wellaren.video, wellaren.audio, wellaren_base,
 * wtai calls, http/https/file by MIME type, tel, about and intent URIs. Anything left over is opened
 * with ACTION_VIEW.
 */
final class BrowserWebViewClient extends WebViewClient {
	/**
	 * Supplies the progress bar, string resources and a launch point for several intents.
	 */
	final BrowserFragment fragment;

	private AppCompatActivity activity;
	private ApplicationContext appContext;

	public BrowserWebViewClient(BrowserFragment fragment, AppCompatActivity activity) {
		super();
		this.fragment = fragment;
		this.activity = activity;
		this.appContext = (ApplicationContext) activity.getApplicationContext();
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		// The bar is hidden before the default handling; nothing here shows it again.
		fragment.getProgressBar().setVisibility(View.GONE);
		super.onPageFinished(view, url);
	}

	@Override
	public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
		try {
			if (url == null) {
				return super.shouldInterceptRequest(view, url);
			}
			return super.shouldInterceptRequest(view, url);
		} catch (Exception ex) {
			return super.shouldInterceptRequest(view, url);
		}
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		try {
			// check if link start with "market:"
			if (url != null && url.startsWith("market://")) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				fragment.startActivity(intent);
				return true;
			}

			try {
				// check if link start with "wellaren.video:"
				if (url.startsWith("wellaren.video:")) {
					url = url.replace("wellaren.video:", "");
					try {
						Intent intent = new Intent(appContext, VideoPlayerActivity.class);
						intent.putExtra("URL", url);
						appContext.startActivity(intent);
						return true;
					} catch (Exception e) {
						ErrorLogger.log(e);
						return true;
					}
				}
			} catch (Exception e) {
				ErrorLogger.log(e);
			}


			try {
				// check if link start with "wellaren.audio:"
				if (url.startsWith("wellaren.audio:")) {
					url = url.replace("wellaren.audio:", "");
					try {
						// The stripped URL is passed as both arguments, and autoplay is switched
						// off before MediaPlayerActivity opens.
						appContext.audioPlayer.load(url, url);
						appContext.audioPlayer.setAutoPlay(false);
						Intent intent = new Intent(fragment.getActivity(), MediaPlayerActivity.class);
						fragment.startActivity(intent);
						return true;
					} catch (Exception e) {
						ErrorLogger.log(e);
						return true;
					}
				}
			} catch (Exception e) {
				ErrorLogger.log(e);
			}


			try {
				// check if link start with "http://wellaren_base"
				if (url.startsWith("http://wellaren_base")) {
					String targetUrl = url.replace("http://wellaren_base", "http://");
					Intent intent = new Intent(activity, WebBrowserActivity.class);
					intent.putExtra("URL", targetUrl);
					activity.startActivity(intent);
					return true;
				}
			} catch (Exception e) {
				ErrorLogger.log(e);
			}

			// check if link start with "wtai://wp/"
			if (url.startsWith("wtai://wp/") && url.startsWith("wtai://wp/mc;")) {
				String targetUrl = "tel:" + url.substring(13, url.length());
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(targetUrl));
				appContext.startActivity(intent);
				return true;
			}

			// http, https and file links take the MIME route, and this block always returns true.
			if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("file://")) {
				// Matching uses contains on the MIME string, so video/mp4 or image/png goes to
				// WebActionActivity.
				String mimeType = MimeUtils.getMimeType(url);
				if (mimeType != null && (mimeType.contains("video") || mimeType.contains("audio") || mimeType.contains("image"))) {
					Intent intent = new Intent(activity, WebActionActivity.class);
					intent.putExtra("URL", url);
					activity.startActivity(intent);
				} else if (mimeType != null && mimeType.contains("application") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
					appContext.downloader.prepare();
					DownloadManager download = (DownloadManager) fragment.getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
					Request request = new DownloadManager.Request(Uri.parse(url));

					String filename = appContext.downloader.resolveFileName(null, url, mimeType);
					request.setDestinationUri(appContext.downloader.getDestination(filename));

					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
						request.setShowRunningNotification(true);
					} else {
						request.setNotificationVisibility(Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
					}

					if (appContext.network.isWifiOnly()) {
						request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
					} else {
						request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
					}

					request.setAllowedOverRoaming(false);
					request.setTitle(filename);
					request.setDescription(url);
					request.setMimeType(mimeType);

					download.enqueue(request);
					Toast.makeText(appContext, fragment.getString(R.string.download_started) + ": " + filename, Toast.LENGTH_LONG).show();
				} else if (url != null && (url.startsWith("http://www.youtube.com/watch") || url.startsWith("https://www.youtube.com/watch")) && BrowserFragment.isYoutubeAvailable(activity, url)) {
					activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} else {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					fragment.startActivity(intent);
				}
				return true;
			}

			// ACTION_DIAL only opens the dialer with the number filled in; it does not place the
			// call.
			if (url.startsWith("tel:")) {
				try {
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
					fragment.startActivity(intent);
					return true;
				} catch (Exception e) {
					ErrorLogger.log(e);
					return false;
				}
			}

			// about: pages such as about:blank stay inside the WebView.
			if (url.startsWith("about:")) {
				return false;
			}

			Intent intent = null;
			try {
				// URI_INTENT_SCHEME turns intent: URIs into a full Intent, and any other URI into
				// an ACTION_VIEW intent with that data.
				intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
			} catch (URISyntaxException ex) {
				Log.w("Browser", "Bad URI " + url + ": " + ex.getMessage());
				return false;
			}
			// If nothing resolves and the intent names a package, a store search for that package
			// opens instead. Without a package the intent is still tried below.
			if (appContext.getPackageManager().resolveActivity(intent, 0) == null) {
				String packagename = intent.getPackage();
				if (packagename != null) {
					intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pname:" + packagename));
					intent.addCategory(Intent.CATEGORY_BROWSABLE);
					appContext.startActivity(intent);
					return true;
				}
			}

			// BROWSABLE restricts matches to activities that accept links from a browser, and
			// clearing the component drops any explicit target the page named.
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			intent.setComponent(null);
			// a selector would let the page target a component despite the cleared one
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				intent.setSelector(null);
			}
			try {
				// With request code -1 this returns false when the current activity is itself the
				// best match, leaving the fallback below.
				if (activity.startActivityIfNeeded(intent, -1)) {
					return true;
				}
			} catch (ActivityNotFoundException ex) {
				ErrorLogger.log(ex);
			}

		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}

		// Reached after any exception above or an intent not started. A generic ACTION_VIEW is
		// tried, and false is returned only if that also throws.
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			activity.startActivity(intent);
			return true;
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
		return false;
	}
	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		// The WebView's error description is toasted after the default handling.
		Toast.makeText(appContext, description, Toast.LENGTH_LONG).show();
	}
}
