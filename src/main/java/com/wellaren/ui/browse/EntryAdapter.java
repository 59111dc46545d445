/*
 * Binds Entry items to recycled list rows for ListFragment, caching title, subtitle and image
 * views in a ViewHolder kept as the row's tag. The image loads through a Fresco controller with
 * animation autoplay, or is replaced by a theme-specific placeholder. Text colours depend only on
 * the theme. The title falls back to the summary, each text view is hidden when it has nothing to
 * show, and binding errors are logged rather than thrown.
 */
package com.wellaren.ui.browse;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.wellaren.context.ApplicationContext;
import com.wellaren.data.model.Entry;
import com.wellaren.log.ErrorLogger;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.sign.blue.plus.R;

import java.util.List;

public final class EntryAdapter extends ArrayAdapter<Entry> {

	/**
	 * Outer instance needed to create the inner ViewHolder for new rows.
	 */
	final ListFragment fragment;

	public EntryAdapter(ListFragment fragment, Context context, List<Entry> entries, int layoutId) {
		super(context, layoutId, entries);
		this.fragment = fragment;
		this.appContext = (ApplicationContext) context.getApplicationContext();
		this.entries = entries;
		this.layoutId = layoutId;
		inflater = (LayoutInflater) appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	private ApplicationContext appContext;
	private List<Entry> entries;
	private LayoutInflater inflater;
	private int layoutId;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuse view
		View view = convertView;
		ListFragment.ViewHolder holder = null;
		try {
			// A recycled row already holds its ViewHolder, so view lookups happen only when a row
			// is first inflated.
			if (view != null) {
				holder = (ListFragment.ViewHolder) view.getTag();
			} else {
				view = inflater.inflate(layoutId, null, false);
				holder = fragment.new ViewHolder();
				holder.title = (TextView) view.findViewById(R.id.entry_title);
				holder.subtitle = (TextView) view.findViewById(R.id.entry_subtitle);
				holder.image = (SimpleDraweeView) view.findViewById(R.id.entry_image);
				view.setTag(holder);
			}

			// Set view data
			Entry entry = entries.get(position);

			// update image
			if (entry.imageUrl != null && entry.imageUrl.length() > 0) {
				Uri imageUri = Uri.parse(entry.imageUrl);
				// Passing the row's old controller lets Fresco reuse it when a recycled row gets a
				// new URI. Autoplay starts animated images as soon as they load.
				DraweeController draweeController = Fresco.newDraweeControllerBuilder().setUri(imageUri).setAutoPlayAnimations(true).setOldController(holder.image.getController()).build();
				holder.image.setController(draweeController);
			} else {
				// The placeholder follows the theme and also clears an image a recycled row may
				// still show.
				if (appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
					holder.image.setImageResource(R.drawable.entry_placeholder_dark);
				} else {
					holder.image.setImageResource(R.drawable.entry_placeholder_light);
				}
			}
			// Entries have no read state, so the title always gets the theme's read colour and the
			// subtitle its unread colour.
			if (appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
				holder.title.setTextColor(appContext.getResources().getColor(R.color.article_title_read_dark));
				holder.subtitle.setTextColor(appContext.getResources().getColor(R.color.article_title_unread_dark));
			} else {
				holder.title.setTextColor(appContext.getResources().getColor(R.color.article_title_read_light));
				holder.subtitle.setTextColor(appContext.getResources().getColor(R.color.article_title_unread_light));
			}
			// Example: an empty title with summary "Weekly digest" shows the summary. If both are
			// null or empty, the title view is hidden.
			String title = null;
			if (entry.title != null && entry.title.length() > 0) {
				title = entry.title;
			} else if (entry.summary != null && entry.summary.length() > 0) {
				title = entry.summary;
			}
			if (title != null && title.length() > 0) {
				holder.title.setVisibility(View.VISIBLE);
				holder.title.setText(title);
			} else {
				holder.title.setVisibility(View.GONE);
			}
			// Visibility is set on every bind, so a reused row never keeps a previous entry's
			// subtitle or hidden state.
			if (entry.subtitle != null && entry.subtitle.length() > 0) {
				holder.subtitle.setVisibility(View.VISIBLE);
				holder.subtitle.setText(entry.subtitle);
			} else {
				holder.subtitle.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			ErrorLogger.log(e);
		}

		return view;
	}

}
