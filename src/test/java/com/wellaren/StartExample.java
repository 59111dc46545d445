/*
 * Prints rather than asserts. It starts MainActivity against StandInServer and prints each
 * main-list row. It then opens "Top stories" and prints the title view of every row in its paged
 * list.
 */
package com.wellaren;

import android.widget.ListView;
import android.widget.TextView;

import com.wellaren.activity.MainActivity;
import com.sign.blue.plus.R;

import org.junit.Test;

/**
 * The start example (not a test): launches MainActivity in its host, Robolectric, with the
 * stand-in server running, and prints what the screen lists, then opens the List module and prints its entries. Run: mvn test -Dtest=StartExample
 */
public class StartExample extends AppTestBase {

	@Test
	public void start() {
		MainActivity main = startMain();
		System.out.println("MainActivity lists (stand-in server at " + server.url() + "):");
		for (String row : rows((ListView) main.findViewById(R.id.main_list))) {
			System.out.println("  " + row);
		}
		open(main, "Top stories");
		System.out.println("Top stories shows:");
		ListView entries = (ListView) main.findViewById(R.id.paged_list);
		// The footer count is subtracted so the footer row, which has no entry_title view, is not
		// read as an entry.
		for (int i = 0; i < entries.getAdapter().getCount() - entries.getFooterViewsCount(); i++) {
			TextView title = (TextView) entries.getAdapter().getView(i, null, entries).findViewById(R.id.entry_title);
			System.out.println("  " + title.getText());
		}
	}
}
