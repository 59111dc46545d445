/*
 * Searches the iTunes service for podcasts that match the typed term and lists each result with a
 * check mark. Tapping a row subscribes to that feed or unsubscribes from it by writing modules and
 * feeds through the data manager. The search button and the keyboard's search action both start
 * SearchTask. Its onPreExecute clears the list and shows a spinner, doInBackground rebuilds
 * modulesByGuid and runs the query, and onPostExecute turns the response into SearchItems. A row
 * tap flips the item's flag and runs ToggleSubscriptionTask, which saves the change and posts a
 * ModulesChangedEvent on the EventBus.
 */
package com.wellaren.explore;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellaren.context.ApplicationContext;
import com.wellaren.data.Feed;
import com.wellaren.data.Module;
import com.wellaren.event.ModulesChangedEvent;
import com.wellaren.itunes.ITunesSearchResponse;
import com.wellaren.itunes.ITunesSearchResult;
import com.wellaren.itunes.ITunesService;
import com.wellaren.common.AppUtils;
import com.wellaren.helper.StringHelper;
import com.wellaren.log.ErrorLogger;
import com.wellaren.util.BaseAsyncTask;
import com.wellaren.util.HashUtils;
import com.sign.blue.plus.R;
import com.facebook.drawee.view.SimpleDraweeView;

import de.greenrobot.event.EventBus;
import info.hoang8f.widget.FButton;

import java.util.Hashtable;
import java.util.List;

import retrofit.RestAdapter;

