/*
 * Base class for Robolectric tests that drive the real app against a local StandInServer. Before
 * each test it starts the server, points the application's config at it and makes every AsyncTask
 * run its background work synchronously inside execute(). After each test it stops the server.
 * Subclasses use startMain, open and tap, and call idle() so results queued on the main looper
 * arrive before they assert.
 */
package com.wellaren;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import com.wellaren.activity.MainActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.stubs.StandInServer;
import com.sign.blue.plus.R;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

/** Starts the app with the stand-in server and lets its tasks finish in turn. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected StandInServer server;
	protected ApplicationContext app;

	@Before
	public void startServer() throws Exception {
		server = new StandInServer();
		app = (ApplicationContext) RuntimeEnvironment.getApplication();
		// The endpoints are written into the live config, so only requests made after this line
		// reach the local server.
		server.pointAt(app.configManager.config);
		// Background work runs at once when a task starts; idle() then delivers its result.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static MainActivity startMain() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/**
	 * Items are read through the adapter, not the visible child views, so rows that have not been
	 * drawn count too; null items are skipped, which can shift indices against list positions.
	 */
	protected static List<String> rows(ListView listView) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < listView.getAdapter().getCount(); i++) {
			Object item = listView.getAdapter().getItem(i);
			if (item != null) {
				rows.add(item.toString());
			}
		}
		return rows;
	}

	/** Taps the row of MainActivity's list that shows the text. */
	protected static void open(MainActivity main, String text) {
		ListView list = (ListView) main.findViewById(R.id.main_list);
		tap(list, rows(list).indexOf(text));
	}

	protected static void tap(ListView list, int position) {
		// There is no view to pass and the id equals the position; idle() then runs whatever the
		// click queued, such as a fragment change or a loading task.
		list.performItemClick(null, position, position);
		idle();
	}
}
