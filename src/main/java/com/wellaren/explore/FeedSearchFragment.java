/*
 * Lets the user search the Feedly search service by typed text and tick results to subscribe to
 * them as feeds. The search button or the keyboard's search action starts FeedSearchTask. That
 * task snapshots the stored modules by guid into existingModules, keeps the service reply in
 * searchResponse, and in onPostExecute turns each result into a FeedItem, pre-ticked when a module
 * with the same guid is already added. Tapping a row flips its tick, redraws the list and starts
 * AddFeedTask, which updates or creates the Module and Feed records and then posts
 * ModulesChangedEvent on the default EventBus. The guid, a hash of the feed URL, is what links a
 * result to stored records.
 */
package com.wellaren.explore;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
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
import com.wellaren.common.AppUtils;
import com.wellaren.log.ErrorLogger;
import com.wellaren.util.HashUtils;
import com.wellaren.util.BaseAsyncTask;
import com.wellaren.helper.StringHelper;
import com.wellaren.event.ModulesChangedEvent;
import com.wellaren.feedly.FeedlySearchResponse;
import com.wellaren.feedly.FeedlySearchResult;
import com.wellaren.feedly.FeedlyService;
import com.sign.blue.plus.R;
import com.facebook.drawee.view.SimpleDraweeView;

import de.greenrobot.event.EventBus;
import info.hoang8f.widget.FButton;

import java.util.Hashtable;
import java.util.List;

import retrofit.RestAdapter;

