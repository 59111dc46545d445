/*
 * Loads one page of list entries for ListFragment in the background and applies it on the UI
 * thread, building or extending an EntryAdapter. onPreExecute marks that more may follow, and
 * shows progress only when no entries are displayed, so appending pages run without it. On success
 * the footer and empty view are updated and hasMore is cleared. On failure the empty view and a
 * toast with the server message or a default error are shown. Both paths end with a state refresh.
 */
package com.wellaren.ui.browse;

import android.view.View;
import android.widget.Toast;

import com.wellaren.data.model.ListPage;
import com.wellaren.log.ErrorLogger;
import com.wellaren.remote.response.ServiceResult;
import com.wellaren.util.BaseAsyncTask;
import com.sign.blue.plus.R;

final class ListPageTask extends BaseAsyncTask<Void, Void, ServiceResult<ListPage>> {
	final ListFragment fragment;

	ListPageTask(ListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	protected void onPreExecute() {
		fragment.getEmptyView().setVisibility(View.GONE);
		// Set true before the request; the success path clears it again after the footer check.
		fragment.setHasMore(true);

		// Progress appears only when there is no adapter or it is empty, for example on the first
		// load.
		if (fragment.getEntryAdapter() == null || fragment.getEntryAdapter().getCount() == 0) {
			fragment.showProgress();
		}

	}

	@Override
	protected void onPostExecute(ServiceResult<ListPage> response) {
		// A detached fragment can no longer supply strings or views, so a late result is ignored.
		if (!fragment.isAdded()) {
			return;
		}

		if (response != null && response.success == true && response.data != null && response.data.entries != null && response.data.entries.size() >= 0) {

			fragment.resetPaging();
			if (fragment.getEntryAdapter() == null) {
				if (fragment.getAppContext().configManager.config.PrimaryBgColor.equals("DARK")) {
					// The layout follows the theme, and the adapter wraps the response's own entry
					// list.
					fragment.setEntryAdapter(new EntryAdapter(fragment, fragment.getAppContext(), response.data.entries, R.layout.entry_item_dark));
				} else {
					fragment.setEntryAdapter(new EntryAdapter(fragment, fragment.getAppContext(), response.data.entries, R.layout.entry_item));
				}
				fragment.getListView().setAdapter(fragment.getEntryAdapter());
			} else {
				fragment.getEntryAdapter().addAll(response.data.entries);
				if (fragment.getListView().getAdapter() == null)
					fragment.getListView().setAdapter(fragment.getEntryAdapter());
			}

			// Example: with page size 20, 7 entries call addFooter, and 20 do not.
			if (response.data.entries.size() < fragment.getPageSize()) {
				fragment.addFooter();
			}

			// The footer is removed when hasMore reads false after resetPaging and addFooter.
			if (fragment.hasMore() == false) {
				fragment.getListView().removeFooterView(fragment.getFooterView());
			}

			// hide or show empty view
			if (fragment.getEntryAdapter() == null || fragment.getEntryAdapter().getCount() == 0) {
				fragment.getListView().setVisibility(View.GONE);
				fragment.getEmptyView().setVisibility(View.VISIBLE);
			} else {
				fragment.getListView().setVisibility(View.VISIBLE);
				fragment.getEmptyView().setVisibility(View.GONE);
			}

			// set position to top if first page
			if (fragment.getPageNumber() == 0) {
				// Page 0 scrolls back to the first entry below any header.
				fragment.getListView().setSelectionAfterHeaderView();
			}

			// hasMore is cleared once a page has been applied.
			fragment.setHasMore(false);
			fragment.refreshState();
		} else {
			fragment.getListView().setVisibility(View.GONE);
			fragment.getEmptyView().setVisibility(View.VISIBLE);
			String msg = fragment.getString(R.string.load_error);
			if (response != null && response.message != null && response.message.length() > 0)
				msg = response.message;
			Toast.makeText(fragment.getActivity(), msg, Toast.LENGTH_LONG).show();
		}

		// Runs after both branches, so fragment state also refreshes when loading fails.
		fragment.refreshState();
	}

	@Override
	protected void onCancelled() {
		return;
	}

	@Override
	protected ServiceResult<ListPage> doInBackground() {
		return loadPage();
	}

	private ServiceResult<ListPage> loadPage() {
		ServiceResult<ListPage> response = null;
		try {
			// The request is for one past the fragment's current page; the number itself is left
			// unchanged.
			int pageNumber = fragment.getPageNumber() + 1;
			response = fragment.getAppContext().webService.getListPage(fragment.getFeedId(), pageNumber, fragment.getPageSize());
		} catch (Exception e) {
			ErrorLogger.log(e);
			response = null;
		}
		return response;
	}
}
