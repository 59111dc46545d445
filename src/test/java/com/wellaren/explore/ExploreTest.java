/*
 * Tests the three explore screens that main-list rows open (podcast search, feed search and forum
 * address) against StandInServer. Each test types through search(), checks the results adapter,
 * taps results to add or remove their module, and then reads the database through DataManager and
 * raw SQL. Modules are looked up by guid, the MD5 of their feed or forum URL. A network failure is
 * made by pointing an endpoint at closedAddress().
 */
package com.wellaren.explore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.widget.ListView;
import android.widget.TextView;

import com.wellaren.AppTestBase;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.WebBrowserActivity;
import com.wellaren.common.AppUtils;
import com.wellaren.data.Module;
import com.wellaren.util.HashUtils;
import com.sign.blue.plus.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;

public class ExploreTest extends AppTestBase {

	/**
	 * Focus is given to the view and to the activity's shadow before typing. The button click
	 * starts the search, and idle() delivers its result. The results list is then found again by
	 * id.
	 */
	private static ListView search(MainActivity main, int inputId, String text, int buttonId) {
		TextView input = (TextView) main.findViewById(inputId);
		input.requestFocus();
		// The host keeps the activity's focus apart from the views'.
		shadowOf(main).setCurrentFocus(input);
		input.setText(text);
		main.findViewById(buttonId).performClick();
		idle();
		return (ListView) main.findViewById(R.id.explore_listview);
	}

