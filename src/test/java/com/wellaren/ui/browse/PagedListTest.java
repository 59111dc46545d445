/*
 * Tests the paged list that a feed module or list row opens. The first page holds ten rows, and
 * the next page loads when the list is scrolled to its end. After a short page the footer goes,
 * and titles take read or unread colours by theme. A failed load shows the empty view and a toast.
 * openFeed inserts a Feed module into the database before MainActivity starts, so the main list
 * shows it as a row.
 */
package com.wellaren.ui.browse;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.wellaren.AppTestBase;
import com.wellaren.activity.MainActivity;
import com.wellaren.data.Module;
import com.wellaren.util.HashUtils;
import com.sign.blue.plus.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PagedListTest extends AppTestBase {

	private MainActivity openFeed(String name, String guid) {
		Module module = new Module();
		module.setType("Feed");
		module.setName(name);
		module.setGuid(guid);
		module.setIsAdded(true);
		app.dataManager.insertModule(module);
		MainActivity main = startMain();
		open(main, name);
		return main;
	}

	private static ListAdapter rowsOf(ListView list) {
		// The footer makes ListView wrap its adapter, so the wrapped adapter counts data rows
		// only.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private static TextView text(ListView list, int position, int id) {
		return (TextView) list.getAdapter().getView(position, null, list).findViewById(id);
	}

	/** Scrolls to the last row, as a user does, and lets the next page come. */
	private static void scrollToEnd(ListView list) {
		// Five scrolls of one view height each bring the last row into view, which asks for the
		// next page; idle() then delivers it.
		for (int i = 0; i < 5; i++) {
			list.scrollListBy(list.getHeight());
		}
		idle();
	}

	@Test
	public void feedArticlesComePageByPageUntilAShortPage() {
		// StandInServer finds a feed's articles by comparing this guid with the MD5 of the feed
		// URL.
		MainActivity main = openFeed("Daily", HashUtils.hash("http://daily.example/rss".getBytes()));
		ListView list = (ListView) main.findViewById(R.id.paged_list);
		assertEquals(10, rowsOf(list).getCount());
		TextView first = text(list, 0, R.id.article_title);
		assertEquals("Daily story 1", first.getText().toString());
		assertEquals(main.getResources().getColor(R.color.article_title_unread_light), first.getCurrentTextColor());
		assertEquals(main.getResources().getColor(R.color.article_title_read_light),
				text(list, 1, R.id.article_title).getCurrentTextColor());
		assertEquals(1, list.getFooterViewsCount());

		scrollToEnd(list);
		// The feed has 12 articles, so page 2 starts at (2 - 1) * 10 = 10 and holds only two rows;
		// a page shorter than ten removes the footer.
		assertEquals(12, rowsOf(list).getCount());
		assertEquals("Daily story 12", text(list, 11, R.id.article_title).getText().toString());
		assertEquals(0, list.getFooterViewsCount());
	}

	@Test
	public void unknownFeedShowsTheEmptyViewAndTheServiceMessage() {
		// No feed hashes to this guid, so the server answers success false with "Unknown feed:
		// no-such-feed", and that message is shown as a toast.
		MainActivity main = openFeed("Gone", "no-such-feed");
		assertEquals(View.VISIBLE, main.findViewById(R.id.paged_empty).getVisibility());
		assertEquals("Unknown feed: no-such-feed", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void listEntriesFallBackToTheSummaryAndHideEmptySubtitles() {
		// "DARK" selects the dark colour set, so the first title takes article_title_read_dark.
		app.configManager.config.PrimaryBgColor = "DARK";
		MainActivity main = startMain();
		open(main, "Top stories");
		ListView list = (ListView) main.findViewById(R.id.paged_list);
		assertEquals(10, rowsOf(list).getCount());
		TextView title = text(list, 0, R.id.entry_title);
		assertEquals("Top story 1", title.getText().toString());
		assertEquals(main.getResources().getColor(R.color.article_title_read_dark), title.getCurrentTextColor());
		// An entry with no title shows its summary, and an entry with an empty subtitle hides that
		// view.
		assertEquals("A story told only in its summary", text(list, 1, R.id.entry_title).getText().toString());
		assertEquals(View.GONE, text(list, 2, R.id.entry_subtitle).getVisibility());
		assertEquals(View.VISIBLE, text(list, 3, R.id.entry_subtitle).getVisibility());

		scrollToEnd(list);
		assertEquals(12, rowsOf(list).getCount());
		assertEquals(0, list.getFooterViewsCount());
	}

	@Test
	public void failedListLoadShowsTheEmptyViewAndTheDefaultMessage() {
		// Port 1 on loopback normally refuses the connection, so no service message comes back and
		// the default load_error text is shown.
		app.configManager.config.WebServiceEndpoint = "http://127.0.0.1:1";
		MainActivity main = startMain();
		open(main, "Top stories");
		assertEquals(View.VISIBLE, main.findViewById(R.id.paged_empty).getVisibility());
		assertEquals(main.getString(R.string.load_error), ShadowToast.getTextOfLatestToast());
	}
}
