/*
 * Lets the user add a forum by URL, with an optional title, once the app's forum manager verifies
 * it. The button or the URL field's search action starts ForumSearchTask: verifyForum normalises
 * the URL, checks it and snapshots stored modules by guid into existingModules. onPostExecute then
 * shows a single ForumItem and, when that forum is not yet added, ticks it and starts AddForumTask
 * at once; a failed check shows a toast instead. Tapping the row toggles it again through
 * AddForumTask, which updates or creates the Module and Forum records and posts
 * ModulesChangedEvent.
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
import android.widget.Toast;

import com.wellaren.context.ApplicationContext;
import com.wellaren.data.Forum;
import com.wellaren.data.Module;
import com.wellaren.common.AppUtils;
import com.wellaren.log.ErrorLogger;
import com.wellaren.util.HashUtils;
import com.wellaren.util.BaseAsyncTask;
import com.wellaren.helper.StringHelper;
import com.wellaren.event.ModulesChangedEvent;
import com.sign.blue.plus.R;
import com.facebook.drawee.view.SimpleDraweeView;

import de.greenrobot.event.EventBus;
import info.hoang8f.widget.FButton;

import java.util.Hashtable;
import java.util.List;

public final class ForumSearchFragment extends Fragment {
	private ApplicationContext appContext;
	private TextView statusText;
	private ListView listView;
	private ProgressBar progressBar;
	private List<Module> modules = null;
	private FButton searchButton;
	private AutoCompleteTextView titleInput;
	private AutoCompleteTextView urlInput;
	private Module exploreModule = null;
	private boolean dataChanged = false;
	private ForumResultAdapter adapter;
	private ProgressDialog progressDialog;
	private Hashtable<String, Module> existingModules;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// appContext must be set here before any view callback, as every later step reads its
		// managers and config.
		appContext = (ApplicationContext) getActivity().getApplicationContext();
		AppUtils.setup(appContext);
		exploreModule = appContext.dataManager.getExploreModule();
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		// Inflated with no parent, so the root's layout parameters are not resolved against the
		// container.
		return inflater.inflate(R.layout.explore_forum_fragment, null);
	}

	/**
	 * Cleared in each check's onPreExecute and set once the row is bound, so onPostExecute builds
	 * the list once per check.
	 */
	private boolean loaded = false;

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		statusText = (TextView) view.findViewById(R.id.explore_status_text);
		listView = (ListView) view.findViewById(R.id.explore_listview);
		progressBar = (ProgressBar) view.findViewById(R.id.explore_progressbar);
		searchButton = (FButton) view.findViewById(R.id.explore_forum_search_button);
		titleInput = (AutoCompleteTextView) view.findViewById(R.id.explore_forum_search_title_input);
		urlInput = (AutoCompleteTextView) view.findViewById(R.id.explore_forum_search_url_input);
		
		// Any PrimaryBgColor other than exactly "DARK" gives both inputs the light colours.
		if (appContext.configManager.config.PrimaryBgColor.equals("DARK"))
		{
			titleInput.setTextColor(getActivity().getResources().getColor(
					R.color.explore_input_text_dark));
			titleInput.setHintTextColor(getActivity().getResources().getColor(
					R.color.explore_input_hint_dark));
			urlInput.setTextColor(getActivity().getResources().getColor(
					R.color.explore_input_text_dark));
			urlInput.setHintTextColor(getActivity().getResources().getColor(
					R.color.explore_input_hint_dark));
		}
		else
		{
			titleInput.setTextColor(getActivity().getResources().getColor(
					R.color.explore_input_text_light));
			titleInput.setHintTextColor(getActivity().getResources().getColor(
					R.color.explore_input_hint_light));
			urlInput.setTextColor(getActivity().getResources().getColor(
					R.color.explore_input_text_light));
			urlInput.setHintTextColor(getActivity().getResources().getColor(
					R.color.explore_input_hint_light));			
		}
		
		
		// Hides the soft keyboard and starts a new ForumSearchTask instance for each press.
		searchButton.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) 
		    {
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
				new ForumSearchTask().execute();
		    }

		});

		// Only the URL field reacts to the keyboard's search action; the title field is read only
		// when the check completes.
		urlInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
	         @Override       
	         public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {        
	             if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
					new ForumSearchTask().execute();
	             }
	             // Returning false leaves the action unconsumed, so default editor handling still
	             // runs.
	             return false;
	         }
	    }); 
				
		listView.setCacheColorHint(0x00000000);
		// Attached to the list only in ForumSearchTask.onPostExecute, so the list has no adapter
		// before the first check.
		adapter = new ForumResultAdapter(appContext);

		listView.setDividerHeight(0);

		listView.setOnItemClickListener(itemClickListener);

		appContext.analytics.trackScreen("ExploreSource");
	}

	/**
	 * Reads adapter only at tap time, after onViewCreated has set it; the tick is flipped before
	 * AddForumTask is built so the task stores the new state.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(final AdapterView<?> parent, final View view,
				final int position, final long id) {
			final ForumItem forumItem = (ForumItem) parent
					.getItemAtPosition(position);
			forumItem.selected = !forumItem.selected;
			dataChanged = true;
			new AddForumTask(forumItem).execute();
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
	 * Holds a row's child views in its tag so recycled rows skip findViewById.
	 */
	static final class ForumViewHolder {
		SimpleDraweeView image;
		TextView title;
		ImageView icon;
	}

	/**
	 * One verified forum; guid is the hash of the normalised link and is shared with the stored
	 * module and forum, and selected mirrors whether that module is added.
	 */
	public final class ForumItem {
		public String title;
		public String iconUrl;
		public boolean selected;
		public String guid;
		public String link;

		public ForumItem(String link, String title, String iconUrl, String guid,
				boolean selected) {
			super();
			this.guid = guid;
			this.link = link;
			this.title = title;
			this.iconUrl = iconUrl;
			this.selected = selected;
		}
	}

	/**
	 * Binds ForumItems to explore_item rows with the same title, icon and check-mark rules as the
	 * feed search list.
	 */
	public final class ForumResultAdapter extends
			ArrayAdapter<ForumItem> {

		private Context context;

		public ForumResultAdapter(Context context) {
			super(context, 0);
			this.context = context;
		}

		@Override
		public View getView(final int position, final View convertView,
				final ViewGroup parent) {

			final ForumItem forumItem = this.getItem(position);

			ForumViewHolder holder;

			final View v;

			// A row is inflated and given a holder only when no recycled view is offered.
			if (convertView == null) {
				v = LayoutInflater.from(this.getContext()).inflate(
						R.layout.explore_item, null);
				holder = new ForumViewHolder();
				holder.title = (TextView) v.findViewById(R.id.explore_item_name);
				holder.icon = (ImageView) v.findViewById(R.id.explore_item_icon);
				holder.image = (SimpleDraweeView) v
						.findViewById(R.id.explore_item_image);

				v.setTag(holder);
			} else {
				v = convertView;
				holder = (ForumViewHolder) v.getTag();
			}

			if (holder.image != null) {
				boolean success = false;
				// Forum items are built with an empty icon URL rather than null, so they take the
				// parse branch, and the placeholder is used only if that branch throws.
				if (forumItem.iconUrl != null) {
					try {
						final Uri uri = Uri.parse(forumItem.iconUrl);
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

			holder.title.setText(StringHelper.formatText(context, forumItem.title));

			// Chosen per row so a recycled row always gets the current theme's title colour.
			if (appContext.configManager.config.PrimaryBgColor.equals("DARK"))
			{
				holder.title.setTextColor(getResources().getColor(R.color.explore_item_title_dark));
			}
			else
			{
				holder.title.setTextColor(getResources().getColor(R.color.explore_item_title_light));
			}
			
			// Both branches set drawable and tint because recycled rows keep the previous item's
			// state.
			if (forumItem.selected) {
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
	 * valid and url are written by verifyForum and read by onPostExecute; each task instance
	 * starts with valid false, so a run that throws before verification ends in the invalid-URL
	 * toast.
	 */
	final class ForumSearchTask extends BaseAsyncTask<Void, Void, Void> {
		boolean refresh = false;
		boolean valid = false;
		String url;

		@Override
		protected Void doInBackground() {
			return verifyForum();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			adapter.clear();
			adapter.notifyDataSetChanged();
			loaded = false;
			// A failure to build or show the spinner is only logged; the check still runs.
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
				// usable.
				if (!ForumSearchFragment.this.isAdded()) {
					return;
				}

				if (!loaded) {
					if (valid)
					{
						String guid;
						guid = HashUtils.hash(url.getBytes());
						// Ticked only when a stored module with this guid exists and is flagged
						// added.
						boolean exist = (existingModules.containsKey(guid) && existingModules.get(guid).getIsAdded());
						// Use the URL as the title when none was entered
						String title = titleInput.getText().toString();
						if (title.trim().length() == 0)
						{
							title = url;
						}
						ForumItem forumItem = new ForumItem(url,
								title, "",
								guid, exist);
						adapter.add(forumItem);
						// A verified forum is added right away
						if (!forumItem.selected)
						{
							forumItem.selected = !forumItem.selected;
							new AddForumTask(forumItem).execute();
						}
					}
					else
					{
						// An unverified URL adds no row, but the empty adapter is still attached
						// below.
						Toast.makeText(appContext, getString(R.string.forum_invalid_url), Toast.LENGTH_LONG).show();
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
				// In its own try so an exception while building the row still closes the spinner.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			} catch (final Exception ex) {
				ErrorLogger.log(ex);
			}

		}

		private Void verifyForum() {
			try {
				url = urlInput.getText().toString();
				if ((url.length() > 0) && (url.endsWith("/")))
				{
					url = url.substring(0, url.length() - 1);
				}
				if (!url.startsWith("http://") && !url.startsWith("https://"))
				{
					url = "http://" + url;
				}
				// The map below is rebuilt only after verify returns, so if verify throws, the
				// catch skips the rebuild and valid stays false.
				valid = appContext.forumManager.verify(url);
				if (existingModules == null) {
					existingModules = new Hashtable<String, Module>();
				} else {
					existingModules.clear();
				}
				
				// For duplicate guids the last module returned wins; Hashtable refuses null keys
				// and values, so a module with a null guid throws and the catch ends the rebuild.
				for (Module module : appContext.dataManager
						.getModules()) {
					existingModules.put(module.getGuid(), module);
				}
			} catch (final Exception ex) {
				ErrorLogger.log(ex);
			}
			return null;
		}
	}

	/**
	 * Persists one toggle of a forum row, using the selected state already set on the item.
	 */
	private final class AddForumTask extends BaseAsyncTask<Void, Void, Void> {

		private ForumItem forumItem;

		public AddForumTask(ForumItem forumItem) {
			super();
			this.forumItem = forumItem;
		}

		/**
		 * When any module has the item's guid, each such module's added flag is set to selected,
		 * so unticking hides rather than deletes. Otherwise only a ticked item creates records:
		 * the Module is inserted first because the Forum takes its id from module.getModuleId().
		 */
		@Override
		protected Void doInBackground() {
			List<Module> existingModules = appContext.dataManager
					.getModulesByGuid(forumItem.guid);
			if (existingModules.size() > 0) {
				for (Module existingModule : existingModules) {
					appContext.dataManager.updateModuleIsAdded(
							existingModule.getModuleId(), forumItem.selected);
				}
			} else if (forumItem.selected) {
				Module module = new Module();
				module.setType("Forum");
				module.setName(forumItem.title);
				module.setGroupName("CreatedByUser");
				module.setSortOrder(0);
				module.setGuid(forumItem.guid);
				module.setIcon(forumItem.iconUrl);
				module.setIsCheckable(true);
				module.setIsExplorable(true);
				module.setIsAdded(true);
				module.setIsCreatedByUser(true);
				appContext.dataManager.insertModule(module);
				Forum forum = new Forum();
				forum.setIsCreatedByUser(true);
				forum.setGuid(forumItem.guid);
				forum.setLink(forumItem.link);
				forum.setModuleId(module.getModuleId());
				// New forums get fixed display settings: left-to-right text, links opened in an
				// external browser and images viewable on touch; unlike feeds, no favicon is
				// fetched.
				forum.setIsTextRTL(false);
				forum.setIsOpenLinkExtBrowser(true);
				forum.setIsViewImageOnTouch(true);
				appContext.dataManager.insertForum(forum);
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
