/*
 * Read-only view of one search hit; Gson sets the private fields by name, so they need no setters.
 */
package com.wellaren.feedly;

/** One feed of a Feedly search; its id is "feed/" and the feed's URL. */
public class FeedlySearchResult {
	private String feedId;
	private String title;
	private String iconUrl;

	public String getFeedId() {
		return feedId;
	}

	public String getTitle() {
		return title;
	}

	public String getIconUrl() {
		return iconUrl;
	}
}
