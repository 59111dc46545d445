/*
 * Loads one page of articles for ArticleFragment off the main thread and applies it back on the UI
 * thread. doInBackground asks the web service for the page after the fragment's current page
 * number, using its feed id and page size. On success, onPostExecute creates the ArticleAdapter or
 * appends to the existing one, updates the footer, switches between list and empty view, and
 * refreshes fragment state. A null or failed result shows the empty view and a toast with the
 * server's message or a default load error.
 */
package com.wellaren.ui.browse;

import android.view.View;
import android.widget.Toast;

import com.wellaren.data.model.ArticlePage;
import com.wellaren.log.ErrorLogger;
import com.wellaren.remote.response.ServiceResult;
import com.wellaren.util.BaseAsyncTask;
import com.sign.blue.plus.R;

final class FeedPageTask extends BaseAsyncTask<Void, Void, ServiceResult<ArticlePage>> {
	final ArticleFragment fragment;

	FeedPageTask(ArticleFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	protected void onPreExecute() {
		// The empty view is hidden for the request; onPostExecute decides whether to show it
		// again.
		fragment.getEmptyView().setVisibility(View.GONE);
		fragment.showProgress();
	}

	@Override
	protected void onPostExecute(ServiceResult<ArticlePage> response) {
		// The result can arrive after the fragment is detached, when getString and its views are
		// no longer usable, so it is dropped.
		if (!fragment.isAdded()) {
			return;
		}

		if (response != null && response.success == true && response.data != null && response.data.articles != null && response.data.articles.size() >= 0) {

			fragment.resetPaging();
			if (fragment.getArticleAdapter() == null) {
				if (fragment.getAppContext().configManager.config.PrimaryBgColor.equals("DARK")) {
					// The layout follows the theme. The adapter wraps the response's list, so
					// later addAll calls add to that same list.
					fragment.setArticleAdapter(new ArticleAdapter(fragment, fragment.getAppContext(), response.data.articles, R.layout.article_item_dark));
				} else {
					fragment.setArticleAdapter(new ArticleAdapter(fragment, fragment.getAppContext(), response.data.articles, R.layout.article_item));
				}
				fragment.getListView().setAdapter(fragment.getArticleAdapter());
			} else {
				fragment.getArticleAdapter().addAll(response.data.articles);
				// A list view that has lost its adapter gets the existing one back.
				if (fragment.getListView().getAdapter() == null)
					fragment.getListView().setAdapter(fragment.getArticleAdapter());
			}

			// A page shorter than the page size calls addFooter: with page size 20, a page of 7
			// articles does, and a full page of 20 does not.
			if (response.data.articles.size() < fragment.getPageSize()) {
				fragment.addFooter();
			}

			// Whatever hasMore reports after resetPaging and addFooter decides whether the footer
			// stays.
			if (fragment.hasMore() == false) {
				fragment.getListView().removeFooterView(fragment.getFooterView());
			}

			// hide or show empty view
			if (fragment.getArticleAdapter() == null || fragment.getArticleAdapter().getCount() == 0) {
				fragment.getListView().setVisibility(View.GONE);
				fragment.getEmptyView().setVisibility(View.VISIBLE);
			} else {
				fragment.getListView().setVisibility(View.VISIBLE);
				fragment.getEmptyView().setVisibility(View.GONE);
			}

			// set position to top if first page
			if (fragment.getPageNumber() == 0) {
				fragment.getListView().setSelectionAfterHeaderView();
			}

			fragment.refreshState();
			fragment.hideProgress();
		} else {
			fragment.getListView().setVisibility(View.GONE);
			fragment.getEmptyView().setVisibility(View.VISIBLE);
			String msg = fragment.getString(R.string.load_error);
			if (response != null && response.message != null && response.message.length() > 0)
				msg = response.message;
			Toast.makeText(fragment.getActivity(), msg, Toast.LENGTH_LONG).show();
		}

		fragment.hideProgress();
	}

	@Override
	protected void onCancelled() {
		return;
	}

	@Override
	protected ServiceResult<ArticlePage> doInBackground() {
		// Runs on the worker thread; all view changes wait for onPostExecute.
		return loadPage();
	}

	private ServiceResult<ArticlePage> loadPage() {
		ServiceResult<ArticlePage> response = null;
		try {
			// The request is for one past the current page, so a fragment at page 0 asks for page
			// 1. This task does not advance the number.
			int pageNumber = fragment.getPageNumber() + 1;
			response = fragment.getAppContext().webService.getArticlePage(fragment.getFeedId(), pageNumber, fragment.getPageSize());
		} catch (Exception e) {
			ErrorLogger.log(e);
			response = null;
		}
		return response;
	}
}
