package com.wellaren.explore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.widget.ListView;
import android.widget.TextView;

import com.wellaren.AppTestBase;
import com.wellaren.activity.MainActivity;
import com.wellaren.data.Module;
import com.wellaren.util.HashUtils;
import com.sign.blue.plus.R;

import org.junit.Test;

import java.util.List;

public class ExploreTest extends AppTestBase {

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
		Cursor cursor = app.dataManager.getReadableDatabase().rawQuery("SELECT Link FROM " + table + " WHERE ModuleId = ?",
				new String[] { String.valueOf(module.getModuleId()) });
		cursor.moveToFirst();
		String link = cursor.getString(0);
		cursor.close();
		return link;
	}

	@Test
	public void podcastSearchListsMatchesAndTapsToggleTheirModule() {
		MainActivity main = startMain();
		open(main, "Explore podcasts");
		ListView list = search(main, R.id.explore_feed_search_input, " garden ", R.id.explore_feed_search_button);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Garden Talk", title(list, 0));
		assertEquals("The Garden Hour", title(list, 1));

		tap(list, 0);
		String feedUrl = "http://podcasts.example/garden-talk.xml";
		List<Module> modules = app.dataManager.getModulesByGuid(HashUtils.hash(feedUrl.getBytes()));
		assertEquals(1, modules.size());
		assertTrue(modules.get(0).getIsAdded());
		assertEquals(feedUrl, storedLink("Feed", modules.get(0)));
		main.onBackPressed();
		idle();
		assertTrue(rows((ListView) main.findViewById(R.id.main_list)).contains("Garden Talk"));

		open(main, "Explore podcasts");
		list = search(main, R.id.explore_feed_search_input, "garden", R.id.explore_feed_search_button);
		tap(list, 0);
		assertFalse(app.dataManager.getModulesByGuid(HashUtils.hash(feedUrl.getBytes())).get(0).getIsAdded());

		list = search(main, R.id.explore_feed_search_input, "nothing like it", R.id.explore_feed_search_button);
		assertEquals(0, list.getAdapter().getCount());
	}
}
