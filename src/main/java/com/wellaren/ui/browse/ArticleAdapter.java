/*
 * Binds Article items to recycled list rows for ArticleFragment. Each row's layout is inflated
 * once, and its title and image views are cached in a ViewHolder stored as the row's tag. Each
 * bind sets the title text and picks one of four title colours from the theme setting and the
 * fragment's browse state. It then loads the image URI or a placeholder, and logs any exception
 * instead of throwing it.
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
import com.wellaren.data.model.Article;
import com.wellaren.log.ErrorLogger;
import com.facebook.drawee.view.SimpleDraweeView;
import com.sign.blue.plus.R;

import java.util.List;

public final class ArticleAdapter extends ArrayAdapter<Article> {

	/**
	 * Outer instance for the inner ViewHolder class, also read on every bind for network and
	 * view-mode state.
	 */
	final ArticleFragment fragment;

	public ArticleAdapter(ArticleFragment fragment, Context context, List<Article> articles, int layoutId) {
		super(context, layoutId, articles);
		this.fragment = fragment;
		// The cast requires the application object to be an ApplicationContext, which supplies
		// configManager and the colour resources.
		this.appContext = (ApplicationContext) context.getApplicationContext();
		this.articles = articles;
		this.layoutId = layoutId;
		inflater = (LayoutInflater) appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	private ApplicationContext appContext;
	private List<Article> articles;
	private LayoutInflater inflater;
	private int layoutId;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuse view
		View view = convertView;
		ArticleFragment.ViewHolder holder = null;
		try {
			// A recycled row already carries the holder attached when it was inflated, so the
			// findViewById lookups happen once per row.
			if (view != null) {
				holder = (ArticleFragment.ViewHolder) view.getTag();
			} else {
				view = inflater.inflate(layoutId, null, false);
				holder = fragment.new ViewHolder();
				holder.title = (TextView) view.findViewById(R.id.article_title);
				holder.image = (SimpleDraweeView) view.findViewById(R.id.article_image);
				view.setTag(holder);
			}

			// Set view data
			Article article = articles.get(position);
			holder.title.setText(article.title);

			// The unread colour needs all three conditions: a network, full view mode, and an
			// unread article. Otherwise the read colour is used, so offline every title shows as
			// read.
			if (appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
				if (fragment.getBrowseState().hasNetwork() && fragment.getBrowseState().isFullView() && article.read == false) {
					holder.title.setTextColor(appContext.getResources().getColor(R.color.article_title_unread_dark));
				} else {
					holder.title.setTextColor(appContext.getResources().getColor(R.color.article_title_read_dark));
				}
			} else {
				if (fragment.getBrowseState().hasNetwork() && fragment.getBrowseState().isFullView() && article.read == false) {
					holder.title.setTextColor(appContext.getResources().getColor(R.color.article_title_unread_light));
				} else {
					holder.title.setTextColor(appContext.getResources().getColor(R.color.article_title_read_light));
				}
			}

			// get picture
			if (article.imageUrl != null && article.imageUrl.length() > 0) {
				Uri imageUri = Uri.parse(article.imageUrl);
				holder.image.setImageURI(imageUri);
			} else {
				holder.image.setImageResource(R.drawable.article_placeholder);
			}
		} catch (Exception e) {
			ErrorLogger.log(e);
		}

		return view;
	}

}
