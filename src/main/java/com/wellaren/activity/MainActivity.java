/*
 * Builds a launcher list whose first three rows are fixed explore screens and whose remaining rows
 * are the modules marked added. Those rows are kept in step with the modules list, so a row
 * position maps to modules.get(position - 3). Tapping a row either puts a fragment into
 * main_content on the back stack or starts the browser activity for a forum. A back-stack listener
 * hides the list while any fragment is shown. The activity listens on the default EventBus between
 * onCreate and onDestroy and rebuilds the rows on every ModulesChangedEvent.
 */
package com.wellaren.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.wellaren.context.ApplicationContext;
import com.wellaren.data.Module;
import com.wellaren.event.ModulesChangedEvent;
import com.wellaren.explore.ExploreFragment;
import com.wellaren.explore.FeedSearchFragment;
import com.wellaren.explore.ForumSearchFragment;
import com.wellaren.ui.browse.ArticleFragment;
import com.wellaren.ui.browse.ListFragment;
import com.wellaren.ui.browse.PagedListFragment;
import com.sign.blue.plus.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher: the three explore screens, then the added modules. A chosen screen or module
 * opens over the list; a forum opens in the browser.
 */
public class MainActivity extends AppCompatActivity {
	private ApplicationContext appContext;
	private ListView listView;
	private ArrayAdapter<String> adapter;
	/**
	 * Parallel to the adapter rows after the three fixed ones: modules.get(i) is row i + 3.
	 */
	private final List<Module> modules = new ArrayList<Module>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = (ApplicationContext) getApplicationContext();
		setContentView(R.layout.main_activity);
		listView = (ListView) findViewById(R.id.main_list);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				open(position);
			}
		});
		// The list and the fragment container share the screen. Hiding the list while the back
		// stack has entries keeps it from showing under the fragment, and popping the last entry
		// shows it again.
		getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			@Override
			public void onBackStackChanged() {
				listView.setVisibility(getSupportFragmentManager().getBackStackEntryCount() == 0 ? View.VISIBLE : View.GONE);
			}
		});
		// Registering before the first load means a change posted afterwards reloads the rows;
		// onDestroy unregisters so the bus stops delivering to a finished activity.
		EventBus.getDefault().register(this);
		loadModules();
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	public void onEvent(ModulesChangedEvent event) {
		loadModules();
	}

	/**
	 * Clears both the adapter and modules before filling them, so calling it again on every change
	 * never duplicates rows. The three explore rows must come first because open() treats
	 * positions 0 to 2 as fixed.
	 */
	private void loadModules() {
		adapter.clear();
		adapter.add(getString(R.string.explore_podcasts));
		adapter.add(getString(R.string.explore_feeds));
		adapter.add(getString(R.string.explore_forums));
		modules.clear();
		for (Module module : appContext.dataManager.getModules()) {
			// Only added modules get a row; with none added the list has just the three explore
			// rows.
			if (module.getIsAdded()) {
				modules.add(module);
				adapter.add(module.getName());
			}
		}
	}

	private void open(int position) {
		if (position == 0) {
			show(new ExploreFragment());
		} else if (position == 1) {
			show(new FeedSearchFragment());
		} else if (position == 2) {
			show(new ForumSearchFragment());
		} else {
			// Example: with two added modules, position 4 gives modules.get(1), the second added
			// module.
			Module module = modules.get(position - 3);
			// A module whose type is not Forum, Feed or List does nothing when tapped.
			if ("Forum".equals(module.getType())) {
				Intent intent = new Intent(this, WebBrowserActivity.class);
				// getForumLink returns null when no Forum row has this ModuleId, and that null is
				// passed on as the extra.
				intent.putExtra("URL", appContext.dataManager.getForumLink(module.getModuleId()));
				startActivity(intent);
			} else if ("Feed".equals(module.getType()) || "List".equals(module.getType())) {
				Fragment fragment = "Feed".equals(module.getType()) ? new ArticleFragment() : new ListFragment();
				Bundle args = new Bundle();
				// Both fragments read this guid back through PagedListFragment.getFeedId().
				args.putString(PagedListFragment.FEED_ID, module.getGuid());
				fragment.setArguments(args);
				show(fragment);
			}
		}
	}

	private void show(Fragment fragment) {
		// addToBackStack lets Back undo the replace, which fires the back-stack listener that
		// shows the list again.
		getSupportFragmentManager().beginTransaction().replace(R.id.main_content, fragment).addToBackStack(null).commit();
	}
}