	private static String title(ListView list, int position) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.explore_item_name)).getText().toString();
	}

	private String storedLink(String table, Module module) {
		// The table name is joined into the SQL text, so only fixed names such as "Feed" are
		// passed; moveToFirst is expected to find the module's one row.
		Cursor cursor = app.dataManager.getReadableDatabase().rawQuery("SELECT Link FROM " + table + " WHERE ModuleId = ?",
				new String[] { String.valueOf(module.getModuleId()) });
		cursor.moveToFirst();
		String link = cursor.getString(0);
		cursor.close();
		return link;
	}

	/** An address on this machine where nothing listens, as when the network is down. */
	private static String closedAddress() throws Exception {
		// Port 0 lets the system pick a free port. After close() nothing listens there, so a
		// connection is refused, and getLocalPort still reports the port it was bound to.
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		closed.close();
		return "127.0.0.1:" + closed.getLocalPort();
	}

	@Test
	public void podcastSearchListsMatchesAndTapsToggleTheirModule() throws Exception {
		MainActivity main = startMain();
		// A fresh database lists these four rows in this order.
		assertEquals(Arrays.asList("Explore podcasts", "Explore feeds", "Add a forum", "Top stories"),
				rows((ListView) main.findViewById(R.id.main_list)));
		open(main, "Explore podcasts");
		// StandInServer matches by case-insensitive substring, so " garden " with its spaces would
		// match neither title; two results show the app trims the term before sending it.
		ListView list = search(main, R.id.explore_feed_search_input, " garden ", R.id.explore_feed_search_button);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Garden Talk", title(list, 0));
		assertEquals("The Garden Hour", title(list, 1));

		// Tapping a result that is not yet added stores a Feed module whose guid is the MD5 of the
		// feed URL and whose Link is that URL.
		tap(list, 0);
		String feedUrl = "http://podcasts.example/garden-talk.xml";
		List<Module> modules = app.dataManager.getModulesByGuid(HashUtils.hash(feedUrl.getBytes()));
		assertEquals(1, modules.size());
		assertTrue(modules.get(0).getIsAdded());
		assertEquals(feedUrl, storedLink("Feed", modules.get(0)));

		// The app starts again over the same database.
		app.configManager = null;
		AppUtils.setup(app);
		server.pointAt(app.configManager.config);
		main = startMain();
		ListView mainList = (ListView) main.findViewById(R.id.main_list);
		assertTrue(rows(mainList).contains("Garden Talk"));

		open(main, "Explore podcasts");
		list = search(main, R.id.explore_feed_search_input, "garden", R.id.explore_feed_search_button);
		// After the restart the added feed shows as subscribed, and tapping it clears IsAdded and
		// removes its row from the main list.
		assertTrue(((ExploreFragment.SearchItem) list.getAdapter().getItem(0)).subscribed);
		tap(list, 0);
		assertFalse(app.dataManager.getModulesByGuid(HashUtils.hash(feedUrl.getBytes())).get(0).getIsAdded());
		assertFalse(rows(mainList).contains("Garden Talk"));

		list = search(main, R.id.explore_feed_search_input, "nothing like it", R.id.explore_feed_search_button);
		// A term found in no collection name gives an empty adapter rather than an error.
		assertEquals(0, list.getAdapter().getCount());

		// A failed search shows no results, not those of the search before it.
		search(main, R.id.explore_feed_search_input, "garden", R.id.explore_feed_search_button);
		// Only the podcast endpoint is redirected, so this search fails with a refused connection.
		app.configManager.config.ITunesEndpoint = "http://" + closedAddress();
		list = search(main, R.id.explore_feed_search_input, "garden", R.id.explore_feed_search_button);
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void feedSearchShowsPlainTitlesAndAddsTheFeedWithItsIcon() {
		MainActivity main = startMain();
		open(main, "Explore feeds");
		ListView list = search(main, R.id.explore_feed_search_input, "news", R.id.explore_feed_search_button);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Daily & News", title(list, 0));
		// The second feed is not yet added, so its item starts unselected.
		assertFalse(((FeedSearchFragment.FeedItem) list.getAdapter().getItem(1)).selected);

		// Adding the feed stores its link, the RTL flag 1 and the icon URL from the server's data,
		// and saves the icon in favIconManager under the MD5 of its URL.
		tap(list, 1);
		String iconUrl = server.url() + "/icons/akhbar.png";
		Module module = app.dataManager.getModulesByGuid(HashUtils.hash("http://akhbar.example/rss".getBytes())).get(0);
		Cursor feed = app.dataManager.getReadableDatabase().rawQuery("SELECT Link, IsTextRTL, FavIcon FROM Feed WHERE ModuleId = ?",
				new String[] { String.valueOf(module.getModuleId()) });
		assertTrue(feed.moveToFirst());
		assertEquals("http://akhbar.example/rss", feed.getString(0));
		assertEquals(1, feed.getInt(1));
		assertEquals(iconUrl, feed.getString(2));
		feed.close();
		assertTrue(app.favIconManager.exists(HashUtils.hash(iconUrl.getBytes())));

		list = search(main, R.id.explore_feed_search_input, "news", R.id.explore_feed_search_button);
		// The same search run again marks the added feed selected.
		assertTrue(((FeedSearchFragment.FeedItem) list.getAdapter().getItem(1)).selected);
	}

	@Test
	public void forumAddressIsNormalisedVerifiedAndAddedAtOnce() throws Exception {
		MainActivity main = startMain();
		open(main, "Add a forum");
		String address = server.url().substring("http://".length()) + "/forum/";
		ListView list = search(main, R.id.explore_forum_search_url_input, address, R.id.explore_forum_search_button);
		assertEquals(1, list.getAdapter().getCount());
		String url = server.url() + "/forum";
		assertEquals(url, title(list, 0));
		// A forum address that checks out is added as soon as it is searched, before any tap.
		Module module = app.dataManager.getModulesByGuid(HashUtils.hash(url.getBytes())).get(0);
		assertTrue(module.getIsAdded());
		assertEquals(url, app.dataManager.getForumLink(module.getModuleId()));

		// Back returns to the main list, where the forum's row shows its URL; tapping it starts
		// WebBrowserActivity with that URL as its "URL" extra.
		main.onBackPressed();
		idle();
		open(main, url);
		Intent browser = shadowOf(main).getNextStartedActivity();
		assertEquals(WebBrowserActivity.class.getName(), browser.getComponent().getClassName());
		assertEquals(url, browser.getStringExtra("URL"));

		open(main, "Add a forum");
		list = search(main, R.id.explore_forum_search_url_input, url, R.id.explore_forum_search_button);
		// Searching an already added forum marks it selected, and tapping it clears IsAdded.
		assertTrue(((ForumSearchFragment.ForumItem) list.getAdapter().getItem(0)).selected);
		tap(list, 0);
		assertFalse(app.dataManager.getModulesByGuid(HashUtils.hash(url.getBytes())).get(0).getIsAdded());

		// closedAddress() has no scheme either, so it goes through the same normalisation, fails
		// the check, and shows the forum_invalid_url toast with no rows.
		list = search(main, R.id.explore_forum_search_url_input, closedAddress(), R.id.explore_forum_search_button);
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(main.getString(R.string.forum_invalid_url), ShadowToast.getTextOfLatestToast());
	}
}
