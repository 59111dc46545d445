/*
 * Read-only holder whose private fields Gson sets by name: the podcast's feed URL, its collection
 * name and four artwork URLs.
 */
package com.wellaren.itunes;

/** One podcast of an iTunes search, under the names of the service's JSON. */
public class ITunesSearchResult {
	/**
	 * Any of these fields stays null when the result's JSON lacks its key.
	 */
	private String feedUrl;
	private String collectionName;
	private String artworkUrl30;
	private String artworkUrl60;
	private String artworkUrl100;
	private String artworkUrl600;

	public String getFeedUrl() {
		return feedUrl;
	}

	public String getCollectionName() {
		return collectionName;
	}

	public String getArtworkUrl30() {
		return artworkUrl30;
	}

	public String getArtworkUrl60() {
		return artworkUrl60;
	}

	public String getArtworkUrl100() {
		return artworkUrl100;
	}

	public String getArtworkUrl600() {
		return artworkUrl600;
	}
}
