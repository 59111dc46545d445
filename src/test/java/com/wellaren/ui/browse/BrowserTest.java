/*
 * Tests WebBrowserActivity by calling its WebView's WebViewClient and DownloadListener directly
 * through Robolectric shadows, without loading real pages. It covers the progress bar and error
 * toast, routing of URLs by scheme, host or extension to other activities, downloads through
 * DownloadManager, and the audio and video players. Started activities are read back from the
 * application shadow's queue in launch order, so each read uses up one intent.
 */
package com.wellaren.ui.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.VideoView;

import com.wellaren.AppTestBase;
import com.wellaren.activity.MediaPlayerActivity;
import com.wellaren.activity.VideoPlayerActivity;
import com.wellaren.activity.WebActionActivity;
import com.wellaren.activity.WebBrowserActivity;
import com.sign.blue.plus.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

public class BrowserTest extends AppTestBase {

	private static Intent withUrl(Class<?> activity, String url) {
		// An explicit intent with the app's package and the "URL" extra that these activities
		// read.
		return new Intent().setClassName("com.sign.blue.plus", activity.getName()).putExtra("URL", url);
	}

	private WebView openBrowser(String url) {
		WebBrowserActivity activity = Robolectric.buildActivity(WebBrowserActivity.class, withUrl(WebBrowserActivity.class, url))
				.setup().get();
		return (WebView) activity.findViewById(R.id.browser_webview);
	}

	/** The next screen that was started, with its "URL" extra. */
	private Intent started(Class<?> activity, String url) {
		// Each call takes one intent off the application shadow's queue, so checks must follow the
		// order in which activities were started.
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(activity.getName(), intent.getComponent().getClassName());
		assertEquals(url, intent.getStringExtra("URL"));
		return intent;
	}

	private DownloadManager.Request lastDownload() {
		ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
		// The newest request is at index count - 1, so this reads the download that the step just
		// before it started.
		return downloads.getRequest(downloads.getRequestCount() - 1);
	}

	@Test
	public void browserShowsThePageAndHidesItsProgressWhenItFinishes() {
		String url = server.url() + "/forum";
		WebView webView = openBrowser(url);
		assertEquals(url, shadowOf(webView).getLastLoadedUrl());
		// The progress view is a sibling of the WebView under the same parent.
		View progress = ((View) webView.getParent()).findViewById(R.id.browser_progress);
		assertEquals(View.VISIBLE, progress.getVisibility());
		// onPageFinished hides the progress; onReceivedError then shows its description string as
		// a toast.
		shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
		assertEquals(View.GONE, progress.getVisibility());
		shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "net::ERR_NAME_NOT_RESOLVED", url);
		assertEquals("net::ERR_NAME_NOT_RESOLVED", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void linksAreRoutedAsTheirKindSays() {
		WebView webView = openBrowser(server.url() + "/forum");
		WebViewClient client = shadowOf(webView).getWebViewClient();

		// The "wellaren.video:" prefix is removed and the rest is passed to VideoPlayerActivity.
		assertTrue(client.shouldOverrideUrlLoading(webView, "wellaren.video:http://media.example/v.mp4"));
		started(VideoPlayerActivity.class, "http://media.example/v.mp4");
		assertTrue(client.shouldOverrideUrlLoading(webView, "http://wellaren_basepages.example/a"));
		started(WebBrowserActivity.class, "http://pages.example/a");
		assertTrue(client.shouldOverrideUrlLoading(webView, "wtai://wp/mc;5551234"));
		assertEquals("tel:5551234", shadowOf(app).getNextStartedActivity().getDataString());
		// An https .mp4 link goes to WebActionActivity, whose content holds a WebView that loads
		// the link.
		assertTrue(client.shouldOverrideUrlLoading(webView, "https://media.example/clip.mp4"));
		WebActionActivity media = Robolectric.buildActivity(WebActionActivity.class,
				started(WebActionActivity.class, "https://media.example/clip.mp4")).setup().get();
		ViewGroup content = (ViewGroup) media.findViewById(android.R.id.content);
		assertEquals("https://media.example/clip.mp4", shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl());
		// An intent: URL naming a package that is not installed becomes a market search for that
		// package name.
		assertTrue(client.shouldOverrideUrlLoading(webView, "intent:#Intent;package=com.example.missing;end"));
		assertEquals("market://search?q=pname:com.example.missing", shadowOf(app).getNextStartedActivity().getDataString());

		// With WifiOnly set, a link to report.pdf is downloaded: the title and destination file
		// both take the last path segment, only Wi-Fi is allowed, and a toast names the file.
		app.configManager.config.WifiOnly = true;
		assertTrue(client.shouldOverrideUrlLoading(webView, "http://files.example/docs/report.pdf"));
		ShadowDownloadManager.ShadowRequest request = shadowOf(lastDownload());
		assertEquals("report.pdf", request.getTitle().toString());
		assertEquals("report.pdf", request.getDestination().getLastPathSegment());
		assertEquals(DownloadManager.Request.NETWORK_WIFI, request.getAllowedNetworkTypes());
		assertEquals(app.getString(R.string.download_started) + ": report.pdf", ShadowToast.getTextOfLatestToast());

		app.configManager.config.WifiOnly = false;
		// A download from the listener keeps the request URI as given, and with WifiOnly off both
		// Wi-Fi and mobile networks are allowed.
		shadowOf(webView).getDownloadListener().onDownloadStart("http://files.example/get?id=7", "agent",
				"attachment; filename=\"notes.zip\"", "application/zip", 100);
		request = shadowOf(lastDownload());
		assertEquals("http://files.example/get?id=7", request.getUri().toString());
		assertEquals(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE,
				request.getAllowedNetworkTypes());
	}

	@Test
	public void audioWaitsForThePlayButtonAndVideoPlaysAtOnce() {
		String audio = "http://media.example/talk.mp3";
		// Registering media info lets the shadow MediaPlayer prepare this URL, here with a 60000
		// ms duration and no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio), new ShadowMediaPlayer.MediaInfo(60000, 0));
		WebView webView = openBrowser(server.url() + "/forum");
		WebViewClient client = shadowOf(webView).getWebViewClient();
		assertTrue(client.shouldOverrideUrlLoading(webView, "wellaren.audio:" + audio));
		Intent intent = shadowOf(app).getNextStartedActivity();
		MediaPlayerActivity player = Robolectric.buildActivity(MediaPlayerActivity.class, intent).setup().get();
		// idle() completes preparation, yet playback stays off until the button is pressed; each
		// press then toggles app.audioPlayer.
		idle();
		assertFalse(app.audioPlayer.isPlaying());
		View button = player.findViewById(R.id.media_play_pause);
		button.performClick();
		assertTrue(app.audioPlayer.isPlaying());
		button.performClick();
		assertFalse(app.audioPlayer.isPlaying());

		// This call's return value is not checked here; the started VideoPlayerActivity puts a
		// VideoView in its content that is already in START state.
		client.shouldOverrideUrlLoading(webView, "wellaren.video:http://media.example/v.mp4");
		VideoPlayerActivity video = Robolectric.buildActivity(VideoPlayerActivity.class, shadowOf(app).getNextStartedActivity())
				.setup().get();
		ViewGroup content = (ViewGroup) video.findViewById(android.R.id.content);
		ShadowVideoView videoView = shadowOf((VideoView) content.getChildAt(0));
		assertEquals("http://media.example/v.mp4", videoView.getVideoURIString());
		assertEquals(ShadowVideoView.START, videoView.getCurrentVideoState());
	}
}