public final class ExploreFragment extends Fragment {
	private ApplicationContext appContext;
	private ListView listView;
	private ProgressBar progressBar;
	private ITunesSearchResponse searchResponse;
	private SearchResultAdapter adapter;
	private ProgressDialog progressDialog;
	/**
	 * Maps each module's guid to the module. It stays null until the first search, then is rebuilt
	 * in the background on every search, and onPostExecute reads it to mark which results are
	 * already subscribed.
	 */
	private Hashtable<String, Module> modulesByGuid;
	private List<Module> modules = null;
	private Module currentModule = null;
	private FButton searchButton;
	private AutoCompleteTextView searchInput;
	private boolean searchRequested = false;
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The flag is flipped in memory before the background write so the check icon changes
			// at once. ToggleSubscriptionTask then reads item.subscribed to choose between adding
			// and removing, so an unchecked row that is tapped becomes true and is saved as added.
			SearchItem item = (SearchItem) parent.getItemAtPosition(position);
			item.subscribed = ! item.subscribed; 
			searchRequested = true;
			new ToggleSubscriptionTask(item).execute();
			adapter.notifyDataSetChanged();			
		}
	};
	private TextView emptyView;
	/**
	 * Reset by each SearchTask before it runs and set once its results are in the adapter, so a
	 * single onPostExecute fills the list only once.
	 */
	private boolean resultsLoaded = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.appContext = (ApplicationContext) this.getActivity()
				.getApplicationContext();
		AppUtils.setup(this.appContext);
		this.currentModule = appContext.dataManager.getExploreModule();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.explore_fragment, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedState) {
		super.onViewCreated(view, savedState);
		emptyView = (TextView) view.findViewById(R.id.explore_status_text);
		listView = (ListView) view.findViewById(R.id.explore_listview);
		progressBar = (ProgressBar) view.findViewById(R.id.explore_progressbar);
		searchButton = (FButton) view.findViewById(R.id.explore_feed_search_button);
		searchInput = (AutoCompleteTextView) view.findViewById(R.id.explore_feed_search_input);
		
		// appTheme
		if (appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
			searchInput.setTextColor(getActivity().getResources().getColor(R.color.explore_input_text_dark));
			searchInput.setHintTextColor(getActivity().getResources().getColor(R.color.explore_input_hint_dark));
		} else {
			searchInput.setTextColor(getActivity().getResources().getColor(R.color.explore_input_text_light));
			searchInput.setHintTextColor(getActivity().getResources().getColor(R.color.explore_input_hint_light));
		}
		
		searchButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				//Hide the soft keyboard
				imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);

				
				new SearchTask().execute();
			}
		});
		
		
		searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {        
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {                   
                // Only the search action starts a query, and returning false still lets the
                // default editor handling run for every action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                	InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                	//Hide the soft keyboard
                	imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                	new SearchTask().execute();
                }
                return false;   
            }
		});
		
		
		listView.setCacheColorHint(0);
		// The adapter is attached to the list only in onPostExecute, so the list stays blank until
		// the first search finishes.
		adapter = new SearchResultAdapter(appContext);
		listView.setDividerHeight(0);
		listView.setOnItemClickListener(itemClickListener);
		
		appContext.analytics.trackScreen("ExploreSource");

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	
	/**
	 * Runs one podcast search and fills the adapter with the results. The field values it shares
	 * with the fragment pass from the background phase to the UI phase.
	 */
	final class SearchTask extends BaseAsyncTask<Void, Void, Void> {
		boolean refresh = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();		
			// Clearing the adapter and the response first means that a failed search ends with an
			// empty list rather than the previous results.
			adapter.clear();
			adapter.notifyDataSetChanged();
			resultsLoaded = false;
			searchResponse = null;

			try {
				// A new dialog is made for each search. Back can cancel it but a touch outside
				// cannot, and any failure to show it is only logged so the search still runs.
				progressDialog = new ProgressDialog(getActivity());
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setCancelable(true);
				progressDialog.setIndeterminate(true);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.setMessage(getString(R.string.progress_searching));
				progressDialog.show();
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
		}

		@Override
		protected Void doInBackground() {
		    // search for podcasts
			try {
				// The map is rebuilt from the current modules so that subscriptions changed by
				// earlier taps show correctly in the new results.
				if (modulesByGuid == null) {
					modulesByGuid = new Hashtable<String, Module>();
				}
				else {
					modulesByGuid.clear();
				}
				for (Module m : appContext.dataManager.getModules()) {
					modulesByGuid.put(m.getGuid(), m);
				}
		        RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint(appContext.configManager.config.ITunesEndpoint).build();
		        ITunesService service = restAdapter.create(ITunesService.class);
		        // Passes "podcast" together with the trimmed input. Any exception here leaves
		        // searchResponse null, which onPostExecute shows as an empty list.
		        searchResponse = service.search("podcast", searchInput.getText().toString().trim());
		    }
		    catch (Exception ex) {
		    	ErrorLogger.log(ex);
		    }	
			return null;
		}

		@Override
		protected void onPostExecute(Void taskResult) {
			super.onPostExecute(taskResult);
			try {
				// If the fragment is no longer attached when the task finishes, the results are
				// dropped.
				if (!isAdded())
					return;

				if (!resultsLoaded) {
			    	// convert to search item
			    	if (searchResponse != null && searchResponse.getResults() != null && searchResponse.getResults().size() > 0) {
			    		for (int i = 0; i < searchResponse.getResults().size(); i++) {
			    			ITunesSearchResult result = searchResponse.getResults().get(i);
			    			String feedUrl = result.getFeedUrl();
			    			// A result without a feed URL can't be added, so it is left out.
			    			if (feedUrl == null) {
			    				continue;
			    			}
			    			// The guid is a hash of the feed URL's bytes, which is the same key
			    			// ToggleSubscriptionTask stores on modules and feeds. A result
			    			// therefore matches a saved subscription only when its feed URL string
			    			// is identical.
			    			String guid = HashUtils.hash(feedUrl.getBytes());
			    			// A module that is in the map but has been unsubscribed keeps its
			    			// entry, yet shows as unchecked because getIsAdded is false.
			    			boolean subscribed = modulesByGuid.containsKey(guid) && modulesByGuid.get(guid).getIsAdded();
			    			String artworkUrl = result.getArtworkUrl100();
			    			// Artwork falls back in the order 100, 60, 30, then 600. If all four
			    			// are null, the adapter draws the placeholder.
			    			if (artworkUrl == null) {
			    				artworkUrl = result.getArtworkUrl60();
			    			}
			    			if (artworkUrl == null) {
			    				artworkUrl = result.getArtworkUrl30();
			    			}
			    			if (artworkUrl == null) {
			    				artworkUrl = result.getArtworkUrl600();
			    			}			    				
			    			SearchItem item = new SearchItem(feedUrl, result.getCollectionName(), artworkUrl, guid, subscribed);				    			
			    			adapter.add(item);
			    		}				    		
			    	}				    	
					// The adapter is set even when there are no results, which replaces any
					// earlier list with an empty one.
					listView.setAdapter(adapter);
					resultsLoaded = true;
				}
				
				if (refresh) {
					adapter.notifyDataSetChanged();
				}

			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}

			// progress dialog
			try {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
		}
	}

    /**
     * Stores a row's child views in its tag so that recycled rows skip the findViewById lookups.
     */
    static final class ViewHolder {
        SimpleDraweeView artworkView;
        TextView titleView;
        ImageView checkView;
    }
	
	/**
	 * Binds SearchItems to rows, with a title, artwork and a check icon that reflects
	 * item.subscribed. getView runs again after each notifyDataSetChanged.
	 */
	public final class SearchResultAdapter extends ArrayAdapter<SearchItem> {
		private Context context;
		
		public SearchResultAdapter(Context context) {
			super(context, 0);
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final SearchItem item = getItem(position);
			ViewHolder holder;

			// most view are recycled
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.explore_item, null);
				holder = new ViewHolder();
				holder.titleView = (TextView) convertView.findViewById(R.id.explore_item_name);
				holder.artworkView = (SimpleDraweeView) convertView
						.findViewById(R.id.explore_item_image);
				holder.checkView = (ImageView) convertView
						.findViewById(R.id.explore_item_icon);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// artwork
			if (holder.artworkView != null) {
				if (item.artworkUrl != null) {
					try {
						Uri uri = Uri.parse(item.artworkUrl);
						holder.artworkView.setImageURI(uri);
					} catch (Exception ex) {
						ErrorLogger.log(ex);
						holder.artworkView.setImageResource(R.drawable.explore_placeholder);
					}
				} else {
					holder.artworkView.setImageResource(R.drawable.explore_placeholder);
				}
			}
			
			holder.titleView.setText(StringHelper.formatText(context, item.name));
			
			// appTheme
			if (appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
				holder.titleView.setTextColor(getResources().getColor(R.color.explore_item_title_dark));
			} else {
				holder.titleView.setTextColor(getResources().getColor(R.color.explore_item_title_light));
			}		
			// Both states use alpha 200: subscribed rows get a blue tint and other rows get grey.
			if (item.subscribed) {
				holder.checkView.setImageResource(R.drawable.check_on);
				holder.checkView.setColorFilter(Color.argb(200, 60, 178, 239));
			} else {
				holder.checkView.setImageResource(R.drawable.check_off);
				holder.checkView.setColorFilter(Color.argb(200, 200, 200, 200));
			}
			return convertView;
		}
	}

	/**
	 * Saves one item's subscription state in the background and then announces that modules
	 * changed.
	 */
	private final class ToggleSubscriptionTask extends BaseAsyncTask<Void, Void, Void> {
		private SearchItem item;

		public ToggleSubscriptionTask(SearchItem item) {
			this.item = item;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground() {
			// Every module with this guid gets its added flag set to match the item, so
			// unsubscribing keeps the rows and only marks them not added.
			List<Module> modules = appContext.dataManager.getModulesByGuid(item.guid);
			
			if( modules.size() > 0 ){
				for (Module m : modules) {
					appContext.dataManager.updateModuleIsAdded(m.getModuleId(), item.subscribed);
				}
			}
			else {
				// Unsubscribing an item that has no module does nothing. Subscribing creates a
				// user-made Feed module and then its feed.
				if (item.subscribed) {
					
					// create module
					Module m = new Module();
					m.setType("Feed");
					m.setName(item.name);
					m.setGroupName("CreatedByUser");
					m.setSortOrder(0);
					m.setGuid(item.guid);
					m.setIcon(item.artworkUrl);
				    m.setIsCheckable(true);
				    m.setIsExplorable(true);
				    m.setIsAdded(true);
				    m.setIsCreatedByUser(true);

				    // The module is inserted before the feed is built, and the feed links to it
				    // through m.getModuleId(), which is read after the insert.
				    appContext.dataManager.insertModule(m);
				    // create feed
				    final Feed f = new Feed();
				    f.setIsCreatedByUser(true);
				    f.setGuid(item.guid);
				    f.setLink(item.feedUrl);
				    f.setModuleId(m.getModuleId());
				    f.setTitle(item.name);
				    appContext.dataManager.insertFeed(f);
				}
			}
			return null;
		}

		@Override
		protected void onCancelled() {
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread after the write has finished, so listeners that reload modules
			// see the new state.
			EventBus.getDefault().post(new ModulesChangedEvent());
		}

	}

	
	/**
	 * One search result row. Its subscribed flag is changed in place by row taps and read by both
	 * the adapter and ToggleSubscriptionTask.
	 */
	public final class SearchItem {
		public String feedUrl;
		public String name;
		public String artworkUrl;
		public boolean subscribed;
		public String guid;

		public SearchItem(String feedUrl, String name, String artworkUrl, String guid, boolean subscribed) {
			this.guid = guid;
			this.feedUrl = feedUrl;
			this.name = name;
			this.artworkUrl = artworkUrl;
			this.subscribed = subscribed;
		}

	}

}
