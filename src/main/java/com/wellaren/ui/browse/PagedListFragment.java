/*
 * Subclasses supply only startPageTask. The package-level getters and setters are how page-loading
 * code reads the feed id, page number and size, and how it reports back progress, paging state and
 * whether more pages remain. The paging flag keeps a second load from starting until resetPaging
 * is called.
 */
package com.wellaren.ui.browse;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.wellaren.context.ApplicationContext;
import com.sign.blue.plus.R;

/**
 * A list that the content web service fills page by page: the first page loads when the view is
 * made, the next one when the list is scrolled to its end, until a short page comes.
 */
public abstract class PagedListFragment extends Fragment implements AbsListView.OnScrollListener {
	/** The argument that names the feed or list shown. */
	public static final String FEED_ID = "feedId";
	/**
	 * Also the divisor in refreshState, so changing it changes both the request size and how the
	 * shown rows map to page numbers.
	 */
	private static final int PAGE_SIZE = 10;

	private ApplicationContext appContext;
	private ListView listView;
	private View emptyView;
	private ProgressBar progressBar;
	/** The loading row at the end of the list, there while more pages may come. */
	private View footerView;
	/**
	 * Starts at 0 and is changed only by refreshState.
	 */
	private int pageNumber = 0;
	/**
	 * Cleared by addFooter or setHasMore and read through hasMore(); onScroll does not consult it.
	 */
	private boolean hasMore = true;
	/** A page task runs. */
	private boolean paging = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept in onCreate so getAppContext keeps answering without asking the activity again.
		appContext = (ApplicationContext) getActivity().getApplicationContext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.paged_list, container, false);
		listView = (ListView) view.findViewById(R.id.paged_list);
		emptyView = view.findViewById(R.id.paged_empty);
		progressBar = (ProgressBar) view.findViewById(R.id.paged_progress);
		// A bare ProgressBar serves as the footer. Passing isSelectable false keeps taps on it
		// from counting as item clicks.
		footerView = new ProgressBar(getActivity());
		listView.addFooterView(footerView, null, false);
		listView.setOnScrollListener(this);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Loading waits for onViewCreated so the list, empty and progress views are already found.
		loadNextPage();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Fires when the last row is in view. Example: 10 rows plus the footer give totalItemCount
		// 11, and with rows 3 to 10 visible, 3 + 8 = 11 triggers a load. totalItemCount > 0 skips
		// calls made while the list has no items, and paging stops a second load while one runs.
		if (!paging && listView.getFooterViewsCount() > 0 && totalItemCount > 0
				&& firstVisibleItem + visibleItemCount >= totalItemCount) {
			loadNextPage();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	private void loadNextPage() {
		// Set before the load starts, so a scroll event during startPageTask cannot start another.
		paging = true;
		startPageTask();
	}

	/** Starts the task that loads the page after getPageNumber(). */
	abstract void startPageTask();

	/** A page has come: the next one may be asked for. */
	void resetPaging() {
		paging = false;
	}

	/** A short page was the last: no further page is asked for. */
	void addFooter() {
		hasMore = false;
	}

	/** The page number follows the rows shown: the count of whole pages. */
	void refreshState() {
		ListAdapter adapter = listView.getAdapter();
		// The adapter count includes the footer, which is subtracted first. Example: 25 rows plus
		// one footer give 26, minus 1 is 25, and 25 / 10 is 2, so pageNumber is 2; integer
		// division drops a short last page. With no adapter set, pageNumber returns to 0.
		pageNumber = adapter == null ? 0 : (adapter.getCount() - listView.getFooterViewsCount()) / PAGE_SIZE;
	}

	void showProgress() {
		progressBar.setVisibility(View.VISIBLE);
	}

	void hideProgress() {
		progressBar.setVisibility(View.GONE);
	}

	boolean hasMore() {
		return hasMore;
	}

	void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
	}

	int getPageNumber() {
		return pageNumber;
	}

	int getPageSize() {
		return PAGE_SIZE;
	}

	String getFeedId() {
		// Reads the module guid that MainActivity puts under FEED_ID.
		return getArguments().getString(FEED_ID);
	}

	ApplicationContext getAppContext() {
		return appContext;
	}

	ListView getListView() {
		return listView;
	}

	View getEmptyView() {
		return emptyView;
	}

	View getFooterView() {
		return footerView;
	}
}
