/*
 * Inflates a WebView and a progress bar and turns JavaScript on. Navigation goes to
 * BrowserWebViewClient and downloads go to BrowserDownloadListener, and then the hosting
 * activity's URL extra is loaded. Package-level getters expose the progress bar and the app
 * context to code in this package.
 */
package com.wellaren.ui.browse;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.wellaren.context.ApplicationContext;
import com.sign.blue.plus.R;

/** A WebView on the activity's "URL" extra, its links routed by BrowserWebViewClient. */
public final class BrowserFragment extends Fragment {
	private ProgressBar progressBar;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.browser_fragment, container, false);
		progressBar = (ProgressBar) view.findViewById(R.id.browser_progress);
		WebView webView = (WebView) view.findViewById(R.id.browser_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		// The cast requires the host to be an AppCompatActivity, as WebBrowserActivity is.
		webView.setWebViewClient(new BrowserWebViewClient(this, (AppCompatActivity) getActivity()));
		webView.setDownloadListener(new BrowserDownloadListener(this));
		// The URL comes from the activity's intent, not from fragment arguments, so any host must
		// carry a URL extra.
		webView.loadUrl(getActivity().getIntent().getStringExtra("URL"));
		return view;
	}

	ProgressBar getProgressBar() {
		return progressBar;
	}

	ApplicationContext getAppContext() {
		return (ApplicationContext) getActivity().getApplicationContext();
	}

	/** Whether an installed app handles the link. */
	static boolean isYoutubeAvailable(Activity activity, String url) {
		// resolveActivity returns null when nothing on the device takes an ACTION_VIEW intent for
		// this URI; flag 0 adds no filter.
		return activity.getPackageManager().resolveActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), 0) != null;
	}
}
