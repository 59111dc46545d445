/*
 * Plugs list pages into PagedListFragment: each page request starts a ListPageTask on this
 * fragment. The entry adapter is held here for code in this package, and ViewHolder keeps a row's
 * title, subtitle and image views.
 */
package com.wellaren.ui.browse;

import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

/** A list's entries, page by page. */
public final class ListFragment extends PagedListFragment {
	private EntryAdapter entryAdapter;

	final class ViewHolder {
		TextView title;
		TextView subtitle;
		SimpleDraweeView image;
	}

	@Override
	void startPageTask() {
		new ListPageTask(this).execute();
	}

	EntryAdapter getEntryAdapter() {
		return entryAdapter;
	}

	void setEntryAdapter(EntryAdapter entryAdapter) {
		this.entryAdapter = entryAdapter;
	}
}
