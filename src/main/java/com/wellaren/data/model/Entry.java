/*
 * Plain fields that Gson fills by name from each entry's JSON object.
 */
package com.wellaren.data.model;

/** One entry of a list page, as the content web service sends it. */
public class Entry {
	public String title;
	public String summary;
	public String subtitle;
	public String imageUrl;
}
