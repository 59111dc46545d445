/*
 * Plugs article pages into PagedListFragment: startPageTask runs a FeedPageTask bound to this
 * fragment. The article adapter is kept here behind package-level getter and setter for code in
 * this package. BrowseState answers two questions from outside the article itself: whether a
 * network is connected and whether the config asks for full view.
 */
package com.wellaren.ui.browse;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

/** A feed's articles, page by page. */
public final class ArticleFragment extends PagedListFragment {
	private ArticleAdapter articleAdapter;
	private final BrowseState browseState = new BrowseState();

	final class ViewHolder {
		TextView title;
		SimpleDraweeView image;
	}

	/** What an article title's colour rests on besides its read state. */
	final class BrowseState {
		boolean hasNetwork() {
			NetworkInfo info = ((ConnectivityManager) getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE))
					.getActiveNetworkInfo();
			// With no active network the info is null, which counts as offline.
			return info != null && info.isConnected();
		}

		boolean isFullView() {
			return getAppContext().configManager.config.FullView;
		}
	}

	@Override
	void startPageTask() {
		new FeedPageTask(this).execute();
	}

	BrowseState getBrowseState() {
		return browseState;
	}

	ArticleAdapter getArticleAdapter() {
		return articleAdapter;
	}

	void setArticleAdapter(ArticleAdapter articleAdapter) {
		this.articleAdapter = articleAdapter;
	}
}