public final class FeedSearchFragment extends Fragment {
	private ApplicationContext appContext;
	private TextView statusText;
	private ListView listView;
	private ProgressBar progressBar;
	private List<Module> modules = null;
	private FButton searchButton;
	private AutoCompleteTextView searchInput;
	private Module exploreModule = null;
	private boolean dataChanged = false;
	private FeedResultAdapter adapter;
	private ProgressDialog progressDialog;
	private FeedlySearchResponse searchResponse;
	private Hashtable<String, Module> existingModules;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// appContext is taken from the application, so every later use of dataManager,
		// configManager, analytics and favIconManager relies on onCreate having run first.
		appContext = (ApplicationContext) getActivity().getApplicationContext();
		AppUtils.setup(appContext);
		exploreModule = appContext.dataManager.getExploreModule();
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		// Inflated with no parent, so the root's layout parameters are not resolved against the
		// container.
		return inflater.inflate(R.layout.explore_fragment, null);
	}

	/**
	 * Cleared by each search's onPreExecute and set once rows are bound, so onPostExecute builds
	 * the list only once per search.
	 */
	private boolean loaded = false;

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		statusText = (TextView) view.findViewById(R.id.explore_status_text);
		listView = (ListView) view.findViewById(R.id.explore_listview);
		progressBar = (ProgressBar) view.findViewById(R.id.explore_progressbar);
		searchButton = (FButton) view.findViewById(R.id.explore_feed_search_button);
		searchInput = (AutoCompleteTextView) view.findViewById(R.id.explore_feed_search_input);
		// Any PrimaryBgColor other than exactly "DARK" gets the light input colours.
		if (appContext.configManager.config.PrimaryBgColor.equals("DARK"))
		{
			searchInput.setTextColor(getActivity().getResources().getColor(
					R.color.explore_input_text_dark));
			searchInput.setHintTextColor(getActivity().getResources().getColor(
					R.color.explore_input_hint_dark));
		}
		else
		{
			searchInput.setTextColor(getActivity().getResources().getColor(
					R.color.explore_input_text_light));
			searchInput.setHintTextColor(getActivity().getResources().getColor(
					R.color.explore_input_hint_light));
		}
		// The button and the keyboard search action do the same thing: hide the soft keyboard and
		// start a new FeedSearchTask instance.
		searchButton.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) 
		    {
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
				new FeedSearchTask().execute();
		    }

		});

		searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
	         @Override       
	         public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {        
	             if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
					new FeedSearchTask().execute();
	             }
	             // Returning false leaves the action unconsumed, so the widget's default handling
	             // still runs after the search starts.
	             return false;
	         }
	    }); 
				
		listView.setCacheColorHint(0x00000000);
		// The adapter is created here but attached to the list only in
		// FeedSearchTask.onPostExecute, so the list has no adapter until a search finishes.
		adapter = new FeedResultAdapter(appContext);

		listView.setDividerHeight(0);

		listView.setOnItemClickListener(itemClickListener);

		appContext.analytics.trackScreen("ExploreSource");
	}

	/**
	 * Built at construction, but it reads adapter only when a row is tapped, by which time
	 * onViewCreated has set it. The tick is flipped in memory before AddFeedTask is built, so the
	 * task persists the new state; the redraw then swaps the check mark.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(final AdapterView<?> parent, final View view,
				final int position, final long id) {
			final FeedItem feedItem = (FeedItem) parent
					.getItemAtPosition(position);
			feedItem.selected = !feedItem.selected;
			dataChanged = true;
			new AddFeedTask(feedItem).execute();
			adapter.notifyDataSetChanged();
		}
	};

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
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
	 * Holds a row's child views in the row's tag so recycled rows skip the findViewById lookups.
	 */
	static final class FeedViewHolder {
		SimpleDraweeView image;
		TextView title;
		ImageView icon;
	}

	/**
	 * One search result as listed; guid is the hash of link and is the key shared with stored
	 * modules and feeds, and selected mirrors whether a module with that guid is added.
	 */
	public final class FeedItem {
		public String title;
		public String iconUrl;
		public boolean selected;
		public String guid;
		public String link;
		public boolean rtl;

		public FeedItem(String link, String title, String iconUrl, String guid,
				boolean selected, boolean rtl) {
			super();
			this.guid = guid;
			this.link = link;
			this.title = title;
			this.iconUrl = iconUrl;
			this.selected = selected;
			this.rtl = rtl;
		}
	}

	/**
	 * Binds FeedItems to explore_item rows: the title through StringHelper.formatText, an icon
	 * image with a placeholder, and a check mark whose drawable and tint follow selected.
	 */
	public final class FeedResultAdapter extends
			ArrayAdapter<FeedItem> {

		private Context context;

		public FeedResultAdapter(Context context) {
			super(context, 0);
			this.context = context;
		}

		@Override
		public View getView(final int position, final View convertView,
				final ViewGroup parent) {

			final FeedItem feedItem = this.getItem(position);

			FeedViewHolder holder;

			final View v;

			// A row is inflated and given a holder only when no recycled view is offered;
			// otherwise the holder saved in its tag is reused.
			if (convertView == null) {
				v = LayoutInflater.from(this.getContext()).inflate(
						R.layout.explore_item, null);
				holder = new FeedViewHolder();
				holder.title = (TextView) v.findViewById(R.id.explore_item_name);
				holder.icon = (ImageView) v.findViewById(R.id.explore_item_icon);
				holder.image = (SimpleDraweeView) v
						.findViewById(R.id.explore_item_image);

				v.setTag(holder);
			} else {
				v = convertView;
				holder = (FeedViewHolder) v.getTag();
			}

			if (holder.image != null) {
				boolean success = false;
				// A null icon URL, or an exception while parsing or setting it, leaves success
				// false so the placeholder is shown; the exception is only logged.
				if (feedItem.iconUrl != null) {
					try {
						final Uri uri = Uri.parse(feedItem.iconUrl);
						holder.image.setImageURI(uri);
						success = true;
					} catch (final Exception ex) {
						ErrorLogger.log(ex);
					}
				}
				// Fall back to the placeholder image when there is no usable icon
				if (!success) {
					holder.image.setImageResource(R.drawable.explore_placeholder);
				}
			}

			holder.title.setText(StringHelper.formatText(context, feedItem.title));

			// Decided per row by the same rule as the inputs, so a recycled row always takes the
			// current theme's title colour.
			if (appContext.configManager.config.PrimaryBgColor.equals("DARK"))
			{
				holder.title.setTextColor(getResources().getColor(R.color.explore_item_title_dark));
			}
			else
			{
				holder.title.setTextColor(getResources().getColor(R.color.explore_item_title_light));
			}
			
			// Both branches set drawable and tint because a recycled row still carries whatever
			// the previous item set.
			if (feedItem.selected) {
				holder.icon.setImageResource(R.drawable.check_on);
				holder.icon.setColorFilter(Color.argb(200, 60, 178, 239));
			} else {
				holder.icon.setImageResource(R.drawable.check_off);
				holder.icon.setColorFilter(Color.argb(200, 200, 200, 200));
			}

			return v;
		}

	}

	/**
	 * One search run: onPreExecute empties the list and clears searchResponse, searchFeeds fills
	 * it and the guid map, and onPostExecute turns it into rows.
	 */
	final class FeedSearchTask extends BaseAsyncTask<Void, Void, Void> {
		boolean refresh = false;

		@Override
		protected Void doInBackground() {
			return searchFeeds();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			adapter.clear();
			adapter.notifyDataSetChanged();
			loaded = false;
			searchResponse = null;
			// A failure to build or show the spinner is only logged; the search itself still runs.
			try {
				progressDialog = new ProgressDialog(getActivity());
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setCancelable(true);
				progressDialog.setIndeterminate(true);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.setMessage(getString(R.string.progress_searching));
				progressDialog.show();
			} catch (final Exception ex) {
				ErrorLogger.log(ex);
			}
		}

		@Override
		protected void onPostExecute(final Void taskResult) {
			super.onPostExecute(taskResult);
			try {

				// Stops once the fragment is detached, since its views and getString are no longer
				// usable then.
				if (!FeedSearchFragment.this.isAdded()) {
					return;
				}

				// A null reply, a null result list or an empty one adds no rows, but the adapter
				// is still attached below so the list shows empty.
				if (!loaded) {
					if (searchResponse != null
							&& searchResponse.getResults() != null) {
						if (searchResponse.getResults().size() > 0) {
							for (int i = 0; i < searchResponse.getResults()
									.size(); i++) {
								FeedlySearchResult result = searchResponse
										.getResults().get(i);
								String guid;
								String feedUrl;
								// Feedly ids carry a "feed/" prefix before the feed URL
								if (result.getFeedId().startsWith("feed/")) {
									// For example, an id of "feed/" followed by a URL yields just
									// that URL, since the prefix is five characters long; ids
									// without the prefix are used whole.
									feedUrl = result.getFeedId().substring(5);
								} else {
									feedUrl = result.getFeedId();
								}
								// The guid hashes the URL's bytes in the platform default charset;
								// AddFeedTask stores this same value, so a later search for the
								// same URL finds the stored module.
								guid = HashUtils.hash(feedUrl
										.getBytes());
								// Pre-ticked only when the module exists and is flagged added; a
								// stored module that was unticked shows unticked.
								boolean exist = (existingModules.containsKey(guid) && existingModules.get(guid).getIsAdded());
								try {
									// The title is decoded from HTML to plain text with CR and LF
									// removed, while the RTL flag tests the raw title for a
									// direction:rtl style; a failure on one result is logged and
									// the remaining results are still added.
									FeedItem feedItem = new FeedItem(feedUrl,
											Html.fromHtml(result.getTitle())
													.toString().replaceAll(
															"(\\r|\\n)", ""),
											result.getIconUrl(), guid, exist,
											result.getTitle().contains("direction:rtl"));
									adapter.add(feedItem);
								} catch (Exception ex) {
									ErrorLogger.log(ex);
								}
							}
						}
					}
					listView.setAdapter(adapter);
					loaded = true;
				}

				if (refresh) {
					adapter.notifyDataSetChanged();
				}
			} catch (final Exception ex) {
				ErrorLogger.log(ex);
			}

			try {
				// Kept in its own try so an exception while building rows still closes the
				// spinner.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			} catch (final Exception ex) {
				ErrorLogger.log(ex);
			}

		}

		/**
		 * Rebuilds existingModules from every stored module before querying; for duplicate guids
		 * the last one returned wins. Hashtable refuses null keys and values, so a module with a
		 * null guid throws here, and the catch leaves searchResponse null, which gives an empty
		 * list.
		 */
		private Void searchFeeds() {
			try {
				if (existingModules == null) {
					existingModules = new Hashtable<String, Module>();
				} else {
					existingModules.clear();
				}
				
				for (Module module : appContext.dataManager
						.getModules()) {
					existingModules.put(module.getGuid(), module);
				}
				
				RestAdapter restAdapter = new RestAdapter.Builder()
						.setEndpoint(appContext.configManager.config.FeedlyEndpoint).build();
				FeedlyService service = restAdapter
						.create(FeedlyService.class);
				// The query is the trimmed input text; the endpoint comes from
				// config.FeedlyEndpoint, and the RestAdapter and service are built anew for each
				// search.
				searchResponse = service.search(searchInput.getText().toString().trim(), "100");
			} catch (final Exception ex) {
				ErrorLogger.log(ex);
			}
			return null;
		}
	}

	/**
	 * Persists one tap on a row, using the selected state the click listener already flipped.
	 */
	private final class AddFeedTask extends BaseAsyncTask<Void, Void, Void> {

		private FeedItem feedItem;

		public AddFeedTask(FeedItem feedItem) {
			super();
			this.feedItem = feedItem;
		}

		/**
		 * When any module already has the item's guid, each such module's added flag is set to
		 * selected, so unticking hides a feed rather than deleting it. Otherwise only a ticked
		 * item creates records: the Module is inserted first because the Feed then takes its id
		 * from module.getModuleId(), and a favicon is downloaded when its MD5 key is not yet
		 * present. Unticking an item with no stored module changes nothing.
		 */
		@Override
		protected Void doInBackground() {
			List<Module> existingModules = appContext.dataManager
					.getModulesByGuid(feedItem.guid);
			if (existingModules.size() > 0) {
				for (Module existingModule : existingModules) {
					appContext.dataManager.updateModuleIsAdded(
							existingModule.getModuleId(), feedItem.selected);
				}
			} else if (feedItem.selected) {
				Module module = new Module();
				module.setType("Feed");
				module.setName(feedItem.title);
				module.setGroupName("CreatedByUser");
				module.setSortOrder(0);
				module.setGuid(feedItem.guid);
				module.setIcon(feedItem.iconUrl);
				module.setIsCheckable(true);
				module.setIsExplorable(true);
				module.setIsAdded(true);
				module.setIsCreatedByUser(true);
				appContext.dataManager.insertModule(module);
				Feed feed = new Feed();
				feed.setIsCreatedByUser(true);
				feed.setGuid(feedItem.guid);
				feed.setLink(feedItem.link);
				feed.setModuleId(module.getModuleId());
				feed.setTitle(feedItem.title);
				feed.setIsTextRTL(feedItem.rtl);
				feed.setFavIcon(feedItem.iconUrl);
				appContext.dataManager.insertFeed(feed);

				if (appContext.favIconManager != null) {
					if (!appContext.favIconManager.exists(feed
							.getFavIconUrlMD5())) {
						appContext.favIconManager
								.download(feed.getFavIconUrl(),
										feed.getFavIconUrlMD5());
					}
				}				
			}
			return null;
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected void onPostExecute(Void obj) {
			// Posted after every run, whichever branch ran, so subscribers can reload their module
			// lists.
			EventBus.getDefault().post(new ModulesChangedEvent());
		}

		@Override
		protected void onCancelled() {

		}
	}
}
